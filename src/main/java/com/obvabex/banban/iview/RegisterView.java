package com.obvabex.banban.iview;

import com.app.iview.BaseView;
import com.app.model.protocol.bean.User;

/**
 * View of RegisterActivity; RegisterPresenter calls it.
 */
public interface RegisterView extends BaseView {

    void onCodeSent();

    void onRegisterSuccess(User user);
}
