/*
 * Starts the app by hand: it reads the port from the server_url string, starts StubServer on it,
 * and launches LauncherActivity under Robolectric. It then follows each activity the app starts.
 * For every screen it answers any new permission request as granted, prints the screen's name and
 * saves a PNG of its decor view under target/screens. The walk ends when no new screen and no new
 * permission request appears within ten seconds. The handled field is shared by start and next, so
 * a request already answered is never taken as a new one.
 */
package com.obvabex.banban;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

import stub.server.StubServer;

/**
 * The start command (README): the server stand-in on the port of the app's server_url setting, then the
 * app from its launcher activity under Robolectric, granting each permission request as a user would,
 * until a screen waits for the user. Prints each screen it reaches and saves a screenshot of it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /**
     * Compared by identity with the shadow's last request.
     */
    private ShadowActivity.PermissionsRequest handled;

    @Test
    public void start() throws Exception {
        int port = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.server_url)).getPort();
        StubServer server = StubServer.start(port);
        File dir = new File("target/screens");
        dir.mkdirs();
        Activity activity = Robolectric.buildActivity(com.obvabex.banban.activity.LauncherActivity.class).setup().get();
        int n = 0;
        while (activity != null) {
            // Lets the main looper run half a second of queued work first, so a request made while
            // the screen starts is already recorded.
            idle(500);
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            if (request != null && request != handled) {
                handled = request;
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
                // A new int array is all zeros, and zero is PackageManager.PERMISSION_GRANTED, so
                // each requested permission is reported as granted.
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                        new int[request.requestedPermissions.length]);
            }
            System.out.println("screen " + (++n) + ": " + activity.getClass().getSimpleName());
            // For example, the first screen is saved as 1-LauncherActivity.png.
            save(activity, new File(dir, n + "-" + activity.getClass().getSimpleName() + ".png"));
            // Becomes null after 10000 ms without a started activity or a fresh request, which
            // ends the loop.
            activity = next(activity, 10000);
        }
        System.out.println("waiting for the user; screenshots in " + dir.getAbsolutePath());
        server.stop();
    }

    /**
     * Drains the main looper every 20 ms until the given wall-clock time has passed.
     */
    private static void idle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** The next screen the app starts, or null when it waits for the user. */
    @SuppressWarnings("unchecked")
    private Activity next(Activity current, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // Takes the intent off the shadow's queue, so each started screen is built only once.
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null && intent.getComponent() != null) {
                // Only explicit intents are followed; an intent without a component is skipped and
                // polling goes on.
                Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
                return Robolectric.buildActivity(cls, intent).setup().get();
            }
            ShadowActivity.PermissionsRequest request = shadowOf(current).getLastRequestedPermission();
            // A fresh request on the current screen returns that same screen, so the loop answers
            // it and captures the screen again.
            if (request != null && request != handled) {
                return current;
            }
            Thread.sleep(20);
        }
        return null;
    }

    private static void save(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // createBitmap rejects a zero width or height, which a decor view that was never laid out
        // reports, so each side is at least 1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
