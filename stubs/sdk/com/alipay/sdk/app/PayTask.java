// Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask, written from the app's use in
// com.app.alipay.AlipayHandler. A billing stand-in: no Alipay app or server is reached and every
// payment answers unpaid (result status "6001", cancelled by the user).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /**
     * Blocking in the real SDK, so callers run it off the main thread.
     */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", "6001");
        return result;
    }
}
