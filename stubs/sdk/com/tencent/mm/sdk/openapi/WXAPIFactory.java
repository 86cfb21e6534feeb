// Stand-in for the WeChat SDK's com.tencent.mm.sdk.openapi.WXAPIFactory, written from the app's
// calls. WeChat is not installed on this machine and no WeChat server is reached: every request is
// recorded and answered, through the app's entry activity as WeChat would answer, with "user
// cancelled".
package com.tencent.mm.sdk.openapi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {
    private static final String EXTRA_TYPE = "wxapi_standin_type";
    private static final String EXTRA_ERR_CODE = "wxapi_standin_err_code";

    private static BaseReq lastReq;

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new Api(context.getApplicationContext());
    }

    /**
     * The last request sent through any IWXAPI, or null.
     */
    public static BaseReq getLastReq() {
        return lastReq;
    }

    private static class Api implements IWXAPI {
        private final Context context;

        Api(Context context) {
            this.context = context;
        }

        @Override
        public boolean registerApp(String appId) {
            return true;
        }

        @Override
        public boolean isWXAppInstalled() {
            return false;
        }

        /**
         * Starts the entry activity WeChat would start for this request type
         * (<package>.wxapi.WXEntryActivity for sign-in, WXPayEntryActivity for pay).
         */
        @Override
        public boolean sendReq(BaseReq req) {
            lastReq = req;
            String entry;
            if (req instanceof SendAuth.Req) {
                entry = ".wxapi.WXEntryActivity";
            } else if (req instanceof PayReq) {
                entry = ".wxapi.WXPayEntryActivity";
            } else {
                return false;
            }
            Intent intent = new Intent();
            intent.setClassName(context, context.getPackageName() + entry);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(EXTRA_TYPE, req.getType());
            intent.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_USER_CANCEL);
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                return false;
            }
            return true;
        }

        /**
         * Hands the answer carried by an intent from sendReq to the handler; false for any other
         * intent.
         */
        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || !intent.hasExtra(EXTRA_TYPE)) {
                return false;
            }
            BaseResp resp;
            switch (intent.getIntExtra(EXTRA_TYPE, 0)) {
                case 1:
                    resp = new SendAuth.Resp();
                    break;
                case 5:
                    resp = new PayResp();
                    break;
                default:
                    return false;
            }
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_USER_CANCEL);
            handler.onResp(resp);
            return true;
        }

        @Override
        public void detach() {
            // nothing is held
        }
    }
}
