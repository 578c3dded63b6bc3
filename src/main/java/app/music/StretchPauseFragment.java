/*
 * Pause screen for a running stretch sequence. The bottom bar shows the current chapter's icon,
 * its base duration and its current line. The resume and end buttons send events to the host and
 * log them. setWorkout or restoreWorkout has to be called before onCreateView, because bindData
 * reads the workout only once there. Without a workout, only the fixed title and the click
 * listeners are set.
 */
package app.music;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.EventLogger;
import app.lifecycle.TextDecoder;
import app.fragment.BaseFragment;
import app.timing.SequenceTimer;
import app.timing.PlanItem;
import app.timing.ExerciseList;
import app.timing.Chapter;
import app.web.NotificationHelper;
import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

import steptracker.stepcounter.pedometer.widgets.WarmupActionImageView;

public class StretchPauseFragment extends BaseFragment implements View.OnClickListener {
    WarmupActionImageView warmupIcon;
    TextView titleView;
    TextView timeView;
    TextView descView;

    ImageView resumeButton, endButton;

    View bottomBar;

    /**
     * Set through setWorkout or restoreWorkout; allowsBack and bindData both check it for null.
     */
    SequenceTimer workout;

    private void bindViews(View rootView) {
        resumeButton = rootView.findViewById(R.id.iv_resume);
        endButton = rootView.findViewById(R.id.iv_end);

        bottomBar = rootView.findViewById(R.id.v_bottom);

        // The icon, title, time and description views are looked up inside the bottom bar, not the
        // root view.
        warmupIcon = bottomBar.findViewById(R.id.iv_icon);
        titleView = bottomBar.findViewById(R.id.tv_title);
        timeView = bottomBar.findViewById(R.id.tv_time);
        descView = bottomBar.findViewById(R.id.tv_desc);
    }

    private void initExtras(Context context) {
        // Ignored
    }

    private void bindData(Context context) {
        resumeButton.setOnClickListener(this);
        endButton.setOnClickListener(this);

        titleView.setText(2131886241);

        SequenceTimer timer = workout;
        if (timer != null) {
            Chapter strategy = timer.getCurrentItem();
            if (strategy != null) {
                warmupIcon.setWarmUpAction(strategy);
            }
            timeView.setText(NotificationHelper.formatDuration(workout.getChapterBase(), false));
            descView.setText(workout.getCurrentLine());
            // Posting the runnable defers it until descView has gone through its pending layout.
            // The description's text size, which getTextSize returns in pixels, is then copied to
            // the time view in the same unit.
            descView.post(new Runnable() {
                @Override
                public void run() {
                    timeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, descView.getTextSize());
                }
            });
        }
    }

    public void setWorkout(SequenceTimer workout) {
        this.workout = workout;
    }

    public void restoreWorkout(ExerciseList list) {
        // Only a SequenceTimer is accepted; any other first strategy, or null, leaves the current
        // workout unchanged.
        PlanItem strategy = list.getFirstStrategy(0L);
        if (strategy instanceof SequenceTimer) {
            setWorkout((SequenceTimer) strategy);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();

        View root = inflater.inflate(R.layout.frag_stretch_pause, container, false);
        bindViews(root);
        initExtras(context);
        bindData(context);

        return root;
    }

    @Override
    public String getSubtitle() {
        return TextDecoder.decode("mpTP5_C8j5rs5eacj6G1", "testflag");
    }

    /**
     * With a workout set, back sends the same event as resume and returns true. Without one, it
     * sends nothing and returns false.
     */
    @Override
    public boolean allowsBack() {
        if (workout != null) {
            sendEventWithData(4097, false);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onClick(View v) {
        Context context = v.getContext();
        String subtitle = getSubtitle();
        String category = TextDecoder.decode("lILN5fW7", "testflag");

        // Resume sends event 4097 with false, and end sends 4104 with null. Each then logs under
        // the same category and subtitle with its own label.
        switch (v.getId()) {
            case R.id.iv_resume:
                sendEventWithData(4097, false);

                EventLogger.logEventWithTimestamp(context,
                        category,
                        subtitle,
                        TextDecoder.decode("lLvT58mt", "testflag"), null);
                break;
            case R.id.iv_end:
                sendEventWithData(4104, null);

                EventLogger.logEventWithTimestamp(context,
                        category,
                        subtitle,
                        TextDecoder.decode("Nm5k", "testflag"),
                        null
                );
                break;
        }
    }
}
