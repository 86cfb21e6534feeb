/*
 * Shows and updates a status-bar notification for each download task, keyed by the task's id.
 * showNotification builds a custom RemoteViews notification the first time it sees a task: icon,
 * name and a tap intent that opens the downloaded APK for installing. It caches that notification
 * in a map. Every call then goes through updateNotification, which rewrites the text and progress
 * bar from the task's status, size and speed, and reposts the notification under the same id.
 * cancelNotification removes it from both the system and the map.
 */
package com.app.widget;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.app.controller.AppController;
import com.app.controller.DataCallback;
import com.app.core.R;
import com.app.download.DownloadTask;
import com.app.util.ApkInstaller;
import com.app.util.Logger;

import java.io.File;
import java.util.HashMap;

/**
 * 下载通知
 */
public class DownloadNotifier {
    private Context context;
    private int progressType = 0;
    private int notifyType = -1;
    private int iconResId = -1;
    /**
     * Maps task id to its built notification, so later progress calls reuse it instead of building
     * a new one; created lazily by ensureNotificationMap.
     */
    private HashMap<Integer, Notification> notificationMap = null;// 应用程序通知栏map
    private HashMap<Integer, Notification> downloadNotificationMap = null;// 应用程序通知栏map
    private NotificationManager notificationManager;
    private int notifyIdBase = 10000;
    public final int NOTIFY_ID = 10000;
    private final String channelName = "down";

    private Vibrator vibrator = null;
    long[] vibratePattern = {100, 300}; // OFF/ON/OFF/ON...


    /**
     * @param context
     * @param progressType 进度类型
     * @param notifyType   通知提示类型
     */
    public DownloadNotifier(Context context, int progressType, int notifyType) {
        // Only the application context is kept, so the notifier does not hold on to the activity
        // that created it.
        this.context = context.getApplicationContext();
        notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);

