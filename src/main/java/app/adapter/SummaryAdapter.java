/*
 * Binds summary-screen ViewConfig rows on top of PrefAdapter, mapping five view types to layouts.
 * Three of them are bound: a step report with five texts, a trial row whose value comes from
 * either a text or a WeakRunnable, and an achievements row. Those three types are clickable and
 * report their adapter position with a null payload. A style set with setLayoutStyle changes the
 * title typeface of holders created afterwards.
 */
package app.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

import app.font.FontProvider;
import app.media.WeakRunnable;
import app.timing.ViewConfig;

public class SummaryAdapter extends PrefAdapter<SummaryAdapter.SummaryHolder>{
    /**
     * Read in the SummaryHolder constructor, so setLayoutStyle must run before holders are
     * created; existing holders keep the typeface they already got.
     */
    int layoutStyle;

    public SummaryAdapter(Context context, List<ViewConfig> items) {
        super(context, items);
    }

    @Override
    public int resolveLayout(int type, int layoutId) {
        switch (type) {
            case 31:
                return R.layout.item_plan_trial2;
            case 32:
                return R.layout.item_achievements;
            case 17:
                return R.layout.item_pref_step_info_report;
            case 18:
                return R.layout.item_pref_divider_8;
            case 15:
                return R.layout.item_pref_divider_padding;
        }
        return layoutId;
    }

    @Override
    public int getItemCount() {
        // There is no null check here, so items must not be null while the list is shown.
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getViewType();
    }

    @Override
    public void setOnItemActionListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void bindItem(SummaryHolder holder, ViewConfig item, int position) {
        int viewType = holder.viewType;
        switch (viewType) {
            case 17:
                // Exactly five strings are expected, in this order: steps, kcal, distance, step
                // label and distance label. Any other count leaves the views as they were.
                String[] datas = item.getOptions();
                if (datas != null && datas.length == 5) {
                    holder.stepsView.setText(datas[0]);
                    holder.kcalView.setText(datas[1]);
                    holder.distanceView2.setText(datas[2]);
                    holder.stepsLabel.setText(datas[3]);
                    holder.distanceLabel.setText(datas[4]);
                }
                break;
            case 31:
                holder.titleView.setText(item.getTitle());
                Object text = item.getValueText();
                // A WeakRunnable gets the value view as its target and runs at once to fill it;
                // any other value is used as a CharSequence.
                if (text instanceof WeakRunnable) {
                    WeakRunnable runnable = (WeakRunnable) text;
                    runnable.setTarget(holder.valueView);
                    runnable.run();
                } else {
                    text = item.getValueText();
                    // The comparison is by identity, so setText is skipped only when the view
                    // already holds that very object. The early return ends the bind after the
                    // title is set.
                    if (holder.valueView.getText() == text) {
                        return;
                    }
                    holder.valueView.setText((CharSequence) text);
                }
                break;
            case 32:
                holder.valueView.setText(item.getValueText());
        }
    }

    @Override
    public SummaryHolder createViewHolder(View v, int viewType) {
        return new SummaryHolder(v, viewType);
    }


    public void setLayoutStyle(Context context, int layoutStyle) {
        this.layoutStyle = layoutStyle;
    }

    public class SummaryHolder extends PrefViewHolder{
        TextView stepsView; TextView kcalView; TextView distanceView2;
        TextView stepsLabel; TextView distanceLabel;

        SummaryHolder(View v, int viewType) {
            super(v, viewType);
            if (titleView != null) {
                // Styles 1 and 2 both apply the FontProvider typeface to the title; any other
                // value keeps the layout's typeface.
                switch (layoutStyle) {
                    case 1:
                        titleView.setTypeface(FontProvider.getInstance().getTypeface(v.getContext()));
                        titleView.setTypeface(FontProvider.getInstance().getTypeface(v.getContext()));
                        break;
                    case 2:
                        titleView.setTypeface(FontProvider.getInstance().getTypeface(v.getContext()));
                        break;
                }
            }
            // These lookups run for every view type and give null in layouts without those ids;
            // only type 17 binding uses them.
            stepsView = (TextView) v.findViewById(R.id.data_step);
            kcalView = (TextView) v.findViewById(R.id.data_kcal);
            distanceView2 = (TextView) v.findViewById(R.id.data_distance);

            stepsLabel = (TextView) v.findViewById(R.id.tv_label_step);
            distanceLabel = (TextView) v.findViewById(R.id.tv_label_distance);
            if (viewType == 17
                    || viewType == 31
                    || viewType == 32) {
                itemView.setOnClickListener(this);
            }
        }

        @Override public void onClick(View v) {
            super.onClick(v);
            if (listener != null) {
                int viewType = getItemViewType();
                switch (viewType) {
                    case 17:
                    case 31:
                    case 32:
                        listener.onItemAction(SummaryAdapter.this, getAdapterPosition(), null);
                        break;
                }
            }
        }
    }
}
