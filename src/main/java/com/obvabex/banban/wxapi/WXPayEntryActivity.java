/*
 * Receives WeChat Pay results. It shows the pay_result layout, builds the API from the app id
 * cached under "wxpay_appid" and passes each incoming intent to it. Requests and responses are
 * forwarded to the WxPayHandler singleton, and the activity finishes after a response.
 */
package com.obvabex.banban.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.app.controller.AppController;
import com.app.util.LogTags;
import com.app.util.Logger;
import com.app.wxpay.WxPayHandler;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.obvabex.banban.R;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI wxApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_result);
        // The app id must be in the cache before this activity opens, since the API is built from
        // it here.
        String appId = (String) AppController.getInstance().getCachedData("wxpay_appid", true);
        wxApi = WXAPIFactory.createWXAPI(this, appId);
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // This keeps getIntent() returning the newest intent rather than the one that first
        // launched the activity.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        WxPayHandler.getInstance().onReq(req);
    }

    @Override
    public void onResp(BaseResp resp) {
        Logger.debug(LogTags.TAG, "微信支付 onResp");
        WxPayHandler.getInstance().onResp(resp);
        finish();
    }
}
