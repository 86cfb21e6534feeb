package com.obvabex.banban.presenter;

import com.app.iview.BaseView;
import com.app.presenter.BasePresenter;
import com.obvabex.banban.iview.WebPageView;

/**
 * Presenter of the web page screen; the page itself is driven by its WebWidget.
 */
public class WebPagePresenter extends BasePresenter {

    private WebPageView view;

    public WebPagePresenter(WebPageView view) {
        this.view = view;
    }

    @Override
    public BaseView getView() {
        return view;
    }
}
