/*
 * Posts message notifications built from a NotificationForm through one shared instance.
 * sendNotification(form) picks the large icon: the app's configured icon when the form has no
 * image URL, otherwise the loaded bitmap, falling back to the configured icon if loading returns
 * null. The final overload builds a broadcast PendingIntent that carries the form and posts the
 * notification under the form's id. It builds through a channel on Android O and later, and
 * through NotificationCompat before that.
 */
package com.app.widget;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.app.controller.AppController;
import com.app.controller.DataCallback;
import com.app.model.form.NotificationForm;

/**
 * 消息通知栏
 */
public class MessageNotifier {

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static MessageNotifier instance;

    private Context context;

    private NotificationManager notificationManager;

    private String channelId = "channelId1";

    private MessageNotifier(Context context) {
        // Stored exactly as passed in; the context from the first getInstance call is the one kept
        // for the instance's lifetime.
        this.context = context;
        notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel is registered once, when the instance is created; every notification posted
        // on Android O and later uses this id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { //Android O
            //设置NotificationChannel
            NotificationChannel mNotificationChannel = new NotificationChannel(channelId, "语音消息提醒", NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(mNotificationChannel);
        }
    }

    public static MessageNotifier getInstance(Context context) {
        if (instance == null) {
            instance = new MessageNotifier(context);
        }
        return instance;
    }
    /**
     * 发送通知
     *
     * @param form 消息内容
     */
    public void sendNotification(final NotificationForm form) {
        String imageUrl = form.getImageUrl();
        if (TextUtils.isEmpty(imageUrl)) {
            sendNotification(form, AppController.getInstance().getAppConfig().iconResourceId);
        } else {
                // The bitmap arrives asynchronously, so the notification is posted from the
                // callback rather than before this method returns.
                AppController.getImageLoader().loadBitmap(imageUrl, new DataCallback<Bitmap>() {
                @Override
                public void dataCallback(Bitmap data) {
                    onBitmapLoaded(data);
                }

                public void onBitmapLoaded(final Bitmap bitmap) {
                    if (bitmap == null) {
                        sendNotification(form, AppController.getInstance().getAppConfig().iconResourceId);
                    } else {
                        sendNotification(form, bitmap);
                    }

                }
            });
        }
    }

    /**
     * 发送通知
     *
     * @param form
     */
    public void sendNotification(NotificationForm form, int logoId) {
        // Turns the resource id into a bitmap so both paths end in the same Bitmap overload.
        sendNotification(form, BitmapFactory.decodeResource(context.getResources(),
                logoId));
    }

    /**
     * 发送通知
     *
     * @param form
     */
    public void sendNotification(NotificationForm form, Bitmap bitmap) {
        // The action is the package name plus ".action.notification", and the form travels as a
        // Serializable under the key "param" for whichever receiver handles it.
        Intent intent = new Intent(context.getPackageName() + ".action.notification");
        if (form != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("param", form);
            intent.putExtras(bundle);
        }
        // The form id is both the request code and the notification id, so a new form with the
        // same id replaces the earlier notification and updates its PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, form.getId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // On Android O and later, auto-cancel is always on and no sound is set. The pre-O branch
        // follows the form's auto-cancel flag and plays the default alarm sound only when
        // getHasSound() returns 1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { //Android O
            Notification.Builder builder = new Notification.Builder(context, channelId);
            builder.setSmallIcon(AppController.getInstance().getAppConfig().iconResourceId)
                    .setLargeIcon(bitmap)
                    .setContentTitle(form.getTitle())
                    .setContentText(form.getContent())
                    .setNumber(1);
            builder.setContentIntent(pendingIntent);
            builder.setAutoCancel(true);
            Notification notification = builder.build();
            notificationManager.notify(form.getId(), notification);
        } else {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setSmallIcon(AppController.getInstance().getAppConfig().iconResourceId);
            builder.setContentIntent(pendingIntent);
            builder.setAutoCancel(form.isAutoCancel());
            builder.setLargeIcon(bitmap);
            builder.setContentTitle(form.getTitle());
            builder.setContentText(form.getContent());
            if (form.getHasSound() == 1){
                builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
            }
            notificationManager.notify(form.getId(), builder.build());
        }
    }

    /**
     * 取消所有通知
     */
    public void cancelAll(){
        // Clears every notification this app has posted, including download notifications.
        notificationManager.cancelAll();
    }
}
