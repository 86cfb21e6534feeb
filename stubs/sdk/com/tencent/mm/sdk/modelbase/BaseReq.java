// Stand-in for the WeChat SDK's com.tencent.mm.sdk.modelbase.BaseReq, written from the app's use
// (WeChatManager, WxPayHandler, the wxapi entry activities).
package com.tencent.mm.sdk.modelbase;

/**
 * A request the app sends to WeChat.
 */
public abstract class BaseReq {
    /**
     * 1 sign-in (SendAuth), 5 pay (PayReq).
     */
    public abstract int getType();
}
