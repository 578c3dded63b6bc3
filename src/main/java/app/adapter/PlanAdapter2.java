/*
 * Shows a RecyclerView list of ListItemData rows. View type 8 gets the workout layout, and every
 * other type gets the plain title layout. Binding sets an optional minimum height. For type 8 rows
 * it also sets a title, a subtitle and a background taken from the item's tag, falling back to a
 * downloading placeholder. Clicks on type 8 rows pass a one-second filter in PlanHolder and then
 * go through ClickRelay, which exists only after bindClickListener has run; until then clicks are
 * dropped. A null item list is shown as empty.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.List;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

import app.timing.ListItemData;
import app.util.DimenUtil;

public class PlanAdapter2 extends RecyclerView.Adapter<PlanAdapter2.PlanHolder> {
    List<ListItemData> items;
    /**
     * Created lazily by bindClickListener and reused afterwards; while it is null, row clicks go
     * nowhere.
     */
    ClickRelay clickRelay;

    public PlanAdapter2(List<ListItemData> items) {
        this.items = items;
    }

    @Override public void onBindViewHolder(PlanHolder holder, int position) {
        ListItemData item = items.get(position);
        Context context = holder.itemView.getContext();
        // The item height is in dp and is converted to pixels; zero leaves the current minimum
        // height untouched.
        int minHeight = item.getHeight();
        if (minHeight != 0) {
            holder.itemView.setMinimumHeight(DimenUtil.dpToPx(context, minHeight));
        }

        int itemViewType = item.getViewType();
        switch (itemViewType) {
            case 8:
                holder.titleView.setText(item.getTitleRes());
                holder.descView.setText(item.getSubtitle());

                // These views are made visible first because holders are recycled, and an earlier
                // bind may have hidden them in the placeholder branch.
                holder.backgroundView.setVisibility(View.VISIBLE);
                holder.cornerView.setVisibility(View.VISIBLE);
                holder.downloadIcon.setVisibility(View.INVISIBLE);
                holder.downloadingText.setVisibility(View.INVISIBLE);
                // The tag decides the background: a Bitmap is drawn directly, and an Integer is
                // used as a drawable resource id. Anything else, including null, hides the image
                // and corner and shows the downloading icon and text instead.
                Object res = item.getTag();
                if (res instanceof Bitmap) {
                    holder.backgroundView.setImageBitmap((Bitmap) res);
                } else if (res instanceof Integer) {
                    holder.backgroundView.setImageResource((Integer) res);
                } else {
                    holder.backgroundView.setVisibility(View.INVISIBLE);
                    holder.cornerView.setVisibility(View.INVISIBLE);
                    holder.downloadIcon.setVisibility(View.VISIBLE);
                    holder.downloadingText.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    @Override public PlanHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layoutId = R.layout.item_plan_title;
        switch (viewType) {
            case 8:
                layoutId = R.layout.item_plan_workout_more;
                break;
        }
        View v = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new PlanHolder(v, viewType);
    }

    public void setItems(List<ListItemData> items) {
        this.items = items;
    }

    /**
     * A second call keeps the same relay and only swaps its targets, so the click path needs no
     * rewiring; both targets are held weakly.
     */
    public void bindClickListener(OnItemActionListener listener, RecyclerView.ViewHolder holder) {
        if (clickRelay == null) {
            clickRelay = new ClickRelay(listener, holder);
        } else {
            clickRelay.setTargets(listener, holder);
        }
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions past the end, or a null list, report type 0 instead of throwing.
        return items != null && items.size() > position ? items.get(position).getViewType() : 0;
    }

    class PlanHolder extends RecyclerView.ViewHolder
            implements
            View.OnClickListener {
        ImageView backgroundView;
        ImageView cornerView;
        TextView titleView;
        TextView descView;
        ImageView downloadIcon;
        TextView downloadingText;
        private long lastClickTime = 0L;

        public PlanHolder(View itemView, int viewType) {
            super(itemView);
            backgroundView = (ImageView) itemView.findViewById(R.id.iv_bg);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            descView = (TextView) itemView.findViewById(R.id.tv_desc1);
            cornerView = (ImageView) itemView.findViewById(R.id.iv_corner_bg);
            downloadIcon = (ImageView) itemView.findViewById(R.id.iv_downloading);
            downloadingText = (TextView) itemView.findViewById(R.id.tv_downloading);
            switch (viewType) {
                case 8:
                    itemView.setOnClickListener(this);
                    break;
            }
        }

        @Override
        public void onClick(View v) {
            // Ignore repeated clicks within one second
            long now = Calendar.getInstance().getTimeInMillis();
            // Example: after a handled click at 4,500 ms, a click at 5,000 ms gives 500, which is
            // at most 1000, so it is ignored without moving the reference time. A click at 5,600
            // ms gives 1,100, so it is handled and becomes the new reference.
            if (now - lastClickTime <= 1000) {
                return;
            }
            lastClickTime = now;
            if (clickRelay != null) {
                getItemViewType();
                // The relay gets this row's adapter position as its pos argument and forwards it
                // to the listener as the third argument. The listener's position argument comes
                // from the holder the relay was bound to.
                clickRelay.onItemAction(PlanAdapter2.this, getAdapterPosition(), v);
            }
        }
    }

    // Forwards clicks to a weakly held listener, reporting the bound holder's adapter position
    static class ClickRelay implements OnItemActionListener {
        WeakReference<OnItemActionListener> listenerRef;
        WeakReference<RecyclerView.ViewHolder> holderRef;

        public ClickRelay(OnItemActionListener listener, RecyclerView.ViewHolder holder) {
            setTargets(listener, holder);
        }

        public void setTargets(OnItemActionListener listener, RecyclerView.ViewHolder holder) {
            if (holderRef == null || holderRef.get() != holder) {
                holderRef = new WeakReference<>(holder);
            }
            if (listenerRef == null || listenerRef.get() != holder) {
                listenerRef = new WeakReference<>(listener);
            }
        }

        @Override
        public void onItemAction(RecyclerView.Adapter adapter, int pos, Object holder) {
            // If either referent has been collected, the click is dropped; both references are
            // non-null here because the constructor already ran setTargets.
            if (listenerRef.get() != null && holderRef.get() != null) {
                listenerRef.get().onItemAction(adapter, holderRef.get().getAdapterPosition(), pos);
            }
        }
    }
}
