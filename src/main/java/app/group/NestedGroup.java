package app.group;

import b.t.c.n;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Children are laid out in the order header, placeholder, groups, footer. The header and footer
 * count only while headerFooterShown is true, and the placeholder only while placeholderShown is
 * true.
 */
public class NestedGroup extends GroupAdapter {
   public Group placeholder;
   public Group footer;
   public boolean hideWhenEmpty = false;
   public boolean headerFooterShown = true;
   public boolean placeholderShown = false;
   // Forwards list updates to the parent, offset by the header's items.
   public n updateCallback = new n() {
      @Override
      public void a(int position, int count, Object payload) {
         // Example: with a 2-item header, a change at position 0 reaches the notifier as position
         // 2.
         NestedGroup.this.notifier.onItemRangeChanged(NestedGroup.this, NestedGroup.this.getHeaderItemCount() + position, count);
      }

      @Override
      public void b(int fromPosition, int toPosition) {
         int totalHeaderItems = NestedGroup.this.getHeaderItemCount();
         // Both ends get the same offset, so with a 2-item header a move from 0 to 3 is reported
         // as 2 to 5.
         NestedGroup.this.notifier.onItemMoved(NestedGroup.this, fromPosition + totalHeaderItems, toPosition + totalHeaderItems);
      }

      @Override
      public void c(int position, int count) {
         NestedGroup.this.notifier.onItemRangeInserted(NestedGroup.this, NestedGroup.this.getHeaderItemCount() + position, count);
      }

      @Override
      public void a(int position, int count) {
         NestedGroup.this.notifier.onItemRangeRemoved(NestedGroup.this, NestedGroup.this.getHeaderItemCount() + position, count);
      }
   };
   public Group header = null;
   public final ArrayList<Group> groups;

   public NestedGroup(Collection<? extends Group> groups) {
      this.groups = new ArrayList<>();
      if (!groups.isEmpty()) {
         super.registerGroups(groups);
         // Read before addAll, so the insert range starts where the new groups begin. An empty
         // collection sends no notification and skips the placeholder check.
         int previousSize = this.getGroupsStart();
         this.groups.addAll(groups);
         int addedItems = countItems(groups);
         this.notifier.onItemRangeInserted(this, previousSize, addedItems);
         this.updatePlaceholder();
      }

   }

   @Override
   public Group getGroup(int position) {
      // Example: with a header, no placeholder and 3 groups, position 0 is the header, 1 to 3 are
      // the groups and 4 is the footer. Position 4 with no footer throws.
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
      // The new groups go into a separate NestedGroup with no header, so their positions start at
      // 0. Old positions are shifted by headerItemCount. oldSize counts group items only.
      final NestedGroup other = new NestedGroup(groups);
      final int headerItemCount = this.getHeaderItemCount();
      final int oldSize = countItems(this.groups);
      final int newSize = other.getItemCount();
      b.t.c.i_2.c_2 diff = b.t.c.i_2.a(new b.t.c.i_2.b_2() {
         @Override
         public int c() {
            return oldSize;
         }

         @Override
         public int b() {
            return newSize;
         }

         @Override
         public boolean a(int oldItemPosition, int newItemPosition) {
            Item oldItem = NestedGroup.this.getItem(oldItemPosition + headerItemCount);
            Item newItem = other.getItem(newItemPosition);
            return newItem.equals(oldItem);
         }

         @Override
         public boolean b(int oldItemPosition, int newItemPosition) {
            Item oldItem = NestedGroup.this.getItem(oldItemPosition + headerItemCount);
            Item newItem = other.getItem(newItemPosition);
            return newItem.isSameAs(oldItem);
         }
      });
      // Old groups stop reporting to this group before the list is replaced. The new groups are
      // registered after it.
      Iterator<Group> oldGroups = this.groups.iterator();

      while (oldGroups.hasNext()) {
         Group oldGroup = oldGroups.next();
         oldGroup.unregisterGroupDataObserver(this);
      }

      this.groups.clear();
      this.groups.addAll(groups);
      super.registerGroups(groups);
      b.t.c.b_2 updateCallbackBatch;
      // updateCallback is public and not final, so it may already be a b_2. Otherwise it is
      // wrapped.
      if (this.updateCallback instanceof b.t.c.b_2) {
         updateCallbackBatch = (b.t.c.b_2) this.updateCallback;
      } else {
         updateCallbackBatch = new b.t.c.b_2(this.updateCallback);
      }

      // Dispatch the diff result snake by snake, from the end of the lists to the start.
      List<b.t.c.i_2.d_2> postponedUpdates = new ArrayList<>();
      // Working from the end leaves every position not yet handled unchanged, because each edit
      // only shifts the items after it.
      int posOld = diff.e;
      int posNew = diff.f;

      for (int snakeIndex = diff.a.size() - 1; snakeIndex >= 0; --snakeIndex) {
         b.t.c.i_2.f_2 snake = (b.t.c.i_2.f_2) diff.a.get(snakeIndex);
         int snakeSize = snake.c;
         int endX = snake.a + snakeSize;
         int endY = snake.b + snakeSize;
         int delta;
         int i;
         if (endX < posOld) {
            delta = posOld - endX;
            if (!diff.g) {
               updateCallbackBatch.a(endX, delta);
            } else {
               for (i = delta - 1; i >= 0; --i) {
                  // The low 5 bits of a flag hold its status. For statuses 4 and 8, the bits above
                  // them hold a position. Example: 68 & 31 = 4 and 68 >> 5 = 2.
                  int status = diff.b[endX + i] & 31;
                  switch (status) {
                  case 0:
                     updateCallbackBatch.a(endX + i, 1);
                     // Each single removal moves every postponed entry down by one, so their
                     // stored positions stay current.
                     Iterator<b.t.c.i_2.d_2> removedUpdates = postponedUpdates.iterator();

                     while (removedUpdates.hasNext()) {
                        b.t.c.i_2.d_2 update = removedUpdates.next();
                        --update.b;
                     }
                     break;
                  case 4:
                  case 8:
                     int position = diff.b[endX + i] >> 5;
                     b.t.c.i_2.d_2 update = b.t.c.i_2.c_2.a(postponedUpdates, position, false);
                     updateCallbackBatch.b(endX + i, update.b - 1);
                     if (status == 4) {
                        position = update.b - 1;
                        diff.d.a();
                        updateCallbackBatch.a(position, 1, (Object) null);
                     }
                     break;
                  case 16:
                     // Status 16 sends nothing yet. The item is only recorded in postponedUpdates.
                     postponedUpdates.add(new b.t.c.i_2.d_2(endX + i, endX + i, true));
                     break;
                  default:
                     throw new IllegalStateException("unknown flag for pos " + (endX + i) + " " + Long.toBinaryString((long) status));
                  }
               }
            }
         }

         if (endY < posNew) {
            delta = posNew - endY;
            if (!diff.g) {
               updateCallbackBatch.c(endX, delta);
            } else {
               for (i = delta - 1; i >= 0; --i) {
                  int status = diff.c[endY + i] & 31;
                  switch (status) {
                  case 0:
                     updateCallbackBatch.c(endX, 1);
                     Iterator<b.t.c.i_2.d_2> insertedUpdates = postponedUpdates.iterator();

                     // Each single insertion moves every postponed entry up by one.
                     while (insertedUpdates.hasNext()) {
                        b.t.c.i_2.d_2 update = insertedUpdates.next();
                        ++update.b;
                     }
                     break;
                  case 4:
                  case 8:
                     int position = diff.c[endY + i] >> 5;
                     b.t.c.i_2.d_2 update = b.t.c.i_2.c_2.a(postponedUpdates, position, true);
                     updateCallbackBatch.b(update.b, endX);
                     if (status == 4) {
                        diff.d.a();
                        updateCallbackBatch.a(endX, 1, (Object) null);
                     }
                     break;
                  case 16:
                     postponedUpdates.add(new b.t.c.i_2.d_2(endY + i, endX, false));
                     break;
                  default:
                     throw new IllegalStateException("unknown flag for pos " + (endY + i) + " " + Long.toBinaryString((long) status));
                  }
               }
            }
         }

         // Inside a snake, only entries with status 2 produce a call.
         for (int offset = snakeSize - 1; offset >= 0; --offset) {
            i = snake.a + offset;
            if ((diff.b[i] & 31) == 2) {
               diff.d.a();
               updateCallbackBatch.a(i, 1, (Object) null);
            }
         }

         // The gaps before the next, earlier snake are measured up to this snake's start.
         posOld = snake.a;
         posNew = snake.b;
      }

      updateCallbackBatch.a();
      // Only when one side is empty can the empty state change, so only then is the placeholder
      // rechecked.
      if (newSize == 0 || oldSize == 0) {
         this.updatePlaceholder();
      }

   }

