/*
 * Hands each start intent to one of two singletons by its int extra "type", after both are set up
 * in onCreate. Values of 5 and up go to VoiceService. Every other value, including a missing
 * extra, goes to YYServiceMain.
 */
package com.obvabex.banban.app;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.app.service.YYServiceMain;

/**
 * 后台服务:启动、下载、检查更新交给YYServiceMain(type 0/2/3),通话指令交给VoiceService(type 5-9)
 */
public class MainService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        YYServiceMain.instance().init(this);
        VoiceService.getInstance().initWithContext(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // A missing extra reads as -1, so it goes to YYServiceMain; type 7 would go to
            // VoiceService.
            if (intent.getIntExtra("type", -1) >= 5) {
                VoiceService.getInstance().handleIntent(intent);
            } else {
                YYServiceMain.instance().onStartCommand(intent);
            }
        }
        // The system does not recreate the service after the process is killed.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Only YYServiceMain gets a teardown call here.
        YYServiceMain.instance().onDestroy();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is reached only by start intents.
        return null;
    }
}
