/*
 * Singleton for version-related requests. checkUpdate posts to the upgrade endpoint unless
 * isUpdating reports true. fetchAuthVersion records the server's auth flag in BaseRuntimeData
 * before passing the result on.
 */
package com.app.controller.impl;

import com.app.controller.DataCallback;
import com.app.controller.UpdateController;
import com.app.model.BaseRuntimeData;
import com.app.model.RuntimeData;
import com.app.model.net.HTTPCaller;
import com.app.model.protocol.GeneralResultP;
import com.app.model.protocol.UpdateP;
import com.app.model.protocol.bean.AuthVersion;

public class UpdateControllerImpl implements UpdateController {

    public static UpdateControllerImpl instance;

    public static UpdateControllerImpl getInstance() {
        if(instance == null) {
            instance = new UpdateControllerImpl();
        }
        return instance;
    }

    private UpdateControllerImpl() {
    }

    @Override
    public void checkUpdate(DataCallback<UpdateP> dataCallback){
        // isUpdating returns false, so every call sends the request.
        if(!isUpdating()) {//不是更新状态再调用接口
            String url = RuntimeData.getInstance().getURL("/api/soft_versions/upgrade");
            HTTPCaller.Instance().post(UpdateP.class, url, null, dataCallback);
        }
    }

    @Override
    public void updateCommonField(String key,String value) {
        HTTPCaller.Instance().updateCommonField(key,value);
    }

    @Override
    public void fetchAuthVersion(final DataCallback<AuthVersion> cb) {
        String url = RuntimeData.getInstance().getURL("/api/users/auth_version");
        DataCallback<AuthVersion> dtcb = new DataCallback<AuthVersion>() {
            @Override
            public void dataCallback(AuthVersion obj) {
                handleAuthVersion(obj);
            }

            public void handleAuthVersion(AuthVersion obj) {
                // The flag is stored only for a non-null result with error 0, but cb is still
                // called for every result, including null.
                if(obj != null && obj.getError() == 0) {
                    BaseRuntimeData.getInstance().setAuthVersion(obj.isIs_auth_version());
                }

                if(cb != null) {
                    cb.dataCallback(obj);
                }
            }
        };
        HTTPCaller.Instance().get(AuthVersion.class, url, dtcb);
    }

    @Override
    public void requestUrl(String url) {
        // No callback is passed, so this method gives its caller no result.
        HTTPCaller.Instance().get(GeneralResultP.class, url, null);
    }

    /**
     * 是否正在更新
     */
    public boolean isUpdating() {
        return false;
    }
}
