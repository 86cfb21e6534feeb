/*
 * UI tests on AppTest that drive screens by tapping and typing, then follow each started Intent to
 * the next screen. AccountApi on the stub server holds the accounts, verification codes and
 * sessions that the asserts read. Each test covers one flow: phone sign-in with its length and
 * credential errors, a cancelled WeChat sign-in, sign-up with a code, password reset, profile
 * completion saved on the server, the agreement link on four screens, and logout ending the
 * session.
 */
package com.obvabex.banban;

import static com.obvabex.banban.UiSteps.tapLink;
import static com.obvabex.banban.UiSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.app.model.BaseRuntimeData;
import com.app.model.RuntimeData;
import com.app.model.protocol.bean.User;
import com.obvabex.banban.activity.AboutMeActivity;
import com.obvabex.banban.activity.LoginActivity;
import com.obvabex.banban.activity.MainActivity;
import com.obvabex.banban.activity.MySettingActivity;
import com.obvabex.banban.activity.PerfectInformationActivity;
import com.obvabex.banban.activity.PhoneLoginActivity;
import com.obvabex.banban.activity.RegisterActivity;
import com.obvabex.banban.activity.RetrievePasswordActivity;
import com.obvabex.banban.activity.WebActivity;
import com.obvabex.banban.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import stub.server.AccountApi;

/** Sign-in, WeChat, sign-up, password reset, profile, agreement, logout. */
public class AccountTest extends AppTest {

