/*
 * Settings actions on the current user: logout, the contact visibility switch and WeChat binding.
 * Each action asks the server first and changes the stored user, read through getUser, only in its
 * success callback. On failure the stored user keeps its old values and the view is not told.
 * logout changes no user field; the view handles leaving.
 */
package com.obvabex.banban.presenter;

import com.app.controller.DataCallback;
import com.app.controller.MainController;
import com.app.controller.UserController;
import com.app.iview.BaseView;
import com.app.model.protocol.GeneralResultP;
import com.app.model.protocol.bean.ThirdLogin;
import com.app.model.protocol.bean.User;
import com.app.presenter.BasePresenter;
import com.obvabex.banban.iview.SettingView;

/**
 * 我的设置: 退出登录, 联系方式公开开关, 绑定微信
 */
public class SettingPresenter extends BasePresenter {

    private SettingView view;
    private UserController userController;

    public SettingPresenter(SettingView view) {
        this.view = view;
        userController = MainController.getUserController();
    }

    public User getUser() {
        return userController.getUser();
    }

    public void logout() {
        userController.logout(new DataCallback<GeneralResultP>() {
            @Override
            public void dataCallback(GeneralResultP result) {
                if (checkSuccess(result)) {
                    view.logoutAndGoToLogin();
                }
            }
        });
    }

    /**
     * Flips hidden_contact of the current user; the server's value is kept.
     */
    public void toggleContact() {
        // The request carries the opposite of the stored flag as a string: a currently hidden
        // contact (true) sends "0", and a shown one sends "1".
        String hidden = getUser().isHidden_contact() ? "0" : "1";
        userController.setHiddenContact(hidden, new DataCallback<User>() {
            @Override
            public void dataCallback(User user) {
                if (checkSuccess(user)) {
                    // Copied from the response rather than flipped locally, so the stored flag
                    // matches whatever the server saved.
                    getUser().setHidden_contact(user.isHidden_contact());
                    view.onContactToggled();
                }
            }
        });
    }

    public void bindWeixin(String accessToken, String appid, String openid) {
        ThirdLogin thirdLogin = new ThirdLogin();
        // Marked as the weixin type; the token, appid and openid are passed through exactly as
        // given.
        thirdLogin.setThird_type_name("weixin");
        thirdLogin.setAccess_token(accessToken);
        thirdLogin.setAppid(appid);
        thirdLogin.setOpenid(openid);
        userController.bindThird(thirdLogin, new DataCallback<User>() {
            @Override
            public void dataCallback(User user) {
                if (checkSuccess(user)) {
                    // Only the nickname is copied into the stored user; the returned user goes to
                    // the view whole.
                    getUser().setWeixin_nickname(user.getWeixin_nickname());
                    view.showWeixinNickname(user);
                }
            }
        });
    }

    @Override
    public BaseView getView() {
        return view;
    }
}
