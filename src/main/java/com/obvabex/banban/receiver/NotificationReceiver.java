/*
 * Handles a pushed notification by logging the form's client URL and passing it to the app's
 * function router to open; the context and appId are not used.
 */
package com.obvabex.banban.receiver;

import android.content.Context;

import com.app.controller.MainController;
import com.app.model.form.NotificationForm;
import com.app.receiver.NoticeMessageReceiver;
import com.app.util.LogTags;
import com.app.util.Logger;

public class NotificationReceiver extends NoticeMessageReceiver {
    @Override
    protected void onNotification(Context context, int appId, NotificationForm form) {
        Logger.error(LogTags.TAG, "client_url: " + form.getClient_url());
        MainController.getAppController().getFunctionRouter().openUrl(form.getClient_url());
    }

}
