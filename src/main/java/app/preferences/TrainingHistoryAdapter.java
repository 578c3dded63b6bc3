/*
 * Shows a sticky-header history of recorded sessions, grouped into named sections of TrackPoint
 * items. Headers show the section name and the sum of getIndex over its items as a step count.
 * Each row shows its timestamp as date and time, plus values read from TrackPoint getters,
 * converted to miles when the unit setting is not zero. Selection mode uses each TrackPoint's
 * active flag as its check mark: item clicks toggle it, bindItem draws it, and leaving the mode
 * collects, clears and sorts the marked timestamps.
 */
package app.preferences;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.featureflag.DateUtils;
import app.track.NamedList;
import app.track.TrackPoint;
import app.util.LocaleUtils;
import app.util.SpeedCalculator;
import app.util.StepUtils;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;
import pedometer.stepcounter.calorieburner.pedometerforwalking.view.stickyheaders.StickyHeaderAdapter;

public class TrainingHistoryAdapter extends StickyHeaderAdapter {

    /**
     * One section per entry: name is the header label and items are its rows. The count, binders
     * and onClick call items directly, so items must be non-null for displayed sections.
     */
    private ArrayList<NamedList<TrackPoint>> groups;
    private Context context;

    private SimpleDateFormat dateFormat;

    private long todayMillis;
    private int goalSteps;
    private int unitMode;
    private boolean selectionMode;
    private boolean compactText;

    public TrainingHistoryAdapter(Context context, ArrayList<NamedList<TrackPoint>> groups) {
        this.context = context;
        this.groups = groups;

        // Date-time format, so each row label includes the time of its timestamp.
        dateFormat = DateUtils.getDateTimeFormat(context);
        todayMillis = StepUtils.getMaxRecordDate(context);
        goalSteps = StepUtils.getGoal(context);
        unitMode = StepUtils.getUnitType(context);

        String testText = context.getString(R.string.goal) + context.getString(R.string.steps);
        // The same width test as the daily list; when true, every item holder made afterwards gets
        // smaller text.
        compactText = StepUtils.isTextTooWide(context, testText, 12, 90);
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    @Override
    public TrainingHeaderHolder onCreateHeaderViewHolder(ViewGroup parent, int headerType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_history_week, parent, false);
        return new TrainingHeaderHolder(view);
    }

