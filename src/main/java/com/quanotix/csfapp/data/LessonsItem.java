/*
 * Binds one VideoLesson to the new_quotatons_posts layout: the post title with cheron_right_icon
 * on its right, and the post time as a relative span with time_icon on its left, plus a state
 * indicator. The constructor rejects null arguments. bind sets text, icons and indicator
 * visibility on every call, so a reused row keeps nothing from its previous item.
 */
package com.quanotix.csfapp.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.TextView;

import app.group.item.ContainerViewHolder;
import app.group.item.ViewItem;
import app.ids.Ids;

import androidx.appcompat.content.res.AppCompatResources;

import com.quanotix.csfapp.R;
import com.quanotix.csfapp.model.VideoLesson;

import f.j.c.h_2;

public final class LessonsItem extends ViewItem {
   public final VideoLesson lessons;
   public final String postId;
   public final Context context;
   public Typeface mediumFontStyle;

   public LessonsItem(VideoLesson lessons, String postId, Context context) {
      if (lessons == null) {
         h_2.a("lessons");
         throw null;
      } else if (postId == null) {
         h_2.a("postId");
         throw null;
      } else if (context == null) {
         h_2.a("context");
         throw null;
      } else {
         this.lessons = lessons;
         this.postId = postId;
         this.context = context;
      }
   }

   public final VideoLesson getLessons() {
      return this.lessons;
   }

   public final String getPostId() {
      return this.postId;
   }

   @Override
   public int getLayout() {
      return R.layout.new_quotatons_posts;
   }

   @Override
   @SuppressLint("SetTextI18n")
   public void bind(ContainerViewHolder viewHolder, int position) {
      if (viewHolder == null) {
         h_2.a("viewHolder");
         throw null;
      } else {
         this.mediumFontStyle = Typeface.createFromAsset(this.context.getAssets(), "fonts/Roboto-Medium.ttf");
         TextView textView = (TextView)viewHolder.containerView.findViewById(Ids.post_title);
         h_2.a(textView, "viewHolder.post_title");
         textView.setText((CharSequence)this.lessons.getPostTitle());
         textView = (TextView)viewHolder.containerView.findViewById(Ids.post_time);
         h_2.a(textView, "viewHolder.post_time");
         // String.valueOf turns the CharSequence from dateTimeFormat into a plain String before it
         // is set.
         textView.setText((CharSequence)String.valueOf(this.dateTimeFormat(this.lessons.getPostDate())));
         // AppCompatResources.getDrawable also inflates vector drawables on API levels without
         // native vector support; a null icon leaves that side of the text empty.
         Drawable cheronIcon = AppCompatResources.getDrawable(this.context, R.drawable.cheron_right_icon);
         Drawable timeIcon = AppCompatResources.getDrawable(this.context, R.drawable.time_icon);
         ((TextView)viewHolder.containerView.findViewById(Ids.post_title)).setCompoundDrawablesWithIntrinsicBounds((Drawable)null, (Drawable)null, cheronIcon, (Drawable)null);
         ((TextView)viewHolder.containerView.findViewById(Ids.post_time)).setCompoundDrawablesWithIntrinsicBounds(timeIcon, (Drawable)null, (Drawable)null, (Drawable)null);
         // The indicator is hidden first, so a reused row shows it only for a "new" post.
         viewHolder.containerView.findViewById(Ids.post_state_indicator).setVisibility(View.GONE);
         if (h_2.a((Object)this.lessons.getPostType(), (Object)"new")) {
            // The indicator is cast to TextView here, so the layout must declare it as one or the
            // cast fails.
            textView = (TextView)viewHolder.containerView.findViewById(Ids.post_state_indicator);
            h_2.a(textView, "viewHolder.post_state_indicator");
            textView.setVisibility(View.VISIBLE);
         }

      }
   }

   /**
    * Formats a post time relative to now at one-minute resolution: a post made 3 hours earlier
    * yields an hours span such as 3 hours ago, and one made 30 seconds ago yields zero minutes.
    */
   private final CharSequence dateTimeFormat(long postTime) {
      return DateUtils.getRelativeTimeSpanString(postTime, System.currentTimeMillis(), 60000L);
   }
}
