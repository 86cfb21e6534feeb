/*
 * Handles broadcasts that the app's own notification action delivers, and ignores connectivity
 * changes. It reads a serialized NotificationForm stored under "param" in the extras. It then
 * passes that form to the subclass's onNotification, using the form's type as the id argument.
 */
package com.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.app.model.form.NotificationForm;
import com.app.util.Logger;

public abstract class NoticeMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        Logger.log("ansen", "NoticeMessageReceiver:"+intent.toString());
        String action = intent.getAction();
        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            // 网络变化广播不处理
        } else if (action.equals((context.getPackageName() + ".action.notification"))) {
            handleNotificationIntent(context, intent);
        }
    }

    protected abstract void onNotification(Context context, int id, NotificationForm notification);

    /**
     * 处理独立后台通知传来的消息。
     */
    private void handleNotificationIntent(Context context, Intent intent) {
        // 获取独立后台通知传递的消息
        Bundle bundle = intent.getExtras();
        NotificationForm notification = null;
        if (bundle != null) {
            Object object = bundle.getSerializable("param");
            if (object != null) {
                try {
                    // If the stored value is not a NotificationForm, the cast failure is swallowed
                    // and notification stays null, so nothing is dispatched.
                    notification = (NotificationForm) object;
                } catch (Exception e) {
                    // 类型不符时忽略
                }
            }
        }
        if (notification != null) {
            // The id argument is the form's type, not its id field.
            onNotification(context, notification.getType(), notification);
        }
    }
}
