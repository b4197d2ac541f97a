/*
 * Called when a bound row is clicked, with its item and view.
 */
package app.group;

import android.view.View;

public interface ItemClickListener {
    void onItemClick(Item item, View view);
}
