/*
 * Shows a multi-week day challenge with one RecyclerView row per week. Each row has a header
 * (icon, label, progress line and a count text) and a block of day cells built in code. A week's
 * progress is an int bitmask in dayStates, keyed by week index, where bit i marks the week's i-th
 * day as done. onBindViewHolder splits totalDays across weekCount weeks, binds the header with
 * bindWeekHolder, and lays out the days through bindWeekDays, fillWeekDays and buildWeekRows. Day
 * cells carry their absolute day number as a tag and use the adapter as click listener, so onClick
 * can pass that number to OnDayClickListener.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Map;

import app.lifecycle.TextDecoder;
import app.util.DimenUtil;
import app.web.NotificationHelper;
import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

public class WeekStatusAdapter extends RecyclerView.Adapter
        implements View.OnClickListener {
    /**
     * Days in the whole challenge, split across the weeks in onBindViewHolder.
     */
    protected int totalDays;
    /**
     * Number of rows and the divisor for days per week.
     */
    protected int weekCount;
    /**
     * Absolute day number drawn as today, unless that day is already finished.
     */
    private int todayIndex;
    private OnDayClickListener dayClickListener;
    /**
     * Maps a week index to its bitmask of finished days; a missing week counts as 0.
     */
    private Map<Integer, Integer> dayStates;
    private Context context;
    /**
     * Passed to bindWeekDays as the number of rows each week's days are split into.
     */
    private int firstDayOffset;
    /**
     * [0] active or done color, [1] inactive color, [2] badge number color.
     */
    int[] doneColors;
    /**
     * [0] finished-day image, [1] today background, [2] other-day background, [3] divider after a
     * finished day, [4] other divider.
     */
    int[] dayIcons;

    /**
     * Appends a 46×52 dp badge after the week's last day. A completed or uncompleted image fills
     * the badge, and for week > 0 a bold week number sits 11 dp from the top.
     */
    private static void addDayBadge(LinearLayout layout, int week, boolean success, int textColor) {
        Context context = layout.getContext();
        RelativeLayout badgeLayout = new RelativeLayout(context);
        LinearLayout.LayoutParams badgeParams = new LinearLayout.LayoutParams(
                DimenUtil.dpToPx(context, 46.0f),
                DimenUtil.dpToPx(context, 52.0f));

        badgeParams.gravity = Gravity.CENTER;
        badgeLayout.setLayoutParams(badgeParams);
        ImageView imageView = new AppCompatImageView(context);
        if (success) {
            imageView.setImageResource(R.drawable.ic_challenge_complete);
        } else {
            imageView.setImageResource(R.drawable.ic_challenge_uncomplete);
        }
        badgeLayout.addView(imageView);
        imageView.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
        imageView.getLayoutParams().height = LinearLayout.LayoutParams.MATCH_PARENT;
        if (week > 0) {

            TextView textView = new TextView(context);

            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.0f);

            if (success) {
                textView.setTextColor(textColor);
            } else {
                // A failed week still adds the number view, transparent and invisible, so the
                // badge has the same layout either way.
                textView.setTextColor(0);
                textView.setVisibility(View.INVISIBLE);
            }
            textView.getPaint().setFakeBoldText(true);
            String weekText = String.valueOf(week);
            textView.setText(weekText);
            badgeLayout.addView(textView);
            ((RelativeLayout.LayoutParams) textView.getLayoutParams()).addRule(RelativeLayout.CENTER_HORIZONTAL);
            ((RelativeLayout.LayoutParams) textView.getLayoutParams()).setMargins(0, DimenUtil.dpToPx(context, 11.0f), 0, 0);
        }
        layout.addView(badgeLayout);
    }

    /**
     * dayState 2 means finished, 1 means today, anything else pending. day is 0-based within the
     * week and shown as day+1; dayTag is the absolute day number read back in onClick.
     */
    private static void addDayView(LinearLayout layout, int day, int dayTag, int dayState, int[] colors, int[] icons, View.OnClickListener listener) {
        TextView dayText;
        int res;
        Context context = layout.getContext();
        int bgSize = context.getResources().getDimensionPixelSize(R.dimen.day_background_size);
        int cellSize = context.getResources().getDimensionPixelSize(R.dimen.day_container_size);
        LinearLayout.LayoutParams cellParams = new LinearLayout.LayoutParams(cellSize, cellSize);
        LinearLayout dayLayout = new LinearLayout(context);
        dayLayout.setLayoutParams(cellParams);
        dayLayout.setGravity(Gravity.CENTER);
        // Finished days show only an image, whose id lets onClick recognize it.
        if (dayState == 2) {
            AppCompatImageView imageView = new AppCompatImageView(context);
            imageView.setId(R.id.day_finished_image);
            LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(bgSize, bgSize);
            imageView.setLayoutParams(imageParams);

            imageView.setImageResource(icons[0]);
            imageView.setTag(dayTag);
            imageView.setOnClickListener(listener);
            dayLayout.addView(imageView);
        } else {

            dayText = new TextView(context);
            dayText.setId(R.id.day_unfinished_text);
            LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(bgSize, bgSize);
            dayText.setLayoutParams(textParams);
            String dayValue = String.valueOf(day + 1);
            dayText.setText(dayValue);
            dayText.setTag(dayTag);
            dayText.setTypeface(Typeface.SANS_SERIF);
            dayText.setGravity(Gravity.CENTER);
            dayText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);

            // Example: state 1 gives text in colors[0] on icons[1]; state 0 gives colors[1] on
            // icons[2].
            if (dayState == 1) {
                dayText.setTextColor(colors[0]);
                res = icons[1];
            } else {
                dayText.setTextColor(colors[1]);
                res = icons[2];
            }
            dayText.setBackgroundResource(res);
            dayText.setOnClickListener(listener);
            dayLayout.addView(dayText);
        }
        layout.addView(dayLayout);
    }

    /**
     * Example: dayCount 7 needs dayState 127 (binary 1111111); 126, with day 0 missing, is not
     * finished.
     */
    public static void bindWeekDays(LinearLayout layout, int week, int dayState, int dayCount, int rowCount, int startDay, int todayIndex, int[] colors, int[] icons, View.OnClickListener listener) {
        // The week counts as finished only when every one of its dayCount day bits is set.
        boolean finished = dayState == (1 << dayCount) - 1;
        fillWeekDays(layout, week, dayState, finished, dayCount, rowCount, startDay, todayIndex, colors, icons, listener);
    }

    /**
     * Passes justBuild as false, so the week badge is always added.
     */
    public static void fillWeekDays(LinearLayout layout, int week, int dayState, boolean finished, int dayCount, int rowCount, int startDay, int todayIndex, int[] colors, int[] icons, View.OnClickListener listener) {
        buildWeekRows(layout, week, dayState, finished, dayCount, false, rowCount, startDay, todayIndex, colors, icons, listener);
    }

    /**
     * removeAllViews runs first, so a recycled layout is rebuilt rather than appended to. A
     * rowCount of 0 or less builds no rows, and the division inside the loop is never reached.
     */
    public static void buildWeekRows(LinearLayout layout, int week, int dayState, boolean finished, int dayCount, boolean justBuild, int rowCount, int startDay, int todayIndex, int[] colors, int[] icons, View.OnClickListener listener) {

        Context context = layout.getContext();
        layout.removeAllViews();
        int offset = 0;
        for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
            // Example: 7 days in 2 rows gives 3 per row; the first row takes 3+1 = 4 and the
            // second 3, with offset 0 and then 4.
            int rowDays = dayCount / rowCount;
            if (rowIndex == 0) {
                // the first row takes the days that do not divide evenly
                int extraDays = dayCount % rowCount;
                if (extraDays != 0) {
                    rowDays += extraDays;
                }
            }
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);

            LinearLayout.LayoutParams rowParams;
            // The last row has a fixed 52 dp height, matching the badge; other rows wrap their
            // content.
            if (rowIndex == rowCount - 1) {
                rowParams = new LinearLayout.LayoutParams(-1, DimenUtil.dpToPx(context, 52.0f));
            } else {
                rowParams = new LinearLayout.LayoutParams(-1, -2);
            }

            row.setLayoutParams(rowParams);
            row.setGravity(Gravity.CENTER_VERTICAL);

            for (int dayIndex = 0; dayIndex < rowDays; dayIndex++) {

                int dayInWeek = offset + dayIndex;
                int dayNumber = startDay + dayInWeek;
                // The bit index is the day's position within the week. dayNumber, counted from
                // startDay, is what gets compared to todayIndex and stored as the tag.
                boolean isFinished = (dayState & (1 << dayInWeek)) != 0;
                int type = 0;

                // A finished day shows as finished even when it is today.
                if (isFinished) {
                    type = 2;
                } else if (dayNumber == todayIndex) {
                    type = 1;
                }

                addDayView(row, dayInWeek, dayNumber, type, colors, icons, listener);
                // Dividers go only between cells, and each divider's style follows the cell on its
                // left.
                if (dayIndex < rowDays - 1) {
                    addDivider(row, icons, type == 2);
                }

                // Unless justBuild, the last cell of the last row also gets a trailing divider and
                // the week badge, whose number uses colors[2].
                if (!justBuild && rowIndex == rowCount - 1 && dayIndex == rowDays - 1) {
                    addDivider(row, icons, type == 2);
                    addDayBadge(row, week, finished, colors[2]);
                }

            }
            // The next row continues from the day where this one stopped.
            offset += rowDays;
            layout.addView(row);
        }
    }

    /**
     * Width 0 with weight 1 makes the dividers in a row share the leftover width equally.
     */
    private static void addDivider(LinearLayout layout, int[] icons, boolean success) {
        int res;
        Context context = layout.getContext();
        LinearLayout dividerLayout = new LinearLayout(context);
        LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(0, -2);
        float weight = 1.0f;
        dividerParams.weight = weight;
        dividerParams.gravity = Gravity.CENTER_VERTICAL;
        dividerLayout.setLayoutParams(dividerParams);
        dividerLayout.setGravity(Gravity.CENTER);
        AppCompatImageView imageView = new AppCompatImageView(context);
        if (success) {
            res = icons[3];
        } else {
            res = icons[4];
        }
        imageView.setImageResource(res);
        dividerLayout.addView(imageView);
        layout.addView(dividerLayout);
    }

    /**
     * finished needs every one of the totalDays bits set. current needs any day done, or preDays
     * == 7, which onBindViewHolder supplies for week 0. The done count is the value
     * NotificationHelper.countSetBits returns for days.
     */
    public static void bindWeekHolder(WeekViewHolder holder, String text, int days, int preDays, int totalDays, boolean showProgressLine, int[] colors) {
        boolean finished = days == (1 << totalDays) - 1;
        boolean current = days != 0 || preDays == 7;
        int dayCount = NotificationHelper.countSetBits(days);
        updateWeekHolder(holder, text, finished, current, dayCount, totalDays, showProgressLine, colors);
    }

    public static void updateWeekHolder(WeekViewHolder holder, String text, boolean finished, boolean current, int dayCount, int totalDays, boolean showProgressLine, int[] colors) {
        View targetView;
        // The icon and line are updated only if the layout has both views.
        if (holder.weekIcon != null && holder.progressLine != null) {
            // finished takes precedence over current. Both use colors[0] for the line; otherwise
            // the icon is gray and the line uses colors[1].
            if (finished) {
                holder.weekIcon.setImageResource(R.drawable.ic_challenge_complete_day);
                holder.progressLine.setBackgroundColor(colors[0]);
            } else if (current) {
                holder.weekIcon.setImageResource(R.drawable.ic_flash_blue);
                holder.progressLine.setBackgroundColor(colors[0]);
            } else {
                holder.weekIcon.setImageResource(R.drawable.ic_flash_gray);
                holder.progressLine.setBackgroundColor(colors[1]);
            }
            targetView = holder.progressLine;

            // INVISIBLE keeps the line's space when it is hidden.
            if (!showProgressLine) {
                targetView.setVisibility(View.INVISIBLE);
            } else {
                targetView.setVisibility(View.VISIBLE);
            }
        }

        holder.currentWeekText.setText(text);
        // Only a current week shows the progress text; other weeks hide it with GONE.
        if (current) {

            holder.currentWeekText.setTextColor(colors[0]);
            holder.progressText.setVisibility(View.VISIBLE);
            SpannableStringBuilder progressText = new SpannableStringBuilder();
            String dayCountText = String.valueOf(dayCount);
            progressText.append(dayCountText);
            int length = progressText.length();
            // The spans cover only the count. They are set before the rest is appended, and
            // EXCLUSIVE_EXCLUSIVE keeps them from growing over it. Example: count 3, total 7 gives
            // "3" bold in colors[0], then the TextDecoder result, then "7" unstyled.
            progressText.setSpan(new ForegroundColorSpan(colors[0]), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            length = progressText.length();
            progressText.setSpan(new StyleSpan(Typeface.BOLD), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            String string = TextDecoder.decode("Lw==", "testflag");
            progressText.append(string);
            String totalText = String.valueOf(totalDays);
            progressText.append(totalText);
            holder.progressText.setText(progressText);
        } else {
            holder.currentWeekText.setTextColor(colors[1]);
            holder.progressText.setVisibility(View.GONE);
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_week_status, viewGroup, false);
        return new WeekViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        // With weekCount 0 no rows are shown, so onBindViewHolder never divides by it.
        return weekCount;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
        WeekViewHolder viewHolder = (WeekViewHolder) holder;
        Integer days;
        Integer preDays;
        // A missing entry counts as no finished days.
        Integer daysNumber = dayStates.get(pos);
        if (daysNumber == null) {
            days = 0;
        } else {
            days = daysNumber;
        }

        // For pos 0 this looks up key -1. When that key is absent, 7 is used, so the first week is
        // treated as current.
        Integer preNumber = dayStates.get(pos - 1);
        if (preNumber == null) {
            if (pos == 0) {
                preDays = 7;
            } else {
                preDays = 0;
            }
        } else {
            preDays = preNumber;
        }


        // Example: totalDays 30 and weekCount 4 give 7 days each, starting at days 0, 7 and 14;
        // the last week gets 7+2 = 9 days, starting at 30-9 = 21.
        int dayCount = totalDays / weekCount;
        int startDay = pos * dayCount;
        if (pos == weekCount - 1 && totalDays % weekCount != 0) {
            dayCount = dayCount + totalDays % weekCount;
            startDay = totalDays - dayCount;

        }
        // string resource: week label format
        String weekText = context.getString(2131886948, String.valueOf(pos + 1));
        // True for every week except the last, so the progress line is hidden only on the last
        // row.
        boolean isFirst = pos != weekCount - 1;

        bindWeekHolder(viewHolder, weekText, days, preDays, dayCount, isFirst, doneColors);
        // Days are bound with the 1-based week number, firstDayOffset as the row count and this
        // adapter as the click listener.
        bindWeekDays(viewHolder.daysLayout, pos + 1, days, dayCount, this.firstDayOffset, startDay, this.todayIndex, this.doneColors, this.dayIcons, this);
    }

    @Override
    public void onClick(View view) {
        // Only day cells use this listener, and nothing happens without a dayClickListener.
        OnDayClickListener listener = dayClickListener;
        if (listener == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.day_finished_image:
            case R.id.day_unfinished_text:
                // The tag is the absolute day number set in addDayView.
                Integer tag = (Integer) view.getTag();
                int day = tag;
                listener.onDayClick(day);
            default:
                break;
        }
    }

    public interface OnDayClickListener {
        void onDayClick(int day);
    }

    /**
     * weekIcon and progressLine may be null when the layout lacks them; updateWeekHolder checks
     * both before use.
     */
    public static class WeekViewHolder extends RecyclerView.ViewHolder {
        public final ImageView weekIcon;
        public final TextView currentWeekText;
        public final TextView progressText;
        public final View progressLine;
        public final LinearLayout daysLayout;

        public WeekViewHolder(View itemView) {
            super(itemView);
            this.weekIcon = itemView.findViewById(R.id.week_icon);
            this.currentWeekText = itemView.findViewById(R.id.current_week_text);
            this.progressText = itemView.findViewById(R.id.week_progress_text);
            this.progressLine = itemView.findViewById(R.id.week_progress_line);
            this.daysLayout = itemView.findViewById(R.id.days_layout);
        }
    }


}
