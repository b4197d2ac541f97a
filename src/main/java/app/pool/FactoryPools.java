/*
 * Hands out reusable objects. A ResettingPool sits in front of an androidx Pools.Pool and asks its
 * Factory for a new instance whenever the inner pool is empty. It runs a Resetter on each instance
 * before returning it to the inner pool. For Poolable objects it also sets the isReleased flag of
 * their state: false on acquire, true on release. createPool and createListPool build thread-safe
 * SynchronizedPool instances and wrap them this way.
 */
package app.pool;

import android.util.Log;

import androidx.core.util.Pools;

import java.util.List;

public final class FactoryPools {

    /**
     * The raw Resetter cast lets the Object-typed NOOP_RESETTER serve any T. size bounds how many
     * idle objects are kept, and the pool constructor rejects values below 1.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Poolable> Pools.Pool<T> createPool(
            int size, Factory<T> factory) {
        Pools.Pool<T> pool = new Pools.SynchronizedPool<>(size);
        return wrapPool(pool, factory, (Resetter) NOOP_RESETTER);
    }

    /**
     * Keeps at most 20 idle lists.
     */
    public static <T> Pools.Pool<List<T>> createListPool() {
        Pools.Pool<List<T>> pool = new Pools.SynchronizedPool<>(20);
        return wrapPool(pool, new ListFactory<T>(), new ListResetter<T>());
    }

    public static <T> Pools.Pool<T> wrapPool(Pools.Pool<T> pool, Factory<T> factory, Resetter<T> resetter) {
        return new ResettingPool<>(pool, factory, resetter);
    }

    /**
     * Leaves instances untouched, so objects from createPool come back holding whatever state they
     * had when released.
     */
    public static final Resetter<Object> NOOP_RESETTER = new Resetter<Object>() {
        @Override
        public void reset(Object object) {
            // Do nothing.
        }
    };

    public static final class ResettingPool<T> implements Pools.Pool<T> {
        public final Pools.Pool<T> pool;
        public final Factory<T> factory;
        public final Resetter<T> resetter;

        public ResettingPool(Pools.Pool<T> pool, Factory<T> factory, Resetter<T> resetter) {
            this.pool = pool;
            this.factory = factory;
            this.resetter = resetter;
        }

        /**
         * Returns an idle instance if the inner pool has one, otherwise a freshly created one.
         * Either way, a Poolable result is marked not released; its getState() must return a
         * StateVerifier.DefaultStateVerifier, or the cast throws ClassCastException.
         */
        @SuppressWarnings("unchecked")
        @Override
        public T acquire() {
            // When pool.acquire() returns null, the factory builds a new instance.
            T result = pool.acquire();
            if (result == null) {
                result = factory.create();
                if (Log.isLoggable(TAG, Log.VERBOSE)) {
                    Log.v(TAG, "Created new " + result.getClass());
                }
            }
            if (result instanceof Poolable) {
                ((StateVerifier.DefaultStateVerifier) ((Poolable) result).getState()).isReleased = false;
            }
            return result;
        }

        /**
         * Marks the instance released and resets it before offering it to the inner pool. Both
         * happen even when the inner pool is full and returns false, in which case the instance is
         * not kept.
         */
        @Override
        public boolean release(T instance) {
            if (instance instanceof Poolable) {
                ((StateVerifier.DefaultStateVerifier) ((Poolable) instance).getState()).isReleased = true;
            }
            resetter.reset(instance);
            return pool.release(instance);
        }
    }

    public interface Resetter<T> {
        void reset(T object);
    }

    public interface Factory<T> {
        T create();
    }

    public interface Poolable {

        StateVerifier getState();
    }

    public static final String TAG = "FactoryPools";
}
