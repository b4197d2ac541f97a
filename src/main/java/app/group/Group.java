/*
 * Lets adapters flatten nested content into rows through an item count, a lookup by position and
 * change observers.
 */
package app.group;

/**
 * A run of items in a list: a single Item, or a NestedGroup of other groups.
 */
public interface Group {
    int getItemCount();

    Item getItem(int position);

    void registerGroupDataObserver(GroupDataObserver observer);

    void unregisterGroupDataObserver(GroupDataObserver observer);
}
