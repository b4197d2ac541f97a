/*
 * Supplies a grid or list widget with rows that each show one circular avatar image, taken by
 * position from a list of image resource IDs handed in at construction. The widget calls getCount
 * to size itself and getView per visible row, reusing rows it passes back.
 */
package app.avatar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.quanotix.csfapp.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public final class AvatarAdapter extends BaseAdapter {

  public final Context context;
  /**
   * Each element is passed to setImageResource, so it must be a valid drawable resource ID; the
   * list is held as given, so changes to it show up after the widget refreshes.
   */
  public final ArrayList<Integer> avatars;
  public LayoutInflater inflater;
  public View row;

  public AvatarAdapter(Context context, ArrayList<Integer> images) {
    this.context = context;
    avatars = images;
  }

  @Override
  public final int getCount() {
    return avatars.size();
  }

  @Override
  public final Object getItem(int i) {
    return null;
  }

  @Override
  public final long getItemId(int i) {
    return 0L;
  }

  @Override
  public final View getView(int position, View view, ViewGroup parent) {
    // Looked up again on every call and kept in a field.
    inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    // A row is only inflated when no recycled view is passed in; either way it is given its image.
    row = view;
    if (view == null) {
      row = new View(context);
      if (inflater == null) throw null;
      // Inflated with no parent, so the layout's root layout parameters are not applied.
      row = inflater.inflate(R.layout.avatar_row, null);
    }
    CircleImageView avatarImageView = row.findViewById(R.id.avatarImageView);
    if (avatarImageView == null) throw null;
    // Throws IndexOutOfBoundsException if position is at or past avatars.size().
    avatarImageView.setImageResource(avatars.get(position));

    if (row == null) throw null;
    return row;
  }
}
