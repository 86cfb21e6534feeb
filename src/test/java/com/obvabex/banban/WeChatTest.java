/*
 * Checks the WeChat sign-in and pay entry activities, and the payment routes of FunctionRouter,
 * against the stub server, where neither sign-in nor payment completes. Each test starts from a
 * tap or a router call, catches the intent the app starts with nextStarted and launches it to see
 * how the entry activity ends. The payment test also listens for the local action.pay.cancel
 * broadcast and checks that the server granted nothing.
 */
package com.obvabex.banban;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSONObject;
import com.app.controller.AppController;
import com.app.controller.DataCallback;
import com.app.controller.FunctionRouter;
import com.app.model.RuntimeData;
import com.app.model.form.PayForm;
import com.app.model.protocol.PaymentsP;
import com.app.wechat.WeChatManager;
import com.obvabex.banban.activity.LoginActivity;
import com.obvabex.banban.activity.MainActivity;
import com.obvabex.banban.wxapi.WXEntryActivity;
import com.obvabex.banban.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stub.server.CallApi;

/** The WeChat entry activities, and payments: the billing stand-ins answer unpaid. */
public class WeChatTest extends AppTest {

    @Test
    public void weChatSignInAnswerComesBackThroughTheEntryActivity() throws Exception {
        LoginActivity login = launch(LoginActivity.class);
        // Tapping the WeChat button starts the sign-in flow, whose answer arrives as an intent for
        // WXEntryActivity.
        tap(login, R.id.tv_weixin);
        Intent answer = nextStarted();
        assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
        WXEntryActivity entry = launch(answer);
        // the sign-in stand-in answers "cancelled by the user": the entry closes, nobody is signed in
        assertTrue(entry.isFinishing());
        assertFalse(login.isFinishing());
        // The sid stays as it was before sign-in, and the login screen stays open.
        assertEquals("", RuntimeData.getInstance().getSid());
    }

    @Test
    public void aShareResultWithNoRequestLeftIsTakenWithoutACrash() {
        WeChatManager wechat = WeChatManager.getInstance(app());
        // as the entry activity hands them on: the first result ends what a request left, the
        // second finds none
        wechat.onShareResult(0);
        // The second result finds no pending request; the test passes as long as neither call
        // throws.
        wechat.onShareResult(0);
    }

    @Test
    public void paymentsEndUnpaidAsTheCodeHandlesACancel() throws Exception {
        // The user's JSON, read again at the end for diamonds and VIP.
        JSONObject u = signedIn("小美");
        launch(MainActivity.class);
        idle(100);
        List<String> cancels = new ArrayList<>();
        // Counts action.pay.cancel broadcasts, which both pay routes send when they end unpaid.
        LocalBroadcastManager.getInstance(app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                cancels.add(intent.getAction());
            }
        }, new IntentFilter("action.pay.cancel"));
        // no screen or page of the app calls these; the router offers them
        FunctionRouter router = AppController.getInstance().getFunctionRouter();
        // a payment for the amount: the server makes it, unpaid, with its result page
        List<PaymentsP> made = new ArrayList<>();
        // Asks the server to create a payment for the amount "30"; the answer comes back on the
        // callback, so the test waits for it.
        router.fetchPayments("30", new DataCallback<PaymentsP>() {
            @Override
            public void dataCallback(PaymentsP payment) {
                made.add(payment);
            }
        });
        waitFor(() -> made.size() == 1);
        assertTrue(made.get(0).isErrorNone());
        // The result page URL the server returns for this payment.
        assertEquals("/m/payments/result?id=1", made.get(0).getResult_url());
        assertEquals("unpaid", server.api(CallApi.class).payments.get(0).getString("status"));
        PayForm form = new PayForm();
        form.showTip = true;
        // Returns true here, and the payment answer comes back as an intent for
        // WXPayEntryActivity.
        assertTrue(router.payByWeChat(form));
        Intent answer = nextStarted();
        assertEquals(WXPayEntryActivity.class.getName(), answer.getComponent().getClassName());
        // Handling the cancelled answer finishes the entry at once, shows the cancel toast and
        // sends one cancel broadcast.
        assertTrue(launch(answer).isFinishing());
        assertEquals("支付已取消", ShadowToast.getTextOfLatestToast());
        assertEquals(1, cancels.size());
        router.payByAlipay(form);
        // The Alipay route ends asynchronously with a second cancel broadcast, hence the wait.
        waitFor(() -> cancels.size() == 2);
        // Neither payment gave diamonds or VIP.
        assertFalse(server.api(CallApi.class).diamonds(u.getString("id")) > 0);
        assertFalse(u.getBooleanValue("vip"));
    }
}
