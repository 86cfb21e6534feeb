package io.progress;

import b.m;

import okhttp3.ad;
import okhttp3.v;

class ProgressResponseBody extends ad {
    private final ad body;
    private final ProgressListener listener;
    /**
     * Set only when c() wraps for a listener.
     */
    private b.e wrappedSource;

     ProgressResponseBody(ad body, ProgressListener listener) {
        this.body = body;
        this.listener = listener;
    }

    @Override
    public v a() {
        return body.a();
    }

    @Override
    public long b() {
        return body.b();
    }

    // Wraps the source so read bytes are reported to the listener
    @Override
    public b.e c() {
        if(listener==null){
           return body.c();
        }
        // Each call builds a new wrapper and replaces the stored one, so close() reaches only the
        // last.
        wrappedSource = m.a(m.a(new ProgressSource(body.c().h(), listener,b())));
        return wrappedSource;
    }

    @Override
    public void close(){
        // Without a wrapper, such as when there is no listener, close() closes nothing.
        if(wrappedSource!=null){
            try {
                wrappedSource.close();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
