/*
 * Exercises what the app does off-screen: the push channel binding its client id and turning a
 * payload into a notification, MainService's update check, apk download and home-screen shortcut,
 * the connectivity receiver, location taken from the device, and the choice of the fastest server
 * line. Services are driven by building MainService from the intents the app queued and calling
 * startCommand with rising start ids. Replies arrive on other threads, so each test waits by
 * idling the main looper. The stub server supplies versions, files and ping routes, and a second
 * server is started where two lines are compared.
 */
package com.obvabex.banban;

import static com.obvabex.banban.UiSteps.dialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alibaba.fastjson.JSONObject;
import com.app.controller.AppController;
import com.app.controller.DataCallback;
import com.app.controller.MainController;
import com.app.controller.impl.AppControllerImpl;
import com.app.download.DownloadTask;
import com.app.model.RuntimeData;
import com.app.model.protocol.bean.Location;
import com.app.msg.PushChannel;
import com.app.util.AppPaths;
import com.igexin.sdk.PushManager;
import com.obvabex.banban.activity.MainActivity;
import com.obvabex.banban.app.MainService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import stub.server.AccountApi;
import stub.server.StubServer;

/** Push, background service and receivers, location; the fastest server line. */
public class BackgroundTest extends AppTest {

    @Before
    public void pushStarts() {
        // as at the app's start (the push channel outlives the app of an earlier test here)
        PushChannel.getInstance().stop();
        // After start the push SDK hands out a client id, which the first test waits on before
        // opening the main screen.
        PushChannel.getInstance().start();
    }

    @Test
    public void theCidIsBoundAndAPushInTheBackgroundIsNotifiedAndOpensItsUrl() throws Exception {
        JSONObject u = signedIn("小美");
        // The client id arrives asynchronously after start; waiting for it first means the main
        // screen has a known cid to send.
        waitFor(() -> !RuntimeData.getInstance().getCid().isEmpty());
        UiSteps.noActivityStarted();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The main screen sends the cid to the server, which keeps it per user in pushCids; the
        // wait ends when the stored value equals the app's.
        waitFor(() -> RuntimeData.getInstance().getCid().equals(server.api(AccountApi.class).pushCids.get(u.getString("id"))));
        // The main screen asked for MainService to start; the service is built and created from
        // that very intent.
        Robolectric.buildService(MainService.class, shadowOf(app()).getNextStartedService()).create();
        // Pausing and stopping the main screen puts the app in the background before the push
        // arrives.
        main.pause().stop();
        JSONObject push = JSONObject.parseObject("{model:'notice',title:'新消息',body:'小明关注了你',client_url:'app://dialogs/flashes'}");
        // deliverPayload hands the JSON bytes to the app as an incoming push, and its true result
        // means the payload was accepted.
        assertTrue(PushManager.deliverPayload(push.toJSONString().getBytes(StandardCharsets.UTF_8)));
        NotificationManager notifications = app().getSystemService(NotificationManager.class);
        waitFor(() -> shadowOf(notifications).getAllNotifications().size() == 1);
        // the service was not running, so the push started it
        assertEquals(MainService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        Notification n = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("新消息", n.extras.getString(Notification.EXTRA_TITLE));
        // Sending the notification's PendingIntent acts as a tap; the app then holds the push's
        // client_url as MainController's pending url.
        n.contentIntent.send();
        waitFor(() -> "app://dialogs/flashes".equals(MainController.getInstance().getPendingUrl()));
        // MainController is a singleton, so the pending url is cleared to keep it out of later
        // tests.
        MainController.getInstance().setPendingUrl("");
    }

    @Test
    public void theServiceChecksForUpdatesDownloadsAndMakesTheShortcut() throws Exception {
        signedIn("小美");
        launch(MainActivity.class);
        idle(100);
        // the silent update check (type 3) the main screen starts: nothing newer, nothing said
        Intent check = shadowOf(app()).getNextStartedService();
        // The check intent the main screen queued is run with start id 1.
        ServiceController<MainService> service = Robolectric.buildService(MainService.class, check).create().startCommand(0, 1);
        // answered waits until OkHttp holds no running or queued call to the upgrade path, so the
        // toast check below sees the finished reply.
        answered("/api/soft_versions/upgrade");
        assertFalse(ShadowToast.showedToast("当前已是最新版本"));
        // 4096 zero bytes; the same length is checked on the downloaded file later.
        byte[] apk = new byte[4096];
        server.state().publishVersion(2, "2.0", "修复问题", false, apk);
        // The same check intent is run again with start id 2, now that version 2.0 exists on the
        // server.
        service.withIntent(check).startCommand(0, 2);
        waitFor(() -> dialog() != null && dialog().isShowing() && dialog().findViewById(R.id.btn_update_tip_update) != null);
        dialog().findViewById(R.id.btn_update_tip_update).performClick();
        // a phone has been up for more than the second between two progress reports of a download
        UiSteps.clock(2000);
        // The update button queued a download request for MainService; it goes to the same service
        // with start id 3.
        service.withIntent(shadowOf(app()).getNextStartedService()).startCommand(0, 3);
        Intent[] install = {null};
        // install[0] is assigned inside the condition so the first started activity is kept; once
        // it is non-null, later polls stop at the first operand.
        waitFor(() -> install[0] != null || (install[0] = shadowOf(app()).getNextStartedActivity()) != null);
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The download lands under the app's root path in download/, named from the version name
        // 2.0, and holds all 4096 bytes.
        assertEquals(apk.length, new File(AppPaths.getRootPath(), "download/app-2.0.apk").length());
        // A type 0 request is run with start id 4, and the test expects the install-shortcut
        // broadcast it sends.
        service.withIntent(new Intent(app(), MainService.class).putExtra("type", 0)).startCommand(0, 4);
        assertTrue(shadowOf(app()).getBroadcastIntents().stream()
                .anyMatch(i -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())));
    }

