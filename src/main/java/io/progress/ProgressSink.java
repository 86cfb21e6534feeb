/*
 * Output stream that forwards each write to the wrapped stream and then adds the byte count to its
 * ProgressCounter, which reports it to the listener.
 */
package io.progress;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Passes writes to the wrapped stream and reports the running count to the listener.
 */
class ProgressSink extends OutputStream {
    private final OutputStream out;
    private final ProgressCounter counter;

    ProgressSink(OutputStream out, ProgressListener listener, long contentLength) {
        this.out = out;
        this.counter = new ProgressCounter(listener, contentLength);
    }

    @Override
    public void write(int b) throws IOException {
        // The count is added only after the wrapped write returns, so a write that throws is not
        // counted.
        out.write(b);
        counter.add(1);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        out.write(b, off, len);
        counter.add(len);
    }

    @Override
    public void flush() throws IOException {
        out.flush();
    }

    @Override
    public void close() throws IOException {
        out.close();
    }
}
