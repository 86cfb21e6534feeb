/*
 * Process-wide runtime state. init stores the application context and config and checks
 * connectivity. It also gives HTTPCaller common request fields: api version, app version, device
 * id and any saved sid. Finally it registers lifecycle callbacks that count started activities to
 * detect foreground and background switches. Server url, sid, cid and flags live in PrefsHelper,
 * so they survive restarts. Network-restore callbacks and the current activity are held only in
 * memory. getInstance returns the BaseRuntimeData singleton. init must run before checkNetUsable,
 * or before getURL needs the configured urls.
 */
package com.app.model;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.app.model.net.HTTPCaller;
import com.app.model.net.Header;
import com.app.model.net.HttpConfig;
import com.app.util.ApkInstaller;
import com.app.util.PrefsHelper;
import com.app.widget.NetCallback;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.Map;

/**
 * 运行时数据:上下文、配置、当前线路、会话、前后台状态
 */
public class RuntimeData {

    public boolean isInit = false;
    public boolean isNetUsable = true;
    /**
     * Holds the application context, so keeping it does not keep an activity alive.
     */
    private Context context;
    private AppConfig appConfig;
    private AppCompatActivity currentActivity;
    /**
     * Number of activities between onStart and onStop; isBack treats zero or less as background.
     */
    private int startedActivities = 0;
    private Map<String, NetCallback> netCallbacks = new HashMap<String, NetCallback>();
    private Map<String, String> protocolUrls;

    /**
     * 与BaseRuntimeData是同一个对象
     */
    public static BaseRuntimeData getInstance() {
        return BaseRuntimeData.getInstance();
    }

