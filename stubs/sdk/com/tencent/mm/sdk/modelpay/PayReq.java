// Stand-in for the WeChat SDK's com.tencent.mm.sdk.modelpay.PayReq (WeChat pay), written from the
// app's use in com.app.wxpay.WxPayHandler.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {
    public String appId;

    @Override
    public int getType() {
        return 5;
    }
}
