package com.obvabex.banban.iview;

import com.app.iview.BaseView;
import com.app.model.protocol.bean.User;

/**
 * View of BindPhoneActivity; BindPhonePresenter calls it.
 */
public interface BindPhoneView extends BaseView {

    void onSendCodeSuccess();

    void onBindSuccess(User bindUser);
}