    @Override
    public TrainingItemHolder onCreateItemViewHolder(ViewGroup parent, int itemType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_history_training, parent, false);
        return new TrainingItemHolder(view);
    }

    /**
     * Keeps the passed list itself and refreshes all sections.
     */
    public void setData(ArrayList<NamedList<TrackPoint>> groups) {
        this.groups = groups;
        notifyAllSectionsDataSetChanged();
    }

    // Leaving selection mode clears the marks and returns the times of the marked items, sorted.
    public ArrayList<Long> setSelectionMode(boolean selectionMode, boolean refresh) {
        // The mode changes only on a real switch; repeating the current mode returns null.
        // Entering always refreshes and returns null.
        if (selectionMode && !this.selectionMode) {
            this.selectionMode = true;
            notifyAllSectionsDataSetChanged();
            return null;
        } else if (!selectionMode && this.selectionMode) {
            this.selectionMode = false;
            ArrayList<Long> selected = new ArrayList<>();

            // Gathers getTimestamp of every active point across sections and clears each flag, so
            // the next selection starts empty. Groups with null items are skipped here.
            for (int j = 0, sSize = groups.size(); j < sSize; j++) {
                List<TrackPoint> items = groups.get(j).items;
                if (items == null) {
                    continue;
                }

                for (int i = 0, size = items.size(); i < size; i++) {
                    TrackPoint t = items.get(i);
                    if (t.isActive()) {
                        t.setActive(false);
                        selected.add(t.getTimestamp());
                    }
                }
            }

            // Ascending order whatever the section order: marked timestamps 900 and 100 give [100,
            // 900].
            Collections.sort(selected);
            // Without refresh, the check boxes stay on screen until the caller refreshes.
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
        return groups.get(sectionIndex).items.size();
    }

    @Override
    public int getSectionCount() {
        return groups.size();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void bindHeaderViewHolder(HeaderViewHolder viewHolder, int sectionIndex, int i) {
        TrainingHeaderHolder headerHolder = (TrainingHeaderHolder) viewHolder;
        List<TrackPoint> week = groups.get(sectionIndex).items;

        headerHolder.dateView.setText(groups.get(sectionIndex).name);
        int steps = 0;
        // The header total adds getIndex of each item, and the plural unit follows the same total.
        for (int j = 0; j < week.size(); j++) {
            steps += week.get(j).getIndex();
        }
        headerHolder.valueView.setText(StepUtils.formatStepCount(context, steps));
        headerHolder.unitView.setText(LocaleUtils.getIntPluralString(context, steps));
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void bindItemViewHolder(ItemViewHolder viewHolder, int sectionIndex, final int positionIndex, int headerIndex) {
        bindItem((TrainingItemHolder) viewHolder, sectionIndex, positionIndex);
    }

    private void bindItem(TrainingItemHolder holder, int sectionIndex, int positionIndex) {
        List<TrackPoint> week = groups.get(sectionIndex).items;
        TrackPoint s = week.get(positionIndex);
        long millis = s.getTimestamp();

        // The row label is the formatted timestamp, with no today or weekday cases.
        holder.dateView.setText(dateFormat.format(millis));

        // getIndex fills the step column through the same formatter as the header.
        holder.stepView.setText(StepUtils.formatStepCount(context, s.getIndex()));

        // getAltitude fills the calorie column, rounded half up to one decimal: 12.25 gives 12.3.
        holder.kcalView.setText(String.valueOf(BigDecimal.valueOf(s.getAltitude())
                .setScale(1, BigDecimal.ROUND_HALF_UP).floatValue()));

        // getSpeed is divided by 60 before formatting as a duration: 1800 gives 30.0.
        holder.timeView.setText(DateUtils.formatDurationWithUnits(context, (s.getSpeed() / 60F), true));

        // unitMode 0 shows getAccuracy in the distance column with km and getDistance in the speed
        // column with km/h. Other modes pass both through kilometersToMiles first; all four values
        // are rounded half up to two places.
        if (unitMode == 0) {
            holder.distanceView.setText(String.valueOf(BigDecimal.valueOf(s.getAccuracy())
                    .setScale(2, BigDecimal.ROUND_HALF_UP).floatValue()));
            holder.distanceUnitView.setText(context.getString(R.string.km));

            holder.speedView.setText(String.valueOf(BigDecimal.valueOf(s.getDistance())
                    .setScale(2, BigDecimal.ROUND_HALF_UP).floatValue()));
            holder.speedUnitView.setText(context.getString(R.string.kmh));
        } else {
            float value = BigDecimal.valueOf(SpeedCalculator.kilometersToMiles(s.getAccuracy()))
                    .setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
            holder.distanceView.setText(String.valueOf(value));
            holder.distanceUnitView.setText(LocaleUtils.getFloatPluralString(context, value));

            holder.speedView.setText(String.valueOf(BigDecimal.valueOf(SpeedCalculator.kilometersToMiles(s.getDistance()))
                    .setScale(2, BigDecimal.ROUND_HALF_UP).floatValue()));
            holder.speedUnitView.setText(context.getString(R.string.mph));
        }

        // Both dividers are hidden first so a rebound holder shows only one: the spacer after the
        // section's last row, the line after every other.
        holder.dividerLine.setVisibility(View.GONE);
        holder.dividerSpace.setVisibility(View.GONE);
        if (positionIndex == week.size() - 1) {
            holder.dividerSpace.setVisibility(View.VISIBLE);
        } else {
            holder.dividerLine.setVisibility(View.VISIBLE);
        }

        // The check image follows isActive, which onClick toggles.
        if (selectionMode) {
            holder.checkView.setVisibility(View.VISIBLE);
            boolean active = s.isActive();
            holder.checkView.setImageResource(active ?
                    R.drawable.vector_ic_checkbox_rect_checked :
                    R.drawable.vector_ic_checkbox_rect_uncheck);
        } else {
            holder.checkView.setVisibility(View.GONE);
        }
    }

    /**
     * Inner class so it reads compactText, selectionMode and groups from the adapter.
     */
    public class TrainingItemHolder extends StickyHeaderAdapter.ItemViewHolder
            implements View.OnClickListener {

        TextView dateView;
        TextView stepView;
        TextView kcalView;
        TextView calUnitView;
        TextView distanceView;
        TextView distanceUnitView;
        TextView timeView;
        TextView speedView;
        TextView speedUnitView;
        View dividerLine;
        View dividerSpace;

        ImageView checkView;

        public TrainingItemHolder(View itemView) {
            super(itemView);

            dateView = itemView.findViewById(R.id.tv_date);
            stepView = itemView.findViewById(R.id.tv_step);
            kcalView = itemView.findViewById(R.id.tv_kcal);
            calUnitView = itemView.findViewById(R.id.tv_cal_unit);
            distanceView = itemView.findViewById(R.id.tv_dis);
            distanceUnitView = itemView.findViewById(R.id.tv_dis_unit);
            timeView = itemView.findViewById(R.id.tv_time);
            speedView = itemView.findViewById(R.id.tv_speed);
            speedUnitView = itemView.findViewById(R.id.tv_speed_unit);
            dividerLine = itemView.findViewById(R.id.divider_line);
            dividerSpace = itemView.findViewById(R.id.divider_space);
            // The sizes are sp values, as setTextSize(float) takes.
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
            // Acts only in selection mode, using the section and position from the base holder to
            // index groups. The flag is flipped on the shared TrackPoint, so it persists across
            // rebinds and is what setSelectionMode collects; the full refresh redraws every check
            // box.
            if (isSelectionMode()) {
                int sectionIndex = getSection();
                int positionIndex = getPositionInSection();
                List<TrackPoint> days = groups.get(sectionIndex).items;
                TrackPoint day = days.get(positionIndex);
                day.setActive(!day.isActive());

                notifyAllSectionsDataSetChanged();
            }

        }
    }

    public static class TrainingHeaderHolder extends StickyHeaderAdapter.HeaderViewHolder {

        TextView dateView;
        TextView valueView;
        TextView unitView;

        public TrainingHeaderHolder(View itemView) {
            super(itemView);
            dateView = itemView.findViewById(R.id.tv_date);
            valueView = itemView.findViewById(R.id.tv_value);
            unitView = itemView.findViewById(R.id.tv_unit);
        }
    }
}
