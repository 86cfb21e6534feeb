/*
 * Answers the framework's router callbacks for this app. It restores a session once at start and
 * routes URLs to the main screen or a web page. Notices and pushes become a tip dialog or a system
 * notification, depending on whether the app is in the background. Voice dialogs are shown through
 * a VoiceFloatManager created on first use. Login state and the session id are read from
 * MainController and RuntimeData rather than kept here.
 */
package com.obvabex.banban.app;

import android.text.TextUtils;

import com.app.controller.MainController;
import com.app.controller.impl.BaseFunctionRouterImpl;
import com.app.model.RuntimeData;
import com.app.model.form.NotificationForm;
import com.app.model.form.WebForm;
import com.app.model.protocol.MsgP;
import com.app.model.protocol.bean.Gift;
import com.app.model.protocol.bean.Notify;
import com.app.model.protocol.bean.VoiceDialog;
import com.app.util.Logger;
import com.app.widget.MessageNotifier;
import com.obvabex.banban.activity.MainActivity;
import com.obvabex.banban.activity.WebActivity;

import org.greenrobot.eventbus.EventBus;

/**
 * 应用的路由:打开网页和app://链接,处理推送、通知、礼物和通话
 */
public class FunctionRouterImpl extends BaseFunctionRouterImpl {

    /**
     * This flag guards initRouter, so repeated calls restore the session only once.
     */
    private boolean initialized = false;
    private VoiceFloatManager voiceFloatManager;

    @Override
    public void initRouter() {
        if (initialized) {
            return;
        }
        initialized = true;
        // 已登录时恢复会话
        if (isLoggedIn()) {
            initSession();
        }
    }

    @Override
    public void openUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (url.startsWith("app://")) {
            // app://dialogs/... 由首页处理;在后台时等回到前台再打开
            if (RuntimeData.getInstance().isBack()) {
                MainController.getInstance().setPendingUrl(url);
            } else {
                getAppController().startActivityWithText(MainActivity.class, url);
            }
        } else {
            // Paths starting with "/" count as inner URLs and are encoded by the app controller.
            // For example, "/help" is encoded, while a full web address goes to WebActivity as
            // given.
            openUrl(url, url.startsWith("/"));
        }
    }

    @Override
    public void openUrl(String url, boolean isInnerUrl) {
        WebForm form = new WebForm();
        form.setUrl(isInnerUrl ? getAppController().getEncodedUrl(url) : url);
        getAppController().startActivity(WebActivity.class, form, false, -1);
    }

    @Override
    public void notifyShareResult(int result, String from) {
        Logger.log("devlog", "分享结果:" + result + " from:" + from);
    }

    @Override
    public void onNotify(Notify notify) {
        // Notices and pushes share showNotify, so both follow the same foreground/background rule.
        showNotify(notify.getTitle(), notify.getContent(), notify.getClient_url());
    }

    @Override
    public void onPushNotify(MsgP msg) {
        showNotify(msg.getTitle(), msg.getBody(), msg.getClient_url());
    }

    /**
     * 在前台时弹出提示,在后台时发系统通知
     */
    private void showNotify(String title, String content, String clientUrl) {
        if (RuntimeData.getInstance().isBack()) {
            NotificationForm form = new NotificationForm();
            form.setTitle(title);
            form.setContent(content);
            form.setClient_url(clientUrl);
            MessageNotifier.getInstance(getAppController().getContext()).sendNotification(form);
        } else {
            getAppController().showTipDialog(content, "查看", clientUrl);
        }
    }

    @Override
    public void onPushOffline(MsgP msg) {
        // 被强制下线:结束本地会话,首页收到3后回到登录页
        getAppController().logout();
        // This is posted after logout, so the local session is already ended when the main screen
        // reacts.
        EventBus.getDefault().post(3);
    }

    @Override
    public void onGiftReceived(Gift gift) {
        // A toast needs a live core activity; when there is none, the gift notice is dropped.
        if (getAppController().getCoreActivity() != null) {
            getAppController().getCoreActivity().showToast("收到礼物 " + gift.getName() + " x" + gift.getNum());
        }
    }

    @Override
    public void onVoiceDialog(VoiceDialog dialog) {
        // 通话列表的邀请由首页显示
        if (dialog.isCall() && dialog.isList()) {
            return;
        }
        getVoiceFloatManager().showVoiceDialog(dialog);
    }

    @Override
    public boolean isDialogShowing() {
        // This returns false until a voice dialog has been shown, since the manager is created
        // only on demand, and this check avoids creating it.
        return voiceFloatManager != null && voiceFloatManager.isDialogShowing();
    }

    /**
     * The manager is created on first use and reused afterwards, so dialog state stays in one
     * instance.
     */
    private VoiceFloatManager getVoiceFloatManager() {
        if (voiceFloatManager == null) {
            voiceFloatManager = new VoiceFloatManager();
        }
        return voiceFloatManager;
    }

    /**
     * This and the status and event callbacks below are empty, so those events have no effect in
     * this app.
     */
    @Override
    public void onChatStatus(String status) {
    }

    @Override
    public void onCallStatus(String status) {
    }

    @Override
    public void onRingStatus(String status) {
    }

    @Override
    public void onUserEvent(String event, String user_id) {
    }

    @Override
    public void onUserEventUpdate(String event, String user_id) {
    }

    @Override
    public void onVoiceDialogClosed(VoiceDialog dialog) {
    }

    @Override
    public boolean isLoggedIn() {
        // Login state is read fresh on each call, so initRouter sees the state at the moment it
        // runs.
        return MainController.getUserController().isLogin();
    }

    @Override
    public String getSessionId() {
        return RuntimeData.getInstance().getSid();
    }
}
