/*
 * Abstract base for the function router. It forwards login, update, payment-list, database and
 * push-registration calls to MainController's controllers, to the WeChat and Alipay handlers, and
 * to DaoManager. initSession sets the API version and then starts push, chat push and user info.
 * getClientUrl is exposed to WebView JavaScript and routes a URL back through the app's router.
 * Notification, status, user, gift, voice-dialog and login-state hooks are left abstract for
 * subclasses.
 */
package com.app.controller.impl;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSONException;
import com.app.alipay.AlipayHandler;
import com.app.callback.SchemeCallback;
import com.app.controller.MainController;
import com.app.controller.DataCallback;
import com.app.controller.UserController;
import com.app.model.BaseRuntimeData;
import com.app.model.RuntimeData;
import com.app.model.WeexCallbackDataB;
import com.app.model.dao.DaoManager;
import com.app.model.form.PayForm;
import com.app.model.protocol.GeneralResultP;
import com.app.model.protocol.PaymentsP;
import com.app.model.protocol.UpdateP;
import com.app.model.protocol.bean.Gift;
import com.app.model.protocol.bean.Notify;
import com.app.model.protocol.bean.ThirdLogin;
import com.app.model.protocol.bean.User;
import com.app.model.protocol.bean.VoiceDialog;
import com.app.msg.ChatPushManager;
import com.app.msg.PushMessageHandler;
import com.app.toast.ToastHelper;
import com.app.util.Logger;
import com.app.wxpay.WxPayHandler;
import com.auction.base.R;

public abstract  class BaseFunctionRouterImpl extends AbstractFunctionRouter {

    /**
     * Ignores both the id and the data.
     */
    @Override
    public void onCallback(int id, String data) {

    }

    @JavascriptInterface
    public String getClientUrl(String url) {
        Logger.log("devlog", "111回掉客户端:" + url);
        getAppController().getFunctionRouter().openUrl(url);
        return "JsCallback";
    }

    @Override
    public void initSession() {
        // The version is written to the shared config before push registration, chat push and
        // user-info setup run.
        getAppController().getAppConfig().api_version = "1.0";
        PushMessageHandler.getInstance().register();
        ChatPushManager.getInstance().start();
        BaseRuntimeData.getInstance().initUserInfo();
    }

    @Override
    public void onActive() {
    }


    public abstract void onNotify(Notify notify);

    public abstract void onChatStatus(String status);

    public abstract void onCallStatus(String status);

    public abstract void onRingStatus(String status);

    @Override
    public void fetchGeneralResult(DataCallback<GeneralResultP> dataCallback) {
        MainController.getUserController().fetchGeneralResult(dataCallback);
    }

    @Override
    public void thirdPartyLogin(ThirdLogin thirdLogin,final String action,final SchemeCallback callback){
        // A null user ends the flow with no callback and no toast. A non-zero error shows the
        // server's reason as a toast on the current activity, and the callback is not invoked.
        MainController.getUserController().thirdLogin(thirdLogin, new DataCallback<User>() {
            @Override
            public void dataCallback(final User obj) {
                if (obj == null) {
                    return;
                }
                if(obj.getError() == 0) {
                    Logger.log("devlog", "第三方登录成功 callback:"+callback);
                    // On success the callback gets sid, user_id, mobile and is_profile_complete
                    // with the given action. If a put throws, the callback still fires with
                    // whatever was already added.
                    if (callback != null) {
                        WeexCallbackDataB mCallbackData = new WeexCallbackDataB();
                        try {
                            mCallbackData.put("sid", obj.getSid());
                            mCallbackData.put("user_id",obj.getId());
                            mCallbackData.put("mobile",obj.getMobile());
                            mCallbackData.put("is_profile_complete",obj.isIs_profile_complete());
                            Logger.log("devlog", "设置sid");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Logger.log("devlog", "回掉。。。。");
                        callback.onResult(action,mCallbackData);
                    }
                } else {
                    ToastHelper.getInstance().showCustomView(RuntimeData.getInstance().getCurrentActivity(), obj.getError_reason(), R.layout.toast_msg, R.id.txt_toast_message);
                }
            }
        });
    }
    @Override
    public void checkUpdate(boolean login,DataCallback<UpdateP> dtcb) {
        MainController.getUpdateController().checkUpdate(dtcb);
    }

    @Override
    public void fetchPayments(String amount,DataCallback<PaymentsP> dtcb){
        MainController.getPaymentController().fetchPayments(amount,dtcb);
    }

    //微信支付
    @Override
    public boolean payByWeChat(PayForm formData) {
        Logger.log("devlog", "3333 开启微信支付");
        return WxPayHandler.getInstance().pay(formData);
    }

    //支付宝支付
    @Override
    public boolean payByAlipay(PayForm formData) {
        Logger.log("devlog", "开启支付宝支付");
        return AlipayHandler.getInstance().pay(formData);
    }


    @Override
    public void openDb(String userId) {
        Logger.log("devlog","BaseFunctionRouterImpl openDb 11111 context:"+getAppController().getContext()+" userId:"+userId);
        if (!TextUtils.isEmpty(userId)) {
            DaoManager.getInstance().open(getAppController().getContext(),userId);
        }
    }

    @Override
    public void registerPush() {
        UserController userController = MainController.getUserController();
        // Uploads the stored cid with no callback, and only while a user is logged in.
        if (userController.isLogin()) {
                userController.uploadCid(RuntimeData.getInstance().getCid(), null);
        }
    }


    public abstract void onUserEvent(String event, String user_id) ;

    public abstract void onUserEventUpdate(String event, String user_id) ;

    public abstract void onGiftReceived(Gift gift) ;

    public abstract void onVoiceDialog(VoiceDialog dialog);

    public abstract void onVoiceDialogClosed(VoiceDialog dialog);

    public abstract boolean isLoggedIn() ;

    public abstract String getSessionId();
}
