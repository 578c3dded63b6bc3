/*
 * Shows a dialog with yesterday's step count and an average of steps per active day for the week
 * that holds yesterday, plus links to history, sharing and reminder settings. The constructor
 * picks the dark or light layout, then calls bindViews, fillData and setView in that order;
 * fillData needs every view field that bindViews assigns. Each tap on a bound view logs an event,
 * sets clicked and dismisses the dialog. onDismiss logs a different event only when clicked is
 * still false, so a dismissal with no tap is reported apart from the button taps.
 */
package app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.util.DimenUtil;
import app.util.EventLogger;
import app.util.LocaleUtils;
import app.util.StepUtils;
import app.featureflag.DateUtils;
import app.featureflag.StepRecordDao;
import app.lifecycle.TextDecoder;
import app.steps2.DailySteps;
import app.steps2.ReportType;
import app.workout2.ThemeUtils;

import java.util.Calendar;
import java.util.Locale;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;
import pedometer.stepcounter.calorieburner.pedometerforwalking.activity.ContainerActivity;
import pedometer.stepcounter.calorieburner.pedometerforwalking.activity.ReminderActivity;
import pedometer.stepcounter.calorieburner.pedometerforwalking.activity.ShareReportActivity;

public class DailyReportDialog extends androidx.appcompat.app.AlertDialog implements View.OnClickListener,
        DialogInterface.OnDismissListener {
    ImageView closeView;
    TextView shareView;
    TextView yesterdayStepView;
    TextView stepsView;
    TextView weeklyAverageView;
    TextView yesterdayDateView;
    TextView historyView;
    TextView reminderSettingsView;
    View contentView;

    /**
     * Set in onClick just before dismiss(), so onDismiss can tell a tap from any other dismissal.
     */
    boolean clicked = false;

    public DailyReportDialog(Context context) {
        super(context);

        boolean isDarkMode = ThemeUtils.Companion.isDarkMode(context);
        View view = LayoutInflater.from(context).inflate(isDarkMode ? R.layout.dialog_daily_report_dark : R.layout.dialog_daily_report, null);
        bindViews(view);
        fillData();
        setView(view);
        setCanceledOnTouchOutside(false);
        setOnDismissListener(this);
    }

    private void bindViews(View contentView) {
        LinearLayout llContainer = contentView.findViewById(R.id.ll_container);
        this.contentView = contentView.findViewById(R.id.cl_main);
        yesterdayDateView = this.contentView.findViewById(R.id.tv_yesterday_date);
        yesterdayStepView = this.contentView.findViewById(R.id.tv_yesterday_step);
        stepsView = this.contentView.findViewById(R.id.tv_steps);
        weeklyAverageView = this.contentView.findViewById(R.id.tv_weekly_average);
        historyView = this.contentView.findViewById(R.id.tv_history);
        shareView = this.contentView.findViewById(R.id.tv_share);
        reminderSettingsView = this.contentView.findViewById(R.id.tv_reminder_settings);
        closeView = contentView.findViewById(R.id.iv_close);

        Context context = getContext();
        if (context != null) {
            int screenWidth = DimenUtil.getScreenWidth(context);
            ViewGroup.LayoutParams lp = llContainer.getLayoutParams();
            // Fixes the container at 78% of the screen width, truncated to an int. For example,
            // 1080 px gives 842.4, which becomes 842.
            lp.width = (int) (screenWidth * 0.78);
            llContainer.setLayoutParams(lp);
        }
    }

    private void fillData() {
        Context context = getContext();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Clips children to the view's outline on API 21 and later; older versions skip this.
            contentView.setClipToOutline(true);
        }
        historyView.setOnClickListener(this);
        shareView.setOnClickListener(this);
        reminderSettingsView.setOnClickListener(this);
        closeView.setOnClickListener(this);

        historyView.setText(StepUtils.iconSpan(context, context.getString(R.string.daily_report_history), R.drawable.vector_ic_history_12));
        shareView.setText(StepUtils.iconSpan(context, context.getString(R.string.share), R.drawable.vector_ic_share_12));
        reminderSettingsView.setText(StepUtils.underlineSpan(context.getString(R.string.daily_report_reminder_settings)));

        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, -1);
        // The date number for yesterday is the upper bound of the record query and the key that
        // picks yesterday's record.
        long yesterday = DateUtils.toDateNumber(calendar);
        yesterdayDateView.setText(DateUtils.getLongDateFormat(context).format(calendar.getTime()));
        Log.i(TextDecoder.decode("CWgRbhVnEGwBZw==", "testflag"), TextDecoder.decode("CmUHdBdyDWEXIFog", "testflag") + yesterday);

        Calendar calendar1 = Calendar.getInstance();
        // Adding zero days leaves calendar1 on today.
        calendar1.add(Calendar.DAY_OF_YEAR, -0);
        long today = DateUtils.toDateNumber(calendar1);
        Log.i(TextDecoder.decode("CWgRbhVnEGwBZw==", "testflag"), TextDecoder.decode("B28QYQsgVCA=", "testflag") + today);

        int weekIndex = DateUtils.getWeekIndex(context, yesterday);

        Calendar calendar2 = Calendar.getInstance();
        // The net offset is -(weekIndex + 1) days from today, which is weekIndex days before
        // yesterday. For example, with weekIndex 3 this goes back 4 days from today, to index 0 of
        // yesterday's week.
        calendar2.add(Calendar.DAY_OF_YEAR, -weekIndex - 6 + 5);

        long lastMonday = DateUtils.toDateNumber(calendar2);
        Log.i(TextDecoder.decode("CWgRbhVnEGwBZw==", "testflag"), TextDecoder.decode("N2EAZSd0AGwdLgBlElcKZQxTRWFAdA9hB3MAZFtjG24HZQx0XiAQZR10AnICYRYpRz0g", "testflag") + DateUtils.getWeekIndex(context, yesterday));
        Log.i(TextDecoder.decode("CWgRbhVnEGwBZw==", "testflag"), TextDecoder.decode("BGURayF0CHIaIFog", "testflag") + lastMonday);
        // Reads the stored daily records from lastMonday through yesterday; the result may be
        // null, which the loop below checks for.
        DailySteps[] records = StepRecordDao.getStepRecordsBetween(context, lastMonday, yesterday);
        Log.i(TextDecoder.decode("CWgRbhVnEGwBZw==", "testflag"), TextDecoder.decode("B28QYQsgVCA=", "testflag") + today);
        Log.i(TextDecoder.decode("CWgRbhVnEGwBZw==", "testflag"), TextDecoder.decode("N2EAZSd0AGwdLgBlElcKZQxTRWFAdA9hB3MAZFtjG24HZQx0XiAdbwphHilGPSA=", "testflag") + DateUtils.getWeekIndex(context, today));

        int steps = 0;
        int days = 0;
        int yesterdaySteps = 0;

        // When today has week index 0, the query covers the week that ends yesterday, so today's
        // live count is left out. Otherwise today counts as one day with the StepUtils.sTodaySteps
        // total.
        if (DateUtils.getWeekIndex(context, today) == 0) {
            //不统计今天
        } else {
            days += 1;
            steps += StepUtils.sTodaySteps;
        }

        if(records != null) {
            for(DailySteps record : records) {
                Log.i(TextDecoder.decode("CWgRbhVnEGwBZw==", "testflag"), record.dayStart + " " + record.getTotalSteps());
                // yesterdaySteps is taken from the matching record even when it is zero. It stays
                // 0 if no record matches.
                if(record.dayStart == yesterday) {
                    yesterdaySteps = record.getTotalSteps();
                }
                // Days with a zero total are left out of both the sum and the day count. For
                // example, today 4000 plus records of 6000, 0 and 5000 gives 15000 over 3 days, an
                // average of 5000.
                if(record.getTotalSteps() != 0) {
                    days++;
                    steps += record.getTotalSteps();
                }
            }
        }

        // Avoids dividing by zero when no day had steps; the average then shows as 0.
        if(days == 0) {
            days = 1;
        }

        yesterdayStepView.setText(String.valueOf(yesterdaySteps));
        // The large number and its plural label are set from the same yesterdaySteps value.
        stepsView.setText(LocaleUtils.getIntPluralString(context, yesterdaySteps));

        // Joins the localized label and the average, which is computed in double precision so
        // fractions are kept before formatting.
        String string = String.format(Locale.getDefault(),TextDecoder.decode("VnNUJXM=", "testflag"),
                context.getString(R.string.daily_report_weekly_average),
                StepUtils.formatNumber(context, steps * 1.0 / days));
        weeklyAverageView.setText(string);
    }

    private void shareReport(Context context) {
        Intent intent = new Intent(context, ShareReportActivity.class);
        // Opens the share screen through StepUtils.startActivitySafe rather than calling
        // startActivity directly.
        StepUtils.startActivitySafe(context, intent);
    }

    @Override
    public void onClick(View v) {
        Context context = getContext();
        // Only the close branch opens no screen. Every branch logs under the same two leading
        // event names, with a different final name.
        switch (v.getId()) {
            case R.id.tv_history:
                ContainerActivity.start(context, enums.ItemType.FRAG_TRAINING.ordinal());
                EventLogger.logEventWithTimestamp(context, TextDecoder.decode("lJTc5vq3jrvx6Mmh", "testflag"), TextDecoder.decode("la_75uWlj4rL5faK", "testflag"),
                        TextDecoder.decode("lILN5fW7jI7o5eiy", "testflag"), null);
                break;
            case R.id.tv_share:
                shareReport(context);
                EventLogger.logEventWithTimestamp(context, TextDecoder.decode("lJTc5vq3jrvx6Mmh", "testflag"), TextDecoder.decode("la_75uWlj4rL5faK", "testflag"),
                        TextDecoder.decode("lILN5fW7jIjo5N2r", "testflag"), null);
                break;
            case R.id.tv_reminder_settings:
                Intent intent = new Intent(context, ReminderActivity.class);
                StepUtils.startActivitySafe(context, intent);
                EventLogger.logEventWithTimestamp(context, TextDecoder.decode("lJTc5vq3jrvx6Mmh", "testflag"), TextDecoder.decode("la_75uWlj4rL5faK", "testflag"),
                        TextDecoder.decode("lILN5fW7j4_-6eGSjq7R59qu", "testflag"), null);
                break;
            case R.id.iv_close:
                EventLogger.logEventWithTimestamp(context, TextDecoder.decode("lJTc5vq3jrvx6Mmh", "testflag"), TextDecoder.decode("la_75uWlj4rL5faK", "testflag"),
                        TextDecoder.decode("loXH6eWt", "testflag"), null);
                break;
        }
        // Runs for every id, including ones not listed, so any click on a bound view counts as a
        // tap and closes the dialog.
        clicked = true;
        dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Logs only for dismissals that did not come from onClick, such as the back key, since
        // touches outside are turned off in the constructor.
        if(!clicked) {
            EventLogger.logEventWithTimestamp(getContext(), TextDecoder.decode("lJTc5vq3jrvx6Mmh", "testflag"), TextDecoder.decode("la_75uWlj4rL5faK", "testflag"),
                    TextDecoder.decode("lJvA5vylgb_65fye", "testflag"), null);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getWindow();
        if (window != null) {
            // Lets the window wrap the layout, whose width bindViews already set to 78% of the
            // screen.
            window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Replaces the default dialog frame with the no_color resource, so the layout's own
            // background is what shows.
            window.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.color.no_color));
        }
    }
}
