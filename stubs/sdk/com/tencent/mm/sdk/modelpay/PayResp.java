// Stand-in for the WeChat SDK's com.tencent.mm.sdk.modelpay.PayResp, written from the app's use
// (WXPayEntryActivity, com.app.wxpay.WxPayHandler).
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayResp extends BaseResp {

    @Override
    public int getType() {
        return 5;
    }
}
