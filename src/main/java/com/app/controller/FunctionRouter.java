/*
 * Contract for app-level routing. It covers setup (initRouter, initSession, onActive) and URL
 * opening. It also covers config and result fetches, third-party login and share results, update
 * checks, WeChat and Alipay payments, opening a per-user database, push registration, and handlers
 * for notifications, gifts, voice dialogs, pushes and forced logout.
 */
package com.app.controller;

import com.app.callback.SchemeCallback;
import com.app.model.form.PayForm;
import com.app.model.protocol.GeneralResultP;
import com.app.model.protocol.MsgP;
import com.app.model.protocol.PaymentsP;
import com.app.model.protocol.ProtocolUrlListP;
import com.app.model.protocol.UpdateP;
import com.app.model.protocol.bean.Gift;
import com.app.model.protocol.bean.Notify;
import com.app.model.protocol.bean.ThirdLogin;
import com.app.model.protocol.bean.VoiceDialog;

/**
 * 应用功能路由:页面跳转、推送与会话事件、登录和支付的入口
 */
public interface FunctionRouter {

    void initRouter();

    void initSession();

    void onActive();

    /**
     * Takes an integer id with string data; what each id means is left to the implementation.
     */
    void onCallback(int id, String data);

    /**
     * 打开url: app://... 交给对应功能, 其它的用网页打开
     */
    void openUrl(String url);

    /**
     * 用网页打开url; isInnerUrl为true时url是服务器上的路径(如 /m/products/vip)
     */
    void openUrl(String url, boolean isInnerUrl);

    void fetchGeneralResult(DataCallback<GeneralResultP> dataCallback);

    void fetchUrlList(DataCallback<ProtocolUrlListP> dataCallback);

    void thirdPartyLogin(ThirdLogin thirdLogin, String action, SchemeCallback callback);

    /**
     * 分享结果(1 成功, 0 失败)
     */
    void notifyShareResult(int result, String from);

    void checkUpdate(boolean login, DataCallback<UpdateP> dtcb);

    void fetchPayments(String amount, DataCallback<PaymentsP> dtcb);

    boolean payByWeChat(PayForm formData);

    boolean payByAlipay(PayForm formData);

    /**
     * Keyed by user id, so a database is opened per user.
     */
    void openDb(String userId);

    void registerPush();

    void onNotify(Notify notify);

    void onGiftReceived(Gift gift);

    /**
     * MainController.openVoiceDialog forwards here to show the call screen.
     */
    void onVoiceDialog(VoiceDialog dialog);

    /**
     * 通话界面是否在显示
     */
    boolean isDialogShowing();

    /**
     * 前台收到的推送
     */
    void onPushNotify(MsgP msg);

    /**
     * 被强制下线
     */
    void onPushOffline(MsgP msg);
}
