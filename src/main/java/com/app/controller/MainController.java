/*
 * Lazily created singleton that is the entry point to every controller; each static getter returns
 * the matching implementation's getInstance() result, with nothing cached here. The instance
 * itself only keeps a pending URL, and it forwards voice-dialog display, the dialog-showing check
 * and VIP prompts to the AppController and its FunctionRouter.
 */
package com.app.controller;

import android.text.TextUtils;

import com.app.controller.impl.ChatControllerImpl;
import com.app.controller.impl.PaymentControllerImpl;
import com.app.controller.impl.RankControllerImpl;
import com.app.controller.impl.UpdateControllerImpl;
import com.app.controller.impl.UserControllerImpl;
import com.app.model.protocol.bean.VoiceDialog;

/**
 * 各功能控制器的入口
 */
public class MainController {

    /**
     * Created on the first getInstance call, without synchronization.
     */
    private static MainController instance;
    /**
     * 应用在后台时收到、回到前台再打开的链接
     */
    private String pendingUrl = "";

    public static MainController getInstance() {
        if (instance == null) {
            instance = new MainController();
        }
        return instance;
    }

    /**
     * Empty string rather than null until setPendingUrl stores something else; setPendingUrl takes
     * any value, null included.
     */
    public String getPendingUrl() {
        return pendingUrl;
    }

    public void setPendingUrl(String pendingUrl) {
        this.pendingUrl = pendingUrl;
    }

    /**
     * 显示通话界面
     */
    public void openVoiceDialog(VoiceDialog dialog) {
        // Looks up AppController.getInstance() on every call, so the router used is whichever one
        // the controller holds at that moment.
        getAppController().getFunctionRouter().onVoiceDialog(dialog);
    }

    public boolean isDialogShowing() {
        return getAppController().getFunctionRouter().isDialogShowing();
    }

    /**
     * VIP功能提示,确定后打开开通VIP的页面
     */
    public void showVipDialog(String tip, String url) {
        // An empty or null url falls back to /m/products/vip; e.g. showVipDialog("tip", null)
        // calls showTipDialog("tip", the fixed VIP button text, "/m/products/vip").
        getAppController().showTipDialog(tip, "开通VIP", TextUtils.isEmpty(url) ? "/m/products/vip" : url);
    }

    /**
     * Static shortcut to the same AppController singleton the instance methods use.
     */
    public static AppController getAppController() {
        return AppController.getInstance();
    }

    /**
     * Each getter goes back to the implementation's getInstance on every call.
     */
    public static UserController getUserController() {
        return UserControllerImpl.getInstance();
    }

    public static UpdateController getUpdateController() {
        return UpdateControllerImpl.getInstance();
    }

    public static ChatController getChatController() {
        return ChatControllerImpl.getInstance();
    }

    public static PaymentController getPaymentController() {
        return PaymentControllerImpl.getInstance();
    }

    public static RankController getRankController() {
        return RankControllerImpl.getInstance();
    }

    public static DialogController getDialogController() {
        return com.app.controller.impl.DialogControllerImpl.getInstance();
    }

    public static GiftController getGiftController() {
        return com.app.controller.impl.GiftControllerImpl.getInstance();
    }

    public static ChatAssistantController getChatAssistantController() {
        return com.app.controller.impl.ChatAssistantControllerImpl.getInstance();
    }

    public static DataController getDataController() {
        return com.app.controller.impl.DataControllerImpl.getInstance();
    }
}
