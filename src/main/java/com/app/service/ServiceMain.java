/*
 * Routes service start commands by an integer "type" extra. Type 0 creates a launcher shortcut,
 * type 2 runs a download and type 3 checks for updates. init must run first, because every path
 * reads the ctx and appController it stores. Update results and download events reach a shared
 * Handler as what-coded messages, and that Handler shows the update dialog, refreshes download
 * notifications or installs the APK. The DownloadNotifier is created lazily by the first download
 * that wants notifications, and later downloads reuse it. Subclasses supply initService and
 * onDestroyService, which init and onDestroy call.
 */
package com.app.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.app.activity.CoreActivity;
import com.app.controller.AppController;
import com.app.controller.DataCallback;
import com.app.download.DownloadListener;
import com.app.download.DownloadManager;
import com.app.download.DownloadTask;
import com.app.model.AppConfig;
import com.app.model.RuntimeData;
import com.app.model.protocol.UpdateP;
import com.app.msg.MessageListener;
import com.app.util.ApkInstaller;
import com.app.util.Logger;
import com.app.widget.DownloadNotifier;
import com.app.widget.UpdateDialogManager;

/**
 * 在此设置各种服务
 *
 */
public abstract class ServiceMain implements MessageListener<byte[]> {

    /**
     * These three what codes tell the handler below which of its three jobs a message asks for.
     */
    private final int HANDLER_SHOW_UPDATE_DIALOG = 0;
    private final int HANDLER_NOTIFICATION_UPDATE = 1;
    private final int HANDLER_INSTALL_APK = 2;
    private DownloadNotifier notification = null;
    private AppController appController = null;
    protected Context ctx = null;
    /**
     * Each update check sets this flag, and the callback reads it later, so a newer check
     * overwrites the value that an earlier pending check will see.
     */
    private boolean isShow = false;//是否立刻显示更新弹窗

    public void onStartCommand(Intent intent) {
        // A missing "type" extra gives -1, which matches no case, so nothing happens; type 1 is
        // also ignored.
        int type = intent.getIntExtra("type", -1);
        switch (type) {
            case 0://启动时需要启动的工作
                messageStart(intent);
                break;
            case 2://下载功能
                messageDown(intent);
                break;
            case 3://检查更新
                messageUpdate(intent);
                break;
        }
    }


    /**
     * 初始化
     */
    public void init(Context ctx) {
        Logger.log("ansen", "Service Main init");
        // Runtime data and the router are initialized before initService, so subclass setup sees
        // them ready.
        RuntimeData.getInstance().initLazy();//初始化基础数据
        AppController.getInstance().getFunctionRouter().initRouter();
        appController = AppController.getInstance();
        // ctx is kept for shortcut creation, APK installation and the notifier, all of which run
        // only after init.
        this.ctx = ctx;
        initService(ctx);
    }

    /**
     * 子类初始化各种服务
     */
    protected abstract void initService(Context ctx);

    /**
     * 应用被销毁时 销毁各种服务
     */
    public void onDestroy() {
        onDestroyService();
    }

    /**
     * 销毁各种服务
     */
    protected abstract void onDestroyService();

    /**
     * 更新消息
     */
    private void messageUpdate(Intent intent) {
        // Every check builds a new callback object that replaces the field, and it reads isShow
        // only when the result arrives.
        initUpdateCallback();
        isShow = intent.getBooleanExtra("isshow", false);
        if (isShow) {
            // A user-initiated check (isshow true) shows a progress indicator, which the callback
            // hides again.
            CoreActivity activity = appController.getCoreActivity();
            if (activity != null) {
                activity.showProgress("正在检查更新...");
            }
        }
        appController.getFunctionRouter().checkUpdate(isShow, updateCallback);
    }

    private DataCallback<UpdateP> updateCallback;

