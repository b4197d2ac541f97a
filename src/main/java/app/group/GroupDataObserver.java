/*
 * Receives notices of insertions, removals, changes and moves, each tagged with the group they
 * happened in.
 */
package app.group;

/**
 * Told of changes inside a group; positions are relative to that group.
 */
public interface GroupDataObserver {
    void onItemRangeChanged(Group group, int positionStart, int itemCount);

    void onItemMoved(Group group, int fromPosition, int toPosition);

    void onItemRangeInserted(Group group, int positionStart, int itemCount);

    void onItemRangeRemoved(Group group, int positionStart, int itemCount);
}
