/*
 * Hosts a WebWidget page driven by a WebForm that arrives as the activity parameter. When the page
 * fails, it shows a network-error panel with a retry button. The widget calls back through the
 * WebWidgetView and WebPageView methods to set the title, report status, show the error view or
 * close the page. Retry and showErrorView toggle the same two views in opposite directions, so
 * after either call exactly one of the error panel and the widget is visible. Presenter creation
 * is lazy and shared by getPresenter and ensurePresenter.
 */
package com.obvabex.banban.activity;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.app.activity.SimpleCoreActivity;
import com.app.controller.DataCallback;
import com.app.presenter.Presenter;
import com.app.model.form.WebForm;
import com.app.util.LogTags;
import com.app.util.Logger;
import com.app.webwidget.WebWidget;
import com.app.webwidget.WebWidgetView;
import com.app.widget.CoreWidget;
import com.obvabex.banban.R;
import com.obvabex.banban.iview.WebPageView;
import com.obvabex.banban.presenter.WebPagePresenter;

public class WebActivity extends SimpleCoreActivity implements WebWidgetView, WebPageView {

    private WebPagePresenter presenter;
    private WebWidget webWidget = null;
    private View errorView = null;
    private Button retryButton = null;
    private View titleView;

    private Bitmap cachedBitmap1;
    private Bitmap cachedBitmap2;
    private Bitmap cachedBitmap3;
    private Bitmap cachedBitmap4;
    private Bitmap cachedBitmap5;

    @Override
    public Presenter getPresenter() {
        return ensurePresenter();
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        // On Lollipop and later, whole-document drawing has to be enabled before any WebView is
        // created, so this runs before setContentView inflates the layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            WebView.enableSlowWholeDocumentDraw();
        }
        setContentView(R.layout.activity_web);
        super.onCreateContent(savedInstanceState);
        errorView = findViewById(R.id.network_error);
        retryButton = (Button) findViewById(R.id.btn_network_error);
        titleView = findViewById(R.id.title_view);
    }

    @Override
    protected CoreWidget onCreateWidget() {
        // The widget comes from the inflated layout, so this depends on setContentView having
        // already run; init receives this activity, which implements WebWidgetView.
        webWidget = (WebWidget) findViewById(R.id.widget_web);
        webWidget.init(this, "", true);
        return webWidget;
    }

    @Override
    protected void addViewAction() {
        retryButton.setOnClickListener(clickListener);
        setLeftPic(R.mipmap.icon_title_back, clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btn_network_error) {
                showWebContent();
            } else if (v.getId() == R.id.view_top_left) {
                finish();
            }
        }
    };

    private void showWebContent() {
        // Retry hides the error panel, shows the widget again and reloads the page.
        errorView.setVisibility(View.GONE);
        webWidget.setVisibility(View.VISIBLE);
        webWidget.reload();
    }

    @Override
    public WebForm getWebForm() {
        // Casts the generic activity parameter; a parameter of any other type would throw
        // ClassCastException here.
        return (WebForm) getParam();
    }

    @Override
    public void finishPage() {
        finish();
    }

    @Override
    public void showErrorView() {
        // The reverse of showWebContent: only the error panel stays visible until the user taps
        // retry.
        errorView.setVisibility(View.VISIBLE);
        webWidget.setVisibility(View.GONE);
    }

    @Override
    public void setPageTitle(String title) {
        // Logs the received title at debug level, then applies it to the title bar.
        Logger.debug(LogTags.TAG, "标题:" + title);
        setTitle(title);
    }

    @Override
    public void onWebStatus(int status) {
        Logger.info("XX", "onWebViewStatus:" + status);
    }

    @Override
    public void onWebViewReady(WebView webView) {
    }

    @Override
    public void onDataLoaded(DataCallback<String> callback) {
    }

    @Override
    protected void onDestroy() {
        // super.onDestroy runs first; the bitmaps are recycled afterwards.
        super.onDestroy();
        recycleBitmaps();
    }

    private void recycleBitmaps() {
        // Each bitmap is recycled only when it is present and not yet recycled, so a second call
        // does nothing.
        if (cachedBitmap1 != null && !cachedBitmap1.isRecycled()) {
            cachedBitmap1.recycle();
        }
        if (cachedBitmap2 != null && !cachedBitmap2.isRecycled()) {
            cachedBitmap2.recycle();
        }
        if (cachedBitmap3 != null && !cachedBitmap3.isRecycled()) {
            cachedBitmap3.recycle();
        }
        if (cachedBitmap4 != null && !cachedBitmap4.isRecycled()) {
            cachedBitmap4.recycle();
        }
        if (cachedBitmap5 != null && !cachedBitmap5.isRecycled()) {
            cachedBitmap5.recycle();
        }
    }

    public WebPagePresenter ensurePresenter() {
        // Created on first use; getPresenter delegates here, so both paths share one instance.
        if (presenter == null) {
            presenter = new WebPagePresenter(this);
        }
        return presenter;
    }
}
