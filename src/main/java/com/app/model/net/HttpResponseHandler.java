/*
 * Adapts OkHttp's Callback to status-code callbacks: transport errors and replies above 299 go to
 * onFailure, the rest to onSuccess, or in stream mode to onStream with the still-open body. Only
 * onSuccess is abstract; the other hooks do nothing unless overridden, and nothing here calls
 * onProgress.
 */
package com.app.model.net;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.Response;

public abstract class HttpResponseHandler implements Callback {
    private boolean isStream = false;

    public HttpResponseHandler() {
    }

    public HttpResponseHandler(boolean isStream) {
        this.isStream = isStream;
    }


    @Override
    public void onFailure(Call call, IOException e) {
        if (null != call)
            call.cancel();
        // Transport errors report status -1 with the exception message as bytes in the platform
        // charset, or an empty array, so the bytes are never null on this path.
        if (null == e)
            onFailure(-1, new byte[0]);
        else if (null != e.getMessage())
            onFailure(-1, e.getMessage().getBytes());
        else
            onFailure(-1, new byte[0]);

    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        int statusCode = response.code();
        // For 200, onSuccess runs first with null headers and body, then onStream gets the body
        // stream; above 299 the body is closed and onFailure gets null bytes.
        if (isStream) {
            if (statusCode == 200)
                onSuccess(statusCode, null, null);
            if (statusCode > 299) {
                response.body().close();
                onFailure(response.code(), null);
            } else
                onStream(statusCode, response.body().byteStream());
        } else {
            // The body is read fully before the status check, so failures above 299 also receive
            // the error body.
            byte[] responseBody = response.body().bytes();
            if (statusCode > 299)
                onFailure(response.code(), responseBody);
            else
                onSuccess(statusCode, getHeaders(response.headers()), responseBody);
        }
    }

    protected Header[] getHeaders(final Headers headers) {
        final Header[] processedHeaders = new Header[headers.size()];
        for (int i = 0; i < headers.size(); i++) {
            final Header header = new Header(headers.name(i), headers.value(i));
            processedHeaders[i] = header;
        }
        return processedHeaders;
    }

    public abstract void onSuccess(int statusCode, Header[] headers, byte[] bytes);

    public void onFailure(int statusCode, byte[] bytes) {
    }

    public void onStream(int statusCode, InputStream is) {
    }

    public void onProgress(long currentBytes, long totalBytes, float progress, float kbSpeed) {
    }
}
