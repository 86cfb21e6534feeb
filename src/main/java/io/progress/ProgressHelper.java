package io.progress;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

/**
 * Wraps bodies so that the bytes written (upload) or read (download) reach a listener.
 */
public class ProgressHelper {

    public static RequestBody withProgress(RequestBody body, ProgressListener listener) {
        return new ProgressRequestBody(body, listener);
    }

    public static ResponseBody withProgress(ResponseBody body, ProgressListener listener) {
        return new ProgressResponseBody(body, listener);
    }
}
