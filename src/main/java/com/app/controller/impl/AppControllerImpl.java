/*
 * Process-wide facade that is created once and reached through getInstance. Most calls pass
 * straight to RuntimeData or to the function router held in AppConfig. init hands the context and
 * config to RuntimeData, and the other methods read them back from there. It also registers a
 * connectivity receiver, which may ping every configured server and switch to the fastest one.
 * Activity, service and local-broadcast intents are built here, and a Form always travels under
 * the "param" extra that getForm reads back.
 */
package com.app.controller.impl;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.app.activity.CoreActivity;
import com.app.controller.AppController;
import com.app.controller.DataCallback;
import com.app.controller.FunctionRouter;
import com.app.controller.MainController;
import com.app.controller.UserController;
import com.app.download.DownloadTask;
import com.app.model.ActivityManager;
import com.app.model.AppConfig;
import com.app.model.LocationManager;
import com.app.model.RuntimeData;
import com.app.model.form.Form;
import com.app.model.net.HTTPCaller;
import com.app.model.protocol.GeneralResultP;
import com.app.model.protocol.ProtocolUrlListP;
import com.app.model.protocol.bean.Location;
import com.app.presenter.CountdownTimer;
import com.app.toast.DialogClickCallback;
import com.app.util.ApkInstaller;
import com.app.util.Logger;
import com.app.util.NUtil;
import com.app.util.PrefsHelper;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Process-wide controller. Most calls hand off to RuntimeData, and the only state kept here is the
 * shared image loader, the location manager, the key/value cache and the urlRefreshable switch.
 */
public class AppControllerImpl implements AppController {

    /**
     * Created on the first getInstance call and reused for the rest of the process.
     */
    public static AppControllerImpl instance;
    /**
     * Static, so every caller shares the one loader created on the first getImageLoader call.
     */
    private static CountdownTimer imageLoader;
    private LocationManager locationManager = null;
    /**
     * Stays null until the first putCachedData call, and the get and remove methods treat a null
     * map as empty.
     */
    private HashMap<String, Object> cache = null;

    /**
     * 是否可以刷新线路
     */
    private boolean urlRefreshable = false;

    public static AppControllerImpl getInstance() {
        if (null == instance) {
            instance = new AppControllerImpl();
        }
        return instance;
    }

    private AppControllerImpl() {
    }

    /**
     * Builds the loader with the argument -1 on first use and returns that same object on every
     * later call.
     */
    public static CountdownTimer getImageLoader() {
        if (imageLoader == null) {
            imageLoader = new CountdownTimer(-1);
        }
        return imageLoader;
    }

    @Override
    public void init(Context ctx, AppConfig config) {
        // RuntimeData is set up before the receiver is registered, because the receiver reads its
        // state on every broadcast.
        RuntimeData.getInstance().init(ctx, config);
        //监听网络广播
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        ctx.registerReceiver(networkReceiver, filter);
        // The router is taken from the passed config, which is the same object getFunctionRouter
        // later reads back through RuntimeData.
        config.appFunctionRouter.initRouter();
    }

    @Override
    public void exit() {
        Logger.log("appExit");
        ActivityManager.getInstance().AppExit();
        RuntimeData.getInstance().exit();
        removeCachedData("checkUpdate_doing");
    }

    @Override
    public void logout() {
        // Passes a null callback, so callers get no result from logging out.
        getDataManager().logout(null);
    }

    @Override
    public UserController getDataManager() {
        return MainController.getUserController();
    }

    @Override
    public boolean isNetAvailable() {
        return RuntimeData.getInstance().checkNetUsable();
    }

    @Override
    public void openNet() {
        Intent intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
        // NEW_TASK is needed because the start comes from the application context returned by
        // getContext, not from an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
    }

