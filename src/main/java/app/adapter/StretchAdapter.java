/*
 * Binds ViewConfig rows for a stretch screen on top of PrefAdapter. View type 29 is a stretch
 * workout row with an icon, title and description, and type 30 is a title row. Other types keep
 * the layout id passed in and bind nothing here. Only type 29 rows are clickable, and they report
 * their adapter position with a null payload.
 */
package app.adapter;

import android.content.Context;
import android.view.View;

import java.util.List;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

import steptracker.stepcounter.pedometer.widgets.WarmupActionImageView;
import app.timing.ViewConfig;

public class StretchAdapter extends PrefAdapter<StretchAdapter.StretchHolder> {

    public StretchAdapter(Context context, List<ViewConfig> items) {
        super(context, items);
    }

    @Override
    public int resolveLayout(int type, int layoutId) {
        switch (type) {
            case 29:
                return R.layout.item_stretch_workout;
            case 30:
                return R.layout.item_stretch_title;
        }
        return layoutId;
    }


    @Override
    public void bindItem(StretchHolder holder, ViewConfig item, int position) {
        int viewType = holder.viewType;
        switch (viewType) {
            case 29:
                // The icon is touched only when the view is a WarmupActionImageView. Without a
                // record it shows the static icon resource; with one it is given the record as its
                // warm-up action.
                if (holder.iconView instanceof WarmupActionImageView) {
                    if (item.getRecord() == null) {
                        holder.iconView.setImageResource(item.getIconRes());
                    } else {
                        ((WarmupActionImageView) holder.iconView).setWarmUpAction(item.getRecord());
                    }
                }
                holder.titleView.setText(item.getTitle());
                holder.descriptionView.setText(item.getDescription());
                break;
            case 30:
                holder.titleView.setText(item.getTitle());
                break;
        }
    }

    @Override
    public StretchHolder createViewHolder(View v, int viewType) {
        return new StretchHolder(v, viewType);
    }

    class StretchHolder extends PrefViewHolder {
        public StretchHolder(View v, int viewType) {
            super(v, viewType);
            if (viewType == 29) {
                itemView.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View v) {
            // The base click handling runs first, then the listener gets this row's position.
            super.onClick(v);
            if (listener != null) {
                int viewType = getItemViewType();
                switch (viewType) {
                    case 29:
                        listener.onItemAction(StretchAdapter.this, getAdapterPosition(), null);
                        break;
                }
            }
        }
    }
}
