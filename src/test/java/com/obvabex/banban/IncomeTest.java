package com.obvabex.banban;

import static com.obvabex.banban.UiSteps.dialog;
import static com.obvabex.banban.UiSteps.find;
import static com.obvabex.banban.UiSteps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.app.model.BaseRuntimeData;
import com.obvabex.banban.activity.AnchorAuthenticationActivity;
import com.obvabex.banban.activity.ApplicationWithdrawalActivity;
import com.obvabex.banban.activity.IncomeHistoryActivity;
import com.obvabex.banban.activity.IncomeWithdrawalActivity;
import com.obvabex.banban.activity.MainActivity;
import com.obvabex.banban.activity.WithdrawalHistoryActivity;
import com.obvabex.banban.activity.WorkbenchActivity;
import com.obvabex.banban.dialog.ConfirmDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import stub.server.AccountApi;
import stub.server.CallApi;

/** H11: income and withdrawal, and the anchor gate of the Me tab's income and workbench rows. */
public class IncomeTest extends AppTest {

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void onlyAnchorsReachIncomeAndWorkbench() throws Exception {
        JSONObject u = signedIn("小美");
        u.put("sex", 0);
        u.put("user_type", 0);
        MainActivity main = launch(MainActivity.class);
        idle(100);
        tap(main, R.id.tv_person);
        idle(100);
        for (int row : new int[]{R.id.tv_income_withdrawal, R.id.tv_workbench}) {
            tap(main, row);
            idle(50);
            assertTrue(dialog() instanceof ConfirmDialog && dialog().isShowing());
            dialog().findViewById(R.id.tv_confirm).performClick();
            assertEquals(AnchorAuthenticationActivity.class.getName(), nextStarted().getComponent().getClassName());
        }
        server.api(AccountApi.class).reviewAnchor(u.getString("id"), true);
        tap(main, R.id.tv_home);
        tap(main, R.id.tv_person);
        waitFor(() -> BaseRuntimeData.getInstance().getUser().getUser_type() == 1);
        tap(main, R.id.tv_income_withdrawal);
        assertEquals(IncomeWithdrawalActivity.class.getName(), nextStarted().getComponent().getClassName());
        tap(main, R.id.tv_workbench);
        assertEquals(WorkbenchActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void balancesFromTheStandInAndAWithdrawalOfThemAll() throws Exception {
        JSONObject u = signedIn("小美");
        JSONObject fan = server.state().addUser("小明");
        server.api(CallApi.class).addIncome(u.getString("id"), fan.getString("id"), 120, "receive_gift", "玫瑰", 2, null);
        IncomeWithdrawalActivity income = launch(IncomeWithdrawalActivity.class);
        waitFor(() -> text(income, R.id.tv_account_balance).equals("120"));
        assertEquals("本月总收益：120钻石", text(income, R.id.tv_earnings));
        assertEquals("可提现金额：12.00元", text(income, R.id.tv_withdrawable_cash));
        tap(income, R.id.tv_application_withdrawal);
        ApplicationWithdrawalActivity apply = launch(nextStarted());
        tap(apply, R.id.tv_application_withdrawal);
        assertEquals("支付宝账号不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) apply.findViewById(R.id.et_alipay_account)).setText("xiaomei@example.com");
        tap(apply, R.id.tv_application_withdrawal);
        assertEquals("真实姓名不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) apply.findViewById(R.id.et_realname)).setText("王小美");
        tap(apply, R.id.tv_application_withdrawal);
        waitFor(apply::isFinishing);
        JSONObject w = server.api(CallApi.class).withdrawals.get(0);
        assertEquals("12.00", w.getString("amount"));
        assertEquals("王小美", w.getString("real_name"));
        assertEquals(0, u.getIntValue("diamond_amount"));
    }

    /** Picks the month on the screen's month picker. */
    private static void pickMonth(Activity activity, int month) {
        tap(activity, R.id.ll_month);
        UiSteps.clock(10);
        View root = dialog().getWindow().getDecorView();
        findPicker(root).setValue(month - 1);
        find(root, "确定").performClick();
    }

    private static NumberPicker findPicker(View view) {
        if (view instanceof NumberPicker) {
            return (NumberPicker) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            NumberPicker found = findPicker(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void historiesFollowThePickedMonth() throws Exception {
        JSONObject u = signedIn("小美");
        JSONObject fan = server.state().addUser("小明");
        CallApi calls = server.api(CallApi.class);
        Calendar other = Calendar.getInstance();
        int month = other.get(Calendar.MONTH) == 0 ? 2 : 1;
        other.set(Calendar.MONTH, month - 1);
        other.set(Calendar.DAY_OF_MONTH, 15);
        long earlier = other.getTimeInMillis() / 1000L;
        calls.addIncome(u.getString("id"), fan.getString("id"), 30, "chat", null, 0, null);
        calls.addIncome(u.getString("id"), fan.getString("id"), 50, "receive_gift", "咖啡", 5, null).put("created_at", earlier);
        for (String amount : new String[]{"2.00", "1.00"}) {
            JSONObject w = new JSONObject();
            w.put("user_id", u.getString("id"));
            w.put("amount", amount);
            w.put("diamond", (int) (Double.parseDouble(amount) * CallApi.DIAMONDS_PER_YUAN));
            w.put("status", 0);
            w.put("status_text", "审核中");
            w.put("created_at", amount.equals("1.00") ? earlier : System.currentTimeMillis() / 1000L);
            calls.withdrawals.add(w);
        }
        IncomeHistoryActivity incomes = launch(IncomeHistoryActivity.class);
        waitFor(() -> text(incomes, R.id.tv_diamonds_income).equals("30"));
        pickMonth(incomes, month);
        waitFor(() -> text(incomes, R.id.tv_diamonds_income).equals("50"));
        WithdrawalHistoryActivity withdrawals = launch(WithdrawalHistoryActivity.class);
        waitFor(() -> text(withdrawals, R.id.tv_already_withdrawal_amount).equals("2.00"));
        pickMonth(withdrawals, month);
        waitFor(() -> text(withdrawals, R.id.tv_already_withdrawal_amount).equals("1.00"));
    }
}
