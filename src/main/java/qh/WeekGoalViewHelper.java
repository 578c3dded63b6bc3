/*
 * Fills a week-goal block from plain values. ViewHolder looks up the title, count and icon row
 * once, bindWeekStatus sets the texts and colours, and bindDayIcons rebuilds the icon row. The two
 * bind methods share no state, so the caller passes matching counts and colours to both. The
 * arrays are read by fixed positions: bindWeekStatus needs at least three colors, and bindDayIcons
 * needs at least two colors and five icons.
 */
package qh;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

/**
 * Binds a plan's week-goal block (the result screen's l_week_status): the week title, the
 * "done/goal" count and one icon per planned workout of the week, then the week's end mark.
 */
public class WeekGoalViewHelper {

    /**
     * Holds the three views so that binding does not search the layout again; a root without one
     * of the ids leaves that field null.
     */
    public static class ViewHolder {
        public final TextView titleView;
        public final TextView countView;
        public final ViewGroup dayContainer;

        public ViewHolder(View root) {
            titleView = root.findViewById(R.id.tv_week_title);
            countView = root.findViewById(R.id.tv_week_count);
            dayContainer = root.findViewById(R.id.ll_week_days);
        }
    }

    /**
     * colors: [title, count while the goal is open, count once it is reached]. The count shows
     * only once a workout of the week is done, unless showEmpty is set.
     */
    public static void bindWeekStatus(ViewHolder holder, String title, boolean goalReached, boolean anyDone,
                                      int done, int goal, boolean showEmpty, int[] colors) {
        holder.titleView.setText(title);
        holder.titleView.setTextColor(colors[0]);
        // Done 2 and goal 3 give "2/3"; the text is set even while the count is hidden.
        holder.countView.setText(done + "/" + goal);
        holder.countView.setTextColor(goalReached ? colors[2] : colors[1]);
        // INVISIBLE rather than GONE keeps the count's space, so the title does not shift when the
        // count appears.
        holder.countView.setVisibility(anyDone || showEmpty ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * One icon per planned workout: icons[0] when its bit in doneBits is set, icons[2] for the
     * highlighted or selected one (-1 for none), icons[1] otherwise, tinted colors[1]; then the end
     * mark, icons[3] once the goal is reached and icons[4] before. Compact rows use 24 dp icons
     * instead of 32; gapDp is the space between them. Each icon is tagged with firstIndex plus its
     * position and handed the listener when there is one.
     */
    public static void bindDayIcons(ViewGroup container, int highlightIndex, int doneBits, boolean goalReached,
                                    int goal, boolean compact, int gapDp, int firstIndex, int selectedIndex,
                                    int[] colors, int[] icons, View.OnClickListener listener) {
        // The row is rebuilt from scratch on every call, so earlier icons and their listeners are
        // dropped.
        container.removeAllViews();
        float density = container.getResources().getDisplayMetrics().density;
        // dp to pixels, truncated: at density 2.75, 32 dp gives 88 px and 24 dp gives 66 px.
        int size = (int) ((compact ? 24 : 32) * density);
        int gap = (int) (gapDp * density);
        // Makes goal + 1 icons: positions 0 to goal - 1 are the workouts and position goal is the
        // end mark, so goal 0 gives only the end mark.
        for (int i = 0; i <= goal; i++) {
            ImageView icon = new ImageView(container.getContext());
            if (i == goal) {
                icon.setImageResource(goalReached ? icons[3] : icons[4]);
            } else if ((doneBits & (1 << i)) != 0) {
                icon.setImageResource(icons[0]);
            } else {
                // Highlight and selection look the same; -1 for either matches no position.
                icon.setImageResource(i == highlightIndex || i == selectedIndex ? icons[2] : icons[1]);
                // Only the open workouts are tinted; done icons and the end mark keep the
                // drawable's own colours.
                icon.setColorFilter(colors[1]);
            }
            // The tag is an Integer, so a click listener can read back which icon was tapped,
            // offset by firstIndex; the end mark is tagged firstIndex + goal.
            icon.setTag(firstIndex + i);
            if (listener != null) {
                icon.setOnClickListener(listener);
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            // The last icon, the end mark, gets the margin too.
            params.setMarginEnd(gap);
            container.addView(icon, params);
        }
    }
}
