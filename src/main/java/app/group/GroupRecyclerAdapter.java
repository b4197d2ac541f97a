/*
 * Flattens top-level groups into the rows of a RecyclerView. It turns their group-relative notices
 * into adapter notifications by adding the items of the groups before them. Each row's view type
 * is its item's layout resource, which is used both to inflate the view and to find an item that
 * can build the holder. Binding stores the item and the click listener on the holder before the
 * item binds its data.
 */
package app.group;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows groups in a RecyclerView: each item's getLayout() is its view type, its view holder comes
 * from createViewHolder, and clicks on a row reach the listener through ItemViewHolder.
 */
public class GroupRecyclerAdapter extends RecyclerView.Adapter<ItemViewHolder> implements GroupDataObserver {
    /**
     * Top-level groups in row order; add appends to this list and registers this adapter as the
     * group's observer.
     */
    public final List<Group> groups = new ArrayList<>();
    public ItemClickListener onItemClickListener;

    public void add(Group group) {
        // Counted before the append, so the new group's rows start right after the existing ones;
        // for example, after groups of 2 and 3 items, a 4-item group takes rows 5 to 8.
        int itemCountBeforeGroup = getItemCount();
        group.registerGroupDataObserver(this);
        groups.add(group);
        notifyItemRangeInserted(itemCountBeforeGroup, group.getItemCount());
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public Item getItem(int position) {
        int start = 0;
        for (Group group : groups) {
            if (position < start + group.getItemCount()) return group.getItem(position - start);
            start += group.getItemCount();
        }
        throw new IndexOutOfBoundsException("Wanted item at " + position + " but there are only " + start + " items");
    }

    public int getItemCountBeforeGroup(Group group) {
        int count = 0;
        // Compares by identity and stops at the first match; a group that is not in the list gets
        // the total row count.
        for (int i = 0; i < groups.size() && groups.get(i) != group; i++) count += groups.get(i).getItemCount();
        return count;
    }

    @Override
    public int getItemCount() {
        return GroupAdapter.countItems(groups);
    }

    @Override
    public int getItemViewType(int position) {
        // With the layout as the view type, items that share a layout also share recycled holders,
        // whatever their class.
        return getItem(position).getLayout();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int layout) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        // RecyclerView passes only the view type, so the first item found with that layout builds
        // the holder; items that share a layout must be able to use each other's holders.
        for (int position = 0; position < getItemCount(); position++) {
            Item item = getItem(position);
            if (item.getLayout() == layout) return item.createViewHolder(itemView);
        }
        // Reached only when no current item has this layout.
        throw new IllegalStateException("No item has the layout " + layout);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        Item item = getItem(position);
        // The holder keeps the item and listener, so the click handlers set on the row view below
        // report the item bound most recently.
        holder.item = item;
        holder.itemClickListener = onItemClickListener;
        holder.itemView.setOnClickListener(holder.clickListener);
        holder.itemView.setOnLongClickListener(holder.longClickListener);
        item.bind(holder, position);
    }

    @Override
    public void onItemRangeChanged(Group group, int positionStart, int itemCount) {
        // Shifted by the rows of the groups before the reporting one; for example, a change at 1
        // in a group that follows 4 rows refreshes row 5.
        notifyItemRangeChanged(getItemCountBeforeGroup(group) + positionStart, itemCount);
    }

    @Override
    public void onItemMoved(Group group, int fromPosition, int toPosition) {
        int before = getItemCountBeforeGroup(group);
        notifyItemMoved(before + fromPosition, before + toPosition);
    }

    @Override
    public void onItemRangeInserted(Group group, int positionStart, int itemCount) {
        notifyItemRangeInserted(getItemCountBeforeGroup(group) + positionStart, itemCount);
    }

    @Override
    public void onItemRangeRemoved(Group group, int positionStart, int itemCount) {
        notifyItemRangeRemoved(getItemCountBeforeGroup(group) + positionStart, itemCount);
    }
}
