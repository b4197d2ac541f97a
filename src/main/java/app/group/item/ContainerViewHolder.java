/*
 * Wraps an item view in a view holder that also keeps it in containerView and returns it from
 * getContainerView, as the layout-container interface requires.
 */
package app.group.item;

import android.view.View;

import app.group.ItemViewHolder;

import f.j.c.h_2;

public final class ContainerViewHolder extends ItemViewHolder implements kotlinx.android.extensions.LayoutContainer {
   public final View containerView;

   public ContainerViewHolder(View containerView) {
      super(containerView);
      if (containerView == null) {
         h_2.a("containerView");
         throw null;
      } else {
         this.containerView = containerView;
      }
   }

   @Override
   public View getContainerView() {
      return this.containerView;
   }
}
