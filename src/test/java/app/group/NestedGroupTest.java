/*
 * Checks how NestedGroup lays out its header, contents, placeholder and footer and which notices
 * it sends on updates. It then checks, under Robolectric, that GroupRecyclerAdapter binds real
 * rows, forwards clicks and shows updates. Recorder replays each notice on its own copy of the
 * rows, as a RecyclerView would. Its check therefore fails whenever the notices and the group's
 * real contents disagree, even where the exact notices are not asserted.
 */
package app.group;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.group.item.ContainerViewHolder;
import app.group.item.ViewItem;

import com.quanotix.csfapp.R;
import com.quanotix.csfapp.data.QuotationsItem;
import com.quanotix.csfapp.model.Quotations;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NestedGroupTest {

    /**
     * A bare row identified only by its id; bind does nothing, so rows are compared as objects,
     * never by content.
     */
    static class RowItem extends ViewItem {
        RowItem(long id) { super(id); }
        @Override public int getLayout() { return R.layout.quotations_row; }
        @Override public void bind(ContainerViewHolder holder, int position) { }
    }

    /** Records notices and replays them on a model of the shown rows, as a RecyclerView does. */
    static class Recorder implements GroupDataObserver {
        final List<String> notices = new ArrayList<>();
        /**
         * Starts as the group's items; notices replace entries with the markers "changed" or "new"
         * until check swaps in the real items.
         */
        final List<Object> rows = new ArrayList<>();
        final NestedGroup group;

        Recorder(NestedGroup group) {
            this.group = group;
            group.registerGroupDataObserver(this);
            for (int i = 0; i < group.getItemCount(); i++) rows.add(group.getItem(i));
        }

        @Override public void onItemRangeChanged(Group g, int start, int count) {
            notices.add("chg " + start + " " + count);
            for (int i = start; i < start + count; i++) rows.set(i, "changed");
        }
        @Override public void onItemMoved(Group g, int from, int to) {
            notices.add("mov " + from + " " + to);
            // Remove then insert at to, as RecyclerView treats a move: rows a, b, c moving 0 to 2
            // become b, c, a.
            rows.add(to, rows.remove(from));
        }
        @Override public void onItemRangeInserted(Group g, int start, int count) {
            notices.add("ins " + start + " " + count);
            // Inserting at start count times leaves count markers there and pushes the later rows
            // down.
            for (int i = 0; i < count; i++) rows.add(start, "new");
        }
        @Override public void onItemRangeRemoved(Group g, int start, int count) {
            notices.add("rem " + start + " " + count);
            for (int i = 0; i < count; i++) rows.remove(start);
        }

        /** Rows kept by the notices must still show the item now at their position; returns and clears the notices. */
        List<String> check() {
            assertEquals(group.getItemCount(), rows.size());
            for (int i = 0; i < rows.size(); i++) {
                // Only rows that kept their item through every notice are compared; a marker
                // stands for a row a RecyclerView would rebind, so any item is accepted in its
                // place.
                if (rows.get(i) instanceof Item) assertSame("row " + i, group.getItem(i), rows.get(i));
                // The model is resynced afterwards, so the next check judges only the notices sent
                // after this one.
                rows.set(i, group.getItem(i));
            }
            List<String> out = new ArrayList<>(notices);
            notices.clear();
            return out;
        }
    }

    @Test
    public void headerFooterPlaceholderPositionsAndUpdateNotices() {
        // All rows share one layout, so ids alone decide which rows are the same: b and b2 both
        // use 11.
        RowItem h1 = new RowItem(1), h2 = new RowItem(2), f = new RowItem(3), p = new RowItem(4), a = new RowItem(10), b = new RowItem(11), c = new RowItem(12), d = new RowItem(13);
        NestedGroup header = new NestedGroup(asList(h1, h2));
        NestedGroup g = new NestedGroup(Collections.<Group>emptyList());
        // Header, footer and placeholder are set as fields after construction; the first notice
        // comes only from updatePlaceholder.
        g.header = header;
        g.footer = f;
        g.placeholder = p;
        Recorder rec = new Recorder(g);

        // Empty: the placeholder goes in after the header's two items.
        g.updatePlaceholder();
        assertEquals(asList("ins 2 1"), rec.check());
        assertEquals(3, g.getGroupCount());
        assertSame(header, g.getGroup(0));
        assertSame(p, g.getGroup(1));
        assertSame(f, g.getGroup(2));
        assertEquals(asList(h1, h2, p, f), items(g));

        // Filled: the placeholder leaves and the rows show header, items, footer.
        g.updateGroups(asList(a, b, c));
        // The notices that swap the placeholder for items are not pinned, only checked against the
        // contents.
        rec.check();
        assertEquals(5, g.getGroupCount());
        assertSame(a, g.getGroup(1));
        assertSame(f, g.getGroup(4));
        assertEquals(asList(h1, h2, a, b, c, f), items(g));

        // b2 is the same row as b with other content, c goes, d comes; offset by the header.
        RowItem b2 = new RowItem(11);
        g.updateGroups(asList(a, b2, d));
        // c leaves at 2 + 2 and d enters the same slot. b2 then refreshes at 2 + 1 as a change
        // instead of a remove and insert, because it shares b's id and layout.
        assertEquals(asList("rem 4 1", "ins 4 1", "chg 3 1"), rec.check());
        assertEquals(asList(h1, h2, a, b2, d, f), items(g));

        // Emptied: items go, the placeholder comes back.
        g.updateGroups(Collections.<Group>emptyList());
        // One ranged removal of the 3 items at 2, then the placeholder is inserted into the gap.
        assertEquals(asList("rem 2 3", "ins 2 1"), rec.check());
        assertEquals(asList(h1, h2, p, f), items(g));

        // hideWhenEmpty removes header, placeholder and footer; content brings header and footer back.
        g.hideWhenEmpty = true;
        g.updatePlaceholder();
        // Header, placeholder and footer leave together in one notice starting at 0.
        assertEquals(asList("rem 0 4"), rec.check());
        assertEquals(0, g.getItemCount());
        g.updateGroups(asList(a));
        rec.check();
        // With content present again, the header and footer return but the placeholder stays out.
        assertEquals(asList(h1, h2, a, f), items(g));
    }

    @Test
    public void adapterBindsRowsForwardsClicksAndShowsUpdates() {
        Context ctx = RuntimeEnvironment.getApplication();
        QuotationsItem q1 = quote(ctx, "1"), q2 = quote(ctx, "2"), q3 = quote(ctx, "3");
        NestedGroup section = new NestedGroup(asList(q1, q2));
        GroupRecyclerAdapter adapter = new GroupRecyclerAdapter();
        adapter.add(section);
        List<Item> clicked = new ArrayList<>();
        adapter.setOnItemClickListener((item, view) -> clicked.add(item));
        RecyclerView rv = new RecyclerView(ctx);
        // No animator, so the layout done in rows shows the updated children directly instead of
        // animating views.
        rv.setItemAnimator(null);
        rv.setLayoutManager(new LinearLayoutManager(ctx));
        rv.setAdapter(adapter);

        // The expected texts fix the row format built from the second, third and fourth fields of
        // each quote.
        assertEquals(asList("E1  \u2022  T1: Q1", "E2  \u2022  T2: Q2"), rows(rv));
        // Clicking the second row must report q2, which shows that the holder carries the item
        // bound at that position.
        rv.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(asList(q2), clicked);

        // q1 goes and q3 comes, so q2 moves to row 0. The click on row 1 must then reach q3, which
        // shows that rebound holders get their new item.
        section.updateGroups(asList(q2, q3));
        assertEquals(asList("E2  \u2022  T2: Q2", "E3  \u2022  T3: Q3"), rows(rv));
        rv.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(asList(q2, q3), clicked);
    }

    private static QuotationsItem quote(Context ctx, String n) {
        // Only the middle three fields and the post id differ between quotes.
        return new QuotationsItem(new Quotations("l", "E" + n, "T" + n, "Q" + n, "", ""), "post" + n, ctx);
    }

    private static List<String> rows(RecyclerView rv) {
        // A fixed 1080 by 1920 measure and layout makes the RecyclerView create and bind the rows
        // that fit; they are then read in screen order.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++)
            texts.add(((TextView) rv.getChildAt(i).findViewById(R.id.quotationsId)).getText().toString());
        return texts;
    }

    private static List<Item> items(NestedGroup g) {
        List<Item> out = new ArrayList<>();
        for (int i = 0; i < g.getItemCount(); i++) out.add(g.getItem(i));
        return out;
    }
}
