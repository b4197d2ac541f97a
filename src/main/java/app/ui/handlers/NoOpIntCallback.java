/*
 * Shared do-nothing callback, passed by SearchResultHandler to observeLessons; it only unboxes its
 * Number argument.
 */
package app.ui.handlers;

import f.j.c.i_2;

public final class NoOpIntCallback extends i_2 implements f.j.b.b_2 {
    public static final NoOpIntCallback INSTANCE = new NoOpIntCallback();

    public NoOpIntCallback() {
        super(1);
    }

    @Override
    public final Object a(Object value) {
        ((Number) value).intValue();
        return f.h_2.a;
    }
}
