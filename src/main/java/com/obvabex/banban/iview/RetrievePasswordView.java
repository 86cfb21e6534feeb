package com.obvabex.banban.iview;

import com.app.iview.BaseView;

/**
 * View of RetrievePasswordActivity; RetrievePasswordPresenter calls it.
 */
public interface RetrievePasswordView extends BaseView {

    void onCodeSent();

    void onResetSuccess();
}
