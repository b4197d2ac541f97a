/*
 * Shared do-nothing callback, passed by SearchBusyHandler to searchLessons for each hit; it only
 * unboxes its Number argument.
 */
package app.ui.handlers;

import f.j.c.i_2;

public final class NoOpIntListener extends i_2 implements f.j.b.b_2 {
    public static final NoOpIntListener INSTANCE = new NoOpIntListener();

    public NoOpIntListener() {
        super(1);
    }

    @Override
    public final Object a(Object value) {
        ((Number) value).intValue();
        return f.h_2.a;
    }
}
