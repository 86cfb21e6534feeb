package com.app.controller;

import com.app.model.protocol.GeneralResultP;
import com.app.model.protocol.ProtocolUrlListP;
import com.app.model.protocol.bean.ThirdLogin;
import com.app.model.protocol.bean.User;

/**
 * 用户相关接口
 */
public interface UserController {

    /**
     * 激活设备
     */
    void fetchGeneralResult(DataCallback<GeneralResultP> dataCallback);

    void fetchUrlList(DataCallback<ProtocolUrlListP> dataCallback);

    void thirdLogin(ThirdLogin thirdLogin, DataCallback<User> dataCallback);

    boolean isLogin();

    /**
     * 当前登录的用户,未登录时为null
     */
    User getUser();

    /**
     * 从服务器加载当前用户
     */
    void load(boolean showError, DataCallback<Boolean> dataCallback);

    void uploadCid(String cid, DataCallback<GeneralResultP> dataCallback);

    void logout(DataCallback<GeneralResultP> dataCallback);
}
