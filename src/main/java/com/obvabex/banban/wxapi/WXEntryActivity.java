/*
 * Receives WeChat SDK callbacks. onCreate builds and registers the API with the app id and hands
 * it the launching intent, and onNewIntent hands over later intents; the SDK then calls onReq or
 * onResp. onResp first hides the progress view on the current CoreActivity. It then treats type 2
 * as a share result forwarded to WeChatManager, and type 1 as a login whose code is forwarded only
 * on ERR_OK. Both of these cases finish the activity, and onDestroy detaches the API.
 */
package com.obvabex.banban.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.app.activity.CoreActivity;
import com.app.model.RuntimeData;
import com.app.util.LogTags;
import com.app.util.Logger;
import com.app.wechat.WeChatManager;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.obvabex.banban.app.AppSettings;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI wxApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug("tovek","WXEntryActivity onCreate");
        Logger.debug(LogTags.TAG,"systemtime 8:" + System.currentTimeMillis());
        wxApi = WXAPIFactory.createWXAPI(this, AppSettings.WECHAT_APP_ID, true);
        wxApi.registerApp(AppSettings.WECHAT_APP_ID);
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    // 微信发送的请求将回调到onReq方法
    @Override
    public void onReq(BaseReq req) {
        Logger.debug("XX", "WXEntryActivity onReq:"+req);
    }

    // 分享或登录结果的回调
    @Override
    public void onResp(BaseResp resp) {
        Logger.debug(LogTags.TAG,"systemtime 9:" + System.currentTimeMillis());
        Logger.error(LogTags.TAG, "onResp.....");
        // The current activity must be a CoreActivity or null; the null check covers only the
        // second case.
        CoreActivity activity = (CoreActivity) RuntimeData.getInstance().getCurrentActivity();
        if(activity != null){
            activity.hideProgress();
        }
        Logger.error("XX", "onResp.....");
        // Responses of any other type are only logged, and the activity is not finished for them.
        if (resp.getType() == 2) { // 分享
            Logger.error("XX", "微信分享操作..... 错误code:" + resp.errCode);
            // The error code is forwarded before the switch, so cancels and failures also reach
            // the manager; the switch only logs.
            WeChatManager.getInstance(this).onShareResult(resp.errCode);
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    break;
                case BaseResp.ErrCode.ERR_OK:
                    Logger.error("XX", "微信分享成功.....");
                    break;
            }
            this.finish();
        } else if (resp.getType() == 1) { // 登录授权
            Logger.error("XX", "微信登录操作.....");
            // The cast matches the login branch, and the code is used only when the user agreed.
            SendAuth.Resp response = (SendAuth.Resp) resp;
            String code = response.code;
            switch (response.errCode) {
                case BaseResp.ErrCode.ERR_OK: // 用户同意
                    Logger.debug("XX", "微信登录:用户同意");
                    WeChatManager.getInstance(this).fetchAccessToken(code);
                    break;
                default: // 用户取消或拒绝授权
                    Logger.info("XX", "微信登录:用户拒绝");
                    break;
            }
            this.finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the API created in onCreate.
        wxApi.detach();
    }
}
