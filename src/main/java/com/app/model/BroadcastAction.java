package com.app.model;

/**
 * 常量
 */
public class BroadcastAction {

    // 广播
    /**
     * 广播 Action 通知消息
     */
    public static final String BROADCAST_ACTION_NOTIFICATION = "action.notification";
    /**
     * 广播 Action 支付取消
     */
    public static final String BROADCAST_ACTION_PAY_CANCEL = "action.pay.cancel";
    /**
     * 刷新 WebView 广播 Action
     */
    public static final String BROADCAST_ACTION_WEB_LOAD = "action.com.google.web.load";

    public static final String BROADCAST_ACTION_WEEX_GLOBAL_EVENT = "action.weex.global.event";

    public static final String BROADCAST_ACTION_WEEX_JS_REFRESH = "action.weex.js.refresh";
}
