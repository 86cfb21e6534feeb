/*
 * Accumulates the byte count of one body and, on each add, reports it with a percent and a speed.
 * The clock starts at the first add, and elapsed is clamped to 1 ms so the speed never divides by
 * zero.
 */
package io.progress;

import android.os.SystemClock;

/**
 * Running byte count shared by ProgressSink and ProgressSource.
 */
class ProgressCounter {
    private final ProgressListener listener;
    private final long total;
    private long count;
    private long startTime = -1;

    ProgressCounter(ProgressListener listener, long total) {
        this.listener = listener;
        this.total = total;
    }

    void add(long bytes) {
        long now = SystemClock.elapsedRealtime();
        if (startTime < 0) {
            startTime = now;
        }
        count += bytes;
        float percent = total > 0 ? count * 100f / total : -1f;
        long elapsed = Math.max(now - startTime, 1);
        // Example: 2048 bytes after 500 ms gives 2048 × 1000 / 1024 / 500 = 4 KB/s.
        float speed = count * 1000f / 1024f / elapsed;
        listener.onProgressChanged(count, total, percent, speed);
    }
}
