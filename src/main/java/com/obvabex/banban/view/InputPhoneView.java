package com.obvabex.banban.view;

import com.app.iview.BaseView;

/**
 * View of InputPhoneActivity; MobilePresenter calls it.
 */
public interface InputPhoneView extends BaseView {

    void finishWithResult();
}
