/*
 * Wraps a response body to report download progress. Content type and length come from the wrapped
 * body. With a listener, source() returns a buffered ProgressSource over the body's stream and
 * keeps it, so close() can close that wrapper before the body itself.
 */
package io.progress;

import okio.Okio;

import okhttp3.ResponseBody;
import okhttp3.MediaType;

class ProgressResponseBody extends ResponseBody {
    private final ResponseBody body;
    private final ProgressListener listener;
    /**
     * Set only when source() wraps for a listener.
     */
    private okio.BufferedSource wrappedSource;

     ProgressResponseBody(ResponseBody body, ProgressListener listener) {
        this.body = body;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    @Override
    public long contentLength() {
        return body.contentLength();
    }

    // Wraps the source so read bytes are reported to the listener
    @Override
    public okio.BufferedSource source() {
        if(listener==null){
           return body.source();
        }
        // Each call builds a new wrapper and replaces the kept one, so close() reaches only the
        // latest wrapper.
        wrappedSource = Okio.buffer(Okio.source(new ProgressSource(body.source().inputStream(), listener,contentLength())));
        return wrappedSource;
    }

    @Override
    public void close(){
        // Errors from closing the wrapper are printed and swallowed, so body.close() below still
        // runs.
        if(wrappedSource!=null){
            try {
                wrappedSource.close();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        body.close();
    }
}
