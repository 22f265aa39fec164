/*
 * Keeps up to eight returned byte arrays and hands them out again; a lock shared by get and put
 * lets threads use one pool.
 */
package pool;

import java.util.ArrayList;
import java.util.List;

/** Byte arrays to reuse. */
public final class BytePool {
    private final List<byte[]> free = new ArrayList<>();

    /** Hands out a returned array at least size bytes long, or a new one. */
    public synchronized byte[] get(int size) {
        // First fit: for example, with 16 KB and 64 KB arrays kept, a request for 32 KB gets the
        // 64 KB array, so a caller must not assume the length it asked for.
        for (int i = 0; i < free.size(); i++) {
            if (free.get(i).length >= size) {
                return free.remove(i);
            }
        }
        return new byte[size];
    }

    /** Takes an array back; keeps a few at most. */
    public synchronized void put(byte[] array) {
        // When eight arrays are already kept, or the array is null, it is dropped and left to the
        // garbage collector.
        if (array != null && free.size() < 8) {
            free.add(array);
        }
    }
}
