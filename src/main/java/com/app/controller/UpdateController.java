/*
 * Contract for update checks, the auth-version fetch, setting a common key/value field and
 * requesting a bare url.
 */
package com.app.controller;

import com.app.model.protocol.UpdateP;
import com.app.model.protocol.bean.AuthVersion;

/**
 * 版本更新相关接口
 */
public interface UpdateController {

    void checkUpdate(DataCallback<UpdateP> dataCallback);

    void updateCommonField(String key, String value);

    void fetchAuthVersion(DataCallback<AuthVersion> cb);

    void requestUrl(String url);
}
