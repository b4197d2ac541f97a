/*
 * Counts the bytes read through a wrapped stream. It throws an IOException when the stream ends
 * before limit bytes have been read, so truncated input surfaces as an error.
 */
package app.stream;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class BoundedInputStream extends FilterInputStream {
    public final long limit;

    public int bytesRead;

    public BoundedInputStream(InputStream in, long limit) {
        super(in);
        this.limit = limit;
    }

    @Override public synchronized int available() throws IOException {
        return (int) Math.max(limit - bytesRead, in.available());
    }

    /**
     * Adds a non-negative count to bytesRead; a negative count means end of stream. Example: with
     * limit 100 and 60 bytes read, a -1 throws "expected: 100, but read: 60", while the same -1
     * after 100 bytes just returns -1.
     */
    public final int recordRead(int count) throws IOException {
        if (count >= 0) {
            bytesRead += count;
        } else if ((limit - bytesRead) > 0) {
             throw new IOException("Failed to read all expected data"
                    + ", expected: " + limit
                    + ", but read: " + bytesRead);
        }
        return count;
    }

    @Override public synchronized int read() throws IOException {
        int result = super.read();
        recordRead(result >= 0 ? 1 : -1);
        return result;
    }

    /**
     * Routes through the three-argument read so each byte is counted exactly once.
     */
    @Override public int read(byte[] buffer) throws IOException {
        return read(buffer, 0, buffer.length);
    }

    @Override public synchronized int read(byte[] buffer, int offset, int length)
            throws IOException {
        int result = super.read(buffer, offset, length);
        return recordRead(result);
    }
}
