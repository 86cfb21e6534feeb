package com.obvabex.banban.view;

import com.app.iview.BaseView;

/**
 * View of LoginActivity; UserProfilePresenter calls it.
 */
public interface LoginView extends BaseView {
}
