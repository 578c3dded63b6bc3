/*
 * A non-cancelable bottom dialog that congratulates the user on a day count and offers a good and
 * a bad reply, reporting each to the DialogCallback. Both constructors bump the same analytics
 * counter. Only the day-count constructor marks the inquiry as shown in MainActivity; the other
 * leaves dayCount at 0, so bindViews works the count out from the first-used date. dismiss()
 * clears the shown mark and sends a local broadcast once bindViews has stored the context, unless
 * broadcasts are suppressed.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.util.StepUtils;
import app.util.AnalyticsLogger;
import app.featureflag.DateUtils;
import app.lifecycle.TextDecoder;
import app.dialogs.DialogCallback;
import app.dialogs.NonCancelableBottomDialog;

import java.lang.ref.WeakReference;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;
import pedometer.stepcounter.calorieburner.pedometerforwalking.activity.MainActivity;

public class EmotionalInquiryDialog extends NonCancelableBottomDialog {

    /**
     * Stays null until bindViews runs; dismiss sends no broadcast while it is null. The weak
     * reference does not keep the context alive.
     */
    private WeakReference<Context> contextRef;
    /**
     * A value of zero or less tells bindViews to work out the count itself.
     */
    private int dayCount = 0;
    private final boolean suppressBroadcast;

    public EmotionalInquiryDialog(Context context, DialogCallback listener, int day) {
        super(context, listener);
        dayCount = day;

        // This constructor always allows the dismiss broadcast.
        suppressBroadcast = false;
        AnalyticsLogger.instance.incrementCount(context,
                TextDecoder.decode("B3IVYxlfG2EaZQ==", "testflag"),
                TextDecoder.decode("AWEAZS1lBG8aaQhuB2wwcw9vdw==", "testflag"));

        MainActivity.setInquiryShown(context);
    }

    public EmotionalInquiryDialog(Context context, DialogCallback listener, boolean suppressBroadcast) {
        super(context, listener);
        this.suppressBroadcast = suppressBroadcast;
        AnalyticsLogger.instance.incrementCount(context,
                TextDecoder.decode("B3IVYxlfG2EaZQ==", "testflag"),
                TextDecoder.decode("AWEAZS1lBG8aaQhuB2wwcw9vdw==", "testflag"));
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Clears the mark on every dismissal, whichever constructor built the dialog.
        MainActivity.clearInquiryShown();

        if (contextRef != null) {
            Context context = contextRef.get();
            // Needs a live context and no suppression; if the context has been collected, nothing
            // is sent.
            if (context != null && !suppressBroadcast) {
                Intent intent = new Intent(TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rTDxDNUwtQjtPL0QkQTVUMFImVHRfcUwQUzFE", "testflag"));
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_dialog_emotionalinquiry;
    }

    @Override
    protected String getScreenName() {
        return TextDecoder.decode("lYPx5vafga_q5e-Gg7zW582X", "testflag");
    }

    @SuppressLint("StringFormatMatches")
    @Override
    protected void bindViews(View view) {
        Context context = view.getContext();

        int gender = StepUtils.getGender(context);
        ImageView giv_inject = view.findViewById(R.id.iv_gender);
        // Only a gender value of 1 selects the man image; every other value selects the woman
        // image.
        if (gender != 1) {
            giv_inject.setImageResource(R.drawable.img_c_woman);
        } else {
            giv_inject.setImageResource(R.drawable.img_c_man);
        }

        TextView titleView = view.findViewById(R.id.tv_title);

        if (dayCount <= 0) {
            long firstUsedDate = StepUtils.getFirstUsedDate(context);
            // Counts the first-used day itself. For example, a first-used date of today gives 0 +
            // 1 = 1, and one 9 days back gives 10. Math.max keeps a first-used date after today
            // from producing a negative count.
            dayCount = DateUtils.daysBetween(firstUsedDate, DateUtils.getTodayDateNumber()) + 1;
            dayCount = Math.max(dayCount, 0);
        }

        String dayStr = String.valueOf(dayCount);
        String line1 = context.getString(R.string.congratulations_first_line,
                context.getString(R.string.congratulations_congratulations), dayStr);

        SpannableString spannableString = new SpannableString(line1);
        // indexOf finds the first place the digits appear in the formatted line, and that span is
        // the one colored.
        int pos = line1.indexOf(dayStr);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor(TextDecoder.decode("UDFENzFGMg==", "testflag"))), pos, pos + dayStr.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        titleView.setText(spannableString);

        TextView descriptionView = view.findViewById(R.id.tv_description);
        descriptionView.setText(context.getString(R.string.congratulations_desc, context.getString(R.string.app_bold)));
        // Stored here so that dismiss and the click handlers below can reach the context.
        contextRef = new WeakReference<>(context);

        view.findViewById(R.id.tv_good).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first. contextRef is still set, because dismiss reads it but never
                // clears it.
                dismiss();
                AnalyticsLogger.instance.incrementCount(contextRef.get(),
                        TextDecoder.decode("B3IVYxlfG2EaZQ==", "testflag"),
                        TextDecoder.decode("AWEAZS1lBG8aaQhuB2wwZwhvZA==", "testflag"));
                // The listener may be null; the positive callback is passed null.
                if (listener != null)
                    listener.onPositiveClick(null);
            }
        });

        view.findViewById(R.id.tv_bad).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                AnalyticsLogger.instance.incrementCount(contextRef.get(),
                        TextDecoder.decode("B3IVYxlfG2EaZQ==", "testflag"),
                        TextDecoder.decode("AWEAZS1lBG8aaQhuB2wwbgh0", "testflag"));
                // Unlike the positive callback, the negative one takes no argument.
                if (listener != null)
                    listener.onNegativeClick();
            }
        });
    }
}
