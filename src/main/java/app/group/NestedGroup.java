/*
 * Presents an optional header, an optional placeholder, a list of child groups and an optional
 * footer as one flat sequence of groups and items, in that order. Two flags control what is shown:
 * headerFooterShown gates header and footer together, and placeholderShown gates the placeholder.
 * updatePlaceholder resets both flags when the children become empty or non-empty, and reports the
 * insertions and removals through notifier. updateGroups swaps the child list and reports the
 * change as a DiffUtil diff, with positions shifted by updateCallback.
 */
package app.group;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListUpdateCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class NestedGroup extends GroupAdapter {
   public Group placeholder;
   public Group footer;
   /**
    * When true, an empty child list hides the header, placeholder and footer instead of showing
    * the placeholder.
    */
   public boolean hideWhenEmpty = false;
   public boolean headerFooterShown = true;
   public boolean placeholderShown = false;
   // Forwards list updates to the parent, offset by the header's items.
   public ListUpdateCallback updateCallback = new ListUpdateCallback() {
      @Override
      public void onChanged(int position, int count, Object payload) {
         NestedGroup.this.notifier.onItemRangeChanged(NestedGroup.this, NestedGroup.this.getHeaderItemCount() + position, count);
      }

      @Override
      public void onMoved(int fromPosition, int toPosition) {
         int totalHeaderItems = NestedGroup.this.getHeaderItemCount();
         NestedGroup.this.notifier.onItemMoved(NestedGroup.this, fromPosition + totalHeaderItems, toPosition + totalHeaderItems);
      }

      @Override
      public void onInserted(int position, int count) {
         // Unlike the other callbacks, insertions are also shifted past shown placeholder items:
         // with a 2-item header and a 1-item placeholder, an insert at 0 is reported at 3.
         NestedGroup.this.notifier.onItemRangeInserted(NestedGroup.this, NestedGroup.this.getHeaderItemCount() + NestedGroup.this.getPlaceholderCount() + position, count);
      }

      @Override
      public void onRemoved(int position, int count) {
         NestedGroup.this.notifier.onItemRangeRemoved(NestedGroup.this, NestedGroup.this.getHeaderItemCount() + position, count);
      }
   };
   public Group header = null;
   public final ArrayList<Group> groups;

   public NestedGroup(Collection<? extends Group> groups) {
      this.groups = new ArrayList<>();
      // An empty collection leaves the group with no registered children and skips the placeholder
      // check.
      if (!groups.isEmpty()) {
         super.registerGroups(groups);
         int previousSize = this.getGroupsStart();
         this.groups.addAll(groups);
         int addedItems = countItems(groups);
         this.notifier.onItemRangeInserted(this, previousSize, addedItems);
         this.updatePlaceholder();
      }

   }

   @Override
   public Group getGroup(int position) {
      // Flat group positions run header, placeholder, children, footer; with all four shown and
      // two children, 0 is the header, 1 the placeholder, 2 and 3 the children, and 4 the footer.
      if (this.getHeaderCount() > 0 && position == 0) {
         return this.header;
      } else {
         position -= this.getHeaderCount();
         if (this.hasPlaceholder() && position == 0) {
            return this.placeholder;
         } else {
            position -= this.hasPlaceholder() ? 1 : 0;
            if (position == this.groups.size()) {
               if (this.getFooterCount() > 0) {
                  return this.footer;
               } else {
                  throw new IndexOutOfBoundsException("Wanted group at position " + position + " but there are only " + this.getGroupCount() + " groups");
               }
            } else {
               return this.groups.get(position);
            }
         }
      }
   }

   public void updateGroups(Collection<? extends Group> groups) {
      // A throwaway group over the new children supplies new item positions starting at 0, with no
      // header to offset.
      final NestedGroup other = new NestedGroup(groups);
      final int headerItemCount = this.getHeaderItemCount();
      // The old size counts child items only, so header, placeholder and footer items stay outside
      // the diff.
      final int oldSize = countItems(this.groups);
      final int newSize = other.getItemCount();
      DiffUtil.DiffResult diff = DiffUtil.calculateDiff(new DiffUtil.Callback() {
         @Override
         public int getOldListSize() {
            return oldSize;
         }

         @Override
         public int getNewListSize() {
            return newSize;
         }

         @Override
         public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            // Old positions are shifted by the header items because getItem on this group counts
            // from the header's first item.
            Item oldItem = NestedGroup.this.getItem(oldItemPosition + headerItemCount);
            Item newItem = other.getItem(newItemPosition);
            return newItem.equals(oldItem);
         }

         @Override
         public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            Item oldItem = NestedGroup.this.getItem(oldItemPosition + headerItemCount);
            Item newItem = other.getItem(newItemPosition);
            return newItem.isSameAs(oldItem);
         }
      });
      // The swap must come after calculateDiff, because the diff callbacks read old items from
      // this group's current children.
      Iterator<Group> oldGroups = this.groups.iterator();

      while (oldGroups.hasNext()) {
         Group oldGroup = oldGroups.next();
         oldGroup.unregisterGroupDataObserver(this);
      }

      this.groups.clear();
      this.groups.addAll(groups);
      super.registerGroups(groups);
      diff.dispatchUpdatesTo(this.updateCallback);
      // The placeholder is revisited only when one side was empty, since only then can its
      // visibility change.
      if (newSize == 0 || oldSize == 0) {
         this.updatePlaceholder();
      }

   }

   public final int getGroupsStart() {
      // Despite the name, this is the item position just past the header and either the shown
      // placeholder or all child items, where the footer begins; a 2-item header and 5 child items
      // give 7.
      int itemsBeforeGroups = this.hasPlaceholder() ? this.getPlaceholderCount() : countItems(this.groups);
      return this.getHeaderItemCount() + itemsBeforeGroups;
   }

   public final boolean hasPlaceholder() {
      return this.placeholderShown;
   }

   public void updatePlaceholder() {
      if (this.groups.isEmpty() || countItems(this.groups) == 0) {
         if (this.hideWhenEmpty) {
            if (!this.headerFooterShown && !this.placeholderShown) {
               return;
            }
            // Measured before the flags are cleared, because the count getters return 0 once they
            // are false.
            int shownItemCount = this.getHeaderItemCount() + this.getPlaceholderCount() + this.getFooterItemCount();
            this.headerFooterShown = false;
            this.placeholderShown = false;
            this.notifier.onItemRangeRemoved(this, 0, shownItemCount);
            return;
         }

         if (!this.placeholderShown && this.placeholder != null) {
            this.placeholderShown = true;
            this.notifyItemRangeInserted(this.getHeaderItemCount(), this.placeholder.getItemCount());
         }
      } else if (this.placeholderShown && this.placeholder != null) {
         // The children now hold items, so a shown placeholder is withdrawn from just after the
         // header.
         this.placeholderShown = false;
         int headerItemCount = this.getHeaderItemCount();
         int placeholderItemCount = this.placeholder.getItemCount();
         this.notifier.onItemRangeRemoved(this, headerItemCount, placeholderItemCount);
      }

      // Reached in every case except hideWhenEmpty with empty children, so header and footer come
      // back after a hide.
      this.showHeaderAndFooter();
   }

   public final void showHeaderAndFooter() {
      if (!this.headerFooterShown) {
         this.headerFooterShown = true;
         int headerCount = this.getHeaderItemCount();
         // The header is inserted before getGroupsStart is read, since that position now includes
         // the header items.
         this.notifier.onItemRangeInserted(this, 0, headerCount);
         int startOfGroups = this.getGroupsStart();
         int footerCount = this.getFooterCount() != 0 ? this.footer.getItemCount() : 0;
         this.notifier.onItemRangeInserted(this, startOfGroups, footerCount);
      }
   }

   @Override
   public int getGroupCount() {
      return this.getHeaderCount() + this.getFooterCount() + (this.placeholderShown ? 1 : 0) + this.groups.size();
   }

   @Override
   public void onGroupChanged(Group group, int groupPosition, int itemCount) {
      super.onGroupChanged(group, groupPosition, itemCount);
      // A child's item count may have reached or left zero, so placeholder and header and footer
      // visibility are checked again.
      this.updatePlaceholder();
   }

   public final int getFooterCount() {
      return this.footer != null && this.headerFooterShown ? 1 : 0;
   }

   public final int getFooterItemCount() {
      return this.getFooterCount() == 0 ? 0 : this.footer.getItemCount();
   }

   public final int getHeaderCount() {
      return this.header != null && this.headerFooterShown ? 1 : 0;
   }

   @Override
   public void onGroupRemoved(Group group, int removedGroupPosition, int itemCount) {
      super.onGroupRemoved(group, removedGroupPosition, itemCount);
      this.updatePlaceholder();
   }

   public final int getHeaderItemCount() {
      return this.getHeaderCount() == 0 ? 0 : this.header.getItemCount();
   }

   public final int getPlaceholderCount() {
      return this.placeholderShown && this.placeholder != null ? this.placeholder.getItemCount() : 0;
   }

   public final boolean hasFooter() {
      return this.getFooterCount() > 0;
   }

   public final boolean hasHeader() {
      return this.getHeaderCount() > 0;
   }
}
