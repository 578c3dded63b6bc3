/*
 * Feeds a list of per-month chart data into a RecyclerView, one BarChartView per item, and opens a
 * month screen when a bar is tapped. When the list is empty, the adapter still reports one item,
 * bound to a default ChartData built in the constructor. Each holder implements
 * OnBarSelectedListener and is handed to bindData. onBarSelected turns the tapped bar index into a
 * day time and starts MonthActivity with the current auto-record state.
 */
package app.preferences;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.lifecycle.TextDecoder;
import randomness.BarChartView;
import randomness.ChartData;
import app.util.EventLogger;
import app.util.LocaleUtils;

import java.util.Calendar;
import java.util.List;

import pedometer.stepcounter.calorieburner.pedometerforwalking.activity.MainActivity;
import pedometer.stepcounter.calorieburner.pedometerforwalking.activity.MonthActivity;

public class MonthAdapter extends RecyclerView.Adapter<MonthAdapter.MonthViewHolder> {

    Context context;
    List<ChartData> months;

    ChartData defaultMonth = null;

    public MonthAdapter(Context context, List<ChartData> months) {
        this.context = context;
        this.months = months;
        this.defaultMonth = ChartData.create(context);
    }

    @Override
    public void onBindViewHolder(MonthViewHolder holder, int position) {
        // Positions outside the list, including position 0 of the placeholder item, bind the
        // default chart. The -1 is passed to bindData as it stands.
        if (position >= 0 && position < months.size()) {
            holder.monthView.bindData(months.get(position), -1, holder);
        } else {
            holder.monthView.bindData(defaultMonth, -1, holder);
        }
    }

    @Override
    public MonthViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The language is applied before the chart view is built, so the view is created under it.
        LocaleUtils.ensureLanguage(parent.getContext(), MainActivity.currentLanguage);
        BarChartView child = new BarChartView(context);
        // The holder's position field receives viewType, not an adapter position; onBarSelected
        // uses getAdapterPosition instead.
        MonthViewHolder holder = new MonthViewHolder(child, viewType);

        return holder;
    }

    public void setMonths(List<ChartData> months) {
        // Only swaps the list reference; no notify call is made here.
        this.months = months;
    }

    // Always shows at least one (placeholder) item.
    @Override
    public int getItemCount() {
        if (months.size() > 0) {
            return months.size();
        }
        return 1;
    }

    class MonthViewHolder extends RecyclerView.ViewHolder implements BarChartView.OnBarSelectedListener {

        BarChartView monthView = null;
        int position;

        MonthViewHolder(BarChartView itemView, int position) {
            super(itemView);
            this.monthView = itemView;
            this.position = position;
        }

        @Override
        public void onBarSelected(int selected) {
            int adapterPosition = getAdapterPosition();
            // Only bar indices 0 to 6 on a real month item act. A tap on the placeholder fails the
            // months.size() check because the list is empty.
            if (selected >= 0 && selected < 7 && adapterPosition >= 0 && months.size() > adapterPosition) {
                EventLogger.logEventWithTimestamp(context, TextDecoder.decode("lILN5fW7", "testflag"),
                        TextDecoder.decode("J28QYQvn_IyHnaI=", "testflag"),
                        TextDecoder.decode("JGURa5eb1-jPqA==", "testflag"), null);

                // Day of the tapped bar, counted from the chart's start
                ChartData chartData = months.get(adapterPosition);
                long millis = chartData.getStartMillis();
                // Bar 0 is the start day itself. Bar 3 adds three calendar days, and Calendar.add
                // rolls over month and year ends.
                if (selected > 0) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(millis);
                    calendar.add(Calendar.DAY_OF_YEAR, selected);
                    millis = calendar.getTimeInMillis();
                }

                boolean isAutoRecord = false;
                // Auto-record stays false when there is no MainActivity reference or it no longer
                // holds an activity.
                if (MainActivity.getInstanceRef() != null) {
                    MainActivity mainActivity = MainActivity.getInstanceRef().get();
                    if (mainActivity != null) {
                        isAutoRecord = mainActivity.isAutoRecord(true);
                    }
                }

                MonthActivity.startWithAds(context, millis, isAutoRecord);
            }
        }
    }
}