        this.progressType = progressType;
        this.notifyType = notifyType;
        iconResId = AppController.getInstance().getAppConfig().notificationImg;
        // If the vibrator service lookup throws, the field is left null instead of failing
        // construction.
        try {
            vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

        } catch (Exception exception) {
            vibrator = null;
        }

    }

    private void ensureNotificationMap() {
        if (notificationMap == null) {
            notificationMap = new HashMap<Integer, Notification>();
        }
    }

    /**
     * 显示通知
     *
     * @param task
     */
    public void showNotification(final DownloadTask task) {

        ensureNotificationMap();
        // A hit means the notification was already built for this task, and only
        // updateNotification runs below.
        Notification notification = notificationMap.get(task.getId());
        if (notification == null) {

            // From Android O a notification must belong to a channel. The channel is created at
            // low importance with vibration off, and the builder uses the same channel id.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { //Android O
                //安卓8.0的配置
                NotificationChannel notificationChannel = null;
                Logger.log("sam", "创建带通知渠道的通知");
                notificationChannel = new NotificationChannel(ApkInstaller.getNotificationChannel().getId(), channelName, NotificationManager.IMPORTANCE_LOW);
                //关闭震动
                notificationChannel.enableVibration(false);
                notificationChannel.setVibrationPattern(new long[]{0});
                notificationManager.createNotificationChannel(notificationChannel);
               notification = new Notification.Builder(context, ApkInstaller.getNotificationChannel().getId()).build();

            } else { //Android O 以下
                Logger.log("alex", "普通通知");
                notification = new Notification();
            }

            // An icon id of -1 means the task has no icon of its own, so the system download icon
            // is used both in the status bar and in the custom layout.
            if (task.getIconResId() == -1) {
                //设置状态栏中的小图标
                notification.icon = android.R.drawable.stat_sys_download;
            } else {
                //设置状态栏中的小图标
                notification.icon = task.getIconResId();
            }
            final RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_down);
            if (task.getIconResId() == -1) {
                remoteViews.setImageViewResource(R.id.img_icon, android.R.drawable.stat_sys_download);
            } else {
                remoteViews.setImageViewResource(R.id.img_icon, task.getIconResId());
            }
            if (!TextUtils.isEmpty(task.getIconUrl())) {
                // The bitmap arrives later through the callback and only changes the RemoteViews.
                // It becomes visible when the notification is next posted by updateNotification.
                AppController.getImageLoader().loadBitmap(task.getIconUrl(), new DataCallback<Bitmap>() {
                    @Override
                    public void dataCallback(final Bitmap bitmap) {
                        setIcon(bitmap);
                    }


                    /**
                     * Bitmap资源加载完毕
                     *
                     * @param bitmap
                     */
                    public void setIcon(final Bitmap bitmap) {
                        remoteViews.setImageViewBitmap(R.id.img_icon, bitmap);
                    }

                });

            }

            //正在下载：xx.xx.xx
            String name = context.getString(R.string.notify_down) + task.getName();
            remoteViews.setTextViewText(R.id.txt_download_name, name);

            //将设置好的RemoteViews显示在状态栏中
            notification.contentView = remoteViews;

            notification.tickerText = name;

            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            // From Android 7 a file URI may not leave the app, so the file goes through the app's
            // FileProvider, as ApkInstaller.install does.
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // The authority is the package name plus ".provider", and read permission is
                // granted so the installer activity can open the file.
                uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", new File(task.getFilePath()));
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                uri = Uri.parse("file://" + task.getFilePath());
            }
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            // Using the task id as request code gives each task its own PendingIntent;
            // FLAG_UPDATE_CURRENT updates an existing one with the same id instead of creating a
            // duplicate.
            notification.contentIntent = PendingIntent.getActivity(context, task.getId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

            notificationMap.put(task.getId(), notification);
        }
        // Runs on every call, including the first, so a new notification is posted straight away
        // with the current progress.
        updateNotification(task, notification);
    }

    /**
     * 更新通知信息
     *
     * @param task
     * @param notification
     */
    private void updateNotification(DownloadTask task, Notification notification) {

        // Only notifications that carry the custom layout are updated and reposted.
        if (notification.contentView != null) {
            //下载失败
            if (task.getStatus() == DownloadTask.STATUS_FAILED) {
                // A failed task gets red title text, and its time and speed fields are cleared.
                String name = context.getString(R.string.notify_down_fail) + task.getName();
                notification.contentView.setTextViewText(R.id.txt_download_name, name);
                notification.contentView.setTextColor(R.id.txt_download_name, Color.RED);
                notification.contentView.setTextViewText(R.id.txt_update_notification_remaining_time, "");
                notification.contentView.setTextViewText(R.id.txt_update_notification_speed, "");
            } else {
                //下载成功
                if (task.getStatus() == DownloadTask.STATUS_SUCCESS) {
                    String name = context.getString(R.string.notify_down_success) + task.getName();
                    notification.contentView.setTextViewText(R.id.txt_download_name, name);
                    notification.contentView.setTextViewText(R.id.txt_update_notification_remaining_time, context.getString(R.string.notify_down_install));
                    notification.contentView.setTextViewText(R.id.txt_update_notification_speed, "");
                }
                //正在下载
                else if (task.getSpeed() > 0) {
                    // Remaining time is (total − current) / speed; for example, total 10,000,000,
                    // current 4,000,000 and speed 200,000 give 30, which is formatted with the
                    // second and minute labels. The speed > 0 check above keeps this division from
                    // using zero.
                    String time = ApkInstaller.formatRemainingTime((int) ((task.getTotalSize() - task.getCurrentSize()) / task.getSpeed()), context.getString(R.string.notify_time_second), context.getString(R.string.notify_time_minute));
                    //剩余时间
                    notification.contentView.setTextViewText(R.id.txt_update_notification_remaining_time, time);
                    String speed = ApkInstaller.formatSpeed(task.getSpeed());
                    notification.contentView.setTextViewText(R.id.txt_update_notification_speed, speed);
                }

                //设置进度条
                int value = (int) (task.getCurrentSize() * 100L / task.getTotalSize());
                notification.contentView.setProgressBar(R.id.pgb_update_notification, 100, value, false);

            }

            // Posting under the task id replaces the earlier notification for that task instead of
            // adding another.
            notificationManager.notify(task.getId(), notification);
        }

    }

    /**
     * 取消掉指定通知
     *
     * @param task
     */
    public void cancelNotification(DownloadTask task) {
        // Cancels by the same id used by notify and drops the cached notification, so a later
        // showNotification builds a new one.
        notificationManager.cancel(task.getId());
        notificationMap.remove(task.getId());
    }


}
