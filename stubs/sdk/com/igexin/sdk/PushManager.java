// Stand-in for the Getui push SDK's com.igexin.sdk.PushManager, written from the app's calls
// (com.app.msg.PushChannel). No push server is reached: the client id is made and kept on the
// device, and payloads come in through deliverPayload.
package com.igexin.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.igexin.sdk.message.GTTransmitMessage;

import java.util.UUID;

public class PushManager {
    private static PushManager instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Context context;
    private boolean initialized;
    private GTIntentService intentService;

    public static synchronized PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    public void initialize(Context context, Class<?> pushServiceClass) {
        this.context = context.getApplicationContext();
        initialized = true;
    }

    /**
     * Keeps the app's receiver and hands it the client id, as the SDK does once it is online.
     */
    public void registerPushIntentService(Context context, Class<?> intentServiceClass) {
        try {
            intentService = (GTIntentService) intentServiceClass.newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException("cannot create " + intentServiceClass, e);
        }
        final GTIntentService service = intentService;
        final Context appContext = context.getApplicationContext();
        final String cid = clientId(appContext);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (initialized && service == intentService) {
                    service.onReceiveClientId(appContext, cid);
                }
            }
        });
    }

    public void stopService(Context context) {
        initialized = false;
    }

    /**
     * The id of this install, made once and kept in the app's preferences.
     */
    private static String clientId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("igexin_standin", Context.MODE_PRIVATE);
        String cid = prefs.getString("cid", null);
        if (cid == null) {
            cid = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("cid", cid).apply();
        }
        return cid;
    }

    /**
     * Delivers a pass-through payload to the registered receiver on the main thread, as a push
     * from the server would arrive. Returns false when push is not started or nothing is
     * registered.
     */
    public static boolean deliverPayload(final byte[] payload) {
        final PushManager manager = getInstance();
        final GTIntentService service = manager.intentService;
        if (!manager.initialized || service == null) {
            return false;
        }
        manager.handler.post(new Runnable() {
            @Override
            public void run() {
                service.onReceiveMessageData(manager.context, new GTTransmitMessage(payload));
            }
        });
        return true;
    }
}
