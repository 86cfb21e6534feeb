/*
 * Hosts a WebView that loads the url given to init, or the url of the view's WebForm when that is
 * empty, and passes progress, title, page-finished, close and error events on to WebWidgetView.
 * init must run first, because initView reads the JavaScript flag and initData reads the url.
 * Links that are not http or https go to FunctionRouter, and a local broadcast either reloads the
 * page or redirects it. clearViews unregisters that broadcast receiver and destroys the WebView.
 */
package com.app.webwidget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.app.controller.DataCallback;
import com.app.controller.FunctionRouter;
import com.app.iview.BaseView;
import com.app.model.BroadcastAction;
import com.app.model.form.WebForm;
import com.app.presenter.Presenter;
import com.app.util.Logger;
import com.app.widget.CoreWidget;

/**
 * 网页控件:用WebView加载WebForm的url,把进度、标题、错误报给WebWidgetView
 */
public class WebWidget extends CoreWidget {

    /**
     * 网页里调用客户端对象(FunctionRouter的@JavascriptInterface方法)用的名字
     */
    private static final String JS_INTERFACE_NAME = "android";

    /**
     * Set through setWidgetView; the WebView callbacks call it directly, so it must be set before
     * the WebView is built.
     */
    private WebWidgetView view;
    /**
     * Created on the first call to getPresenter; initView, the link handler and the receiver use
     * the field directly, so getPresenter must have run before them.
     */
    private WebWidgetPresenter presenter;
    private WebView webView;
    /**
     * Holds the url given to init, later filled in from the WebForm; reload falls back to it while
     * the WebView has no url of its own.
     */
    private String url;
    /**
     * Read only in initView; when true, JavaScript is turned on and the router is exposed to the
     * page.
     */
    private boolean javaScriptEnabled;

    /**
     * 收到BroadcastAction.BROADCAST_ACTION_WEB_LOAD:url为空时刷新当前页,否则加载该url(如支付结果页)
     */
    private BroadcastReceiver loadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing form or an empty url refreshes the current page; any other url replaces
            // it.
            WebForm form = presenter.getController().getForm(intent);
            if (form == null || TextUtils.isEmpty(form.getUrl())) {
                reload();
            } else {
                load(form.getUrl());
            }
        }
    };

    public WebWidget(Context context) {
        super(context);
    }

    public WebWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WebWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * @param view              接收网页状态的view
     * @param url               要加载的地址,为空时加载view.getWebForm()的url
     * @param javaScriptEnabled 是否开启JavaScript并注入客户端对象
     */
    public void init(WebWidgetView view, String url, boolean javaScriptEnabled) {
        this.url = url;
        this.javaScriptEnabled = javaScriptEnabled;
        setView(view);
    }

    @Override
    public void setWidgetView(BaseView view) {
        this.view = (WebWidgetView) view;
    }

    @Override
    public Presenter getPresenter() {
        if (presenter == null) {
            presenter = new WebWidgetPresenter();
        }
        return presenter;
    }

    @Override
    protected void initView() {
        // The WebView is created in code to fill the widget, so load and reload can be used only
        // after initView.
        webView = new WebView(getContext());
        addView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(javaScriptEnabled);
        // DOM storage is turned on whether or not JavaScript is enabled.
        settings.setDomStorageEnabled(true);
        if (javaScriptEnabled) {
            FunctionRouter router = presenter.getController().getFunctionRouter();
            // When there is no router, JavaScript stays on but no object is injected into the
            // page.
            if (router != null) {
                webView.addJavascriptInterface(router, JS_INTERFACE_NAME);
            }
        }
        // The view receives the WebView after its settings are applied but before the clients are
        // attached and before anything is loaded.
        view.onWebViewReady(webView);
    }

    @Override
    protected void initData() {
        if (TextUtils.isEmpty(url)) {
            WebForm form = view.getWebForm();
            if (form != null) {
                url = form.getUrl();
            }
        }
        load(url);
    }

    @Override
    protected void initListeners() {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // app://等客户端地址交给路由处理
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    return false;
                }
                presenter.getController().getFunctionRouter().openUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                // Runs once for each finished page and hands the view scriptCallback, so the view
                // can run JavaScript in that page.
                view.onDataLoaded(scriptCallback);
            }

            /**
             * 只在主页面加载失败时调用
             */
            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                Logger.error("WebWidget", "load " + failingUrl + " error " + errorCode + ": " + description);
                // The failure is logged first, then the error view replaces the content.
                view.showErrorView();
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
                // Passes the 0–100 progress value on unchanged.
                view.onWebStatus(newProgress);
            }

            @Override
            public void onReceivedTitle(WebView webView, String title) {
                view.setPageTitle(title);
            }

            /**
             * 网页调用window.close()
             */
            @Override
            public void onCloseWindow(WebView window) {
                view.finishPage();
            }
        });
        // Registered through LocalBroadcastManager, so only broadcasts sent inside the app arrive;
        // clearViews unregisters it.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(loadReceiver,
                new IntentFilter(BroadcastAction.BROADCAST_ACTION_WEB_LOAD));
    }

    /**
     * 交给view的回调:传入的JavaScript在当前网页里执行
     */
    private DataCallback<String> scriptCallback = new DataCallback<String>() {
        @Override
        public void dataCallback(String script) {
            // Does nothing once clearViews has set webView to null, or when the script is empty;
            // otherwise the script runs with no result callback.
            if (webView != null && !TextUtils.isEmpty(script)) {
                webView.evaluateJavascript(script, null);
            }
        }
    };

    private void load(String url) {
        // An empty url shows the error view instead of loading a blank page.
        if (TextUtils.isEmpty(url)) {
            view.showErrorView();
            return;
        }
        webView.loadUrl(url);
    }

    /**
     * 重新加载当前页
     */
    public void reload() {
        // When the WebView has loaded nothing yet, the stored url is loaded; otherwise the current
        // page is reloaded.
        if (TextUtils.isEmpty(webView.getUrl())) {
            load(url);
        } else {
            webView.reload();
        }
    }

    /**
     * 返回键先在网页内后退
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The key is consumed only when there is history to go back to; returning false leaves the
        // back key to the caller.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public void clearViews() {
        // Unregistering first means no broadcast can reach a destroyed WebView; setting webView to
        // null afterwards makes scriptCallback and onKeyDown do nothing.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(loadReceiver);
        super.clearViews();
        if (webView != null) {
            webView.stopLoading();
            webView.destroy();
            webView = null;
        }
    }
}
