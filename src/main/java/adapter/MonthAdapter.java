/*
 * RecyclerView adapter with one CalendarMonth page per ChartData, built in code. Each page gets a
 * horizontal padding of 12 and week names from R.array.steps_week starting at
 * StepUtils.getFirstOfWeek. Each holder listens to its CalendarMonth and forwards a day selection,
 * with the holder's current position, to MonthSelectListener. setMonths only swaps the list, so
 * the caller must notify the adapter.
 */
package adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;
import pedometer.stepcounter.calorieburner.pedometerforwalking.view.CalendarMonth;

import app.util.StepUtils;

import randomness.ChartData;

/**
 * Month screen pages: one selectable CalendarMonth per ChartData. A tap on a day reports the
 * page, the month's start and the day of the month to the listener.
 */
public class MonthAdapter extends RecyclerView.Adapter<MonthAdapter.MonthViewHolder> {

    public interface MonthSelectListener {
        void onDaySelected(int monthIndex, long month, int day);
    }

    private final Context context;
    private List<ChartData> months;
    /**
     * May stay null; taps are then ignored.
     */
    private MonthSelectListener listener;

    public MonthAdapter(Context context, List<ChartData> months) {
        this.context = context;
        this.months = months;
    }

    public void setMonths(List<ChartData> months) {
        this.months = months;
    }

    public void setListener(MonthSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public MonthViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        CalendarMonth view = new CalendarMonth(context);
        // Full parent width, height taken from the content.
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        view.setHorizonPadding(12);
        view.setWeekNames(context.getResources().getStringArray(R.array.steps_week), StepUtils.getFirstOfWeek(context));
        return new MonthViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MonthViewHolder holder, int position) {
        holder.monthView.setData(months.get(position));
    }

    @Override
    public int getItemCount() {
        return months.size();
    }

    /**
     * Non-static so it can read the adapter's listener; it registers itself once in the
     * constructor, and the same view is reused across binds.
     */
    class MonthViewHolder extends RecyclerView.ViewHolder implements CalendarMonth.UpdateListener {
        final CalendarMonth monthView;

        MonthViewHolder(CalendarMonth itemView) {
            super(itemView);
            monthView = itemView;
            monthView.setOnUpdateListener(this);
        }

        @Override
        public void onUpdate(long month, int day) {
            // Current position rather than the one at bind time; NO_POSITION means the row is
            // being removed, and the selection is dropped.
            int position = getAdapterPosition();
            if (listener != null && position != RecyclerView.NO_POSITION) {
                listener.onDaySelected(position, month, day);
            }
        }
    }
}