   public final int getGroupsStart() {
      // Example: a 1-item header and groups holding 4 items give 5. showHeaderAndFooter inserts
      // the footer at this position.
      int itemsBeforeGroups = this.hasPlaceholder() ? this.getPlaceholderCount() : countItems(this.groups);
      return this.getHeaderItemCount() + itemsBeforeGroups;
   }

   public final boolean hasPlaceholder() {
      return this.placeholderShown;
   }

   public void updatePlaceholder() {
      // Empty means either no groups or groups that hold no items.
      if (this.groups.isEmpty() || countItems(this.groups) == 0) {
         if (this.hideWhenEmpty) {
            // Header, placeholder and footer are already hidden, so there is nothing to remove.
            if (!this.headerFooterShown && !this.placeholderShown) {
               return;
            }
            // Counted before the flags are cleared, because each of these counts reads 0 once its
            // flag is false.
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
         this.placeholderShown = false;
         int headerItemCount = this.getHeaderItemCount();
         int placeholderItemCount = this.placeholder.getItemCount();
         this.notifier.onItemRangeRemoved(this, headerItemCount, placeholderItemCount);
      }

      // Reached on every path except hideWhenEmpty, so content or a placeholder brings back a
      // hidden header and footer.
      this.showHeaderAndFooter();
   }

   public final void showHeaderAndFooter() {
      if (!this.headerFooterShown) {
         // Set before counting, because the header and footer counts read 0 while this flag is
         // false. The header goes in first, so getGroupsStart already includes it when the footer
         // is placed.
         this.headerFooterShown = true;
         int headerCount = this.getHeaderItemCount();
         this.notifier.onItemRangeInserted(this, 0, headerCount);
         int startOfGroups = this.getGroupsStart();
         int footerCount = this.getFooterCount() != 0 ? this.footer.getItemCount() : 0;
         this.notifier.onItemRangeInserted(this, startOfGroups, footerCount);
      }
   }

   @Override
   public int getGroupCount() {
      // A shown placeholder counts as one group whatever its item count.
      return this.getHeaderCount() + this.getFooterCount() + (this.placeholderShown ? 1 : 0) + this.groups.size();
   }

   @Override
   public void onGroupChanged(Group group, int groupPosition, int itemCount) {
      // Any child change may empty or fill this group, so the placeholder is rechecked.
      super.onGroupChanged(group, groupPosition, itemCount);
      this.updatePlaceholder();
   }

   public final int getFooterCount() {
      // This is 1 only while a footer is set and headerFooterShown is true.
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
      // A removal may leave this group empty, so the placeholder is rechecked.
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