    private AccountApi accounts() {
        return server.api(AccountApi.class);
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Taps a button and launches the activity its Intent starts; the caller's target type fixes
     * the activity class.
     */
    private static <T extends Activity> T open(Activity from, int button) throws Exception {
        tap(from, button);
        return launch(nextStarted());
    }

    /**
     * Consumes the next started Intent, so two calls check two successive starts.
     */
    private static void assertStarted(Class<?> screen) throws InterruptedException {
        assertEquals(screen.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void phoneLoginOpensMain() throws Exception {
        JSONObject u = accounts().addAccount("小明", "13800000001", "secret1");
        PhoneLoginActivity a = open(launch(LoginActivity.class), R.id.tv_phone_number_login);
        // Ten digits are refused on the screen with the length message.
        type(a, R.id.et_phone, "1380000000");
        type(a, R.id.et_password, "secret1");
        tap(a, R.id.tv_phone_number_login);
        assertEquals(a.getString(R.string.phone_number_length_error), toast());
        type(a, R.id.et_phone, "13800000001");
        type(a, R.id.et_password, "secret2");
        tap(a, R.id.tv_phone_number_login);
        // Right length but wrong password: the toast shows the server's message.
        waitFor(() -> "手机号或密码错误".equals(toast()));
        type(a, R.id.et_password, "secret1");
        tap(a, R.id.tv_phone_number_login);
        assertStarted(MainActivity.class);
        // The session id kept by RuntimeData must map to this account on the server.
        assertEquals(u.getString("id"), server.state().sessions.get(RuntimeData.getInstance().getSid()));
    }

    @Test
    public void weChatLoginEndsWithTheCancelledAnswer() throws Exception {
        // the manager is made once a process and keeps its context: a new one for this app
        java.lang.reflect.Field instance = com.app.wechat.WeChatManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        LoginActivity login = launch(LoginActivity.class);
        tap(login, R.id.tv_weixin);
        Intent wx = nextStarted();
        assertEquals(WXEntryActivity.class.getName(), wx.getComponent().getClassName());
        // The last request recorded by WXAPIFactory is the auth request asking for the user-info
        // scope.
        assertEquals("snsapi_userinfo", ((SendAuth.Req) WXAPIFactory.getLastReq()).scope);
        // Opening WXEntryActivity with no answer finishes it, while login stays open, nothing new
        // starts and no third-party account is created.
        Activity entry = launch(wx);
        idle(200);
        assertTrue(entry.isFinishing());
        assertFalse(login.isFinishing());
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertTrue(accounts().thirdAccounts.isEmpty());
    }

    @Test
    public void registerOpensProfileCompletion() throws Exception {
        RegisterActivity a = open(launch(LoginActivity.class), R.id.tv_phone_number_register);
        type(a, R.id.et_phone, "13800000002");
        tap(a, R.id.tv_send_verification_code);
        waitFor(() -> accounts().lastCode("13800000002") != null);
        // The send button must become disabled once the code has gone out.
        waitFor(() -> !a.findViewById(R.id.tv_send_verification_code).isEnabled());
        type(a, R.id.et_password, "secret1");
        tap(a, R.id.tv_register);
        // A password but no code: refused with the empty-code message.
        assertEquals(a.getString(R.string.verification_code_not_null), toast());
        type(a, R.id.et_verification_code, accounts().lastCode("13800000002"));
        tap(a, R.id.tv_register);
        Intent next = nextStarted();
        assertEquals(PerfectInformationActivity.class.getName(), next.getComponent().getClassName());
        // The User handed to the next screen carries the id the server gave this phone.
        assertEquals(accounts().accounts.get("13800000002"), ((User) next.getSerializableExtra("param")).getId());
    }

    @Test
    public void resetPasswordThenLogInWithIt() throws Exception {
        accounts().addAccount("小刚", "13800000003", "oldpass1");
        PhoneLoginActivity login = open(launch(LoginActivity.class), R.id.tv_phone_number_login);
        RetrievePasswordActivity a = open(login, R.id.tv_forget_password);
        type(a, R.id.et_phone, "13800000003");
        tap(a, R.id.tv_send_verification_code);
        waitFor(() -> accounts().lastCode("13800000003") != null);
        type(a, R.id.et_verification_code, accounts().lastCode("13800000003"));
        // Five characters are refused with the password length message.
        type(a, R.id.et_password, "abcde");
        tap(a, R.id.tv_confirm);
        assertEquals(a.getString(R.string.password_length_sex_to_twenty), toast());
        type(a, R.id.et_password, "newpass1");
        tap(a, R.id.tv_confirm);
        // The reset screen finishes on success, and the earlier sign-in screen then logs in with
        // the new password.
        waitFor(a::isFinishing);
        type(login, R.id.et_phone, "13800000003");
        type(login, R.id.et_password, "newpass1");
        tap(login, R.id.tv_phone_number_login);
        assertStarted(MainActivity.class);
    }

    @Test
    public void completeProfileOpensMainAndTheServerKeepsIt() throws Exception {
        // Signed in with an empty nickname; the completion screen is then opened with that user.
        JSONObject u = signedIn("");
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LoginActivity login = launch(LoginActivity.class);
        login.goTo(PerfectInformationActivity.class, u.toJavaObject(User.class));
        PerfectInformationActivity a = launch(nextStarted());
        tap(a, R.id.tv_finish);
        assertEquals(a.getString(R.string.nickname_not_null), toast());
        type(a, R.id.et_nickname, "小兰");
        tap(a, R.id.rb_male);
        tap(a, R.id.rl_age);
        waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null);
        // Wheel turns in the age dialog and then the city dialog; the saved age 23 and city 3301
        // asserted below come from them.
        wheels(5);
        tap(a, R.id.rl_city);
        idle(300);
        wheels(2);
        File png = new File(app().getCacheDir(), "face.png");
        Files.write(png.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        tap(a, R.id.iv_upload_avatar);
        // Answers the image pick started by the avatar tap with the URI of the file just written.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(png)));
        tap(a, R.id.tv_finish);
        assertStarted(MainActivity.class);
        JSONObject saved = server.state().users.get(u.getString("id"));
        assertEquals("小兰", saved.getString("nickname"));
        assertEquals(1, saved.getIntValue("sex"));
        assertEquals("23", saved.getString("age"));
        assertEquals("3301", saved.getString("city_id"));
        // The avatar was uploaded: its URL points under the server's files path.
        assertTrue(saved.getString("avatar_url").startsWith(server.baseUrl() + "/files/"));
    }

    @Test
    public void theAgreementOpensInTheWebPage() throws Exception {
        LoginActivity login = launch(LoginActivity.class);
        PhoneLoginActivity phone = open(login, R.id.tv_phone_number_login);
        RegisterActivity register = open(login, R.id.tv_phone_number_register);
        // Signed in only after the three signed-out screens are open and before the About screen.
        signedIn("小美");
        AboutMeActivity about = launch(AboutMeActivity.class);
        // The agreement link on each signed-out screen, and the privacy item in About, must all
        // open the agreement web page.
        for (Activity a : new Activity[]{login, phone, register}) {
            tapLink(a, R.id.tv_register_agreement);
            assertAgreement();
        }
        tap(about, R.id.rl_privacy_policy);
        assertAgreement();
    }

    private void assertAgreement() throws Exception {
        Intent next = nextStarted();
        assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
        WebActivity web = launch(next);
        // The WebView is the first child of the widget_web container; its last loaded URL must
        // start with the server's agreement path.
        WebView view = (WebView) ((android.view.ViewGroup) web.findViewById(R.id.widget_web)).getChildAt(0);
        String url = shadowOf(view).getLastLoadedUrl();
        assertTrue(url, url.startsWith(server.baseUrl() + "/m/users/agreement"));
    }

    @Test
    public void logoutOpensLoginAndEndsTheSession() throws Exception {
        signedIn("小华");
        String sid = RuntimeData.getInstance().getSid();
        MySettingActivity a = launch(MySettingActivity.class);
        tap(a, R.id.tv_logout);
        assertStarted(LoginActivity.class);
        // Logout removes the session on the server and clears the local sid.
        assertFalse(server.state().sessions.containsKey(sid));
        assertEquals("", RuntimeData.getInstance().getSid());
    }
}
