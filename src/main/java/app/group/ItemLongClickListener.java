package app.group;

/**
 * Long clicks are never consumed by ItemViewHolder, so this listener has no callback yet.
 */
public interface ItemLongClickListener {
}
