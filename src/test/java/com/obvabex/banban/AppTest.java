package com.obvabex.banban;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.app.controller.impl.AppControllerImpl;
import com.app.model.BaseRuntimeData;
import com.app.model.RuntimeData;
import com.app.model.net.HTTPCaller;
import com.app.model.protocol.bean.User;
import com.app.wechat.WeChatManager;
import com.app.widget.MessageNotifier;
import com.luck.picture.lib.tools.DoubleUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import stub.server.StubServer;

/** Runs the app (its own Application) against the server stand-in on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        // what a new process starts without: the double-tap guard's last tap (the test clock starts
        // again), the foreground count, and helpers bound to an earlier Application's folders
        ReflectionHelpers.setStaticField(DoubleUtils.class, "lastClickTime", 0L);
        ReflectionHelpers.setField(BaseRuntimeData.getInstance(), "startedActivities", 0);
        ReflectionHelpers.setStaticField(WeChatManager.class, "instance", null);
        ReflectionHelpers.setStaticField(MessageNotifier.class, "instance", null);
        ReflectionHelpers.setField(AppControllerImpl.getInstance(), "locationManager", null);
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        server = StubServer.start(0);
        // the app's server line, as the fastest-line check sets it
        RuntimeData.getInstance().setCurrentUrl(server.baseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Idles the main looper until the condition holds (replies arrive on OkHttp's threads). */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /**
     * Waits until the app's running or queued call to the path has been answered and its answer
     * handed on: OkHttp's dispatcher lets a call go only after its callback has posted the answer.
     */
    protected static void answered(String path) throws InterruptedException {
        okhttp3.Dispatcher calls = ((okhttp3.OkHttpClient) ReflectionHelpers.getField(HTTPCaller.Instance(), "client")).dispatcher();
        waitFor(() -> java.util.stream.Stream.concat(calls.runningCalls().stream(), calls.queuedCalls().stream())
                .noneMatch(call -> call.request().url().encodedPath().endsWith(path)));
        idle(50);
    }

    /** Moves the main looper's clock on by millis, giving the app's other threads as long. */
    protected static void idle(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    /** The next activity the app starts (not counting permission prompts). */
    protected static Intent nextStarted() throws InterruptedException {
        final Intent[] next = {null};
        waitFor(() -> {
            Intent i = shadowOf(app()).getNextStartedActivity();
            if (i != null && i.getComponent() != null) {
                next[0] = i;
            }
            return next[0] != null;
        });
        return next[0];
    }

    /**
     * The next start of the given screen, passing over others: the launcher's two starts (its
     * granted callback and its AfterPermissionGranted method) can both open the main screen.
     */
    protected static Intent nextStarted(Class<? extends Activity> screen) throws InterruptedException {
        final Intent[] next = {null};
        waitFor(() -> {
            for (Intent i; next[0] == null && (i = shadowOf(app()).getNextStartedActivity()) != null; ) {
                next[0] = i.getComponent() != null && screen.getName().equals(i.getComponent().getClassName()) ? i : null;
            }
            return next[0] != null;
        });
        return next[0];
    }

    /** Starts the activity the intent names, as the system would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T launch(Intent intent) throws Exception {
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    protected static <T extends Activity> T launch(Class<T> cls) {
        return Robolectric.buildActivity(cls).setup().get();
    }

    /** Answers the activity's pending permission prompt as a user does: granting or denying all. */
    protected static void answerPermissions(Activity activity, boolean grant) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertNotNull("no permission prompt", request);
        int[] results = new int[request.requestedPermissions.length];
        if (grant) {
            shadowOf(app()).grantPermissions(request.requestedPermissions);
        } else {
            shadowOf(app()).denyPermissions(request.requestedPermissions);
            for (String permission : request.requestedPermissions) {
                // denied once, not for good: the system would ask again
                shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
            }
            java.util.Arrays.fill(results, android.content.pm.PackageManager.PERMISSION_DENIED);
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /** A user of the stand-in with a session stored in the app, as after signing in. */
    protected JSONObject signedIn(String nickname) {
        JSONObject u = server.state().addUser(nickname);
        RuntimeData.getInstance().setSid(server.state().signIn(u.getString("id")));
        BaseRuntimeData.getInstance().setUser(u.toJavaObject(User.class));
        BaseRuntimeData.getInstance().setLoginStatus(true);
        return u;
    }

    // ------------------------------------------------------------------ what a user does

    /** The device's ANDROID_ID, which a phone has and Robolectric leaves unset; the app sends it as device_id. */
    protected static void deviceId() {
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        HTTPCaller.Instance().updateCommonField("device_id", "9774d56d682e549c");
    }

    /** A camera app on the device, and the app allowed to use the camera. */
    protected static void cameraInstalled() {
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
    }

    /** Lets the app's double-tap guard take the next tap (its last tap may come from another test's clock). */
    protected static void nextTapCounts() {
        while (DoubleUtils.isFastDoubleClick()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    protected static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** Answers the picker the activity started last with the files, as a user picks them. */
    protected static void pick(Activity activity, File... files) {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        Intent result = new Intent().setData(Uri.fromFile(files[0]));
        if (files.length > 1) {
            ClipData clip = ClipData.newRawUri(null, Uri.fromFile(files[0]));
            for (int i = 1; i < files.length; i++) {
                clip.addItem(new ClipData.Item(Uri.fromFile(files[i])));
            }
            result.setClipData(clip);
        }
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, result);
    }

    /** Taps the view of the shown dialog with the text (or the row holding it). */
    protected static void choose(String text) {
        View view = find(laidOut(ShadowDialog.getLatestDialog().getWindow().getDecorView()), text);
        assertNotNull("no " + text, view);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** Turns the wheels of the shown picker dialog to the values and confirms. */
    protected static void wheels(int... values) {
        int[] wheel = {0};
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), v -> {
            if (v instanceof NumberPicker && wheel[0] < values.length) {
                ((NumberPicker) v).setValue(values[wheel[0]++]);
            }
            return false;
        });
        choose("确定");
    }

    /** Lays the view out as on a phone screen. */
    protected static View laidOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 1080, view.getMeasuredHeight());
        return view;
    }

    protected static View find(View root, String text) {
        return find(root, v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
    }

    /** The first view under root (itself included) that matches. */
    @SuppressWarnings("unchecked")
    protected static <T extends View> T find(View root, Predicate<View> match) {
        if (match.test(root)) {
            return (T) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), match);
            if (found != null) {
                return (T) found;
            }
        }
        return null;
    }
}