    @Override
    public void showTipDialog(String message, String positiveText, final String url) {
        CoreActivity activity = getCoreActivity();
        if (activity == null) {
            return;
        }
        activity.showMessageDialog("提示", message, positiveText, "取消", activity, new DialogClickCallback() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (which == 0) {
                    getFunctionRouter().openUrl(url);
                }
            }
        });
    }

    @Override
    public void showAuthDialog(String reason, String url) {
        showTipDialog(reason, "去认证", url);
    }

    @Override
    public void showUpdateDialog(String reason, String url) {
        showTipDialog(reason, "去更新", url);
    }

    @Override
    public void showRechargeDialog(String reason) {
        // Unlike the auth and update variants, the target here is a fixed path rather than one
        // supplied by the caller.
        showTipDialog(reason, "去充值", "/m/products/diamond");
    }

    @Override
    public void showBalanceTip(String reason) {
        CoreActivity activity = getCoreActivity();
        if (activity != null) {
            activity.showToast(reason);
        }
    }

    @Override
    public void startBackgroundService(boolean isShow) {
        Context context = RuntimeData.getInstance().getContext();
        Intent service = new Intent(context, RuntimeData.getInstance().getAppConfig().service);
        // The same configured service also handles downloads, and the "type" extra tells the two
        // apart: 3 here and 2 in startDownload.
        service.putExtra("type", 3);
        service.putExtra("isshow", isShow);
        context.startService(service);
    }

    @Override
    public void startLocation(DataCallback<Location> dtcb) {
        // One LocationManager is created lazily and reused, and each call starts it again with the
        // new callback.
        if (this.locationManager == null) {
            this.locationManager = new LocationManager(RuntimeData.getInstance().getContext());
        }
        this.locationManager.start(dtcb);
    }

    @Override
    public void fetchGeneralResult(DataCallback<GeneralResultP> dataCallback) {
        getFunctionRouter().fetchGeneralResult(dataCallback);
    }

    @Override
    public void fetchUrlList(DataCallback<ProtocolUrlListP> dataCallback) {
        getFunctionRouter().fetchUrlList(dataCallback);
    }

    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            Logger.log("devlog", "收到网络监听广播");
            // Net usability is refreshed on every broadcast, even when no URL check follows.
            RuntimeData.getInstance().checkNetUsable();
            long lastUpdateTime = RuntimeData.getInstance().getUpdateUrlTime();
            Logger.log("devlog", "网络改变  url更新时间:" + lastUpdateTime);
            // 距上次更新线路超过5分钟才重新检测
            if (lastUpdateTime == 0L || System.currentTimeMillis() - lastUpdateTime <= 300000L ||
                    !RuntimeData.getInstance().isAct() || !AppControllerImpl.this.urlRefreshable) {
                // Returns unless a previous URL update is recorded, more than 300000 ms have
                // passed since it, isAct holds and urlRefreshable is set. For example, with the
                // last update at T, a broadcast at T+200000 returns here, while one at T+400000
                // goes on to the check.
                return;
            }
            AppControllerImpl.this.checkFastestUrl();
        }
    };

    /**
     * 检测最快的流量线路
     */
    public void checkFastestUrl() {
        // Runs on a new thread because getSync blocks for each ping in turn.
        new Thread(new Runnable() {
            public void run() {
                String[] listUrl = RuntimeData.getInstance().getAppConfig().urls;
                Logger.log("devlog", "检查最快的url urls:" + listUrl);
                if (listUrl == null || listUrl.length <= 0) {
                    return;
                }
                int index = -1;
                long fastestTime = Integer.MAX_VALUE;
                // Tries each url plus "/ping" in order and keeps the shortest time among responses
                // with error 0. The strict comparison keeps the earlier index on a tie. For
                // example, A at 120 ms, B at 80 ms and C failing gives index 1, so B is chosen.
                for (int i = 0; i < listUrl.length; i++) {
                    String url = listUrl[i] + "/ping";
                    long requestTime = System.currentTimeMillis();
                    GeneralResultP p = HTTPCaller.Instance().getSync(GeneralResultP.class, url, null);
                    if (p != null && p.getError() == 0) {
                        long consumingTime = System.currentTimeMillis() - requestTime;
                        if (consumingTime < fastestTime) {
                            fastestTime = consumingTime;
                            index = i;
                        }
                    }
                }
                Logger.log("devlog", "检查结果 index:" + index);
                // If no ping succeeds, index stays -1 and the current URL is left unchanged.
                if (index != -1) {
                    Logger.log("devlog", "检查到了最快的url：" + listUrl[index]);
                    RuntimeData.getInstance().setCurrentUrl(listUrl[index]);
                }
            }
        }).start();
    }

    @Override
    public void setupShortcut() {
        // Only records the created and enabled flags, and sends no launcher broadcast.
        Context context = RuntimeData.getInstance().getContext();
        ApkInstaller.setShortcutCreated(context, true);
        ApkInstaller.setShortcutEnabled(context, true);
    }

    @Override
    public boolean hasShortcut() {
        return ApkInstaller.hasShortcut(RuntimeData.getInstance().getContext());
    }

    @Override
    public void createShortcut(Context ctx,int resourceId,String className){
        // The "shortcut" preference makes this a one-time action. It is set before the broadcast
        // is sent, so a second call returns here even if the first broadcast had no effect.
        if (PrefsHelper.getInstance().getBoolean("shortcut")) {
            return;
        }
        PrefsHelper.getInstance().putBoolean("shortcut", true);
        Intent shortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        shortcutIntent.putExtra("android.intent.extra.shortcut.NAME", ApkInstaller.getAppName(ctx));
        shortcutIntent.putExtra("duplicate", false);

        // The launch intent targets className with MAIN and LAUNCHER and is nested inside the
        // install-shortcut broadcast.
        Intent intent = new Intent("android.intent.action.MAIN");
        intent.setClassName(ctx, className);
        shortcutIntent.putExtra("android.intent.extra.shortcut.INTENT", intent);
        intent.addCategory("android.intent.category.LAUNCHER");

        shortcutIntent.putExtra("android.intent.extra.shortcut.ICON_RESOURCE",
                Intent.ShortcutIconResource.fromContext(ctx, resourceId));
        ctx.sendBroadcast(shortcutIntent);
    }

    @Override
    public String getUrl(String path) {
        return RuntimeData.getInstance().getURL(path);
    }

    @Override
    public String getUrl(String path,boolean isHttps) {
        return RuntimeData.getInstance().getURL(path, isHttps);
    }

    @Override
    public void startDownload(DownloadTask task) {
        Context context = RuntimeData.getInstance().getContext();
        // The task is sent as a Serializable under "down", in a bundle whose "type" is 2.
        Intent download = new Intent(context, RuntimeData.getInstance().getAppConfig().service);
        download.putExtra("type", 2);
        Bundle bundle = new Bundle();
        bundle.putSerializable("down", task);
        download.putExtras(bundle);
        context.startService(download);
    }

    @Override
    public AppCompatActivity getCurrentActivity() {
        return RuntimeData.getInstance().getCurrentActivity();
    }

    @Override
    public CoreActivity getCoreActivity() {
        // Returns null both when there is no current activity and when it is not a CoreActivity.
        AppCompatActivity curActivity = getCurrentActivity();
        if (curActivity instanceof CoreActivity) {
            return (CoreActivity) curActivity;
        }
        return null;
    }

    @Override
    public <T> T getCachedData(String key,boolean remove) {
        if(cache == null) {
            return null;
        }
        Object obj = null;
        if(remove) {
            obj = cache.remove(key);
        } else {
            obj = cache.get(key);
        }
        if(obj != null) {
            return(T) obj;
        }
        return null;
    }

    @Override
    public void removeCachedData(String key) {
        if(cache != null) {
            cache.remove(key);
        }
    }

    @Override
    public void putCachedData(String key, Object o) {
        // The map is created on first put, and a later put with the same key replaces the old
        // value.
        if(cache == null) {
            cache = new HashMap<String, Object>();
        }
        cache.put(key, o);
    }

    @Override
    public FunctionRouter getFunctionRouter() {
        return RuntimeData.getInstance().getAppConfig().appFunctionRouter;
    }

    @Override
    public void sendLocalBroadcast(Intent intent,Form form) {
        // setFlags replaces any flags the caller had already set on the intent, leaving only
        // FLAG_INCLUDE_STOPPED_PACKAGES on API 12 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        }
        putForm(form, intent);
        LocalBroadcastManager.getInstance(RuntimeData.getInstance().getContext()).sendBroadcast(intent);
    }

    @Override
    public void startActivity(Class<? extends Activity> tarCls, Form form, boolean finish, int flag) {
        // A null source makes startActivityFrom fall back to the current activity.
        startActivityFrom(null, tarCls, form, finish, flag);
    }

    @Override
    public void startActivityWithText(Class<? extends Activity> tarCls, String content) {
        Intent intent = new Intent();
        // The text goes under "str", and null or empty content adds no extras at all.
        if (!TextUtils.isEmpty(content)) {
            Bundle bundle = new Bundle();
            bundle.putString("str", content);
            intent.putExtras(bundle);
        }
        // With no current activity the start comes from the application context, which needs
        // NEW_TASK.
        Context ctx = getCurrentActivity();
        if (ctx == null) {
            ctx = RuntimeData.getInstance().getContext();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.setClass(ctx, tarCls);
        ctx.startActivity(intent);
    }

    @Override
    public void startActivityFrom(Activity fromAct, Class<? extends Activity> tarCls, Form form, boolean finish, int flag) {
        Context ctx = null;
        Intent intent = new Intent();
        if (fromAct == null) {
            fromAct = getCurrentActivity();
        }
        Logger.log("devlog", "开始跳转4  当前activity:" + fromAct);
        if (fromAct == null) {
            ctx = RuntimeData.getInstance().getContext();
            Logger.log("devlog", "开始跳转5  当前context:" + ctx);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        } else {
            ctx = fromAct;
            Logger.log("devlog", "开始跳转6  是否后台:" + RuntimeData.getInstance().isBack());
            if (RuntimeData.getInstance().isBack()) {
                Logger.log("devlog", "开始跳转7  是否后台:" + RuntimeData.getInstance().isBack());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
        }
        // A flag of 0 or more is added to the flags set above, so NEW_TASK stays. The form's
        // new-task flags are added afterwards too.
        if (flag > -1) {
            intent.addFlags(flag);
        }
        if (form != null && form.isOpenNewTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        intent.setClass(ctx, tarCls);
        putForm(form, intent);
        Logger.log("devlog", "ctx:" + ctx + " 目标Activity:" + tarCls);
        ctx.startActivity(intent);
        if (fromAct == null) {
            // Started from the application context, so there is no activity to finish.
            return;
        }
        Logger.log("devlog", "form:" + form + " finishCurrent:" + finish);
        if (form == null) {
            if (finish) {
                fromAct.finish();
            }
        } else if (finish || form.closeCurrentPage) {
            fromAct.finish();
        }
    }

    /**
     * Writes the form under "param", the key getForm reads, and a null form adds nothing.
     */
    private void putForm(Form form, Intent intent) {
        if (form != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("param", form);
            intent.putExtras(bundle);
        }
    }

    @Override
    public <T> T getForm(Intent intent) {
        T t = null;
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            Serializable ser = bundle.getSerializable("param");
            if (ser != null) {
                t = (T) ser;
            }
        }
        return t;
    }

    @Override
    public Context getContext() {
        return RuntimeData.getInstance().getContext();
    }

    @Override
    public AppConfig getAppConfig() {
        return RuntimeData.getInstance().getAppConfig();
    }

    //拼接URL
    @Override
    public String getEncodedUrl(String urlPath) {
        // Resolves the full URL exactly as getUrl does, then returns the NUtil.encode form of it.
        String url = RuntimeData.getInstance().getURL(urlPath);
        Logger.log("devlog", "拼接之后的url:" + url);
        return  NUtil.encode(url);
    }
}
