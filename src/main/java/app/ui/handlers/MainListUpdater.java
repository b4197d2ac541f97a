/*
 * Wraps a MainActivity as a one-argument callback: a(...) casts its argument to a List and
 * forwards it to MainActivity.updateRecyclerView on that activity.
 */
package app.ui.handlers;

import com.quanotix.csfapp.activities.MainActivity;

import f.j.c.m;

import java.util.List;

// Function reference to MainActivity.updateRecyclerView
public final class MainListUpdater extends f.j.c.g_2 implements f.j.b.b_2 {
    public MainListUpdater(MainActivity receiver) {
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
        // c() and e() together name the forwarding target: updateRecyclerView, taking one List and
        // returning void.
        return "updateRecyclerView(Ljava/util/List;)V";
    }

    @Override
    public Object a(Object argument) {
        List list = (List) argument;
        if (list == null) {
            f.j.c.h_2.a("p1");
            throw null;
        }
        MainActivity.updateRecyclerView((MainActivity) this.c_4, list);
        return f.h_2.a;
    }
}
