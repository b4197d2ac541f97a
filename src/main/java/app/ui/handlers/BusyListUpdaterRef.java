/*
 * Wraps a MainActivity as a one-argument callback that forwards a List to
 * MainActivity.updateRecyclerView; SearchBusyHandler gives one to observeLessons when a search
 * returns no hits.
 */
package app.ui.handlers;

import com.quanotix.csfapp.activities.MainActivity;

import f.j.c.m;

import java.util.List;

// Function reference to MainActivity.updateRecyclerView
public final class BusyListUpdaterRef extends f.j.c.g_2 implements f.j.b.b_2 {
    public BusyListUpdaterRef(MainActivity receiver) {
        super(1, receiver);
    }

    @Override
    public final String c() {
        return "updateRecyclerView";
    }

    @Override
    public final f.k.d_2 d() {
        return m.a(MainActivity.class);
    }

    @Override
    public final String e() {
        return "updateRecyclerView(Ljava/util/List;)V";
    }

    @Override
    public Object a(Object argument) {
        List list = (List) argument;
        // A non-List argument fails at the cast with a ClassCastException; a null one is stopped
        // here before updateRecyclerView.
        if (list == null) {
            f.j.c.h_2.a("p1");
            throw null;
        }
        MainActivity.updateRecyclerView((MainActivity) this.c_4, list);
        return f.h_2.a;
    }
}
