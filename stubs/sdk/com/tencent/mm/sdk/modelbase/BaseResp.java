// Stand-in for the WeChat SDK's com.tencent.mm.sdk.modelbase.BaseResp, written from the app's use
// (the wxapi entry activities, WxPayHandler).
package com.tencent.mm.sdk.modelbase;

/**
 * WeChat's answer to a request, of the same type as the request.
 */
public abstract class BaseResp {
    public int errCode;

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
    }

    public abstract int getType();
}
