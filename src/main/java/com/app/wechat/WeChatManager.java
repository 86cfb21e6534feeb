/*
 * Runs WeChat sign-in and reports share results through one shared instance. requestLogin stores
 * the caller's SchemeCallback and sends an authorization request through an IWXAPI registered with
 * the configured app id. fetchAccessToken then exchanges a code for a token over HTTP. Depending
 * on loginMode, it either forwards the token as a ThirdLogin through the function router or hands
 * the raw token to the stored callback. onShareResult notifies the router and the callback, then
 * clears shareData. The login and share flows share the same shareData, so whichever callback was
 * stored last is the one both of them use.
 */
package com.app.wechat;

import android.content.Context;

import com.app.activity.CoreActivity;
import com.app.callback.SchemeCallback;
import com.app.controller.AppController;
import com.app.controller.DataCallback;
import com.app.model.RuntimeData;
import com.app.model.ShareB;
import com.app.model.WeexCallbackDataB;
import com.app.model.form.PayForm;
import com.app.model.net.HTTPCaller;
import com.app.model.protocol.bean.ThirdLogin;
import com.app.model.protocol.bean.WeiXinToken;
import com.app.util.Logger;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信manger
 */
public class WeChatManager {

    /**
     * Built once with the first context passed in; contexts passed on later calls are ignored.
     */
    private static WeChatManager instance;
    private Context context;
    /**
     * Static, and overwritten from the app config whenever the constructor runs; fetchAccessToken
     * reads these fields rather than the config.
     */
    public static String appId = "";
    public static String appSecret = "";
    private IWXAPI api;

    private WeChatManager(Context context){
        this.context = context;

        // weChatConfig must already exist in the app config when getInstance is first called.
        appId = RuntimeData.getInstance().getAppConfig().weChatConfig.appid;
        appSecret = RuntimeData.getInstance().getAppConfig().weChatConfig.secret;
        if(api == null){
            // The api is registered with the same app id that later goes into token requests and
            // login payloads.
            api = WXAPIFactory.createWXAPI(context, appId, true);
            api.registerApp(appId);
        }
    }

    public static WeChatManager getInstance(Context ctx) {
        if (null == instance) {
            instance = new WeChatManager(ctx);
        }
        return instance;
    }

    private PayForm payForm = null;

    /**
     * Carries the callback and share details from sending a request to handling its result.
     * requestLogin sets it, and only onShareResult clears it.
     */
    private ShareB shareData = null;

    /**
     * When true, the token goes to the server login through sendThirdLogin; when false, it is
     * returned to the stored callback.
     */
    private boolean loginMode = true;//分享登录来源模式。true 来自登录

    public void requestAccessToken(String appId, String secret, String code, final DataCallback<WeiXinToken> callback) {
        // For example, appId a, secret s and code c give
        // ...?appid=a&secret=s&code=c&grant_type=authorization_code, with each value concatenated
        // exactly as given.
        String url = "https://api.weixin.qq.com/sns/oauth2/access_token?" + "appid="
                + appId + "&secret="
                + secret + "&code="
                + code + "&grant_type=authorization_code";
        // The response is parsed into a WeiXinToken and passed to callback.
        HTTPCaller.Instance().get(WeiXinToken.class, "getWeiXinAccessToken", url,
                RuntimeData.getInstance().getHeaders(), callback);
    }

    public void notifyResult(int errCode) {
        if (shareData != null) {
            // errCode 0 becomes 1, and any other value, such as -2, becomes 0.
            AppController.getInstance().getFunctionRouter().notifyShareResult(errCode == 0 ? 1 : 0, shareData.from);
        }
    }

    /**
     * 发送第三方登录请求
     */
    public void sendThirdLogin(final ThirdLogin third) {

        // The type name and app id are filled in here, so callers only need to set the token
        // fields.
        third.setThird_type_name("weixin");
        third.setAppid(RuntimeData.getInstance().getAppConfig().weChatConfig.appid);
        // If no callback is stored, the login request is dropped without any notice.
        if (shareData != null && shareData.callback != null) {
            AppController.getInstance().getFunctionRouter().thirdPartyLogin(third, "app://login/wx", shareData.callback);
        }
    }

    public void requestLogin(SchemeCallback callback) {
        if (shareData == null) {
            shareData = new ShareB();
        }
        shareData.callback = callback;
        SendAuth.Req req = new SendAuth.Req();
        // Asks for user-info scope. The state is the current time in milliseconds, which makes
        // each request's state differ.
        req.scope = "snsapi_userinfo";
        req.state = String.valueOf(System.currentTimeMillis());

        Logger.e("jdoe", req.state + "");
        api.sendReq(req);
    }

    public void fetchAccessToken(String code) {
        // Uses the static appId and appSecret set when the instance was built, not the parameters
        // of requestAccessToken's callers.
        requestAccessToken(appId, appSecret, code, new DataCallback<WeiXinToken>() {
            @Override
            public void dataCallback(WeiXinToken obj) {
                onToken(obj);
            }

            public void onToken(WeiXinToken token) {

                // A null token is ignored and no callback is made.
                if (null != token) {
                    // A non-zero errcode leads to the branch that shows errmsg on the current
                    // activity, which must be a CoreActivity or the cast throws.
                    if (0 == token.getErrcode()) {
                        if(loginMode) {
                            ThirdLogin third = new ThirdLogin();
                            third.setAccess_token(token.getAccess_token());
                            third.setOpenid(token.getOpenid());
                            sendThirdLogin(third);
                        }else{
                            // This branch does not clear shareData, so the same callback stays in
                            // place for later requests.
                            if(null != shareData && null != shareData.callback){
                                WeexCallbackDataB weexCallbackDataB = new WeexCallbackDataB();
                                weexCallbackDataB.put("access_token",token.getAccess_token());
                                weexCallbackDataB.put("openid",token.getOpenid());
                                weexCallbackDataB.put("appid", appId);
                                // This is the same action string that sendThirdLogin passes to the
                                // router, so the receiver sees one action for both modes.
                                shareData.callback.onResult("app://login/wx",weexCallbackDataB);
                            }
                        }
                    } else {
                        ((CoreActivity)RuntimeData.getInstance().getCurrentActivity()).showToast(token.getErrmsg());
                    }
                }
            }
        });
    }

    public void onShareResult(int errCode) {

        // The router is notified first, even when no callback is stored.
        notifyResult(errCode);

        if (shareData != null && shareData.callback != null) {
            WeexCallbackDataB resultB = new WeexCallbackDataB();
            // The status is the raw errCode, unlike notifyResult, which maps it to 1 or 0.
            resultB.setStatus(errCode);
            if(shareData.isMements) {
                shareData.callback.onResult("app://share/wx/moments", resultB);
            }else{
                shareData.callback.onResult("app://share/wx/friend", resultB);
            }
            // Clearing it here means the next requestLogin starts with a fresh ShareB.
            shareData = null;
        }
    }

    public void setLoginMode(boolean loginMode) {
        // Must be set before the token response arrives, because fetchAccessToken reads it inside
        // the response callback.
        this.loginMode = loginMode;
    }
}
