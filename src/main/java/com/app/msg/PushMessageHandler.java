/*
 * Listens on PushChannel for raw payloads, parses each one from JSON as a MsgP and routes it by
 * the module in its client_url. Module users with detail logout raises an offline event; anything
 * else raises a notification. Both go through a Handler, so the function router is called on the
 * handler's thread, not on the push callback thread. register must be called before any payloads
 * are received.
 */
package com.app.msg;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.app.controller.MainController;
import com.app.model.RuntimeData;
import com.app.model.protocol.MsgP;
import com.app.model.protocol.bean.ClientUrl;
import com.app.util.LogTags;
import com.app.util.Logger;

public class PushMessageHandler implements MessageListener<byte[]> {

    private static PushMessageHandler instance;

    /**
     * Code 4 calls onPushOffline and code 7 calls onPushNotify; other codes are ignored. As a
     * no-argument Handler, it is bound to the looper of the thread that creates the singleton.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            int what = message.what;
            if (what != 4) {
                if (what == 7) {
                    MainController.getAppController().getFunctionRouter().onPushNotify((MsgP) message.obj);
                }
            } else {
                MainController.getAppController().getFunctionRouter().onPushOffline((MsgP) message.obj);
                Logger.print("devlog", "下线通知:");
            }
        }
    };

    public static PushMessageHandler getInstance() {
        if (instance == null) {
            instance = new PushMessageHandler();
        }
        return instance;
    }

    private PushMessageHandler() {
    }

    public void register() {
        // The dispatcher checks its set before adding, so repeated calls still register this
        // handler only once.
        PushChannel.getInstance().addListener(this);
    }

    @Override
    protected void finalize() {
        PushChannel.getInstance().removeListener(this);
    }

    @Override
    public void message(byte[] bytes) {
        handlePayload(bytes);
    }

    public void handlePayload(byte[] payload) {
        // Decoded with the platform default charset. Messages that are empty, not JSON or
        // without client_url are dropped.
        String str = new String(payload);
        Logger.debug(LogTags.DEFAULT, "message str:" + str);
        MsgP msg = null;
        try {
            msg = JSON.parseObject(str, MsgP.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (msg != null && !TextUtils.isEmpty(msg.getClient_url())) {
            dispatchMsg(msg);
        }
    }

    public void dispatchMsg(MsgP mPush) {
        ClientUrl url = new ClientUrl(mPush.getClient_url());
        Logger.debug("devlog", "getScheme:" + url.getScheme() + " getFullPath:" + url.getFullPath() + " getFullPathWithoutScheme:" + url.getFullPathWithoutScheme() + "getModule:" + url.getModule() + " getModuleDetail:" + url.getModuleDetail());
        // Example: module users with detail logout takes the logout path. Module users with any
        // other detail, or any other module, is handled as a notification.
        if ("users".equals(url.getModule())) {
            if ("logout".equals(url.getModuleDetail())) {
                //强制其他手机退出
                handleLogout(mPush);
            } else {
                //普通消息
                handleNotification(mPush);
            }
        } else {
            //普通消息
            handleNotification(mPush);
        }
    }

    /**
     * 强行让其他手机下线
     */

    private void handleLogout(MsgP mPush) {
        sendMessage(4, mPush);
    }

    private void handleNotification(MsgP mPush) {
        // A notification is passed on only while the app is in the foreground and the message is
        // not a chat; otherwise it is dropped.
        if (!RuntimeData.getInstance().isBack() && !mPush.isChat()) {
            sendMessage(7, mPush);
        }
    }

    private void sendMessage(int what, Object object) {
        Message message = handler.obtainMessage();
        message.what = what;
        message.obj = object;
        message.sendToTarget();
    }

}
