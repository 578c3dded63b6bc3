/*
 * Confirmation screen that shows a segmented progress bar and reports the user's yes or no to the
 * host activity. onCreateView inflates the layout, binds views, reads the progress arguments and
 * then configures the views; setupViews depends on fields filled by readArguments, so that order
 * is required. Confirm reports true, while close, cancel and back report false. Each choice is
 * sent as result code 100 with a boolean extra and is followed by sendHomeEvent.
 */
package app.music;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import app.lifecycle.TextDecoder;
import app.workout2.ThemeUtils;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

import steptracker.stepcounter.pedometer.view.ProgressSegmentView;

public class StretchFinishConfirmFragment extends BaseStretchFragment implements View.OnClickListener {

    /**
     * Key for an int array laid out as current, total, then one value per segment.
     */
    public static final String argSegments = TextDecoder.decode("AGUTbRduHV8KYRNh", "testflag");

    /**
     * progressCurrent and progressTotal are only used when segments is non-null.
     */
    int progressCurrent;
    int progressTotal;
    ArrayList<Integer> segments;

    TextView titleView;
    TextView descView;

    TextView confirmView;
    TextView cancelView;

    ImageView closeView;

    ProgressSegmentView progressView;

    private void bindViews(View rootView) {
        titleView = rootView.findViewById(R.id.tv_title);
        descView = rootView.findViewById(R.id.tv_desc);
        confirmView = rootView.findViewById(R.id.tv_confirm);
        cancelView = rootView.findViewById(R.id.tv_cancel);
        closeView = rootView.findViewById(R.id.iv_close);
        progressView = rootView.findViewById(R.id.psv_progress);
    }

    // Arguments hold the current value, the total and then the segment values
    private void readArguments(Context context) {
        Bundle args = getArguments();
        int[] values = args != null ? args.getIntArray(argSegments) : null;
        // An array that is missing or shorter than three entries leaves segments null, which hides
        // the progress bar. For example, {2, 5, 1, 2, 2} gives current 2, total 5 and segments [1,
        // 2, 2].
        if (values != null && values.length >= 3) {
            progressCurrent = values[0];
            progressTotal = values[1];
            // Capacity is the array length minus the two leading progress values.
            segments = new ArrayList<>(values.length - 2);
            for (int i = 2; i < values.length; ++i) {
                segments.add(values[i]);
            }
        }
    }

    private void setupViews(Context context) {
        progressView.setHeightRate(1f);
        closeView.setOnClickListener(this);
        confirmView.setOnClickListener(this);
        cancelView.setOnClickListener(this);

        if (segments != null) {
            // Segments, colours and progress are set together, only when arguments supplied them.
            progressView.setSegments(segments);
            progressView.setColors(ContextCompat.getColor(context, R.color.wp_green),
                    ContextCompat.getColor(context, R.color.white_10));
            progressView.setProgress(progressCurrent, progressTotal);
        }
        else {
            // INVISIBLE keeps the bar's space in the layout, so the surrounding views do not move.
            progressView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public CharSequence getTitle(Context context) {
        return null;
    }

    @Override
    public String getSubtitle() {
        return TextDecoder.decode("mpTP5_C8gIDu5eC6j6G1", "testflag");
    }

    // onCreateView
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();

        View rootView = inflater.inflate(R.layout.frag_stretch_finish_confirm, container, false);
        sendEvent259(
                ThemeUtils.Companion.resolveThemeAttr(getContext(), R.attr.drawablePlanFinishConfirmBg));

        bindViews(rootView);
        // Must run before setupViews, which checks segments to decide whether the bar is shown.
        readArguments(context);
        setupViews(context);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Close and cancel share the same negative result.
            case R.id.iv_close:
            case R.id.tv_cancel:
                finishWithResult(false);
                break;

            case R.id.tv_confirm:
                finishWithResult(true);
                break;
        }
    }

    private void finishWithResult(boolean finished) {
        // The result is set only while attached to an activity; sendHomeEvent runs either way.
        Activity activity = getActivity();
        if (activity != null) {
            Intent intent = new Intent();
            intent.putExtra(TextDecoder.decode("BG8Gax11HV8fdQ50OXcAcgxvRHQ=", "testflag"), finished);
            activity.setResult(100, intent);
        }

        sendHomeEvent();
    }

    @Override
    public boolean allowsBack() {
        // Back is handled as a cancel, reporting false before returning true.
        finishWithResult(false);
        return true;
    }
}
