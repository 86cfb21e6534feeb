package com.obvabex.banban.iview;

import com.app.iview.BaseView;

/**
 * View of WebActivity; WebPagePresenter calls it.
 */
public interface WebPageView extends BaseView {

    void finishPage();

    void showErrorView();

    void setPageTitle(String title);
}