    public void init(Context ctx, AppConfig config) {
        // Using getApplicationContext means an activity passed in is not retained, and the
        // instanceof Application check below relies on it.
        this.context = ctx.getApplicationContext();
        this.appConfig = config;
        // Runs before any callback can have been registered, so here it only sets isNetUsable.
        checkNetUsable();
        HTTPCaller.Instance().setContext(context).setHttpConfig(new HttpConfig());
        HTTPCaller.Instance().updateCommonField("api_version", config.api_version);
        HTTPCaller.Instance().updateCommonField("version_code", String.valueOf(ApkInstaller.getVersionCode(context)));
        HTTPCaller.Instance().updateCommonField("version_name", ApkInstaller.getVersionName(context));
        HTTPCaller.Instance().updateCommonField("device_id", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        // A sid saved in prefs by an earlier run is sent with requests straight away.
        if (!TextUtils.isEmpty(getSid())) {
            HTTPCaller.Instance().updateCommonField("sid", getSid());
        }
        // When the context is not an Application, no lifecycle callbacks are registered here.
        // startedActivities then stays 0 and isBack stays true.
        if (context instanceof Application) {
            ((Application) context).registerActivityLifecycleCallbacks(lifecycleCallbacks);
            ActivityManager.getInstance();
        }
    }

    /**
     * 服务启动时调用:恢复已登录用户的数据库
     */
    public void initLazy() {
        // Repeat calls return early, so setLoginStatus runs once unless isInit is reset.
        if (isInit) {
            return;
        }
        isInit = true;
        setLoginStatus(!TextUtils.isEmpty(getSid()));
    }

    public Context getContext() {
        return context;
    }

    public AppConfig getAppConfig() {
        return appConfig;
    }

    public String getURL(String path) {
        return getURL(path, false);
    }

    public String getURL(String path, boolean isHttps) {
        // Null and absolute urls, meaning anything starting with "http", pass through unchanged.
        if (path == null || path.startsWith("http")) {
            return path;
        }
        String url = PrefsHelper.getInstance().getString(CoreConst.CURRENT_URL);
        if (TextUtils.isEmpty(url)) {
            // Falls back to the first configured line when none is saved, which requires
            // appConfig.urls to be non-empty.
            url = appConfig.urls[0];
        }
        if (isHttps && url.startsWith("http:")) {
            url = "https:" + url.substring(5);
        }
        // path is appended as it is, so the base url and the path must agree on the joining slash.
        return url + path;
    }

    public void setCurrentUrl(String url) {
        PrefsHelper.getInstance().put(CoreConst.CURRENT_URL, url);
        // The time is stored along with the url so getUpdateUrlTime can tell when the line last
        // changed.
        PrefsHelper.getInstance().put(CoreConst.CURRENT_URL_UPDATE_TIME, System.currentTimeMillis());
    }

    public long getUpdateUrlTime() {
        return PrefsHelper.getInstance().getLong(CoreConst.CURRENT_URL_UPDATE_TIME);
    }

    /**
     * 公共字段(sid等)随表单发送,这里没有额外的header
     */
    public Header[] getHeaders() {
        return null;
    }

    public String getSid() {
        return PrefsHelper.getInstance().getString("sid");
    }

    public void setSid(String sid) {
        PrefsHelper.getInstance().put("sid", sid);
        // An empty sid removes the common field rather than sending an empty value; the given
        // value is still written to prefs.
        if (TextUtils.isEmpty(sid)) {
            HTTPCaller.Instance().removeCommonField("sid");
        } else {
            HTTPCaller.Instance().updateCommonField("sid", sid);
        }
    }

    public String getCid() {
        return PrefsHelper.getInstance().getString("cid");
    }

    public void setCid(String cid, String type) {
        PrefsHelper.getInstance().put("cid", cid);
        PrefsHelper.getInstance().put("cid_type", type);
    }

    /**
     * 设备是否已激活
     */
    public boolean isAct() {
        return PrefsHelper.getInstance().getBoolean("act");
    }

    public void setAct(boolean act) {
        PrefsHelper.getInstance().put("act", act);
    }

    public void setThemeVersion(String version) {
        PrefsHelper.getInstance().put("theme_version", version);
    }

    public void setProtocolUrls(Map<String, String> urls) {
        this.protocolUrls = urls;
    }

    public AppCompatActivity getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(AppCompatActivity activity) {
        this.currentActivity = activity;
    }

    /**
     * 应用是否在后台
     */
    public boolean isBack() {
        // True also before any activity has started, since the count begins at 0.
        return startedActivities <= 0;
    }

    public boolean checkNetUsable() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service or no active network counts as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        isNetUsable = info != null && info.isConnected();
        if (isNetUsable && !netCallbacks.isEmpty()) {
            // Copies and clears before calling, so the map is not changed during iteration. A
            // callback that registers again from inside netCallback stays for the next restore.
            Map<String, NetCallback> callbacks = new HashMap<String, NetCallback>(netCallbacks);
            netCallbacks.clear();
            for (NetCallback callback : callbacks.values()) {
                callback.netCallback();
            }
        }
        return isNetUsable;
    }

    /**
     * 网络恢复时回调一次
     */
    public void registerNetCallback(String tag, NetCallback callback) {
        // Keyed by tag, so registering the same tag again replaces the earlier callback; the
        // callbacks run only from checkNetUsable once the network is up.
        netCallbacks.put(tag, callback);
    }

    public void setLoginStatus(boolean isLogin) {
    }

    /**
     * Clears only in-memory state; values in prefs, such as the sid, are kept.
     */
    public void exit() {
        currentActivity = null;
        netCallbacks.clear();
    }

    // 前后台切换: 7 回到前台, 9 进入后台
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityStarted(Activity activity) {
            // Post-increment, so the event fires when the count goes from 0 to 1, that is, at the
            // first started activity.
            if (startedActivities++ == 0) {
                EventBus.getDefault().post(7);
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // Fires when the last started activity stops. When switching screens, the next
            // activity starts before the previous one stops, so the count stays above zero.
            if (--startedActivities == 0) {
                EventBus.getDefault().post(9);
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };
}
