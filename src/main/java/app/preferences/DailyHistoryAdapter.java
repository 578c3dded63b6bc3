/*
 * Shows a sticky-header history list of per-day step records, grouped into sections. Each section
 * is a map that holds a list of DailySteps under one decoded key and a header label under another.
 * The constructor caches the goal, unit mode, date format and pixel sizes, and the inner item
 * holder reads these when it is created, so they are set before any holder exists. Headers show
 * the sum of their days' steps, and items show a date label, a goal or record icon, calories,
 * time, distance and speed. Selection mode uses each DailySteps dirty flag as its check mark: item
 * clicks toggle it, bindItem draws it, and leaving the mode collects, clears and sorts the marked
 * days.
 */
package app.preferences;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.featureflag.DateUtils;
import app.lifecycle.TextDecoder;
import app.steps2.DailySteps;
import app.util.LocaleUtils;
import app.util.SpeedCalculator;
import app.util.StepUtils;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashMap;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;
import pedometer.stepcounter.calorieburner.pedometerforwalking.view.stickyheaders.StickyHeaderAdapter;

public class DailyHistoryAdapter extends StickyHeaderAdapter {

    /**
     * Each entry is one section. The binders read its day list through the key returned by
     * TextDecoder.decode, and the header label through a second decoded key.
     */
    private ArrayList<LinkedHashMap<String, Object>> days;
    private Context context;

    private String[] weekdayNames;
    private SimpleDateFormat dateFormat;

    /**
     * Compared with each DailySteps.dayStart in bindItem to decide whether the new record icon
     * appears; setData can replace it.
     */
    private long todayMillis;
    private int goalSteps;
    private int unitMode;
    private boolean selectionMode;
    private boolean compactText;

    /**
     * Pixel widths fixed once in the constructor; DailyItemHolder applies them to the padding view
     * and the step column.
     */
    private int paddingWidth;
    private int columnWidth;

    public DailyHistoryAdapter(Context context, ArrayList<LinkedHashMap<String, Object>> days) {
        this.context = context;
        this.days = days;
        weekdayNames = context.getResources().getStringArray(R.array.day_of_week2);
        dateFormat = DateUtils.getDateFormat(context);
        todayMillis = StepUtils.getMaxRecordDate(context);
        goalSteps = StepUtils.getGoal(this.context);
        unitMode = StepUtils.getUnitType(this.context);

        String testText = context.getString(R.string.goal) + context.getString(R.string.steps);
        // When true, every item holder built afterwards shrinks its distance, calorie and time
        // texts.
        compactText = StepUtils.isTextTooWide(this.context, testText, 12, 90);

        DisplayMetrics displayMetrics = this.context.getResources().getDisplayMetrics();
        int w = displayMetrics.widthPixels;
        float columnWidthDp;
        // Screens up to 480 pixels wide get the narrow spacing. At density and scaledDensity 2.0
        // on a 1080 pixel screen, padding is 50 × 2 = 100 px and the column 90 × 2 = 180 px. At
        // 1.5 on a 480 pixel screen, padding is 15 × 1.5 = 22.5, truncated to 22, and the column
        // 80 × 1.5 = 120.
        if (w <= 480) {
            paddingWidth = (int) (15f * displayMetrics.density);
            columnWidthDp = 80f;
        } else {
            paddingWidth = (int) (50f * displayMetrics.density);
            columnWidthDp = 90f;
        }
        // The column uses scaledDensity, so it follows the user's font scale, while the padding
        // uses plain density.
        columnWidth = (int) (columnWidthDp * displayMetrics.scaledDensity);
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    @Override
    public DailyHeaderHolder onCreateHeaderViewHolder(ViewGroup parent, int headerType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_history_week, parent, false);
        return new DailyHeaderHolder(view);
    }

