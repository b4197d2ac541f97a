/*
 * A single row that is also a group of size one, so it can sit anywhere groups nest. It keeps only
 * one observer, the parent that registered last. Its id and layout together decide whether two
 * items are the same row.
 */
package app.group;

import android.view.View;

import java.util.concurrent.atomic.AtomicLong;

/**
 * One row of a list, bound to a view inflated from getLayout(). An item is a group of one.
 */
public abstract class Item<VH extends ItemViewHolder> implements Group {
    private static final AtomicLong ID_COUNTER = new AtomicLong(0);
    public final long id;
    public GroupDataObserver parentDataObserver;

    public Item() {
        // Items made without an id draw from one counter shared by every item class, getting -1,
        // -2 and so on, so two items numbered this way never share an id.
        this(ID_COUNTER.decrementAndGet());
    }

    public Item(long id) {
        this.id = id;
    }

    public abstract int getLayout();

    public abstract void bind(VH viewHolder, int position);

    public abstract VH createViewHolder(View itemView);

    public boolean isSameAs(Item other) {
        // The same row means the same layout and id; the content may differ, as with an item
        // rebuilt from newer data.
        return getLayout() == other.getLayout() && id == other.id;
    }

    @Override
    public int getItemCount() {
        return 1;
    }

    @Override
    public Item getItem(int position) {
        if (position != 0) {
            throw new IndexOutOfBoundsException("Wanted item at position " + position + " but an Item is a Group of size 1");
        }
        return this;
    }

    @Override
    public void registerGroupDataObserver(GroupDataObserver observer) {
        this.parentDataObserver = observer;
    }

    @Override
    public void unregisterGroupDataObserver(GroupDataObserver observer) {
        this.parentDataObserver = null;
    }
}
