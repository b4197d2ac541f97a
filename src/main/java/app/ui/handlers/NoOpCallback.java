/*
 * Shared one-argument callback that only unboxes its Number argument; a null argument throws
 * NullPointerException.
 */
package app.ui.handlers;

import f.j.c.i_2;

public final class NoOpCallback extends i_2 implements f.j.b.b_2 {
    public static final NoOpCallback INSTANCE = new NoOpCallback();

    public NoOpCallback() {
        super(1);
    }

    @Override
    public final Object a(Object value) {
        ((Number) value).intValue();
        return f.h_2.a;
    }
}
