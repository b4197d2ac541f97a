package app.group;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ItemViewHolder extends RecyclerView.ViewHolder {
   public Item item;
   public ItemClickListener itemClickListener;
   public ItemLongClickListener itemLongClickListener;
   public View.OnClickListener clickListener = new View.OnClickListener() {
      @Override
      public void onClick(View view) {
         // A click is forwarded only while a listener is set and the holder has a position.
         if (ItemViewHolder.this.itemClickListener != null && ItemViewHolder.this.getAdapterPosition() != RecyclerView.NO_POSITION) {
            ItemViewHolder.this.itemClickListener.onItemClick(ItemViewHolder.this.item, view);
         }

      }
   };
   // Long clicks are never consumed.
   public View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View view) {
         // Returning false lets the long click pass on to other handlers.
         return false;
      }
   };

   public ItemViewHolder(View itemView) {
      super(itemView);
   }
}