    @Override
    public DailyItemHolder onCreateItemViewHolder(ViewGroup parent, int itemType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_history_timeline, parent, false);
        return new DailyItemHolder(view);
    }

    /**
     * Keeps the passed list itself rather than a copy and refreshes all sections.
     */
    public void setData(ArrayList<LinkedHashMap<String, Object>> days, long todayMillis) {
        this.days = days;
        this.todayMillis = todayMillis;
        notifyAllSectionsDataSetChanged();
    }

    // Leaving selection mode clears the marks and returns the marked days, sorted.
    public ArrayList<Long> setSelectionMode(boolean selectionMode, boolean refresh) {
        // Only a real change of mode does anything; asking for the mode already in effect returns
        // null and leaves the flags alone. Entering always refreshes and returns null.
        if (selectionMode && !this.selectionMode) {
            this.selectionMode = true;
            notifyAllSectionsDataSetChanged();
            return null;
        } else if (!selectionMode && this.selectionMode) {
            this.selectionMode = false;

            ArrayList<Long> selected = new ArrayList<>();
            // Walks every section and day, collecting the dayStart of each dirty day and resetting
            // its flag, so all boxes start unchecked the next time the mode is entered. Sections
            // without a day list are skipped.
            for (int j = 0, sSize = days.size(); j < sSize; j++) {
                ArrayList<DailySteps> week = (ArrayList<DailySteps>) days.get(j).get(TextDecoder.decode("H2kHdA==", "testflag"));
                if (week == null) {
                    continue;
                }
                for (int i = 0, size = week.size(); i < size; i++) {
                    DailySteps s = week.get(i);
                    if (s.dirty) {
                        s.dirty = false;
                        selected.add(s.dayStart);
                    }
                }
            }
            // Sorted ascending whatever the section order: marked days 7 and 3 come back as [3,
            // 7].
            Collections.sort(selected);

            // With refresh false, the check boxes stay on screen until the caller refreshes.
            if (refresh) {
                notifyAllSectionsDataSetChanged();
            }
            return selected;
        }

        return null;
    }

    @Override
    public boolean hasFooter(int sectionIndex) {
        return false;
    }

    @Override
    public boolean hasHeader(int sectionIndex) {
        return true;
    }

    @Override
    public int getItemCountInSection(int sectionIndex) {
        // A section whose map has no day list counts as empty instead of failing.
        ArrayList<DailySteps> week = (ArrayList<DailySteps>) days.get(sectionIndex).get(TextDecoder.decode("H2kHdA==", "testflag"));
        if (week == null) {
            return 0;
        }
        return week.size();
    }

    @Override
    public int getSectionCount() {
        return days.size();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void bindHeaderViewHolder(HeaderViewHolder viewHolder, int sectionIndex, int i) {
        DailyHeaderHolder headerHolder = (DailyHeaderHolder) viewHolder;
        ArrayList<DailySteps> week = (ArrayList<DailySteps>) days.get(sectionIndex).get(TextDecoder.decode("H2kHdA==", "testflag"));

        headerHolder.dateView.setText((String) days.get(sectionIndex).get(TextDecoder.decode("B2kAbGU=", "testflag")));
        int steps = 0;
        // The header value is the sum of getTotalSteps over the section's days, and the plural
        // unit string follows that same total.
        for (int j = 0; j < week.size(); j++) {
            steps += week.get(j).getTotalSteps();
        }
        headerHolder.valueView.setText(StepUtils.formatStepCount(context, steps));
        headerHolder.unitView.setText(LocaleUtils.getIntPluralString(context, steps));
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void bindItemViewHolder(ItemViewHolder viewHolder, int sectionIndex, final int positionIndex, int headerIndex) {
        bindItem((DailyItemHolder) viewHolder, sectionIndex, positionIndex);
    }

    private void bindItem(DailyItemHolder holder, int sectionIndex, int positionIndex) {
        ArrayList<DailySteps> week = (ArrayList<DailySteps>) days.get(sectionIndex).get(TextDecoder.decode("H2kHdA==", "testflag"));
        DailySteps s = week.get(positionIndex);

        // dayStart is passed through DateUtils.parseDate to get a calendar time, rather than being
        // used as milliseconds.
        long millis = DateUtils.parseDate(s.dayStart).getTimeInMillis();

        // Start of the week holding this day
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // The weekday is read before the offset is added; reading it afterwards would give the
        // weekday of the week's first day instead of this day's.
        int dow = calendar.get(Calendar.DAY_OF_WEEK);
        // The same midnight-and-offset steps run for today below, so equal results mean the day
        // lies in the current week.
        int offset = DateUtils.getFirstDayOffset(this.context, calendar.getTimeInMillis());
        calendar.add(Calendar.DAY_OF_YEAR, offset);
        long weekStartMillis = calendar.getTimeInMillis();

        // Start of the current week
        long todayDateNumber = DateUtils.getTodayDateNumber();
        calendar.setTimeInMillis(DateUtils.parseDate(todayDateNumber).getTimeInMillis());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        offset = DateUtils.getFirstDayOffset(this.context, calendar.getTimeInMillis());
        calendar.add(Calendar.DAY_OF_YEAR, offset);
        long todayWeekStartMillis = calendar.getTimeInMillis();

        // Label priority: the today string for today's date number, the full formatted date for
        // days outside the current week, otherwise the weekday name. DAY_OF_WEEK runs from 1 to 7,
        // so dow - 1 indexes 0 to 6 and the array needs seven entries.
        if (s.dayStart == todayDateNumber) {
            holder.dateView.setText(context.getString(R.string.today));
        } else if (weekStartMillis != todayWeekStartMillis) {
            holder.dateView.setText(dateFormat.format(millis));
        } else {
            holder.dateView.setText(weekdayNames[dow - 1]);
        }

        holder.stepView.setText(StepUtils.formatStepCount(context, s.getTotalSteps()));
        // New record icon only counts from 6000 steps on
        if (todayMillis == s.dayStart && s.getTotalSteps() >= 6000) {
            holder.goalIconView.setImageResource(R.drawable.vector_ic_new_record);
            holder.goalIconView.setVisibility(View.VISIBLE);
        } else if (s.getTotalSteps() < goalSteps) {
            holder.goalIconView.setVisibility(View.INVISIBLE);
        } else {
            holder.goalIconView.setImageResource(R.drawable.vector_ic_star);
            holder.goalIconView.setVisibility(View.VISIBLE);
        }

        // BigDecimal.valueOf uses the double's decimal string, so half-up rounding works on the
        // digits as written: 123.45 becomes 123.5.
        holder.kcalView.setText(String.valueOf(BigDecimal.valueOf(s.getTotalCalories()).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue()));
        // Seconds become fractional minutes for the formatter; 5400 s gives 90.0.
        holder.timeView.setText(DateUtils.formatDurationWithUnits(this.context, (s.getTotalSeconds() / 60F), true));
        // unitMode 0 shows kilometre values rounded half up to two places, e.g. 3.456 gives 3.46.
        // Any other mode converts through kilometersToMiles first and picks the plural unit text
        // from the rounded value.
        if (unitMode == 0) {
            holder.distanceView.setText(String.valueOf(BigDecimal.valueOf(s.getTotalDistance())
                    .setScale(2, BigDecimal.ROUND_HALF_UP).floatValue()));
            holder.distanceUnitView.setText(context.getString(R.string.km));

            holder.speedView.setText(String.valueOf(BigDecimal.valueOf(s.getCaloriesPerHour())
                    .setScale(2, BigDecimal.ROUND_HALF_UP).floatValue()));
            holder.speedUnitView.setText(context.getString(R.string.kmh));
        } else {
            float value = BigDecimal.valueOf(SpeedCalculator.kilometersToMiles((float) s.getTotalDistance()))
                    .setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
            holder.distanceView.setText(String.valueOf(value));
            holder.distanceUnitView.setText(LocaleUtils.getFloatPluralString(context, value));

            value = (float) s.getCaloriesPerHour();
            holder.speedView.setText(String.valueOf(BigDecimal.valueOf(SpeedCalculator.kilometersToMiles(value))
                    .setScale(2, BigDecimal.ROUND_HALF_UP).floatValue()));
            holder.speedUnitView.setText(context.getString(R.string.mph));
        }

        // Both dividers are hidden first so a rebound holder shows only one: the spacer after the
        // section's last day, the line after every other.
        holder.dividerLine.setVisibility(View.GONE);
        holder.dividerSpace.setVisibility(View.GONE);
        if (positionIndex == week.size() - 1) {
            holder.dividerSpace.setVisibility(View.VISIBLE);
        } else {
            holder.dividerLine.setVisibility(View.VISIBLE);
        }

        // The check image comes straight from the day's dirty flag, which onClick toggles.
        if (selectionMode) {
            holder.checkView.setVisibility(View.VISIBLE);
            if (s.dirty) {
                holder.checkView.setImageResource(R.drawable.vector_ic_checkbox_rect_checked);
            } else {
                holder.checkView.setImageResource(R.drawable.vector_ic_checkbox_rect_uncheck);
            }
        } else {
            holder.checkView.setVisibility(View.GONE);
        }
    }

    /**
     * Non-static so it can read the adapter's cached widths, compactText, selection state and day
     * list.
     */
    public class DailyItemHolder extends StickyHeaderAdapter.ItemViewHolder
            implements View.OnClickListener {

        TextView dateView;
        TextView stepView;
        ImageView goalIconView;
        TextView kcalView;
        TextView calUnitView;
        TextView distanceView;
        TextView distanceUnitView;
        TextView timeView;
        TextView speedView;
        TextView speedUnitView;
        View dividerLine;
        View dividerSpace;
        View paddingView;

        ImageView checkView;

        public DailyItemHolder(View itemView) {
            super(itemView);

            dateView = itemView.findViewById(R.id.tv_date);
            stepView = itemView.findViewById(R.id.tv_step);
            // Widths are set only when the layout contains these views.
            if (stepView != null) {
                ViewGroup.LayoutParams lp = stepView.getLayoutParams();
                lp.width = columnWidth;
            }
            goalIconView = itemView.findViewById(R.id.iv_goal);
            kcalView = itemView.findViewById(R.id.tv_kcal);
            calUnitView = itemView.findViewById(R.id.tv_cal_unit);
            distanceView = itemView.findViewById(R.id.tv_dis);
            distanceUnitView = itemView.findViewById(R.id.tv_dis_unit);
            timeView = itemView.findViewById(R.id.tv_time);
            speedView = itemView.findViewById(R.id.tv_speed);
            speedUnitView = itemView.findViewById(R.id.tv_speed_unit);
            dividerLine = itemView.findViewById(R.id.divider_line);
            dividerSpace = itemView.findViewById(R.id.divider_space);
            paddingView = itemView.findViewById(R.id.v_padding);
            if (paddingView != null) {
                ViewGroup.LayoutParams lp = paddingView.getLayoutParams();
                lp.width = paddingWidth;
            }
            // setTextSize(float) takes sp values.
            if (compactText) {
                distanceView.setTextSize(11f);
                kcalView.setTextSize(11f);
                timeView.setTextSize(11f);
                distanceUnitView.setTextSize(9f);
                calUnitView.setTextSize(9f);
            }
            checkView = itemView.findViewById(R.id.iv_check);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Clicks do nothing outside selection mode. Section and position are checked against
            // the current data before indexing.
            if (isSelectionMode()) {
                int sectionIndex = getSection();
                int positionIndex = getPositionInSection();

                if (sectionIndex < 0 || sectionIndex >= days.size()) {
                    return;
                }

                // The local name shadows the adapter field, hence the qualified
                // DailyHistoryAdapter.this.days.
                ArrayList<DailySteps> days = (ArrayList<DailySteps>) DailyHistoryAdapter.this.days.get(sectionIndex)
                        .get(TextDecoder.decode("H2kHdA==", "testflag"));

                if (positionIndex < 0 || positionIndex >= days.size()) {
                    return;
                }

                DailySteps day = days.get(positionIndex);
                // The flag lives on the shared DailySteps object, so it survives rebinding and is
                // what setSelectionMode later collects. The full refresh redraws the check box.
                day.dirty = !day.dirty;
                notifyAllSectionsDataSetChanged();
            }

        }
    }

    public static class DailyHeaderHolder extends StickyHeaderAdapter.HeaderViewHolder {

        TextView dateView;
        TextView valueView;
        TextView unitView;

        public DailyHeaderHolder(View itemView) {
            super(itemView);
            dateView = itemView.findViewById(R.id.tv_date);
            valueView = itemView.findViewById(R.id.tv_value);
            unitView = itemView.findViewById(R.id.tv_unit);
        }
    }
}
