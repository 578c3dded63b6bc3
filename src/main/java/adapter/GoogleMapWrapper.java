/*
 * RecyclerView adapter that shows CheckItem rows, each with its name and an icon taken from the
 * item's own checked or unchecked resource id. A click passes the adapter, the row's current
 * position and its item to an OnItemClickListener. The adapter never changes items itself, so a
 * new state appears only after the adapter is notified.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import listener.OnItemClickListener;
import model.CheckItem;
import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

/**
 * Check list of the reminder's days: one row per item with its checked or unchecked icon; a tap goes to the listener,
 * which toggles the item.
 */
public class GoogleMapWrapper extends RecyclerView.Adapter<GoogleMapWrapper.Holder> {
    private final Context context;
    /**
     * Held by reference, not copied; changes made to the list elsewhere show after a notify call.
     */
    private final List<CheckItem> items;
    /**
     * May be null or set after rows are bound; it is read when the click happens.
     */
    private OnItemClickListener listener;

    public GoogleMapWrapper(Context context, List<CheckItem> items) {
        this.context = context;
        this.items = items;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_check_day, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        CheckItem item = items.get(position);
        holder.nameView.setText(item.name);
        holder.checkView.setImageResource(item.checked ? item.checkedIcon : item.uncheckedIcon);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position is read at click time because a row bound earlier may have moved;
                // NO_POSITION, e.g. while the row is being removed, drops the click.
                int at = holder.getAdapterPosition();
                if (listener != null && at != RecyclerView.NO_POSITION) {
                    listener.onItemClick(GoogleMapWrapper.this, at, items.get(at));
                }
            }
        });
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView checkView;
        final TextView nameView;

        Holder(View itemView) {
            super(itemView);
            checkView = itemView.findViewById(R.id.iv_check);
            nameView = itemView.findViewById(R.id.tv_day);
        }
    }
}
