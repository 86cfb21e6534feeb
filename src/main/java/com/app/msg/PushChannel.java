/*
 * Wraps the push SDK as a singleton dispatcher of raw payload bytes. start initializes the SDK
 * once and registers the configured intent service, which passes payloads back through onPayload
 * to every listener added with addListener. stop shuts the SDK service down.
 */
package com.app.msg;

import android.content.Context;
import android.text.TextUtils;

import com.app.model.RuntimeData;
import com.app.util.Logger;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.PushService;

/**
 * 个推通道
 */
public class PushChannel extends MessageDispatcher<byte[]> {

    private boolean started = false;
    private static PushChannel instance;

    private PushChannel() {
    }

    public static PushChannel getInstance() {
        if (instance == null) {
            instance = new PushChannel();
        }
        return instance;
    }

    public void saveCid(String cid, String type) {
        String localCid = RuntimeData.getInstance().getCid();
        // The stored id is replaced only when none is stored or it differs, so a repeated id
        // causes no write.
        if (TextUtils.isEmpty(localCid) || !localCid.equals(cid)) {
            RuntimeData.getInstance().setCid(cid, type);
        }
    }

    public void onPayload(byte[] bytes) {
        publish(bytes);
    }

    @Override
    public void start() {
        // started lets start run only once until stop clears it.
        if (started) {
            return;
        }
        started = true;
        Context context = RuntimeData.getInstance().getContext();

        PushManager.getInstance().initialize(context, PushService.class);

        // 注册接收透传消息等回调的服务

        PushManager.getInstance().registerPushIntentService(context, RuntimeData.getInstance().getAppConfig().pushService);
        Logger.log("个推....startMsgService");
    }

    @Override
    public void stop() {
        if (started) {
            started = false;
            Context context = RuntimeData.getInstance().getContext();
            PushManager.getInstance().stopService(context);
        }
    }
}
