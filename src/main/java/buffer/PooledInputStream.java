/*
 * Gives mark/reset to a stream that has none, using a 64 KB buffer taken from a BytePool instead
 * of a new allocation. close() gives the buffer back and leaves the wrapped stream open.
 */
package buffer;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

import pool.BytePool;

/** A buffered stream with mark/reset whose buffer comes from, and goes back to, a pool. */
public final class PooledInputStream extends BufferedInputStream {
    private final BytePool pool;

    public PooledInputStream(InputStream inputStream, BytePool bytePool) {
        // The 1-byte buffer made by super is replaced at once by the pooled array below.
        super(inputStream, 1);
        this.pool = bytePool;
        // mark() lets BufferedInputStream grow buf up to the read limit as needed.
        this.buf = bytePool.get(64 * 1024);
    }

    @Override
    public synchronized void close() throws IOException {
        // Does not close the wrapped stream: its owner does (closing a descriptor's stream would
        // close the descriptor).
        byte[] array = buf;
        // Clearing buf makes a second close find null and skip the put, so the same array is never
        // pooled twice.
        buf = null;
        in = null;
        if (array != null) {
            pool.put(array);
        }
    }
}
