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

    void updateProgress(int current);

    void setWebView(WebView webView);

    void setCallback(DataCallback<String> callback);

    void loadUrl(String url);

    void onPageStarted();

    void onPageFinished();

}
