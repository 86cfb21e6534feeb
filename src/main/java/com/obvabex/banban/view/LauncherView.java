package com.obvabex.banban.view;

import com.app.iview.BaseView;

/**
 * View of LauncherActivity; SplashPresenter calls it.
 */
public interface LauncherView extends BaseView {

    void startNext();
}
