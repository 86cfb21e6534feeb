/*
 * Concrete service main, kept as a lazily created singleton. It turns push bytes and websocket
 * payloads into status-bar notifications, but only while RuntimeData reports the app as
 * backgrounded. Push bodies are parsed on the handler's thread. Those whose model is "dialog" or
 * "flash" are parsed again and sent through the websocket listener, and the rest become MsgP
 * notifications with one fixed id. Voice dialogs also reach the handler and become notifications
 * with their own id. A call in "full" backend mode first opens its client URL. initService
 * registers the push and websocket listeners, and onDestroyService removes the same two.
 */
package com.app.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.app.controller.MainController;
import com.app.model.RuntimeData;
import com.app.model.form.NotificationForm;
import com.app.model.protocol.MsgP;
import com.app.model.protocol.bean.ClientUrl;
import com.app.model.protocol.bean.IMessageContent;
import com.app.model.protocol.bean.VoiceDialog;
import com.app.msg.MessageListener;
import com.app.msg.PushChannel;
import com.app.msg.WebSocketManager;
import com.app.util.LogTags;
import com.app.util.Logger;
import com.app.widget.MessageNotifier;

import java.util.List;

public class YYServiceMain extends ServiceMain {

    private static YYServiceMain _instance = null;

    /**
     * A check-then-create singleton: the first call builds the only instance, and later calls
     * return it.
     */
    public static YYServiceMain instance() {
        if (_instance == null)
            _instance = new YYServiceMain();
        return _instance;
    }

    private YYServiceMain() {
    }


    /**
     * Every push-derived notification gets the same id 1, while voice dialogs use their own ids.
     */
    private final int NOTIFICATION_MESSAGE_ID = 1;
    private final int GET_TUI_MESSAGE = 2;//接收到个推消息
    private final int DIALOG_MESSAGE = 3;//一个对话 用于通知栏显示
    @Override
    public void message(byte[] body) {
        // Push messages that arrive while the app is in the foreground are dropped, not queued.
        if (RuntimeData.getInstance().isBack()) {
            Message msg = handler.obtainMessage();
            msg.obj = body;
            msg.what = GET_TUI_MESSAGE;
            handler.sendMessage(msg);
        }
    }

    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == GET_TUI_MESSAGE) {
                addMessage((byte[]) msg.obj);
            } else if (msg.what == DIALOG_MESSAGE) {
                VoiceDialog model = (VoiceDialog) msg.obj;
                // A call in "full" backend mode opens its client URL and still falls through to
                // the notification below.
                if(model!=null && model.isCall() && TextUtils.equals(model.getBackend_mode(), "full")){
                    MainController.getAppController().getFunctionRouter().openUrl(model.getClient_url());
                }
                showNotification(model);
            }
        }
    };

    private void addMessage(byte[] body) {
        // The bytes are decoded with the platform default charset before JSON parsing.
        String bodyString = new String(body);
        MsgP model = JSON.parseObject(bodyString, MsgP.class);
        // Dialog and flash pushes are routed through iMsgListener, so they get the same background
        // check and voice-dialog handling as websocket payloads.
        if (model.getModel().equals("dialog") || model.getModel().equals("flash")) {
            IMessageContent cModel = JSON.parseObject(bodyString, IMessageContent.class);
            iMsgListener.message(cModel);
            return;
        }
        ClientUrl clientUrl = new ClientUrl(model.getClient_url());
        if (clientUrl.getModule() == null)
            return;
        // Example: module "users" with detail "logout" shows nothing, any other users detail is
        // notified, and a null module is skipped above.
        if (clientUrl.getModule().equals("users")) {
            if (clientUrl.getModuleDetail().equals("logout")) {
                return;
            } else {
                addMessage(model);
                return;
            }
        }
        addMessage(model);
    }

    private void addMessage(MsgP model) {
        showNotification(model);
    }

    public void showNotification(MsgP model) {
        Logger.log(LogTags.NOTIFY, "添加到通知栏:" + model.toString() + " isBack:" + RuntimeData.getInstance().isBack() +
                " 标题:" + model.getTitle() + " 内容:" + model.getBody());
        NotificationForm form = new NotificationForm();
        form.setClient_url(model.getClient_url());
        form.setContent(model.getBody());
        form.setTitle(model.getTitle());
        form.setId(NOTIFICATION_MESSAGE_ID);
        form.setPushId(model.getApp_push_id());
        MessageNotifier.getInstance(RuntimeData.getInstance().
                getContext()).sendNotification(form);
    }

    public void removeAllNotify() {
        MessageNotifier.getInstance(RuntimeData.getInstance().
                getContext()).cancelAll();
    }

    public void showNotification(VoiceDialog model) {
        // Dialogs that are closed, cancelled, timed out or rejected produce no notification.
        if(model == null || model.isClose() || model.isCancel() || model.isTimeout() || model.isReject()){
            return;
        }
        Logger.log("ansen", "显示通知栏");
        NotificationForm form = new NotificationForm();
        form.setClient_url(model.getClient_url());
        form.setContent(model.getBody());
        form.setTitle(model.getTitle());
        // The dialog id must be a decimal integer string, or parseInt throws; the same id string
        // is also used as the push id.
        form.setId(Integer.parseInt(model.getId()));
        form.setPushId(model.getId());
        MessageNotifier.getInstance(RuntimeData.getInstance().
                getContext()).sendNotification(form);
    }

    @Override
    protected void initService(Context ctx) {
        PushChannel.getInstance().addListener(this);
        WebSocketManager.getInstance().addListener(iMsgListener);
        // the message channel, which the Mailbox reads before any notification is shown
        MessageNotifier.getInstance(RuntimeData.getInstance().getContext());
        Logger.log("ansen", "YYServiceMain initService");
    }

    @Override
    protected void onDestroyService() {
        PushChannel.getInstance().removeListener(this);
        WebSocketManager.getInstance().removeListener(iMsgListener);
        Logger.log("ansen", "YYServiceMain onDestroyService");
    }

    public void cid(String cid, String reason) {

    }

    private MessageListener<IMessageContent> iMsgListener = new MessageListener<IMessageContent>() {
        @Override
        public void message(IMessageContent payload) {
            if (payload == null) return;
            // The background check is repeated here because websocket payloads arrive without
            // going through message(byte[]).
            if (!RuntimeData.getInstance().isBack())
                return;
            if (payload.isDialog()) {
                sendMessage(DIALOG_MESSAGE, payload.getDialog());
            } else if (payload.isFlash()) {
                List<VoiceDialog> dialogs = payload.getDialogs();
                // An empty or missing flash list is ignored, and each dialog in a non-empty list
                // is posted separately, giving one notification per dialog.
                if (dialogs == null || dialogs.size() <= 0) {
                    return;
                }
                for (VoiceDialog dialog : dialogs) {
                    sendMessage(DIALOG_MESSAGE, dialog);
                }
            }
        }

        public void cid(String cid, String reason) {

        }
    };

    /**
     * Posts to this class's own handler, not the one in ServiceMain, so dialog work runs on the
     * looper bound when the singleton was built.
     */
    private void sendMessage(int what, Object obj) {
        Message msg = handler.obtainMessage();
        msg.obj = obj;
        msg.what = what;
        handler.sendMessage(msg);
    }
}
