/*
 * Checks how pushes reach the signed-in user. A push SDK payload while the main screen is in front
 * shows an alert whose positive button opens the page in WebActivity, and a message without a
 * payload is passed over. In the background, websocket notifies and SDK payloads both become
 * notifications whose tap opens the page, and received chats are acknowledged to the server.
 * signIn resets the started-activity count and restarts the process-wide push channel before each
 * test, so earlier tests neither keep the app in front nor leave the channel tied to an old app.
 */
package com.obvabex.banban;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.app.model.RuntimeData;
import com.app.model.dao.DaoManager;
import com.app.model.form.WebForm;
import com.app.msg.PushChannel;
import com.igexin.sdk.PushManager;
import com.obvabex.banban.activity.MainActivity;
import com.obvabex.banban.activity.WebActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.List;

import stub.server.AccountApi;
import stub.server.CallApi;

/** Getui payloads and websocket notifies, in front and in the background; chats acknowledged. */
public class PushTest extends AppTest {

    /**
     * The signed-in user; pushes are addressed to its id, and the server records its push client
     * id under that id.
     */
    private JSONObject me;

    @Before
    public void signIn() throws Exception {
        DaoManager.getInstance().logout();
        // activities earlier tests left started (Robolectric never stops them) would keep the app "in front"
        Field started = RuntimeData.class.getDeclaredField("startedActivities");
        started.setAccessible(true);
        // A count of zero means no screen is started, so only this test's screens decide whether
        // the app is in front.
        started.setInt(RuntimeData.getInstance(), 0);
        server.state().addUser("系统消息");
        me = signedIn("我");
        // the push channel is process-wide: started again for this test's app, as MainApplication does
        PushChannel.getInstance().stop();
        PushChannel.getInstance().start();
        idle(50); // the Getui client id arrives
    }

    @After
    public void closeScreens() throws Exception {
        Screens.closeAll();
    }

    @Test
    public void aGetuiPayloadInFrontShowsATipThatOpensItsPage() throws Exception {
        Screens.main();
        // Waits until the server has recorded, for this user, the client id the app holds, so
        // payloads reach a bound client.
        waitFor(() -> RuntimeData.getInstance().getCid().equals(server.api(AccountApi.class).pushCids.get(me.getString("id"))));
        // a page of the server's own, as a relative path
        assertTrue(PushManager.deliverPayload(payload("/m/users/level", "升级啦", "你的等级提升到了2级").getBytes(StandardCharsets.UTF_8)));
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("你的等级提升到了2级", shadowOf(tip).getMessage().toString());
        // The positive button opens WebActivity, with the relative path expanded to a url under
        // the server's base url.
        tip.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(webUrl().startsWith(page()));
    }

    @Test
    public void aGetuiMessageWithoutPayloadIsPassedOver() throws Exception {
        // fails here with the exception the receiver throws on the main thread
        assertTrue(PushManager.deliverPayload(null));
        idle(100);
    }

    @Test
    public void inTheBackgroundNotifiesBecomeNotificationsThatOpenTheirPage() throws Exception {
        ActivityController<MainActivity> main = Screens.main();
        // Pausing and stopping the only screen moves the app to the background, as isBack
        // confirms.
        main.pause().stop();
        assertTrue(RuntimeData.getInstance().isBack());
        JSONObject notify = new JSONObject();
        notify.put("model", "notify");
        notify.put("notify", JSON.parseObject("{\"title\":\"新访客\",\"content\":\"有人看了你的资料\",\"client_url\":\"" + page() + "\"}"));
        // Goes over the websocket to this user; in the background it becomes the first
        // notification.
        server.push(me.getString("id"), notify);
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> shadowOf(manager).getAllNotifications().size() == 1);
        // An SDK payload for the same page adds the second notification.
        PushManager.deliverPayload(payload(page(), "升级啦", "你的等级提升到了2级").getBytes(StandardCharsets.UTF_8));
        waitFor(() -> shadowOf(manager).getAllNotifications().size() == 2);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        // The two notifications come in no fixed order, so the visitor one is picked by its title.
        Notification visitor = shown.get(0).extras.getString(Notification.EXTRA_TITLE).equals("新访客") ? shown.get(0) : shown.get(1);
        assertEquals("有人看了你的资料", visitor.extras.getString(Notification.EXTRA_TEXT));
        // a tap sends the notification's broadcast
        app().sendBroadcast(shadowOf(visitor.contentIntent).getSavedIntent());
        // An absolute url reaches WebActivity unchanged.
        assertEquals(page(), webUrl());
    }

    @Test
    public void receivedChatsAreAcknowledged() throws Exception {
        Screens.main();
        String peer = server.state().addUser("小美").getString("id");
        CallApi calls = server.api(CallApi.class);
        calls.sendChat(peer, me.getString("id"), "text/normal", "你好", null, 0, "", null);
        // The first chat on the server is marked delivered only once the app acknowledges it;
        // waitFor polls until then.
        waitFor(() -> calls.chats.get(0).getBooleanValue("delivered"));
    }

    /** A page pushes point to (an absolute url, as the router opens it unchanged). */
    private String page() {
        return server.baseUrl() + "/m/users/level";
    }

    private String payload(String url, String title, String body) {
        // Built by concatenation, so url, title and body must not contain quotes or backslashes or
        // the JSON breaks.
        return "{\"client_url\":\"" + url + "\",\"model\":\"notify\",\"title\":\"" + title + "\",\"body\":\"" + body + "\"}";
    }

    private static String webUrl() throws InterruptedException {
        Intent web = nextStarted();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // WebActivity receives a WebForm in the "param" extra, and its url is returned.
        return ((WebForm) web.getSerializableExtra("param")).getUrl();
    }
}
