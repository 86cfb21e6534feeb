/*
 * Base flow for payments that subclasses fill in with their own tips and setup. pay runs the
 * subclass's startProcess and then stores the form and the activity that is current in
 * AppController. success and fail show a tip when the form asks for one. Each of them then uses
 * the stored payment's result URL to send a local broadcast that tells a page to load that URL.
 * Progress and toasts are shown on the stored activity.
 */
package com.app.model;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.app.activity.CoreActivity;
import com.app.controller.AppController;
import com.app.model.form.PayForm;
import com.app.model.form.WebForm;
import com.app.model.protocol.PaymentsP;

public abstract class PayManager {

    protected AppController appController = null;

    protected CoreActivity currentActivity = null;

    protected PayForm payForm = null;

    /**
     * Read by success and fail. A broadcast goes out only when its result URL is not empty.
     */
    protected PaymentsP payment = null;

    public PayManager() {
        appController = AppController.getInstance();
    }

    public boolean pay(PayForm payForm) {
        // This runs before payForm and currentActivity are set, so startProcess sees the values
        // from the previous pay call, or null on the first.
        startProcess();
        this.payForm = payForm;
        setCurrentActivity();
        // The base always returns false.
        return false;
    }

    /**
     * 支付成功
     */
    public void success() {
        if (payForm != null && payForm.showTip) { //showTip 是否需要显示提示
            showSuccessTip();
        }
        // The SDK result is cached whether or not a result URL exists.
        appController.putCachedData("sdk_result", "success");
        if (payment != null && !TextUtils.isEmpty(payment.getResult_url())) {
            sendResultBroadcast();
        }
    }

    /**
     * 支付失败
     */
    public void fail() {
        appController.removeCachedData("wxpay_appid");
        if (payForm != null && payForm.showTip) { //showTip 是否需要显示提示
            showFailTip();
        }
        // Here sdk_result is only written when a result URL exists.
        if (payment != null && !TextUtils.isEmpty(payment.getResult_url())) {
            appController.putCachedData("sdk_result", "success");
            sendResultBroadcast();
        }
    }

    /**
     * 支付取消
     */
    public void cancel() {
        // Uses the cancel action with an empty URL field, not the page-load action.
        sendBroadcast("", "action.pay.cancel");
    }

    public abstract void showFailTip();

    public abstract void showSuccessTip();

    public abstract void showCancelTip();

    /**
     * 开始准备支付
     */
    public abstract void startProcess();

    /**
     * 设置当前页面
     */
    protected void setCurrentActivity() {
        this.currentActivity = (CoreActivity) appController.getCoreActivity();
    }

    /**
     * 显示缓冲进度条
     *
     * @param res 显示文字
     */
    protected void startProcess(int res) {
        if (currentActivity != null) {
            currentActivity.showProgress(res);
        }
    }

    /**
     * 关闭缓冲进度条
     */
    protected void stopProcess() {
        if (currentActivity != null) {
            currentActivity.hideProgress();
        }
    }

    /**
     * 显示Tip
     */
    protected void showToast(int res) {
        Toast.makeText(currentActivity, res, Toast.LENGTH_LONG).show();
    }

    /**
     * 通知页面加载支付结果地址
     */
    protected void sendResultBroadcast() {
        // Needs payment to be non-null. Both callers check this first.
        sendBroadcast(appController.getEncodedUrl(payment.getResult_url()));
    }

    /**
     * 刷新页面
     */
    protected void webViewRefresh() {
        // An empty URL on the load action serves as a refresh signal.
        sendBroadcast("");
    }

    private void sendBroadcast(String url) {
        Intent intent = new Intent();
        intent.setAction("action.com.google.web.load");
        WebForm webForm = new WebForm();
        webForm.setUrl(url);
        appController.sendLocalBroadcast(intent, webForm);
    }

    /**
     * The first argument goes into the WebForm URL field and the second becomes the intent action.
     */
    private void sendBroadcast(String type, String action) {
        Intent intent = new Intent();
        intent.setAction(action);
        WebForm webForm = new WebForm();
        webForm.setUrl(type);
        appController.sendLocalBroadcast(intent, webForm);
    }

}
