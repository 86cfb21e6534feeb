/*
 * Moves ProgressListener reports to the main thread: each report from the transferring thread is
 * posted to a main-looper Handler and delivered to onUIProgressChanged there, in posting order.
 */
package io.progress;

import android.os.Handler;
import android.os.Looper;

/**
 * A ProgressListener whose callback runs on the main thread.
 */
public abstract class ProgressUIListener implements ProgressListener {
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Final so subclasses cannot skip the thread switch; the parameters are final so the posted
     * Runnable can capture them.
     */
    @Override
    public final void onProgressChanged(final long numBytes, final long totalBytes, final float percent, final float speed) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                onUIProgressChanged(numBytes, totalBytes, percent, speed);
            }
        });
    }

    public abstract void onUIProgressChanged(long numBytes, long totalBytes, float percent, float speed);
}
