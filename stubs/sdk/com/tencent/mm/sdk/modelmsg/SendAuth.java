// Stand-in for the WeChat SDK's com.tencent.mm.sdk.modelmsg.SendAuth (WeChat sign-in), written
// from the app's use (WeChatManager.requestLogin, WXEntryActivity).
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendAuth {

    private SendAuth() {
    }

    public static class Req extends BaseReq {
        public String scope;
        public String state;

        @Override
        public int getType() {
            return 1;
        }
    }

    public static class Resp extends BaseResp {
        /**
         * Authorization code, set only when the user agreed.
         */
        public String code;

        @Override
        public int getType() {
            return 1;
        }
    }
}
