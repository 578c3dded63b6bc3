/*
 * Shows the LabelInfo list given at construction, one row per item, each inflated from
 * item_training_info with an icon, a title and a time text. Rows have no click handling, and the
 * adapter keeps no state beyond the list and context.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;
import java.util.List;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

import app.timing.LabelInfo;

public class TrainingInfoAdapter extends RecyclerView.Adapter<TrainingInfoAdapter.TrainingInfoHolder> {
    /**
     * Held weakly and used only to inflate rows, so the context must still be alive when
     * onCreateViewHolder runs.
     */
    WeakReference<Context> contextRef;
    List<LabelInfo> items;

    public TrainingInfoAdapter(Context context, List<LabelInfo> items) {
        contextRef = new WeakReference<>(context);
        this.items = items;
    }

    @Override public void onBindViewHolder(TrainingInfoHolder holder, int position) {
        LabelInfo workout = items.get(position);
        holder.iconView.setImageResource(workout.getIconId());
        // The title view gets the item's getColor value and the time view gets its getText value.
        // Both are set on every bind, so recycled rows show no stale text.
        holder.titleView.setText(workout.getColor());
        holder.timeView.setText(workout.getText());
    }

    @Override public TrainingInfoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(contextRef.get()).inflate(R.layout.item_training_info, parent, false);
        return new TrainingInfoHolder(v);

    }

    @Override public int getItemCount() {
        // Read directly, so the list passed to the constructor must not be null.
        return items.size();
    }

    public static class TrainingInfoHolder
            extends RecyclerView.ViewHolder {
        public ImageView iconView;
        public TextView titleView;
        public TextView timeView;

        public TrainingInfoHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.iv_icon);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            timeView = (TextView) itemView.findViewById(R.id.tv_time);
        }
    }
}
