package io.progress;

/**
 * Receives the bytes moved through a progress body, on the thread that moves them.
 */
public interface ProgressListener {

    /**
     * @param numBytes   bytes written or read so far
     * @param totalBytes content length, -1 when unknown
     * @param percent    0..100, -1 when the length is unknown
     * @param speed      KB per second since the first byte
     */
    void onProgressChanged(long numBytes, long totalBytes, float percent, float speed);
}
