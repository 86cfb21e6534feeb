package com.obvabex.banban.iview;

import com.app.iview.BaseView;

/**
 * View of PhoneLoginActivity; PhoneBindPresenter calls it.
 */
public interface PhoneLoginView extends BaseView {

    void goToMain();
}
