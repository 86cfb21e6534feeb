/*
 * Input stream that forwards each read to the wrapped stream and adds the bytes actually returned
 * to its ProgressCounter, which reports them to the listener.
 */
package io.progress;

import java.io.IOException;
import java.io.InputStream;

/**
 * Passes reads to the wrapped stream and reports the running count to the listener.
 */
class ProgressSource extends InputStream {
    private final InputStream in;
    private final ProgressCounter counter;

    ProgressSource(InputStream in, ProgressListener listener, long contentLength) {
        this.in = in;
        this.counter = new ProgressCounter(listener, contentLength);
    }

    @Override
    public int read() throws IOException {
        int b = in.read();
        // -1 marks the end of the stream, not a byte, so it is not counted.
        if (b != -1) {
            counter.add(1);
        }
        return b;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        int n = in.read(b, off, len);
        // Only positive results count: -1 at the end and 0 from a zero-length request add nothing.
        if (n > 0) {
            counter.add(n);
        }
        return n;
    }

    @Override
    public int available() throws IOException {
        return in.available();
    }

    @Override
    public void close() throws IOException {
        in.close();
    }
}
