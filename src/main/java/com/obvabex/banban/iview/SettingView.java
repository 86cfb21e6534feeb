package com.obvabex.banban.iview;

import com.app.iview.BaseView;
import com.app.model.protocol.bean.User;

/**
 * View of MySettingActivity; SettingPresenter calls it.
 */
public interface SettingView extends BaseView {

    void logoutAndGoToLogin();

    void showWeixinNickname(User user);

    void onContactToggled();
}
