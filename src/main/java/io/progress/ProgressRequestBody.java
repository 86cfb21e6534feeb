/*
 * Wraps a request body to report upload progress. Content type and length come from the wrapped
 * body. With a listener, writeTo streams through a ProgressSink given the listener and total
 * length; without one, it writes directly.
 */
package io.progress;

import okio.Okio;

import java.io.IOException;

import okhttp3.RequestBody;
import okhttp3.MediaType;

class ProgressRequestBody extends RequestBody {
    private final RequestBody body;
    private final ProgressListener listener;

    ProgressRequestBody(RequestBody body,  ProgressListener listener) {
        this.body = body;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return body.contentLength();
    }

    // Wraps the sink so written bytes are reported to the listener
    @Override
    public void writeTo(okio.BufferedSink sink) throws IOException {
        if (listener==null){
            body.writeTo(sink);
        }else{
            // The total passed on is the wrapped body's length, which OkHttp gives as -1 when
            // unknown.
            okio.BufferedSink wrappedSink= Okio.buffer(Okio.sink(new ProgressSink( sink.outputStream(),listener,contentLength())));
            body.writeTo(wrappedSink);
            // The wrapper buffers, so without this flush the last bytes could stay in it and never
            // reach the real sink.
            wrappedSink.flush();
        }

    }
}
