/*
 * One-argument callback that stops the swipe-to-refresh spinner of its RefreshListener owner's
 * activity; the Number argument is unboxed but otherwise unused.
 */
package app.ui.handlers;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.quanotix.csfapp.activities.MainActivity.RefreshListener;

import f.j.c.i_2;

public final class ResetRefreshCallback extends i_2 implements f.j.b.b_2 {
    public final RefreshListener owner;

    @Override
    public final Object a(Object value) {
        ((Number) value).intValue();
        SwipeRefreshLayout swipeRefreshLayout = this.owner.activity.swipeRefresh;
        // If the h_2.a call returns, a null swipeRefresh fails with a NullPointerException at
        // setRefreshing.
        if (swipeRefreshLayout == null)
            f.j.c.h_2.a();
        swipeRefreshLayout.setRefreshing(false);
        return f.h_2.a;
    }

    public ResetRefreshCallback(RefreshListener owner) {
        super(1);
        this.owner = owner;
    }
}