    /**
     * 初始化更新接口的回调
     */
    private void initUpdateCallback() {
        updateCallback = new DataCallback<UpdateP>() {
            @Override
            public void dataCallback(UpdateP obj) {
                if (isShow) {
                    CoreActivity activity = appController.getCoreActivity();
                    if (activity != null) {
                        activity.hideProgress();
                    }
                }
                if (obj != null) {
                    if (obj.isErrorNone()) {
                        // Background check (isShow false): any error-free result is sent to the
                        // dialog path, even with an empty file_url. Manual check with an empty
                        // file_url: the user gets a toast with the server's reason instead.
                        if (!TextUtils.isEmpty(obj.file_url) || !isShow) {//有file_url或者后台检测
                            Message msg = handler.obtainMessage();
                            msg.what = HANDLER_SHOW_UPDATE_DIALOG;
                            msg.obj = obj;
                            handler.sendMessage(msg);
                        } else {
                            CoreActivity currentActivity = (CoreActivity) RuntimeData.getInstance().getCurrentActivity();
                            if (currentActivity != null)
                                currentActivity.showToast(obj.getError_reason());
                        }
                    } else {
                        // An error result only shows a toast, and only when a current activity
                        // exists; a null obj does nothing beyond hiding progress.
                        CoreActivity currentActivity = (CoreActivity) RuntimeData.getInstance().getCurrentActivity();
                        if (currentActivity != null)
                            currentActivity.showToast(obj.getError_reason());
                    }

                }
            }
        };
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs this object, so
     * the posted dialog, notification and install work runs there rather than on the callback's
     * thread.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HANDLER_SHOW_UPDATE_DIALOG:
                    if (msg.obj != null) {
                        UpdateP response = (UpdateP) msg.obj;
                        showUpdateDialog(response);
                    }
                    break;
                case HANDLER_NOTIFICATION_UPDATE:
                    if (msg.obj != null) {
                        DownloadTask task = (DownloadTask) msg.obj;
                        // notification was created in onDownloadStart for tasks that want
                        // notifications, and this message is only sent for such tasks.
                        notification.showNotification(task);
                    }
                    break;
                case HANDLER_INSTALL_APK:
                    Logger.log("ansen", "安装apk");
                    if (msg.obj != null) {
                        DownloadTask task = (DownloadTask) msg.obj;
                        Logger.log("ansen", "安装apk 文件路径:" + task.getFilePath());
                        ApkInstaller.install(ctx, task.getFilePath());
                        // The progress notification is cancelled only for tasks that showed one.
                        if (task.shouldNotify()) {
                            notification.cancelNotification(task);
                        }
                    }
                    break;
            }
        }
    };

    /**
     * 下载任务
     */
    private void messageDown(Intent intent) {
        Bundle bundle = intent.getExtras();
        // A missing bundle or "down" extra is ignored without any feedback.
        if (bundle == null) {
            return;
        }
        Object object = bundle.getSerializable("down");
        if (object == null) {
            return;
        }
        final DownloadTask task = (DownloadTask) object;
        // Every terminal callback (success, failure, cancel) releases the task from the manager,
        // while pause, resume and retry do nothing here.
        DownloadManager.getInstance().download(task, new DownloadListener() {
            @Override
            public void onDownloadUpdated(DownloadTask task) {
                if (Logger.enabled)
                    Logger.log("update", task.getName() + " " + task.getProgress());
                // Every progress callback posts a message, so notification refreshes follow the
                // download's update rate.
                if (task.shouldNotify()) {
                    Message message = new Message();
                    message.what = HANDLER_NOTIFICATION_UPDATE;
                    message.obj = task;
                    handler.sendMessage(message);
                }
            }

            @Override
            public void onDownloadSuccessed(DownloadTask task) {
                Logger.log("update", "download success");
                // The install is queued on the handler, and the task is released right away,
                // before the install message is handled.
                if (task.isAutoInstall()) {
                    Message message = new Message();
                    message.what = HANDLER_INSTALL_APK;
                    message.obj = task;
                    handler.sendMessage(message);
                }
                DownloadManager.getInstance().release(task);
            }

            @Override
            public void onDownloadFailed(DownloadTask task) {
                if (task.shouldNotify()) {
                    notification.showNotification(task);
                }
                DownloadManager.getInstance().release(task);
            }

            @Override
            public void onDownloadPaused(DownloadTask task) {

            }

            @Override
            public void onDownloadResumed(DownloadTask task) {

            }

            public void onDownloadRetry(DownloadTask task) {

            }

            @Override
            public void onDownloadCanceled(DownloadTask task) {
                if (task.shouldNotify()) {
                    notification.cancelNotification(task);
                }
                DownloadManager.getInstance().release(task);
            }

            @Override
            public void onDownloadStart(DownloadTask task) {
                if (task.shouldNotify()) {
                    if (notification == null) {
                        // The notifier is created once and shared by all later downloads.
                        notification = new DownloadNotifier(ctx, 0, -1);
                    }
                }
            }

        });
    }


    private void messageStart(Intent intent) {
        AppConfig appConfig = RuntimeData.getInstance().getAppConfig();
        // A shortcut is created only when the icon id is 0 or more and a class name is set; for
        // example, iconResourceId -1 skips it.
        if (appConfig.iconResourceId > -1 && !TextUtils.isEmpty(appConfig.shortcutClassName))
            appController.createShortcut(ctx,appConfig.iconResourceId, appConfig.shortcutClassName);
    }

    /**
     * 显示更新框
     */
    private void showUpdateDialog(UpdateP response) {
        // The update dialog appears only while the data manager holds a user, so update results
        // arriving before login are dropped.
        if (appController.getDataManager().getUser() != null) {
            UpdateDialogManager.getInstance().showUpdateDialog(appController, response, null);
        }
    }
}
