/*
 * Covers the session around the main screen. The about page checks for an update and downloads it
 * through MainService. Main, on start, registers the push client id, reports client status 1 in
 * front and 0 in the background, connects the websocket and reads review mode. Stopping the
 * websocket during a pending handshake closes it, and a logout push returns to login. Services are
 * run by hand with runService, and freshProcess resets the static push channel and
 * started-activity count as a new process would have them.
 */
package com.obvabex.banban;

import static com.obvabex.banban.UiSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.app.model.BaseRuntimeData;
import com.app.model.RuntimeData;
import com.app.msg.PushChannel;
import com.app.msg.PushMessageHandler;
import com.app.msg.WebSocketManager;
import com.igexin.sdk.PushManager;
import com.obvabex.banban.activity.AboutMeActivity;
import com.obvabex.banban.activity.LoginActivity;
import com.obvabex.banban.activity.MainActivity;
import com.obvabex.banban.activity.MySettingActivity;
import com.obvabex.banban.activity.PhoneLoginActivity;
import com.obvabex.banban.app.MainService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.lang.reflect.Field;

import stub.server.AccountApi;

/** Update check, session bootstrap on main, and the forced logout by a push. */
public class SessionTest extends AppTest {

    /** Runs the background service for the intent the app sent, as the system would. */
    private static void runService(Intent intent) {
        // Creates the service and delivers the intent with flags 0 and start id 1, as for a first
        // start.
        Robolectric.buildService(MainService.class, intent).create().startCommand(0, 1);
    }

    /** The push SDK and the foreground count as a new process has them (they are static). */
    private static void freshProcess() throws Exception {
        PushChannel.getInstance().stop();
        // Stopped and started again so the channel belongs to this test's application.
        PushChannel.getInstance().start();
        Field started = RuntimeData.class.getDeclaredField("startedActivities");
        started.setAccessible(true);
        started.setInt(BaseRuntimeData.getInstance(), 0);
        // Gives the push SDK time to hand over the client id.
        idle(50);
    }

    @Test
    public void aboutChecksForAnUpdateAndDownloadsIt() throws Exception {
        signedIn("小红");
        MySettingActivity settings = launch(MySettingActivity.class);
        tap(settings, R.id.rl_about_me);
        AboutMeActivity about = launch(nextStarted());
        // the page checks on open too: nothing newer, so no red dot and nothing said
        answered("/api/soft_versions/upgrade");
        assertEquals(View.INVISIBLE, about.findViewById(R.id.view_red_point).getVisibility());
        // The check on opening stays silent; the toast appears only for the tap below.
        assertFalse(ShadowToast.showedToast("当前已是最新版本"));
        tap(about, R.id.rl_version_name);
        // The tap only starts MainService; running it performs the check.
        runService(shadowOf(app()).getNextStartedService());
        waitFor(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        byte[] apk = "apk of 1.1".getBytes();
        // Publishing a newer version makes the next check show the update dialog with its name and
        // feature text.
        server.state().publishVersion(2, "1.1", "修复了若干问题", false, apk);
        tap(about, R.id.rl_version_name);
        runService(shadowOf(app()).getNextStartedService());
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.tv_version)).getText().toString().contains("1.1"));
        assertEquals("修复了若干问题", ((TextView) dialog.findViewById(R.id.txt_update_tip_feature)).getText().toString());
        dialog.findViewById(R.id.btn_update_tip_update).performClick();
        // The update button starts the service again, this time to download the package.
        runService(shadowOf(app()).getNextStartedService());
        Intent[] started = {null};
        // the installer is the system's: an intent without a component
        waitFor(() -> started[0] != null || (started[0] = shadowOf(app()).getNextStartedActivity()) != null);
        Intent install = started[0];
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The download uses a notification channel named "download".
        assertNotNull(notifications.getNotificationChannel("download"));
        assertEquals("application/vnd.android.package-archive", install.getType());
        try (InputStream in = app().getContentResolver().openInputStream(install.getData())) {
            // A buffer one byte larger than the apk shows the content uri yields exactly the
            // published length in one read.
            byte[] got = new byte[apk.length + 1];
            assertEquals(apk.length, in.read(got));
        }
    }

    @Test
    public void mainBindsPushSendsStatusConnectsAndReadsReviewMode() throws Exception {
        freshProcess();
        // The client id from the restarted channel, which main must register for this user.
        String cid = RuntimeData.getInstance().getCid();
        String id = signedIn("小丽").getString("id");
        // The server reports review mode on while the app holds it off, so isAuthVersion turning
        // true proves main read it from the server.
        server.state().authVersion = true;
        BaseRuntimeData.getInstance().setAuthVersion(false);
        AccountApi accounts = server.api(AccountApi.class);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Waits for all four at once: the client id recorded, status "1", websocket state 1 and
        // review mode on.
        waitFor(() -> cid.equals(accounts.pushCids.get(id)) && "1".equals(accounts.clientStatus.get(id))
                && WebSocketManager.getInstance().getState() == 1 && BaseRuntimeData.getInstance().isAuthVersion());
        main.pause().stop();
        // Stopping main reports status "0", and starting it again reports "1".
        waitFor(() -> "0".equals(accounts.clientStatus.get(id)));
        main.start().resume();
        waitFor(() -> "1".equals(accounts.clientStatus.get(id)));
        main.pause().stop().destroy();
    }

    @Test
    public void stoppingThePushSocketWhileItsHandshakeIsPendingClosesIt() throws Exception {
        WebSocketManager.getInstance().stop();
        // A loopback server socket with backlog 1 that accepts the connection but never answers
        // the handshake.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            WebSocketManager.getInstance().connect("ws://" + silent.getInetAddress().getHostAddress() + ":" + silent.getLocalPort() + "/", String.class);
            try (Socket pending = silent.accept()) {
                pending.setSoTimeout(5000);
                InputStream in = pending.getInputStream();
                // the client's handshake request, left unanswered
                for (int ends = 0; ends < 2; ) {
                    int b = in.read();
                    assertTrue(b != -1);
                    ends = b == '\n' ? ends + 1 : b == '\r' ? ends : 0;
                }
                WebSocketManager.getInstance().stop();
                // -1 shows the client closed the socket; with the 5000 ms timeout, a client that
                // never closes makes the read fail instead.
                assertEquals(-1, in.read());
            }
        }
    }

    @Test
    public void aLogoutPushAfterSignInReturnsToLogin() throws Exception {
        freshProcess();
        // no session yet in this process: nothing listens to pushes until a sign-in starts one
        PushChannel.getInstance().removeListener(PushMessageHandler.getInstance());
        server.api(AccountApi.class).addAccount("小明", "13800000011", "secret1");
        PhoneLoginActivity login = launch(PhoneLoginActivity.class);
        type(login, R.id.et_phone, "13800000011");
        type(login, R.id.et_password, "secret1");
        // Signing in starts the session and leaves the main screen's intent as the next started
        // one.
        tap(login, R.id.tv_phone_number_login);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, nextStarted()).setup();
        JSONObject push = new JSONObject();
        push.put("client_url", "app://users/logout");
        push.put("title", "下线通知");
        // The logout url arrives as a push payload while main is up.
        assertTrue(PushManager.deliverPayload(push.toJSONString().getBytes()));
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The stored session id becomes the empty string, and the server's session list empties as
        // well.
        assertEquals("", RuntimeData.getInstance().getSid());
        waitFor(() -> server.state().sessions.isEmpty());
        main.pause().stop().destroy();
    }
}
