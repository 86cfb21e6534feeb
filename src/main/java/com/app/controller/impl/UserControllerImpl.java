package com.app.controller.impl;

import android.text.TextUtils;

import com.app.controller.DataCallback;
import com.app.controller.UserController;
import com.app.model.BaseRuntimeData;
import com.app.model.RuntimeData;
import com.app.model.net.HTTPCaller;
import com.app.model.net.NameValuePair;
import com.app.model.protocol.GeneralResultP;
import com.app.model.protocol.ProtocolUrlListP;
import com.app.model.protocol.bean.ThirdLogin;
import com.app.model.protocol.bean.User;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户相关接口的实现,登录成功后保存会话(sid)和用户信息
 */
public class UserControllerImpl implements UserController {

    private static UserControllerImpl instance;

    public static UserControllerImpl getInstance() {
        if (instance == null) {
            instance = new UserControllerImpl();
        }
        return instance;
    }

    private UserControllerImpl() {
    }

    @Override
    public void fetchGeneralResult(final DataCallback<GeneralResultP> dataCallback) {
        String url = RuntimeData.getInstance().getURL("/api/devices/active");
        HTTPCaller.Instance().post(GeneralResultP.class, url, null, new DataCallback<GeneralResultP>() {
            @Override
            public void dataCallback(GeneralResultP obj) {
                if (obj != null && obj.isErrorNone()) {
                    RuntimeData.getInstance().setAct(true);
                }
                dataCallback.dataCallback(obj);
            }
        });
    }

    @Override
    public void fetchUrlList(DataCallback<ProtocolUrlListP> dataCallback) {
        String url = RuntimeData.getInstance().getURL("/api/protocol_urls");
        HTTPCaller.Instance().get(ProtocolUrlListP.class, url, dataCallback);
    }

    @Override
    public void thirdLogin(ThirdLogin thirdLogin, DataCallback<User> dataCallback) {
        String url = RuntimeData.getInstance().getURL("/api/users/third_auth");
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new NameValuePair("third_type_name", thirdLogin.getThird_type_name()));
        nvps.add(new NameValuePair("appid", thirdLogin.getAppid()));
        nvps.add(new NameValuePair("access_token", thirdLogin.getAccess_token()));
        nvps.add(new NameValuePair("openid", thirdLogin.getOpenid()));
        HTTPCaller.Instance().post(User.class, url, nvps, loginCallback(dataCallback));
    }

    /**
     * 登录成功时保存会话和用户,再把结果交给调用者
     */
    private DataCallback<User> loginCallback(final DataCallback<User> dataCallback) {
        return new DataCallback<User>() {
            @Override
            public void dataCallback(User user) {
                if (user != null && user.isErrorNone()) {
                    RuntimeData.getInstance().setSid(user.getSid());
                    BaseRuntimeData.getInstance().setUser(user);
                    BaseRuntimeData.getInstance().setLoginStatus(true);
                }
                dataCallback.dataCallback(user);
            }
        };
    }

    @Override
    public boolean isLogin() {
        return !TextUtils.isEmpty(RuntimeData.getInstance().getSid());
    }

    @Override
    public User getUser() {
        return isLogin() ? BaseRuntimeData.getInstance().getUser() : null;
    }

    @Override
    public void load(boolean showError, final DataCallback<Boolean> dataCallback) {
        String url = RuntimeData.getInstance().getURL("/api/users/profile");
        HTTPCaller.Instance().get(User.class, url, new DataCallback<User>() {
            @Override
            public void dataCallback(User user) {
                boolean ok = user != null && user.isErrorNone();
                if (ok) {
                    BaseRuntimeData.getInstance().setUser(user);
                }
                dataCallback.dataCallback(ok);
            }
        });
    }

    @Override
    public void uploadCid(String cid, DataCallback<GeneralResultP> dataCallback) {
        String url = RuntimeData.getInstance().getURL("/api/users/push_token");
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new NameValuePair("cid", cid));
        HTTPCaller.Instance().post(GeneralResultP.class, url, nvps, dataCallback);
    }

    @Override
    public void logout(DataCallback<GeneralResultP> dataCallback) {
        String url = RuntimeData.getInstance().getURL("/api/users/logout");
        HTTPCaller.Instance().post(GeneralResultP.class, url, null, dataCallback);
        RuntimeData.getInstance().setSid("");
        BaseRuntimeData.getInstance().setLoginStatus(false);
    }
}
