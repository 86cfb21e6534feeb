/*
 * Static helpers, some with cached shared state: the density from init, the parsed app.json object
 * and a notification channel are each kept in static fields after first use. The other helpers
 * wrap Android APIs for package info, connectivity, settings screens, apk install intents,
 * preference flags and text formatting.
 */
package com.app.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.content.FileProvider;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.app.model.AppConfig;
import com.app.model.RuntimeData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 应用工具: 安装 apk, 版本/名称, 设置页, 网络, 尺寸换算, 格式化
 */
public class ApkInstaller {

    /**
     * 从系统设置页返回的 requestCode
     */
    public static final int SETTINGS_REQUEST_CODE = 13;

    private static final String KEY_SHORTCUT_CREATED = "shortcut_created";
    private static final String KEY_SHORTCUT_ENABLED = "shortcut_enabled";

    /**
     * A value of 0 means init has not run; getDensity then falls back to the system display's
     * density.
     */
    private static float density = 0;

    /**
     * Cached after the first successful parse. A failure leaves it null, so the next call reads
     * the file again.
     */
    private static JSONObject data = null;

    private static NotificationChannel notificationChannel = null;

    /**
     * 记录屏幕密度, used by dpToPx(float)/dp2px(float)
     */
    public static void init(Context context) {
        density = context.getResources().getDisplayMetrics().density;
    }

    private static float getDensity() {
        if (density == 0) {
            return Resources.getSystem().getDisplayMetrics().density;
        }
        return density;
    }

    public static int dpToPx(float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 10dp at density 2.75 is 27.5 +
        // 0.5, which gives 28 px.
        return (int) (dp * getDensity() + 0.5f);
    }

    public static int dp2px(float dp) {
        return dpToPx(dp);
    }

    /**
     * This overload returns an unrounded float from the given context's density and ignores the
     * cached value.
     */
    public static float dpToPx(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /**
     * 网络请求的 User-Agent: package/version (Android release; model) api_version/x
     */
    public static String buildUserAgent(AppConfig config) {
        Context context = RuntimeData.getInstance().getContext();
        // Example: versionName 1.2.0 on release 9, model X and api_version 3 give <package>/1.2.0
        // (Android 9; X) api_version/3.
        return context.getPackageName() + "/" + getVersionName(context)
                + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")"
                + " api_version/" + config.api_version;
    }

    /**
     * 解析后的 dist/app.json (zip 包的配置), or null when it is missing or cannot be parsed
     */
    public static JSONObject getData() {
        if (data == null) {
            String path = AppPaths.getRootPath() + "/dist/app.json";
            // A missing file returns null without logging and is checked again on the next call.
            if (FileUtil.exists(path)) {
                InputStream in = null;
                try {
                    in = new FileInputStream(path);
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    // The whole file is buffered before parsing, reading 4096 bytes at a time.
                    byte[] buf = new byte[4096];
                    int len;
                    while ((len = in.read(buf)) != -1) {
                        out.write(buf, 0, len);
                    }
                    // The bytes are decoded as UTF-8 whatever the platform default charset is.
                    data = JSON.parseObject(new String(out.toByteArray(), "utf-8"));
                } catch (Exception e) {
                    Logger.error(LogTags.DEFAULT, "app.json: " + e.toString());
                } finally {
                    // Closed in finally, so a read or parse error does not leave the stream open.
                    if (in != null) {
                        try {
                            in.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return data;
    }

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package gives an empty string, which then also shows up in buildUserAgent.
            return "";
        }
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and having no active network both count as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 安装 apk (through the app's FileProvider from Android 7)
     */
    public static void install(Context context, String filePath) {
        File file = new File(filePath);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets this start from a non-Activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        // The apk MIME type sends the intent to the package installer.
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    public static void installApk(Context context, String filePath) {
        install(context, filePath);
    }

    /**
     * 下载通知的渠道
     */
    @TargetApi(Build.VERSION_CODES.O)
    public static NotificationChannel getNotificationChannel() {
        if (notificationChannel == null) {
            // Created once and cached, but not registered here: it takes effect only once passed
            // to NotificationManager.createNotificationChannel. Low importance means it plays no
            // sound.
            notificationChannel = new NotificationChannel("download", "下载", NotificationManager.IMPORTANCE_LOW);
        }
        return notificationChannel;
    }

    /**
     * 打开本应用的通知设置
     */
    public static void openNotificationSettings(Activity activity) {
        Intent intent;
        // Per-app notification settings exist from Android 8; older versions fall back to the app
        // details page.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        } else {
            intent = getAppSettingsIntent(activity);
        }
        activity.startActivity(intent);
    }

    /**
     * 打开本应用的详情设置页
     */
    public static void openAppSettings(Activity activity) {
        activity.startActivity(getAppSettingsIntent(activity));
    }

    /**
     * 打开本应用的详情设置页去开启权限; the result comes back with SETTINGS_REQUEST_CODE
     */
    public static void openPermissionSettings(Activity activity) {
        activity.startActivityForResult(getAppSettingsIntent(activity), SETTINGS_REQUEST_CODE);
    }

    private static Intent getAppSettingsIntent(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package: URI selects this app's own details page.
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        return intent;
    }

    public static void setShortcutCreated(Context context, boolean created) {
        // apply updates the value in memory at once and writes to disk asynchronously.
        getPrefs(context).edit().putBoolean(KEY_SHORTCUT_CREATED, created).apply();
    }

    public static void setShortcutEnabled(Context context, boolean enabled) {
        getPrefs(context).edit().putBoolean(KEY_SHORTCUT_ENABLED, enabled).apply();
    }

    public static boolean hasShortcut(Context context) {
        SharedPreferences prefs = getPrefs(context);
        // Both flags must be true; a key that was never written counts as false.
        return prefs.getBoolean(KEY_SHORTCUT_CREATED, false) && prefs.getBoolean(KEY_SHORTCUT_ENABLED, false);
    }

    private static SharedPreferences getPrefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * 剩余时间, e.g. "45秒" or "3分20秒" with the given units
     */
    public static String formatRemainingTime(int seconds, String secondUnit, String minuteUnit) {
        if (seconds < 60) {
            return seconds + secondUnit;
        }
        // Example: 200 seconds with units s and m gives 3m20s. Seconds get no leading zero, so 185
        // gives 3m5s.
        return seconds / 60 + minuteUnit + seconds % 60 + secondUnit;
    }

    /**
     * 下载速度 (bytes per second) as B/s, KB/s or MB/s
     */
    public static String formatSpeed(float speed) {
        if (speed < 1024) {
            // Below 1 KB the fraction is cut off, so 1023.9 shows as 1023B/s.
            return (int) speed + "B/s";
        }
        if (speed < 1024 * 1024) {
            // Example: 1536 bytes per second prints 1.5KB/s. Locale.US keeps the decimal point a
            // dot.
            return String.format(Locale.US, "%.1fKB/s", speed / 1024);
        }
        return String.format(Locale.US, "%.1fMB/s", speed / (1024 * 1024));
    }

    public static String formatDate(Date date, String pattern) {
        // Each call builds its own SimpleDateFormat, so no formatter state is shared across
        // threads. Month and day names follow the device locale.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }
}
