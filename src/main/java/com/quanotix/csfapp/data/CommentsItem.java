/*
 * Binds one Comments record to the quotations_comments_row layout: the user name in Roboto Medium,
 * the comment text, a relative timestamp, and a circle-cropped avatar that Glide loads from a
 * fixed drawable list. The constructor rejects null arguments and builds the Glide options once;
 * bind then runs each time the row is displayed.
 */
package com.quanotix.csfapp.data;

import android.content.Context;
import android.graphics.Typeface;
import android.text.format.DateUtils;
import android.widget.TextView;

import app.group.item.ContainerViewHolder;
import app.group.item.ViewItem;
import app.ids.Ids;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import kotlin.collections.CollectionsKt;

import com.quanotix.csfapp.R;
import com.quanotix.csfapp.model.Comments;

import de.hdodenhof.circleimageview.CircleImageView;

import f.j.c.h_2;

import java.util.ArrayList;

public final class CommentsItem extends ViewItem {
   public final Comments comment;
   public final String postId;
   public final Context context;
   public Typeface mediumFontStyle;
   public RequestOptions options;
   /**
    * Looked up by getUserAvatarPosition() in bind, so valid positions are 0 to 14; any other value
    * makes ArrayList.get throw IndexOutOfBoundsException.
    */
   public final ArrayList<Integer> avatarImages = CollectionsKt.arrayListOf(new Integer[]{
           R.drawable.man,
           R.drawable.man_1,
           R.drawable.man_2,
           R.drawable.man_3,
           R.drawable.professor,
           R.drawable.student,
           R.drawable.boy,
           R.drawable.boy_1,
           R.drawable.girl_1,
           R.drawable.man_4,
           R.drawable.basketball,
           R.drawable.light_bulb,
           R.drawable.avatar_male,
           R.drawable.female_avatar,
           R.drawable.new_avatar});

   public CommentsItem(Comments comment, String postId, Context context) {
      if (comment == null) {
         h_2.a("comment");
         throw null;
      } else if (postId == null) {
         h_2.a("postId");
         throw null;
      } else if (context == null) {
         h_2.a("context");
         throw null;
      } else {
         this.comment = comment;
         this.postId = postId;
         this.context = context;
         // Crops to a circle, keeps the transformed image in Glide's disk cache and asks for high
         // priority; the same options serve every bind of this item.
         RequestOptions requestOptions = new RequestOptions()
                 .circleCrop()
                 .diskCacheStrategy(DiskCacheStrategy.RESOURCE).priority(Priority.HIGH);
         h_2.a(requestOptions, "RequestOptions()\n       \u2026 .priority(Priority.HIGH)");
         this.options = requestOptions;
      }
   }

   public final Comments getComment() {
      return this.comment;
   }

   public final String getPostId() {
      return this.postId;
   }

   @Override
   public int getLayout() {
      return R.layout.quotations_comments_row;
   }

   @Override
   public void bind(ContainerViewHolder viewHolder, int position) {
      if (viewHolder == null) {
         h_2.a("viewHolder");
         throw null;
      } else {
         // The font asset is loaded again on every bind and overwrites the field.
         this.mediumFontStyle = Typeface.createFromAsset(this.context.getAssets(), "fonts/Roboto-Medium.ttf");
         TextView textView = (TextView)viewHolder.containerView.findViewById(Ids.user_name);
         h_2.a(textView, "viewHolder.user_name");
         textView.setTypeface(this.mediumFontStyle);
         textView = (TextView)viewHolder.containerView.findViewById(Ids.user_name);
         h_2.a(textView, "viewHolder.user_name");
         textView.setText(this.comment.getUserName());
         textView = (TextView)viewHolder.containerView.findViewById(Ids.user_comment);
         h_2.a(textView, "viewHolder.user_comment");
         textView.setText(this.comment.getCommentContent());
         textView = (TextView)viewHolder.containerView.findViewById(Ids.comment_timestamp);
         h_2.a(textView, "viewHolder.comment_timestamp");
         // A minimum resolution of 60000 ms counts in whole minutes: a comment from 90 seconds ago
         // shows as one minute ago, never in seconds.
         textView.setText(DateUtils.getRelativeTimeSpanString(this.comment.getTimeStamp(), System.currentTimeMillis(), 60000L));
         // Glide.with(context) ties the request to that context's lifecycle; the avatar is loaded
         // from its drawable resource id into the CircleImageView.
         Glide.with(this.context).load(this.avatarImages.get(this.comment.getUserAvatarPosition())).apply(this.options)
                 .into((CircleImageView)viewHolder.containerView.findViewById(Ids.comment_user_img));
      }
   }
}
