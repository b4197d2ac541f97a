/*
 * Holds a pooled object's released flag; it is volatile, so other threads see each change at once.
 */
package app.pool;

/**
 * Records whether a pooled object is released (back in its pool) or taken.
 */
public abstract class StateVerifier {

    public static final class DefaultStateVerifier extends StateVerifier {
        public volatile boolean isReleased;
    }
}
