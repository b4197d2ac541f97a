/*
 * Enforces the limit passed to mark. After mark(n), at most n more bytes can be read or skipped;
 * past that, reads report end of stream and skip returns 0 until reset clears the limit. readLimit
 * holds the remaining allowance, and Integer.MIN_VALUE means no mark is active.
 */
package app.stream;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class MarkLimitInputStream extends FilterInputStream {
    public int readLimit = Integer.MIN_VALUE;

    public MarkLimitInputStream(InputStream in) {
        super(in);
    }

    @Override
    public int available() throws IOException {
        if (readLimit == Integer.MIN_VALUE) {
            return super.available();
        } else {
            return Math.min(readLimit, super.available());
        }
    }

    /**
     * Returns -1 once the allowance is spent; otherwise returns byteCount capped at the allowance.
     * Example: after mark(10) and 3 bytes consumed, a request for 100 yields 7.
     */
    public final long allowedCount(long byteCount) {
        if (readLimit == 0) {
            return -1;
        } else if (readLimit != Integer.MIN_VALUE && byteCount > readLimit) {
            return readLimit;
        } else {
            return byteCount;
        }
    }

    /**
     * Subtracts the count actually read or skipped. A -1 from an ended stream, or the unmarked
     * state, leaves the allowance unchanged.
     */
    public final void consumeLimit(long byteCount) {
        if (readLimit == Integer.MIN_VALUE || byteCount == -1) {
            return;
        }
        readLimit -= byteCount;
    }

    @Override
    public synchronized void mark(int readlimit) {
        super.mark(readlimit);
        this.readLimit = readlimit;
    }

    @Override
    public int read() throws IOException {
        if (allowedCount(1) == -1) {
            return -1;
        } else {
            int val = super.read();
            consumeLimit(1);
            return val;
        }
    }

    /**
     * Passes the capped count to the wrapped stream, so a request larger than the allowance
     * returns at most the allowance. The one-argument read inherited from FilterInputStream also
     * lands here.
     */
    @Override
    public int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
        int allowedCount = (int) allowedCount(byteCount);
        if (allowedCount == -1) {
            return -1;
        } else {
            int read = super.read(buffer, byteOffset, allowedCount);
            consumeLimit(read);
            return read;
        }
    }

    /**
     * Clears the allowance only after the wrapped reset succeeds, so reads are unlimited again
     * until the next mark.
     */
    @Override
    public synchronized void reset() throws IOException {
        super.reset();
        readLimit = Integer.MIN_VALUE;
    }

    @Override
    public long skip(long byteCount) throws IOException {
        long allowedCount = allowedCount(byteCount);
        if (allowedCount == -1) {
            return 0;
        } else {
            long skipped = super.skip(allowedCount);
            consumeLimit(skipped);
            return skipped;
        }
    }
}
