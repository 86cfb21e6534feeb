// Stand-in for the Getui push SDK's com.igexin.sdk.PushService (the SDK's own background service),
// written from the app's calls; no push server is reached.
package com.igexin.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Named to PushManager.initialize; this stand-in keeps no connection, so it does no work.
 */
public class PushService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
