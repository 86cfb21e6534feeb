package com.app.wxpay;

import com.app.core.R;
import com.app.model.PayManager;
import com.app.model.RuntimeData;
import com.app.model.form.PayForm;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * WeChat pay: sends the pay request through the WeChat SDK; its answer comes back through
 * WXPayEntryActivity to onResp.
 */
public class WxPayHandler extends PayManager {

    private static WxPayHandler instance;

    public static WxPayHandler getInstance() {
        if (instance == null) {
            instance = new WxPayHandler();
        }
        return instance;
    }

    private WxPayHandler() {
    }

    @Override
    public boolean pay(PayForm payForm) {
        super.pay(payForm);
        // PayForm carries no order, so the request names only the app's WeChat id.
        String appId = RuntimeData.getInstance().getAppConfig().weChatConfig.appid;
        // read back (and removed) by WXPayEntryActivity to build its API
        appController.putCachedData("wxpay_appid", appId);
        IWXAPI api = WXAPIFactory.createWXAPI(RuntimeData.getInstance().getContext(), appId);
        api.registerApp(appId);
        PayReq req = new PayReq();
        req.appId = appId;
        if (!api.sendReq(req)) {
            stopProcess();
            fail();
            return false;
        }
        return true;
    }

    /**
     * Requests WeChat sends to the app; pay has none to handle.
     */
    public void onReq(BaseReq req) {
    }

    public void onResp(BaseResp resp) {
        stopProcess();
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            success();
        } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            if (payForm != null && payForm.showTip) {
                showCancelTip();
            }
            cancel();
        } else {
            fail();
        }
    }

    @Override
    public void startProcess() {
        startProcess(R.string.pay_loading);
    }

    @Override
    public void showFailTip() {
        showToast(R.string.pay_fail);
    }

    @Override
    public void showSuccessTip() {
        showToast(R.string.pay_success);
    }

    @Override
    public void showCancelTip() {
        showToast(R.string.pay_cancel);
    }
}
