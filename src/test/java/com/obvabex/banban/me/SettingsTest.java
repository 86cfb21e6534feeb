/*
 * Exercises the settings screen and the screens its rows open, checking each change in the
 * server's user record or AccountApi. Rows that open a screen go through open, which taps the row
 * and launches the intent it started. When the settings screen opened a screen for a result,
 * returned hands it the finished screen's result code and data. Tests cover phone binding with an
 * SMS code, contact fields, the contact switch, cache clearing, the About page, WeChat binding,
 * logout and privacy switches.
 */
package com.obvabex.banban.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.obvabex.banban.AppTest;
import com.obvabex.banban.R;
import com.obvabex.banban.activity.AboutMeActivity;
import com.obvabex.banban.activity.LoginActivity;
import com.obvabex.banban.activity.MySettingActivity;
import com.obvabex.banban.activity.PrivacySettingActivity;
import com.obvabex.banban.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stub.server.AccountApi;

/** Settings. */
public class SettingsTest extends AppTest {

    @Test
    public void bindAPhoneWithTheSmsCode() throws Exception {
        JSONObject u = signedIn("小红");
        MySettingActivity settings = launch(MySettingActivity.class);
        Activity bind = open(settings, R.id.rl_bind_phone);
        ((EditText) bind.findViewById(R.id.et_phone)).setText("13800138000");
        bind.findViewById(R.id.tv_send_verification_code).performClick();
        // The code is read only after the success toast, so the send request has been answered by
        // then.
        waitFor(() -> bind.getString(R.string.send_verification_code_success).equals(ShadowToast.getTextOfLatestToast()));
        // Reads the code the server generated for this number, as a user would read it from the
        // SMS.
        String code = server.api(AccountApi.class).lastCode("13800138000");
        bind.findViewById(R.id.tv_bind).performClick();
        // A bind without a code is refused with a toast.
        assertEquals(bind.getString(R.string.verification_code_not_null), ShadowToast.getTextOfLatestToast());
        ((EditText) bind.findViewById(R.id.et_verification_code)).setText(code);
        bind.findViewById(R.id.tv_bind).performClick();
        waitFor(bind::isFinishing);
        assertEquals("13800138000", u.getString("authed_mobile"));
        // The settings screen opened the bind screen for a result, so the bound number shows only
        // after that result is handed back.
        returned(settings, bind);
        assertEquals("13800138000", ((TextView) settings.findViewById(R.id.tv_bind_phone)).getText().toString());
        settings.findViewById(R.id.rl_bind_phone).performClick();
        // Once a number is bound, tapping the row again shows an already-bound toast.
        assertEquals(settings.getString(R.string.you_already_bind_phone), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void phoneQqAndWeChatEntriesReachTheStandIn() throws Exception {
        JSONObject u = signedIn("小红");
        MySettingActivity settings = launch(MySettingActivity.class);
        Activity phone = open(settings, R.id.rl_phone);
        ((EditText) phone.findViewById(R.id.et_phone)).setText("1380013800");
        // Ten digits fail the length check; the eleven-digit number below is accepted.
        phone.findViewById(R.id.tv_bind).performClick();
        assertEquals(phone.getString(R.string.phone_number_length_error), ShadowToast.getTextOfLatestToast());
        ((EditText) phone.findViewById(R.id.et_phone)).setText("13900139000");
        phone.findViewById(R.id.tv_bind).performClick();
        waitFor(phone::isFinishing);
        returned(settings, phone);
        assertEquals("13900139000", ((TextView) settings.findViewById(R.id.tv_phone)).getText().toString());
        Activity qq = open(settings, R.id.rl_qq);
        ((EditText) qq.findViewById(R.id.et_qq)).setText("10001");
        qq.findViewById(R.id.tv_bind).performClick();
        waitFor(qq::isFinishing);
        Activity weixin = open(settings, R.id.rl_weixin);
        ((EditText) weixin.findViewById(R.id.et_weixin)).setText("hong_wx");
        weixin.findViewById(R.id.tv_bind).performClick();
        waitFor(weixin::isFinishing);
        // Phone, QQ and WeChat are saved on the user record under mobile, qq and weixin.
        assertEquals("13900139000", u.getString("mobile"));
        assertEquals("10001", u.getString("qq"));
        assertEquals("hong_wx", u.getString("weixin"));
    }

    @Test
    public void contactSwitchCacheAboutAndWeChatBinding() throws Exception {
        JSONObject u = signedIn("小红");
        MySettingActivity settings = launch(MySettingActivity.class);
        settings.findViewById(R.id.sb_show_contact).performClick();
        // One tap turns hidden_contact on.
        waitFor(() -> u.getBooleanValue("hidden_contact"));
        settings.findViewById(R.id.rl_clear_cache).performClick();
        assertEquals(settings.getString(R.string.clear_cache_success), ShadowToast.getTextOfLatestToast());
        settings.findViewById(R.id.rl_about_me).performClick();
        assertEquals(AboutMeActivity.class.getName(), nextStarted().getComponent().getClassName());
        // the sign-in stand-in answers as WeChat does when the user cancels: nothing is bound
        settings.findViewById(R.id.rl_bind_weixin).performClick();
        Intent answer = nextStarted();
        assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
        // The WeChat entry screen finishes during launch and returns without an account.
        assertTrue(launch(answer).isFinishing());
        idle(100);
        assertNull(u.getString("weixin_nickname"));
        // No third-party account may be recorded.
        assertTrue(server.api(AccountApi.class).thirdAccounts.isEmpty());
    }

    @Test
    public void aBoundWeChatIsNotAskedAgain() throws Exception {
        signedIn("小红");
        // Only the runtime user gets a WeChat nickname here; that alone must make the row toast
        // and start nothing.
        com.app.model.BaseRuntimeData.getInstance().getUser().setWeixin_nickname("微信用户a1b2");
        MySettingActivity settings = launch(MySettingActivity.class);
        settings.findViewById(R.id.rl_bind_weixin).performClick();
        assertEquals(settings.getString(R.string.weixin_bound), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void logoutEndsTheSessionAndOpensLogin() throws Exception {
        JSONObject u = signedIn("小红");
        MySettingActivity settings = launch(MySettingActivity.class);
        settings.findViewById(R.id.tv_logout).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Logout must leave no server session mapped to the user's id.
        assertFalse(server.state().sessions.containsValue(u.getString("id")));
    }

    @Test
    public void privacySwitchesAreHeldByTheStandIn() throws Exception {
        JSONObject u = signedIn("小红");
        MySettingActivity settings = launch(MySettingActivity.class);
        Activity privacy = open(settings, R.id.rl_privacy_setting);
        // Holding the server state's lock keeps the first request from being answered while the
        // second tap is made; both flags must still end up true, so neither answer may undo the
        // other.
        synchronized (server.state()) { // the second switch is tapped before the first answer
            privacy.findViewById(R.id.sb_hide_already_send_gift).performClick();
            privacy.findViewById(R.id.sb_no_show_rich_list).performClick();
        }
        waitFor(() -> u.getBooleanValue("hidden_gift") && u.getBooleanValue("hidden_rank"));
        // Lets the last answers settle before the screen is opened again.
        idle(200);
        // the next visit shows both
        privacy = open(settings, R.id.rl_privacy_setting);
        assertTrue(((CompoundButton) privacy.findViewById(R.id.sb_hide_already_send_gift)).isChecked());
        assertTrue(((CompoundButton) privacy.findViewById(R.id.sb_no_show_rich_list)).isChecked());
        privacy.findViewById(R.id.sb_no_show_video).performClick();
        waitFor(() -> u.getBooleanValue("hidden_dialog_video"));
        // A second tap turns hidden_gift back off.
        privacy.findViewById(R.id.sb_hide_already_send_gift).performClick();
        waitFor(() -> !u.getBooleanValue("hidden_gift"));
    }

    /** Taps the row and starts the screen it opens. */
    private static Activity open(Activity from, int row) throws Exception {
        from.findViewById(row).performClick();
        return launch(nextStarted());
    }

    /** Hands the finished screen's result to the one that opened it for a result. */
    private static void returned(Activity to, Activity finished) {
        // Takes the intent this screen started for a result, so the result is matched to that
        // request.
        Intent request = shadowOf(to).getNextStartedActivityForResult().intent;
        shadowOf(to).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }
}
