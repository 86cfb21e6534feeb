package com.obvabex.banban;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.app.model.RuntimeData;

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

/** What a user does on the screens (taps, picks, dialog choices) and a test's own calls to the stand-in. */
final class UiSteps {

    private UiSteps() {
    }

    /** The app counts its started activities per process; other tests here leave theirs started. */
    static void noActivityStarted() throws Exception {
        Field started = RuntimeData.class.getDeclaredField("startedActivities");
        started.setAccessible(true);
        started.setInt(RuntimeData.getInstance(), 0);
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Taps the link in a text view (e.g. the user agreement). */
    static void tapLink(Activity activity, int id) {
        TextView view = activity.findViewById(id);
        ClickableSpan[] spans = ((Spanned) view.getText()).getSpans(0, view.length(), ClickableSpan.class);
        spans[0].onClick(view);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void clock(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A file on the device, as a picker or a recorder leaves it. */
    static File file(String name, int size) throws Exception {
        File file = new File(AppTest.app().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file;
    }

    static void pick(Activity activity, Intent request, File file) {
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The shown dialog's views, laid out as on a phone screen. */
    static View dialogView() {
        return AppTest.laidOut(dialog().getWindow().getDecorView());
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
