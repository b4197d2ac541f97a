/*
 * Empties each list as it is released, so reused lists always start empty.
 */
package app.pool;

import java.util.List;

/**
 * Clears a list before it goes back into its pool.
 */
public final class ListResetter<T> implements FactoryPools.Resetter<List<T>> {
    @Override
    public void reset(List<T> list) {
        list.clear();
    }
}
