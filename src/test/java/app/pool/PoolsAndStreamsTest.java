/*
 * Fixes the behavior of the pool and stream helpers. Pools reuse released objects and hand lists
 * back empty. BoundedInputStream fails only when its source ends before the expected length.
 * MarkLimitInputStream stops at the mark limit until reset. MultiClassKey compares all three
 * classes, null included.
 */
package app.pool;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import androidx.core.util.Pools;

import app.stream.BoundedInputStream;
import app.stream.MarkLimitInputStream;
import app.stream.MultiClassKey;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PoolsAndStreamsTest {

    static class PooledObject implements FactoryPools.Poolable {
        /**
         * Tells the test whether the pool currently holds this object.
         */
        final StateVerifier.DefaultStateVerifier state = new StateVerifier.DefaultStateVerifier();
        @Override public StateVerifier getState() { return state; }
    }

    @Test
    public void poolsReuseReleasedObjectsAndClearLists() {
        // A one-element array, so the factory lambda can change the count.
        int[] made = {0};
        // Capacity 2; the factory runs only when the pool has nothing to hand back.
        Pools.Pool<PooledObject> pool = FactoryPools.createPool(2, () -> { made[0]++; return new PooledObject(); });
        PooledObject a = pool.acquire(), b = pool.acquire();
        assertNotSame(a, b);
        assertEquals(2, made[0]);
        // Release succeeds while there is room, and the object's flag is then set.
        assertTrue(pool.release(a));
        assertTrue(a.state.isReleased);
        // The released object comes back first and unflagged, with no new creation.
        assertSame(a, pool.acquire());
        assertFalse(a.state.isReleased);
        assertEquals(2, made[0]);
        // The pool is now empty, so the factory builds a third object.
        assertNotSame(a, pool.acquire());
        assertEquals(3, made[0]);

        Pools.Pool<List<String>> lists = FactoryPools.createListPool();
        List<String> list = lists.acquire();
        list.addAll(asList("x", "y"));
        lists.release(list);
        List<String> again = lists.acquire();
        // The same list comes back, emptied by the resetter on release.
        assertSame(list, again);
        assertTrue(again.isEmpty());
    }

    @Test
    public void boundedStreamThrowsOnlyWhenItEndsEarly() throws IOException {
        // The source holds 5 bytes, but 8 are expected.
        InputStream early = new BoundedInputStream(bytes(5), 8);
        assertEquals(5, early.read(new byte[10]));
        try {
            // The error comes on the read that meets end of stream short of 8 bytes, not on the
            // first short read.
            early.read(new byte[10]);
            fail("no IOException");
        } catch (IOException e) {
            assertEquals("Failed to read all expected data, expected: 8, but read: 5", e.getMessage());
        }
        // Single-byte reads count one each, whatever the byte's value.
        InputStream single = new BoundedInputStream(new ByteArrayInputStream(new byte[] {(byte) 200}), 2);
        assertEquals(200, single.read());
        try {
            single.read();
            fail("no IOException");
        } catch (IOException e) {
            assertEquals("Failed to read all expected data, expected: 2, but read: 1", e.getMessage());
        }
        // When exactly the expected bytes arrive, end of stream gives -1 with no error for both
        // read forms.
        InputStream full = new BoundedInputStream(bytes(3), 3);
        assertEquals(3, full.read(new byte[10]));
        assertEquals(-1, full.read(new byte[10]));
        assertEquals(-1, full.read());
    }

    @Test
    public void markLimitStreamStopsAtTheMarkUntilReset() throws IOException {
        MarkLimitInputStream in = new MarkLimitInputStream(bytes(10));
        // mark(4) caps reads at 4 bytes past the mark, so a bulk read of 10 returns only 4.
        in.mark(4);
        byte[] buf = new byte[10];
        assertEquals(4, in.read(buf, 0, 10));
        // At the limit both read forms report end of stream, though the source still has bytes.
        assertEquals(-1, in.read());
        assertEquals(-1, in.read(buf, 0, 10));
        // reset rewinds to the mark and lifts the limit, so all ten bytes read back.
        in.reset();
        assertEquals(10, in.read(buf, 0, 10));
        assertArrayEquals(new byte[] {0, 1, 2, 3, 4, 5, 6, 7, 8, 9}, buf);

        in = new MarkLimitInputStream(bytes(10));
        // A limit of 1 allows exactly one single-byte read.
        in.mark(1);
        assertEquals(0, in.read());
        assertEquals(-1, in.read());
    }

    @Test
    public void multiClassKeyEqualityFollowsAllThreeClasses() {
        // A null third class is accepted, and two nulls compare equal.
        MultiClassKey key = new MultiClassKey(String.class, Integer.class, null);
        MultiClassKey same = new MultiClassKey(String.class, Integer.class, null);
        assertEquals(key, same);
        assertEquals(key.hashCode(), same.hashCode());
        assertEquals(new MultiClassKey(String.class, Integer.class, Long.class),
                new MultiClassKey(String.class, Integer.class, Long.class));
        assertNotEquals(key, new MultiClassKey(String.class, Long.class, null));
        assertNotEquals(key, new MultiClassKey(Long.class, Integer.class, null));
        // A null against a class differs in both directions, so equality here is symmetric.
        assertNotEquals(key, new MultiClassKey(String.class, Integer.class, Long.class));
        assertNotEquals(new MultiClassKey(String.class, Integer.class, Long.class), key);
    }

    private static ByteArrayInputStream bytes(int n) {
        byte[] b = new byte[n];
        // Byte i holds i, so the bytes read back can be checked by value.
        for (int i = 0; i < n; i++) b[i] = (byte) i;
        return new ByteArrayInputStream(b);
    }
}
