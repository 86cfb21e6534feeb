package io.progress;

import b.m;

import java.io.IOException;

import okhttp3.ab;
import okhttp3.v;

/**
 * Delegates to the given body; progress is added only when a listener is present.
 */
class ProgressRequestBody extends ab {
    private final ab body;
    private final ProgressListener listener;

    ProgressRequestBody(ab body,  ProgressListener listener) {
        this.body = body;
        this.listener = listener;
    }

    @Override
    public v a() {
        return body.a();
    }

    @Override
    public long b() throws IOException {
        return body.b();
    }

    // Wraps the sink so written bytes are reported to the listener
    @Override
    public void a(b.d sink) throws IOException {
        if (listener==null){
            // With no listener the body writes straight to the given sink.
            body.a(sink);
        }else{
            b.d wrappedSink= m.a(m.a(new ProgressSink( sink.d(),listener,b())));
            body.a(wrappedSink);
            // Flushed after the body is written so nothing stays held in the wrapper.
            wrappedSink.flush();
        }

    }
}
