/*
 * Joins child groups into one flat run of items, where a child's items start after the sum of the
 * items of the children before it. Each child calls this object as its observer. Every callback
 * shifts the child's position by that child's offset and passes it up through notifier to every
 * registered parent, then runs the onGroupChanged or onGroupRemoved hook. Subclasses supply the
 * children through getGroupCount and getGroup. Children report here only once they are registered,
 * which registerGroups does for a whole collection.
 */
package app.group;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A group made of other groups. It observes its children and reports their changes, offset by
 * the items before them, to its own parents through notifier.
 */
public abstract class GroupAdapter implements Group, GroupDataObserver {
    /**
     * Observers above this group, notified in the order they registered.
     */
    public final List<GroupDataObserver> parents = new ArrayList<>();
    /**
     * Passes each notice on unchanged, so positions given to it must already be in this group's
     * own coordinates.
     */
    public final GroupDataObserver notifier = new GroupDataObserver() {
        @Override
        public void onItemRangeChanged(Group group, int positionStart, int itemCount) {
            // Each loop runs over a copy of parents, so an observer that registers or unregisters
            // during a notice does not trigger a ConcurrentModificationException in the iteration.
            for (GroupDataObserver parent : new ArrayList<>(parents)) parent.onItemRangeChanged(group, positionStart, itemCount);
        }

        @Override
        public void onItemMoved(Group group, int fromPosition, int toPosition) {
            for (GroupDataObserver parent : new ArrayList<>(parents)) parent.onItemMoved(group, fromPosition, toPosition);
        }

        @Override
        public void onItemRangeInserted(Group group, int positionStart, int itemCount) {
            for (GroupDataObserver parent : new ArrayList<>(parents)) parent.onItemRangeInserted(group, positionStart, itemCount);
        }

        @Override
        public void onItemRangeRemoved(Group group, int positionStart, int itemCount) {
            for (GroupDataObserver parent : new ArrayList<>(parents)) parent.onItemRangeRemoved(group, positionStart, itemCount);
        }
    };

    public abstract int getGroupCount();

    public abstract Group getGroup(int position);

    /**
     * Sums the children's item counts; an empty collection gives 0.
     */
    public static int countItems(Collection<? extends Group> groups) {
        int count = 0;
        for (Group group : groups) count += group.getItemCount();
        return count;
    }

    /**
     * Makes this group each child's observer; an Item child keeps only its latest observer, so
     * this replaces any earlier one.
     */
    public void registerGroups(Collection<? extends Group> groups) {
        for (Group group : groups) group.registerGroupDataObserver(this);
    }

    @Override
    public int getItemCount() {
        int count = 0;
        // The children are asked again on every call, so the total always reflects the current
        // children; the cost grows with their number.
        for (int i = 0; i < getGroupCount(); i++) count += getGroup(i).getItemCount();
        return count;
    }

    @Override
    public Item getItem(int position) {
        int start = 0;
        for (int i = 0; i < getGroupCount(); i++) {
            Group group = getGroup(i);
            // start is the first flat position of the current child. For example, with children of
            // 2 and 3 items, position 3 skips child 0, which covers 0 to 1, so start becomes 2; it
            // then falls in child 1, which covers 2 to 4, and that child's item 1 is returned.
            if (position < start + group.getItemCount()) return group.getItem(position - start);
            start += group.getItemCount();
        }
        // Reached when no child covers the position, for example position 5 with 5 items in all;
        // start then equals the total.
        throw new IndexOutOfBoundsException("Wanted item at " + position + " but there are only " + start + " items");
    }

    public int getItemCountBeforeGroup(Group group) {
        int count = 0;
        // Compares children by identity, not equals, and stops at the first match; if group is not
        // a child, the result is the total item count.
        for (int i = 0; i < getGroupCount() && getGroup(i) != group; i++) count += getGroup(i).getItemCount();
        return count;
    }

    /**
     * Reports an insert that this group itself makes, already in its own coordinates, so it is not
     * shifted.
     */
    public void notifyItemRangeInserted(int positionStart, int itemCount) {
        notifier.onItemRangeInserted(this, positionStart, itemCount);
    }

    /** Called after a child group's items changed, moved or were inserted. */
    public void onGroupChanged(Group group, int groupPosition, int itemCount) {
    }

    /** Called after a child group's items were removed. */
    public void onGroupRemoved(Group group, int removedGroupPosition, int itemCount) {
    }

    @Override
    public void registerGroupDataObserver(GroupDataObserver observer) {
        parents.add(observer);
    }

    @Override
    public void unregisterGroupDataObserver(GroupDataObserver observer) {
        parents.remove(observer);
    }

    @Override
    public void onItemRangeChanged(Group group, int positionStart, int itemCount) {
        // Example: a child that follows children holding 2 and 3 items reports a change at 0 for 1
        // item, and the parents hear 5, 1.
        notifier.onItemRangeChanged(this, getItemCountBeforeGroup(group) + positionStart, itemCount);
        onGroupChanged(group, positionStart, itemCount);
    }

    @Override
    public void onItemMoved(Group group, int fromPosition, int toPosition) {
        int before = getItemCountBeforeGroup(group);
        // Both ends shift by the same offset because the item stays inside its child; the hook
        // then sees the move as a one-item change at the old position.
        notifier.onItemMoved(this, before + fromPosition, before + toPosition);
        onGroupChanged(group, fromPosition, 1);
    }

    @Override
    public void onItemRangeInserted(Group group, int positionStart, int itemCount) {
        // The offset comes from the children as they are when the notice arrives, so a child must
        // still be in place when it reports.
        notifier.onItemRangeInserted(this, getItemCountBeforeGroup(group) + positionStart, itemCount);
        onGroupChanged(group, positionStart, itemCount);
    }

    @Override
    public void onItemRangeRemoved(Group group, int positionStart, int itemCount) {
        notifier.onItemRangeRemoved(this, getItemCountBeforeGroup(group) + positionStart, itemCount);
        // Removals go to their own hook, so subclasses can tell a shrink apart from other changes.
        onGroupRemoved(group, positionStart, itemCount);
    }
}
