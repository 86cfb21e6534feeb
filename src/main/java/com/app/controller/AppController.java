/*
 * Application-wide controller contract. The static getInstance and getImageLoader both delegate to
 * AppControllerImpl. The instance methods cover init and exit, location, config and URL fetches,
 * shortcuts, downloads, the current activity, a keyed object cache, navigation with Form payloads,
 * dialogs and network state.
 */
package com.app.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

import com.app.activity.CoreActivity;
import com.app.controller.impl.AppControllerImpl;
import com.app.download.DownloadTask;
import com.app.model.AppConfig;
import com.app.model.form.Form;
import com.app.model.protocol.GeneralResultP;
import com.app.model.protocol.ProtocolUrlListP;
import com.app.model.protocol.bean.Location;
import com.app.presenter.CountdownTimer;

/**
 * 应用全局控制器
 */
public interface AppController {

    /**
     * Static, so callers such as MainController and AbstractFunctionRouter reach the
     * implementation without holding a reference.
     */
    static AppController getInstance() {
        return AppControllerImpl.getInstance();
    }

    /**
     * 全局共用的图片加载器
     */
    static CountdownTimer getImageLoader() {
        return AppControllerImpl.getImageLoader();
    }

    void init(Context ctx, AppConfig config);

    void exit();

    void logout();

    void startBackgroundService(boolean isShow);

    void startLocation(DataCallback<Location> dtcb);

    void fetchGeneralResult(DataCallback<GeneralResultP> dataCallback);

    void fetchUrlList(DataCallback<ProtocolUrlListP> dataCallback);

    void setupShortcut();

    boolean hasShortcut();

    void createShortcut(Context ctx, int resourceId, String className);

    String getUrl(String path);

    /**
     * Lets the caller choose https explicitly; the one-argument form leaves the choice to the
     * implementation.
     */
    String getUrl(String path, boolean isHttps);

    void startDownload(DownloadTask task);

    AppCompatActivity getCurrentActivity();

    CoreActivity getCoreActivity();

    <T> T getCachedData(String key, boolean remove);

    /**
     * Together with putCachedData this is a key-to-object cache. getCachedData casts to the
     * caller's type, and with remove true it also drops the entry, so it reads once.
     */
    void removeCachedData(String key);

    void putCachedData(String key, Object o);

    FunctionRouter getFunctionRouter();

    /**
     * 当前用户的数据
     */
    UserController getDataManager();

    boolean isNetAvailable();

    /**
     * 打开系统网络设置
     */
    void openNet();

    /**
     * 在当前界面弹出提示,确定后打开url(服务器上的页面)
     */
    void showTipDialog(String message, String positiveText, String url);

    /**
     * Each dialog helper takes the reason text to show; the auth and update dialogs also take a
     * url.
     */
    void showAuthDialog(String reason, String url);

    void showUpdateDialog(String reason, String url);

    void showRechargeDialog(String reason);

    void showBalanceTip(String reason);

    void sendLocalBroadcast(Intent intent, Form form);

    void startActivity(Class<? extends Activity> tarCls, Form form, boolean finish, int flag);

    void startActivityWithText(Class<? extends Activity> tarCls, String content);

    /**
     * Takes the source activity explicitly, unlike startActivity; finish and flag travel with the
     * Form payload.
     */
    void startActivityFrom(Activity fromAct, Class<? extends Activity> tarCls, Form form, boolean finish, int flag);

    <T> T getForm(Intent intent);

    Context getContext();

    AppConfig getAppConfig();

    String getEncodedUrl(String urlPath);
}
