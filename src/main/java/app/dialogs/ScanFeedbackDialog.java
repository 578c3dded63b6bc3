/*
 * Asks the user for a good or bad verdict in a non-cancelable bottom dialog. Each button logs an
 * event, stores the answer in selectedAnswer, dismisses the dialog, then calls the listener:
 * positive for good, negative for bad. dismiss reads selectedAnswer to increment a matching
 * counter and records the day count since first use. It then checks rate eligibility unless the
 * answer was good, and finally resets the answer.
 */
package app.dialogs;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import app.featureflag.DateUtils;
import app.lifecycle.TextDecoder;
import app.util.EventLogger;
import app.util.RateManager;
import app.util.StepUtils;
import app.util.AnalyticsLogger;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

public class ScanFeedbackDialog extends NonCancelableBottomDialog {

    /**
     * The value -1 means no answer, 1 means good and 0 means bad. Its initializer runs after
     * bindViews, which is harmless because bindViews only installs listeners.
     */
    private int selectedAnswer = -1;

    public ScanFeedbackDialog(Context context, DialogCallback listener) {
        super(context, listener);
        // This runs after the super constructor has already inflated and bound the views, so
        // opening the dialog logs one show event and increments one counter.
        EventLogger.logEventWithValues(
                context,
                TextDecoder.decode("AnUHdC1pB3Excw9vdw==", "testflag"),
                "",
                ""
        );

        AnalyticsLogger.instance.incrementCount(
                context,
                TextDecoder.decode("B3IVYxlfG2EaZQ==", "testflag"),
                TextDecoder.decode("EnMfXwFoBncxbhJt", "testflag")
        );
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_dialog_scan_feedback;
    }

    @Override
    protected String getScreenName() {
        return TextDecoder.decode("NWURZDBhCmuGr9Dm14KKvN7nm5c=", "testflag");
    }

    @Override
    protected void bindViews(View view) {
        Context ctx = view.getContext();
        TextView description = view.findViewById(R.id.tv_description);
        // The description resource is formatted with a second string resource as its argument.
        description.setText(ctx.getString(2131886166, ctx.getString(2131886159)));

        View goodButton = view.findViewById(R.id.tv_good);
        goodButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventLogger.logEventWithValues(ctx, TextDecoder.decode("AnUHdC1pB3ExZwhvZA==", "testflag"), "", "");
                // The answer must be set before dismiss(), because dismiss reads it to choose the
                // good counter.
                selectedAnswer = 1;
                dismiss();
                // The listener is called after dismiss(), so it receives onDismiss first and then
                // onPositiveClick with a null dialog.
                if (listener != null) listener.onPositiveClick(null);
            }
        });

        View badButton = view.findViewById(R.id.tv_bad);
        badButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventLogger.logEventWithValues(
                        ctx,
                        TextDecoder.decode("AnUHdC1pB3Exbgh0", "testflag"),
                        "",
                        ""
                );
                // Setting 0 before dismiss() selects the bad counter and still triggers the rate
                // eligibility check.
                selectedAnswer = 0;
                dismiss();
                if (listener != null) listener.onNegativeClick();
            }
        });
    }

    @Override
    public void dismiss() {
        super.dismiss();
        Context context = getContext();
        // With no context, dismiss skips the counters, the rate check and the reset, so
        // selectedAnswer keeps its value.
        if (context == null) {
            return;
        }

        TextDecoder.decode("Lw==", "testflag");
        AnalyticsLogger usageCounter;
        if (1 == this.selectedAnswer) {
            TextDecoder.decode("FG8bZA==", "testflag");
            usageCounter = AnalyticsLogger.instance;
            usageCounter.incrementCount(
                    context,
                    TextDecoder.decode("B3IVYxlfG2EaZQ==", "testflag"),
                    TextDecoder.decode("AWEAZS1hGmsxZwhvZA==", "testflag")
            );

        } else if (0 == this.selectedAnswer) {
            TextDecoder.decode("HW90", "testflag");
            usageCounter = AnalyticsLogger.instance;
            usageCounter.incrementCount(
                    context,
                    TextDecoder.decode("B3IVYxlfG2EaZQ==", "testflag"),
                    TextDecoder.decode("AWEAZS1hGmsxbgh0", "testflag")
            );

        }

        // The reported value is the daysBetween result plus one, sent as a string; for example, a
        // result of 3 is logged as "4".
        int diff = DateUtils.daysBetween(StepUtils.getFirstUsedDate(context), DateUtils.getTodayDateNumber()) + 1;
        AnalyticsLogger.instance.incrementCountPair(
                context,
                TextDecoder.decode("B3IVYxlfG2EaZQ==", "testflag"),
                TextDecoder.decode("EnMfXwFoBnc=", "testflag"),
                diff + ""
        );

        // This covers both a bad answer (0) and a dismiss without any answer (-1).
        if (this.selectedAnswer != 1) {
            RateManager.evaluateRateEligibility(context, true);
        }
        // Resetting means a later dismiss without a new click is treated as unanswered.
        this.selectedAnswer = -1;
    }
}
