/*
 * Supplies a new empty ArrayList whenever a list pool has no released list to reuse.
 */
package app.pool;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes the empty lists that a list pool hands out when it has none to give back.
 */
public final class ListFactory<T> implements FactoryPools.Factory<List<T>> {
    @Override
    public List<T> create() {
        return new ArrayList<>();
    }
}
