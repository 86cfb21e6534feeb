// Stand-in for PictureSelector's DoubleUtils (library not served by any registry): a guard against double taps.
package com.luck.picture.lib.tools;

import android.os.SystemClock;

public final class DoubleUtils {

    private static final long INTERVAL = 800;
    private static long lastClickTime;

    private DoubleUtils() {
    }

    /**
     * True when called again within 800 ms of the last accepted call.
     */
    public static synchronized boolean isFastDoubleClick() {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime != 0 && now - lastClickTime < INTERVAL) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