    @Test
    public void aFailedUpdateDownloadIsNotifiedWithTheFileThroughTheProvider() throws Exception {
        signedIn("小美");
        launch(MainActivity.class);
        idle(100);
        Intent check = shadowOf(app()).getNextStartedService();
        // the apk is gone from the server: the download fails and its notification stays
        server.state().files.remove(server.state().publishVersion(2, "2.1", "修复问题", false, new byte[16]).fileUrl);
        // Here the check runs only once, after the version already exists.
        ServiceController<MainService> service = Robolectric.buildService(MainService.class, check).create().startCommand(0, 1);
        waitFor(() -> dialog() != null && dialog().isShowing() && dialog().findViewById(R.id.btn_update_tip_update) != null);
        dialog().findViewById(R.id.btn_update_tip_update).performClick();
        // The download request from the update button is run with start id 2.
        service.withIntent(shadowOf(app()).getNextStartedService()).startCommand(0, 2);
        NotificationManager notifications = app().getSystemService(NotificationManager.class);
        waitFor(() -> shadowOf(notifications).getAllNotifications().size() == 1);
        // getSavedIntent gives the intent wrapped in the notification's PendingIntent; its data
        // points at the apk.
        Intent open = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
        // a file: URI may not leave the app from Android 7
        assertEquals("content", open.getData().getScheme());
    }

    @Test
    public void aDownloadThatInstallsWithoutANotificationStartsTheInstaller() throws Exception {
        // No screen is involved: the download is started directly through AppController with
        // auto-install turned on.
        DownloadTask task = new DownloadTask();
        // getURL makes a full url from the stored file path on the current line, which startServer
        // set to the stub server.
        task.setUrl(RuntimeData.getInstance().getURL(server.state().publishVersion(3, "3.0", "", false, new byte[1024]).fileUrl));
        task.setAutoInstall(true);
        AppController.getInstance().startDownload(task);
        Intent down;
        // Services the app asked for at start are passed over until one whose type extra is 2, the
        // download request.
        while ((down = shadowOf(app()).getNextStartedService()).getIntExtra("type", -1) != 2) {
            // passes over the services the app's start asked for
        }
        Robolectric.buildService(MainService.class, down).create().startCommand(0, 1);
        Intent[] install = {null};
        waitFor(() -> install[0] != null || (install[0] = shadowOf(app()).getNextStartedActivity()) != null);
        // Lets work the install start left on the main looper finish before the assertion.
        idle(50);
        assertEquals("application/vnd.android.package-archive", install[0].getType());
    }

    @Test
    public void theConnectivityReceiverFollowsTheNetworkAndLocationComesFromTheDevice() throws Exception {
        // The network goes down and then up, so isNetUsable has to change on each broadcast rather
        // than keep an earlier value.
        for (boolean up : new boolean[]{false, true}) {
            shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(null,
                    ConnectivityManager.TYPE_WIFI, 0, true, up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
            // The connectivity action reaches the app's registered receiver, which reads the
            // active network info set just above.
            app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            idle(50);
            assertEquals(up, RuntimeData.getInstance().isNetUsable);
        }

        // Fine location is granted and a GPS last-known fix is set, so the app's location request
        // can be answered from that fix.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        android.location.Location fix = new android.location.Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.23);
        fix.setLongitude(121.47);
        shadowOf(app().getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        Location[] found = {null};
        AppController.getInstance().startLocation(new DataCallback<Location>() {
            @Override
            public void dataCallback(Location location) {
                found[0] = location;
            }
        });
        waitFor(() -> found[0] != null);
        // A 1e-9 tolerance lets the coordinates pass through double conversions and still compare
        // equal.
        assertEquals(31.23, found[0].getLatitude(), 1e-9);
        assertEquals(121.47, found[0].getLongitude(), 1e-9);
    }

    @Test
    public void theFastestLineIsTheOneThatAnswersItsPing() throws Exception {
        // A second server acts as another line; its ping answers with an error while the first
        // server's ping succeeds.
        StubServer other = StubServer.start(0);
        try {
            AtomicInteger pings = new AtomicInteger();
            other.route("/ping", r -> {
                pings.incrementAndGet();
                return StubServer.error(StubServer.ERROR, "线路维护中");
            });
            server.route("/ping", r -> {
                pings.incrementAndGet();
                return StubServer.ok(new JSONObject());
            });
            // The failing line is listed first and is also the current line, so the check passes
            // only if it moves to the answering line.
            RuntimeData.getInstance().getAppConfig().urls = new String[]{other.baseUrl(), server.baseUrl()};
            RuntimeData.getInstance().setCurrentUrl(other.baseUrl());
            AppControllerImpl.getInstance().checkFastestUrl();
            waitFor(() -> RuntimeData.getInstance().getURL("").equals(server.baseUrl()));
            // Two pings were counted in total across both routes.
            assertEquals(2, pings.get());
        } finally {
            // The second server is stopped even when an assertion fails; stopServer handles only
            // the first.
            other.stop();
        }
    }
}
