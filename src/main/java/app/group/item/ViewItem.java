/*
 * Base for items whose view holder is always a new ContainerViewHolder around the given item view;
 * the id constructor passes its id on to Item.
 */
package app.group.item;

import android.view.View;

import app.group.Item;

import f.j.c.h_2;

public abstract class ViewItem extends Item<ContainerViewHolder> {
   public ViewItem() {
   }

   public ViewItem(long id) {
      super(id);
   }

   @Override
   public ContainerViewHolder createViewHolder(View itemView) {
      if (itemView == null) {
         h_2.a("itemView");
         throw null;
      } else {
         return new ContainerViewHolder(itemView);
      }
   }
}
