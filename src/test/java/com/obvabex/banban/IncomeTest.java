/*
 * Checks the Me tab's income and workbench rows, which send a non-anchor to anchor authentication,
 * the income screen's balance and a withdrawal of all of it, and the income and withdrawal
 * histories filtered by a picked month. Data is put straight into the AccountApi and CallApi
 * stubs, then each screen is launched or reached by taps and polled until it shows the server's
 * values.
 */
package com.obvabex.banban;

import static com.obvabex.banban.UiSteps.dialog;
import static com.obvabex.banban.UiSteps.dialogView;
import static com.obvabex.banban.UiSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.alibaba.fastjson.JSONObject;
import com.app.model.BaseRuntimeData;
import com.obvabex.banban.activity.AnchorAuthenticationActivity;
import com.obvabex.banban.activity.ApplicationWithdrawalActivity;
import com.obvabex.banban.activity.IncomeHistoryActivity;
import com.obvabex.banban.activity.IncomeWithdrawalActivity;
import com.obvabex.banban.activity.MainActivity;
import com.obvabex.banban.activity.WithdrawalHistoryActivity;
import com.obvabex.banban.dialog.ConfirmDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import stub.server.AccountApi;
import stub.server.CallApi;

/** Income and withdrawal, and the anchor gate of the Me tab's income and workbench rows. */
public class IncomeTest extends AppTest {

    @Test
    public void onlyAnchorsReachIncomeAndWorkbench() throws Exception {
        // Sex 0 and user_type 0 make a woman who is not yet an anchor.
        JSONObject u = signedIn("小美");
        u.put("sex", 0);
        u.put("user_type", 0);
        MainActivity main = launch(MainActivity.class);
        idle(100);
        tap(main, R.id.tv_person);
        idle(100);
        // Both rows must show a confirm dialog whose confirm opens anchor authentication.
        for (int row : new int[]{R.id.tv_income_withdrawal, R.id.tv_workbench}) {
            tap(main, row);
            idle(50);
            assertTrue(dialog() instanceof ConfirmDialog && dialog().isShowing());
            dialog().findViewById(R.id.tv_confirm).performClick();
            assertEquals(AnchorAuthenticationActivity.class.getName(), nextStarted().getComponent().getClassName());
        }
        // After approval, leaving the Me tab and returning reloads the user, which waitFor checks
        // by user_type 1.
        server.api(AccountApi.class).reviewAnchor(u.getString("id"), true);
        tap(main, R.id.tv_home);
        tap(main, R.id.tv_person);
        waitFor(() -> BaseRuntimeData.getInstance().getUser().getUser_type() == 1);
        tap(main, R.id.tv_income_withdrawal);
        assertEquals(IncomeWithdrawalActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void balancesFromTheStandInAndAWithdrawalOfThemAll() throws Exception {
        JSONObject u = signedIn("小美");
        JSONObject fan = server.state().addUser("小明");
        // One gift of 120 diamonds, which the screen shows as 12.00 yuan withdrawable.
        server.api(CallApi.class).addIncome(u.getString("id"), fan.getString("id"), 120, "receive_gift", "玫瑰", 2, null);
        IncomeWithdrawalActivity income = launch(IncomeWithdrawalActivity.class);
        waitFor(() -> text(income, R.id.tv_account_balance).equals("120"));
        assertEquals("本月总收益：120钻石", text(income, R.id.tv_earnings));
        assertEquals("可提现金额：12.00元", text(income, R.id.tv_withdrawable_cash));
        tap(income, R.id.tv_application_withdrawal);
        ApplicationWithdrawalActivity apply = launch(nextStarted());
        // Fields are checked in order: the account first, then the real name.
        tap(apply, R.id.tv_application_withdrawal);
        assertEquals("支付宝账号不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) apply.findViewById(R.id.et_alipay_account)).setText("xiaomei@example.com");
        tap(apply, R.id.tv_application_withdrawal);
        assertEquals("真实姓名不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) apply.findViewById(R.id.et_realname)).setText("王小美");
        tap(apply, R.id.tv_application_withdrawal);
        // A good request finishes the screen, records the full 12.00 and empties the diamond
        // balance.
        waitFor(apply::isFinishing);
        JSONObject w = server.api(CallApi.class).withdrawals.get(0);
        assertEquals("12.00", w.getString("amount"));
        assertEquals("王小美", w.getString("real_name"));
        assertEquals(0, u.getIntValue("diamond_amount"));
    }

    /** Picks the month on the screen's month picker. */
    private static void pickMonth(Activity activity, int month) {
        tap(activity, R.id.ll_month);
        ((NumberPicker) find(dialogView(), v -> v instanceof NumberPicker)).setValue(month - 1);
        find(dialogView(), "确定").performClick();
    }

    @Test
    public void historiesFollowThePickedMonth() throws Exception {
        JSONObject u = signedIn("小美");
        JSONObject fan = server.state().addUser("小明");
        CallApi calls = server.api(CallApi.class);
        Calendar other = Calendar.getInstance();
        // Picks February in January and January otherwise, so the picked month always differs from
        // the current one.
        int month = other.get(Calendar.MONTH) == 0 ? 2 : 1;
        other.set(Calendar.MONTH, month - 1);
        other.set(Calendar.DAY_OF_MONTH, 15);
        // created_at is in seconds, so the millisecond time is divided by 1000.
        long earlier = other.getTimeInMillis() / 1000L;
        calls.addIncome(u.getString("id"), fan.getString("id"), 30, "chat", null, 0, null);
        // The 50-diamond gift is dated into the picked month, while the 30-diamond chat stays in
        // the current one.
        calls.addIncome(u.getString("id"), fan.getString("id"), 50, "receive_gift", "咖啡", 5, null).put("created_at", earlier);
        for (int yuan = 1; yuan <= 2; yuan++) {
            // Builds a 1.00 withdrawal in the picked month and a 2.00 one now, each worth yuan
            // times DIAMONDS_PER_YUAN diamonds.
            calls.withdrawals.add(JSONObject.parseObject("{user_id:'" + u.getString("id") + "',amount:'" + yuan + ".00',diamond:"
                    + yuan * CallApi.DIAMONDS_PER_YUAN + ",status:0,created_at:" + (yuan == 1 ? earlier : System.currentTimeMillis() / 1000L) + "}"));
        }
        IncomeHistoryActivity incomes = launch(IncomeHistoryActivity.class);
        // The current month shows only the 30; after picking, only the 50.
        waitFor(() -> text(incomes, R.id.tv_diamonds_income).equals("30"));
        pickMonth(incomes, month);
        waitFor(() -> text(incomes, R.id.tv_diamonds_income).equals("50"));
        WithdrawalHistoryActivity withdrawals = launch(WithdrawalHistoryActivity.class);
        // Likewise 2.00 for now, then 1.00 for the picked month.
        waitFor(() -> text(withdrawals, R.id.tv_already_withdrawal_amount).equals("2.00"));
        pickMonth(withdrawals, month);
        waitFor(() -> text(withdrawals, R.id.tv_already_withdrawal_amount).equals("1.00"));
    }
}
