/*
 * Copies a text into a spannable builder and lays a drawable span over fixed keywords. highlight
 * passes one size as both the width and the height to highlightKeywords. The keyword at index i
 * always gets the icon at index i.
 */
package fitness;

import android.content.Context;
import android.text.SpannableStringBuilder;

import app.dialog.CenterVerticalDrawableSpan;
import app.lifecycle.TextDecoder;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

/**
 * Puts an icon span over the first occurrence of each keyword in a text.
 */
public final class SpanHighlighter {
   public static final CharSequence highlight(CharSequence strOrigin, Context context, int size) {
      Intrinsics.checkNotNullParameter(strOrigin, TextDecoder.decode("T3QcaQE-", "testflag"));
      Intrinsics.checkNotNullParameter(context, TextDecoder.decode("EG8adBd4dA==", "testflag"));
      return highlightKeywords(strOrigin, context, size, size);
   }

   public static final CharSequence highlightKeywords(CharSequence strOrigin, Context
           context, int with, int height) {
      Intrinsics.checkNotNullParameter(strOrigin, TextDecoder.decode("T3QcaQE-", "testflag"));
      Intrinsics.checkNotNullParameter(context, TextDecoder.decode("EG8adBd4dA==", "testflag"));


      // Both arrays hold eleven entries and must keep the same length and order, because the loop
      // reads iconResIds by the keyword's index.
      String[] keywords = new String[]{TextDecoder.decode("g5_mpQ==", "testflag"),TextDecoder.decode("g5_mqg==", "testflag"),TextDecoder.decode("g5_6iQ==", "testflag"),TextDecoder.decode("g5_gpQ==", "testflag"),TextDecoder.decode("g5_gkQ==", "testflag"),TextDecoder.decode("g5_tjA==", "testflag"),TextDecoder.decode("g5_4nw==", "testflag"),TextDecoder.decode("g5_ljw==", "testflag"),TextDecoder.decode("g5_Rsw==", "testflag"),TextDecoder.decode("g5_Rhw==", "testflag"),TextDecoder.decode("g5_nig==", "testflag")};
      Integer[] iconResIds = new Integer[]{R.drawable.ic_explosion,R.drawable.ic_power,R.drawable.ic_celebrate,R.drawable.ic_fire,R.drawable.ic_key,R.drawable.ic_hands,R.drawable.ic_stars,R.drawable.ic_applause,R.drawable.ic_cheers,R.drawable.ic_first,R.drawable.ic_data};

      SpannableStringBuilder span = new SpannableStringBuilder(strOrigin);
      int index = 0;

      for (int count = keywords.length; index < count; ++index) {
         String tt = keywords[index];
         String keyword = tt;
         int iconResId = iconResIds[index];
         // The search is case-sensitive and starts at position 0, so only the first occurrence of
         // each keyword gets an icon and any later ones stay plain text.
         int owi = StringsKt.indexOf(span, keyword, 0, false);
         if (owi != -1) {
            // The span covers exactly the keyword's characters. 33 is
            // Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so text inserted at either edge is not covered.
            span.setSpan(new CenterVerticalDrawableSpan(context, iconResId, with, height), owi, owi + keyword.length(), 33);
         }

      }

      // A keyword that is not found adds no span, so a text with no keywords comes back as an
      // unchanged copy.
      return (CharSequence)span;
   }
}
