/*
 * Wraps a MainActivity as a one-argument callback that forwards a List to
 * MainActivity.updateRecyclerView; SearchResultHandler creates one per search hit and passes it to
 * searchLessons.
 */
package app.ui.handlers;

import com.quanotix.csfapp.activities.MainActivity;

import f.j.c.m;

import java.util.List;

// Function reference to MainActivity.updateRecyclerView
public final class ListUpdater extends f.j.c.g_2 implements f.j.b.b_2 {
    public ListUpdater(MainActivity receiver) {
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
        // A null list never reaches updateRecyclerView: throw null raises a NullPointerException
        // if the h_2.a call returns.
        if (list == null) {
            f.j.c.h_2.a("p1");
            throw null;
        }
        MainActivity.updateRecyclerView((MainActivity) this.c_4, list);
        return f.h_2.a;
    }
}
