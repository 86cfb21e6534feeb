package com.obvabex.banban;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.app.model.RuntimeData;
import com.app.model.net.HTTPCaller;
import com.luck.picture.lib.tools.DoubleUtils;

import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.Predicate;

/** What a user does on the screens (taps, picks, dialog choices) and a test's own calls to the stand-in. */
final class UiSteps {

    private UiSteps() {
    }

    /**
     * Gives the device an ANDROID_ID as a phone has, and the app's requests the device_id it reads
     * from it at start (Robolectric has none, and a null field breaks the app's multipart uploads).
     */
    static void deviceWithId() {
        Settings.Secure.putString(AppTest.app().getContentResolver(), Settings.Secure.ANDROID_ID, "5b1f0c2d9e8a7f64");
        HTTPCaller.Instance().updateCommonField("device_id",
                Settings.Secure.getString(AppTest.app().getContentResolver(), Settings.Secure.ANDROID_ID));
    }

    /** The app counts its started activities per process; other tests here leave theirs started. */
    static void noActivityStarted() throws Exception {
        Field started = RuntimeData.class.getDeclaredField("startedActivities");
        started.setAccessible(true);
        started.setInt(RuntimeData.getInstance(), 0);
    }

    static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void clock(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets the app's double-tap guard take the next tap (its last tap may come from another test). */
    static void nextTapCounts() {
        while (DoubleUtils.isFastDoubleClick()) {
            clock(1000);
        }
        clock(1000);
    }

    /** A file on the device, as a picker or a recorder leaves it. */
    static File file(String name, int size) throws Exception {
        File file = new File(AppTest.app().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file;
    }

    /** Answers the picker the activity opened last with the file, as the system picker does. */
    static void pick(Activity activity, File file) {
        pick(activity, shadowOf(activity).getNextStartedActivityForResult().intent, file);
    }

    static void pick(Activity activity, Intent request, File file) {
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The shown dialog's views, laid out as on a phone screen. */
    static View dialogView() {
        return laidOut(dialog().getWindow().getDecorView());
    }

    static View laidOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 1080, view.getMeasuredHeight());
        return view;
    }

    /** Taps the row of the shown list dialog whose text is the given one. */
    static void choose(String text) {
        View view = find(dialogView(), text);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    static View find(View root, String text) {
        return find(root, v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()));
    }

    static View find(View view, Predicate<View> match) {
        if (match.test(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), match);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Posts a form to the stand-in as the user of the sid would (for another user's side of a job). */
    static JSONObject post(String url, String sid, String... fields) throws Exception {
        StringBuilder body = new StringBuilder("sid=" + sid);
        for (int i = 0; i < fields.length; i += 2) {
            body.append('&').append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        try (InputStream in = c.getInputStream()) {
            return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
