/*
 * Binds a list of ItemState rows into a RecyclerView. Each row uses one of two layouts, chosen by
 * the item's level, and is styled by its selected flag and the dark-mode setting. GoalAdapter
 * supplies the view types and binds the data. GoalViewHolder looks up the icon, title and
 * description views once and turns a tap on the whole row into a call on the listener given to
 * setListener. The dark-mode flag is read from ThemeUtils on the first bind and reused for every
 * later bind by the same adapter instance.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.timing.ItemState;
import app.workout2.ThemeUtils;
import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

public class GoalAdapter extends RecyclerView.Adapter<GoalAdapter.GoalViewHolder> {

    List<ItemState> items;
    OnItemActionListener listener;
    /**
     * Null until the first onBindViewHolder, then fixed for this adapter, so a theme switch after
     * the first bind is not picked up.
     */
    private Boolean nightMode = null;

    public GoalAdapter(List<ItemState> items) {
        this.items = items;
    }

    @Override
    public int getItemViewType(int position) {
        if (items != null && items.size() > position) {
            ItemState item = items.get(position);
            return item.getLevel();
        }
        return 0;
    }

    @Override
    public GoalViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout;
        // Level 1 gets the steps layout; level 0 and any other value get the goals layout.
        switch (viewType) {
            case 1:
                layout = R.layout.item_plan_steps;
                break;
            case 0:
            default:
                layout = R.layout.item_plan_goals;
                break;
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return new GoalViewHolder(view);
    }

    @Override
    public void onBindViewHolder(GoalViewHolder holder, int position) {

        ItemState item = items.get(position);
        int backgroundColor;
        Context context = holder.itemView.getContext();
        int primaryColor = R.color.white;
        int titleColor = R.color.white;
        if (nightMode == null) {
            nightMode = ThemeUtils.Companion.isDarkMode(context);
        }
        // Plain white, used for the title in dark mode whatever the selection state.
        int textColor = ContextCompat.getColor(context, primaryColor);
        // A selected row leaves titleColor as white, so in light mode its title and description
        // are white on the selected background. Unselected rows get a theme-specific background
        // and a muted color.
        if (item.isSelected()) {
            backgroundColor = R.drawable.plan_goal_bg_selected;
            holder.itemView.setBackgroundResource(backgroundColor);
        } else {
            if (nightMode) {
                backgroundColor = R.drawable.plan_goal_bg_dark;
                titleColor = R.color.plan_item_title_color2;
            } else {
                backgroundColor = R.drawable.plan_goal_bg;
                titleColor = R.color.plan_title_color_light;
            }
            holder.itemView.setBackgroundResource(backgroundColor);
        }
        int textColor1 = ContextCompat.getColor(context, titleColor);
        // Example: light mode and unselected gives plan_title_color_light to both title and
        // description. Dark mode and unselected gives a white title and a plan_item_title_color2
        // description.
        if (nightMode) {
            holder.titleView.setTextColor(textColor);
        } else {
            holder.titleView.setTextColor(textColor1);
        }

        holder.descView.setTextColor(textColor1);

        // Only level 0 sets and tints an icon. Levels other than 0 and 1 get no text set, so they
        // keep whatever the recycled view last showed.
        switch (item.getLevel()) {
            case 0:
                holder.iconView.setImageResource(item.getIconRes());
                holder.titleView.setText(item.getLabel());
                // A null hint hides the description with GONE, so it takes no space.
                if (item.getHint() == null) {
                    holder.descView.setVisibility(View.GONE);
                } else {
                    holder.descView.setVisibility(View.VISIBLE);
                    holder.descView.setText(item.getHint());
                }
                holder.iconView.setColorFilter(textColor1);
                break;
            case 1:
                holder.titleView.setText(item.getLabel());
                if (item.getHint() == null) {
                    holder.descView.setVisibility(View.GONE);
                } else {
                    holder.descView.setVisibility(View.VISIBLE);
                    holder.descView.setText(item.getHint());
                }
                break;
        }
    }

    public void setListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    class GoalViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView iconView;
        TextView titleView;
        TextView descView;

        public GoalViewHolder(View view) {
            super(view);
            iconView = (ImageView) view.findViewById(R.id.iv_icon);
            titleView = (TextView) view.findViewById(R.id.tv_title);
            descView = (TextView) view.findViewById(R.id.tv_desc);
            // The whole row is the click target.
            view.setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {
            // Without a listener a tap does nothing. Otherwise the listener gets this adapter, the
            // holder's current adapter position and the tapped view.
            if (listener != null) {
                int type = getItemViewType();
                listener.onItemAction(GoalAdapter.this, getAdapterPosition(), view);
            }
        }
    }
}
