/*
 * Copies the text into a SpannableStringBuilder and places a vertically centred drawable span,
 * sized size by size, over the first match of each decoded search string, pairing the search and
 * icon arrays by index.
 */
package app.upgrade;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

import app.dialog.CenterVerticalDrawableSpan;
import app.lifecycle.TextDecoder;
import kotlin.text.StringsKt;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

public final class EmojiSpans {
    // Marks the first occurrence of each search text with its icon.
    public static CharSequence addEmojiIcons(final CharSequence text, Context context, int size) {
        String[] searchList = {TextDecoder.decode("g5_lhw==", "testflag")};
        Integer[] iconList = {R.drawable.ic_emoji_down};

        SpannableStringBuilder s = new SpannableStringBuilder(text);

        int pos = 0;
        for (String str : searchList) {
            // The search starts at 0 and is case-sensitive, so only the first exact match gets an
            // icon; with no match the text is returned unspanned.
            int index = StringsKt.indexOf(s, searchList[pos], 0, false);
            if (index != -1) {
                CenterVerticalDrawableSpan span = new CenterVerticalDrawableSpan(context, iconList[pos], size, size);
                // The span covers exactly the matched characters, and EXCLUSIVE_EXCLUSIVE keeps
                // text inserted at either edge out of it.
                s.setSpan(span, index, index + str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            pos++;
        }
        return s;
    }
}
