/*
 * Declares the callbacks a web-page screen implements: supplying its form, receiving load
 * progress, the prepared WebView, data callbacks, the page title, an error view and closing.
 */
package com.app.webwidget;

import android.webkit.WebView;

import com.app.controller.DataCallback;
import com.app.iview.BaseView;
import com.app.model.form.WebForm;

/**
 * @Description 加载网页view接口类
 */
public interface WebWidgetView extends BaseView {
    WebForm getWebForm();

    void onWebStatus(int current);

    void onWebViewReady(WebView webView);

    void onDataLoaded(DataCallback<String> callback);

    void setPageTitle(String title);

    void showErrorView();

    void finishPage();

}
