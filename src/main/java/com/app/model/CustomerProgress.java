package com.app.model;

/**
 * Receives the upload progress of a file post (HTTPCaller.postFile).
 */
public interface CustomerProgress {

    void onProgress(int uploaded, int total);
}
