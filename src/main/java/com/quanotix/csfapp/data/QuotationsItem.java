/*
 * Binds one Quotations record to the quotations_row layout as a single line of text built from its
 * three fields, with the quotions_info_icon drawable at the right end of the text. The constructor
 * rejects null arguments.
 */
package com.quanotix.csfapp.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import app.group.item.ContainerViewHolder;
import app.group.item.ViewItem;
import app.ids.Ids;

import androidx.appcompat.content.res.AppCompatResources;

import com.quanotix.csfapp.R;
import com.quanotix.csfapp.model.Quotations;

import f.j.c.h_2;

public final class QuotationsItem extends ViewItem {
   public final Quotations quotations;
   public final String postId;
   public final Context context;
   public Typeface mediumFontStyle;

   public QuotationsItem(Quotations quotations, String postId, Context context) {
      if (quotations == null) {
         h_2.a("quotations");
         throw null;
      } else if (postId == null) {
         h_2.a("postId");
         throw null;
      } else if (context == null) {
         h_2.a("context");
         throw null;
      } else {
         this.quotations = quotations;
         this.postId = postId;
         this.context = context;
      }
   }

   public final Quotations getQuotations() {
      return this.quotations;
   }

   public final String getPostId() {
      return this.postId;
   }

   @Override
   public int getLayout() {
      return R.layout.quotations_row;
   }

   @Override
   @SuppressLint("SetTextI18n")
   public void bind(ContainerViewHolder viewHolder, int position) {
      if (viewHolder == null) {
         h_2.a("viewHolder");
         throw null;
      } else {
         this.mediumFontStyle = Typeface.createFromAsset(this.context.getAssets(), "fonts/Roboto-Medium.ttf");
         String englishQuotationText = this.quotations.getEnglishQuote();
         String twiQuotationText = this.quotations.getTwiQuote();
         String quotation = this.quotations.getQuotation();
         TextView quotationView = (TextView)viewHolder.containerView.findViewById(Ids.quotationsId);
         h_2.a(quotationView, "viewHolder.quotationsId");
         // Joins the fields as English, bullet, Twi, colon, quotation: values A, B and C give "A
         // •  B: C". A null field appears as the text null through string concatenation.
         quotationView.setText(englishQuotationText + "  \u2022  " + twiQuotationText + ": " + quotation);
         // AppCompatResources.getDrawable resolves the icon, including vector drawables on older
         // API levels. setCompoundDrawablesWithIntrinsicBounds sizes it to its own bounds, and a
         // null result leaves no icon.
         Drawable quotationsIcon = AppCompatResources.getDrawable(this.context, R.drawable.quotions_info_icon);
         ((TextView)viewHolder.containerView.findViewById(Ids.quotationsId)).setCompoundDrawablesWithIntrinsicBounds((Drawable)null, (Drawable)null, quotationsIcon, (Drawable)null);
      }
   }
}
