/*
 * Renders a mixed plan screen in a RecyclerView whose rows are ListItemData entries, each choosing
 * its layout by view type. onBindViewHolder fills only the views each type uses. Two types nest
 * further content: a ViewPager driven by PlanWorkoutAdapter and a horizontal RecyclerView driven
 * by PlanAdapter2, both reused across rebinds. PlanViewHolder looks up every known child id, keeps
 * null for those a layout lacks, and sends debounced taps to the OnItemActionListener.
 * PagerClickListener reports taps on pager pages the same way, but passes the page index instead
 * of a view.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.List;

import app.drawable.DividerDecoration;
import app.media.PagerParams;
import app.strings.DebouncedClickHandler;
import app.timing.ListItemData;
import app.util.DimenUtil;
import pedometer.stepcounter.calorieburner.pedometerforwalking.R;
import steptracker.stepcounter.pedometer.view.WorkoutWeekGoalView;

public class PlanAdapter extends RecyclerView.Adapter<PlanAdapter.PlanViewHolder> {

    List<ListItemData> items;
    OnItemActionListener listener;

    public PlanAdapter(List<ListItemData> list) {
        this.items = list;
    }

    @Override
    public int getItemViewType(int position) {
        // An out-of-range position or a null list maps to type 0, the title layout.
        if (items != null && items.size() > position) {

            ListItemData item = items.get(position);
            return item.getViewType();
        }
        return 0;
    }

    @Override
    public PlanViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 0, type 8 and any unlisted value all inflate the title layout. Types 1, 2 and 10
        // get layouts that onBindViewHolder fills with nothing beyond height and padding.
        int layout = R.layout.item_plan_title;
        switch (viewType) {
            default:
            case 0:
                break;
            case 1:
                layout = R.layout.item_plan_workout_premium;
                break;
            case 2:
                layout = R.layout.item_plan_workout_free;
                break;
            case 3:
                layout = R.layout.item_plan_other_premium;
                break;
            case 4:
                layout = R.layout.item_plan_tips_card;
                break;
            case 5:
                layout = R.layout.item_plan_workout_pager;
                break;
            case 6:
                layout = R.layout.item_plan_workout_list;
                break;
            case 7:
                layout = R.layout.item_plan_week_goal;
                break;
            case 9:
                layout = R.layout.item_plan_workout_feedback;
                break;
            case 10:
                layout = R.layout.item_plan_padding;
                break;
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return new PlanViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(PlanViewHolder holder, int position) {
        View topView;

        ListItemData item = items.get(position);
        Context context = holder.itemView.getContext();
        // Height and padding are in dp, and 0 means leave the layout's own value. Because a
        // minimum is only set when nonzero, a recycled row keeps the minimum height from its
        // previous item when the new item has 0.
        if (item.getHeight() != 0) {
            int pxHeight = DimenUtil.dpToPx(context, item.getHeight());
            holder.itemView.setMinimumHeight(pxHeight);
        }

        // Only layouts containing v_top have a topView; other rows skip the padding.
        if ((topView = holder.topView) != null && item.getPadding() != 0) {
            int pxHeight2 = DimenUtil.dpToPx(context, item.getPadding());
            topView.setMinimumHeight(pxHeight2);
        }

        switch (item.getViewType()) {
            case 0:
                holder.titleView.setText(item.getTitleRes());
                if (item.getSubtitle() == null) {
                    // INVISIBLE rather than GONE, so the title row keeps the same height with or
                    // without a subtitle.
                    holder.descView1.setVisibility(View.INVISIBLE);
                } else {
                    holder.descView1.setVisibility(View.VISIBLE);
                    holder.descView1.setText(item.getSubtitle());
                }
                break;
            case 3:
                int icon = item.getIconRes();
                holder.bgImage.setImageResource(icon);
                holder.titleView.setText(item.getTitleRes());
                break;
            case 4:
                holder.titleView1.setText(item.getTitle());
                holder.descView1.setText(item.getSubtitle());
                holder.action1View.setText(item.getBadge());
                break;
            case 5:
                // The payload must be a List; anything else leaves the pager as it was.
                Object pagerData = item.getPayload();
                if (pagerData instanceof List) {
                    List data = (List) pagerData;
                    PagerAdapter adapter = holder.workoutPager.getAdapter();
                    int current = item.getRank();
                    PlanWorkoutAdapter workoutAdapter = null;
                    // On rebind the existing adapter is refilled and told about the current
                    // holder. The page transformer and offscreen limit below are therefore applied
                    // only when the pager first gets an adapter.
                    if (adapter instanceof PlanWorkoutAdapter) {
                        workoutAdapter = (PlanWorkoutAdapter) adapter;
                        workoutAdapter.updateData(data, item.getTag());
                        workoutAdapter.onPageChanged(holder.workoutPager, holder);
                    } else {
                        // The new PagerClickListener keeps weak references to this pager and
                        // holder.
                        PlanWorkoutAdapter workoutAdapter2 = new PlanWorkoutAdapter(context, data, item.getTag(), new PagerClickListener(holder.workoutPager, holder));
                        PagerParams pagerParams = new PagerParams();
                        holder.workoutPager.setPageTransformer(true, pagerParams);
                        // Keeps two pages on each side of the current one alive.
                        holder.workoutPager.setOffscreenPageLimit(2);
                        workoutAdapter = workoutAdapter2;
                    }
                    // setAdapter runs on both paths, then the page index from getRank is restored.
                    // Example: rank 2 shows the third page.
                    holder.workoutPager.setAdapter(workoutAdapter);
                    holder.workoutPager.setCurrentItem(current);
                }
                break;
            case 6:
                Object listData = item.getPayload();
                if (listData instanceof List) {
                    List data2 = (List) listData;
                    RecyclerView.Adapter adapter2 = holder.workoutList.getAdapter();
                    // The listener handed to PlanAdapter2 is captured here, so a later setListener
                    // reaches the inner list only at the next bind.
                    if (adapter2 instanceof PlanAdapter2) {
                        PlanAdapter2 workoutAdapter3 = (PlanAdapter2) adapter2;
                        workoutAdapter3.bindClickListener(listener, holder);
                        workoutAdapter3.setItems(data2);
                        workoutAdapter3.notifyDataSetChanged();
                    } else {
                        // On first bind only, a horizontal layout manager (orientation 0) and a 10
                        // dp divider are attached, so repeated binds don't stack decorations.
                        PlanAdapter2 workoutAdapter4 = new PlanAdapter2(data2);
                        workoutAdapter4.bindClickListener(listener, holder);
                        holder.workoutList.setAdapter(workoutAdapter4);
                        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, 0, false);
                        holder.workoutList.setLayoutManager(linearLayoutManager);
                        int margin = DimenUtil.dpToPx(context, 10.0f);
                        DividerDecoration divider = new DividerDecoration(context, 0, margin, 0);
                        holder.workoutList.addItemDecoration(divider);
                    }
                }
                break;
            case 7:
                Object weekData = item.getPayload();
                // The payload is an int[]: [0] and [1] go to setProgress, [2] to setWeekStatus,
                // and [3] to the progress bar. Arrays shorter than 4 are skipped.
                if (weekData instanceof int[]) {
                    int[] progress = (int[]) weekData;
                    if (progress.length >= 4) {
                        holder.weekGoalView.setProgress(progress[0], progress[1]);
                        holder.weekGoalView.setWeekStatus(progress[2]);
                        holder.weekGoalView.refresh();
                        holder.progressBar.setProgress(progress[3]);
                    }
                }
                break;
            case 9:
                TextView textView = holder.titleView;
                CharSequence title = item.getTitle();
                textView.setText(title);
                break;
            default:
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

    class PlanViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView bgImage;
        Group group1;
        Group group2;
        TextView action1View;
        TextView action2View;
        TextView titleView1;
        TextView descView1;
        TextView numberText;
        TextView numberText1;
        ImageView closeButton;

        ViewPager workoutPager;
        TextView descView;
        ImageView downArrow;
        RecyclerView workoutList;
        WorkoutWeekGoalView weekGoalView;
        ProgressBar progressBar;
        View topView;
        ImageView downloadingImage;
        TextView downloadingText;
        ImageView cornerBg;

        TextView titleView;

        TextView progressText;
        TextView progressLabel;
        /**
         * Per-holder time, in ms, of the last click that was passed on.
         */
        private long lastClickTime = 0;

        public PlanViewHolder(View view, int viewtype) {
            super(view);
            bgImage = (ImageView) view.findViewById(R.id.iv_bg);
            titleView = (TextView) view.findViewById(R.id.tv_title);
            descView = (TextView) view.findViewById(R.id.tv_desc);
            downArrow = (ImageView) view.findViewById(R.id.iv_down_arrow);
            progressLabel = (TextView) view.findViewById(R.id.tv_progress_label);
            // The label and progress text are forced to 14 sp, with the label in caps, in
            // whichever layouts contain them.
            if (progressLabel != null) {
                progressLabel.setTextSize(14.0f);
                progressLabel.setAllCaps(true);
            }
            progressText = (TextView) view.findViewById(R.id.tv_progress);
            if (progressText != null) {
                progressText.setTextSize(14.0f);
            }
            progressBar = (ProgressBar) view.findViewById(R.id.progress);
            action1View = (TextView) view.findViewById(R.id.tv_action1);
            // The action buttons and the close icon are separate click targets. The clicked view
            // is passed on, so the listener receives which child was tapped.
            if (action1View != null) {
                action1View.setOnClickListener(this);
            }
            action2View = (TextView) view.findViewById(R.id.tv_action2);
            if (action2View != null) {
                action2View.setOnClickListener(this);
            }
            titleView1 = (TextView) view.findViewById(R.id.tv_title1);
            descView1 = (TextView) view.findViewById(R.id.tv_desc1);
            closeButton = (ImageView) view.findViewById(R.id.iv_close);
            if (closeButton != null) {
                closeButton.setOnClickListener(this);
            }
            group1 = (Group) view.findViewById(R.id.group_1);
            group2 = (Group) view.findViewById(R.id.group_2);
            numberText = (TextView) view.findViewById(R.id.tv_number);
            numberText1 = (TextView) view.findViewById(R.id.tv_number1);
            workoutPager = (ViewPager) view.findViewById(R.id.vp_workout_list);
            workoutList = (RecyclerView) view.findViewById(R.id.rv_workout_list);
            weekGoalView = (WorkoutWeekGoalView) view.findViewById(R.id.wg_status);
            topView = view.findViewById(R.id.v_top);
            cornerBg = (ImageView) view.findViewById(R.id.iv_corner_bg);
            downloadingImage = (ImageView) view.findViewById(R.id.iv_downloading);
            downloadingText = (TextView) view.findViewById(R.id.tv_downloading);
            // Only types 3 and 9 make the whole row clickable.
            switch (viewtype) {
                case 3:
                case 9:
                    view.setOnClickListener(this);
                    break;
            }
        }

        @Override
        public void onClick(View view) {
            long now = Calendar.getInstance().getTimeInMillis();
            // A click within 1000 ms of the last accepted one is dropped and does not move
            // lastClickTime. Example: accepted at 5000, the one at 5800 is ignored, the one at
            // 6001 is accepted.
            if (now - lastClickTime <= 1000) {
                return;
            }
            lastClickTime = now;
            // Reports this adapter, the row's adapter position and the tapped view.
            if (listener != null) {
                int type = getItemViewType();
                listener.onItemAction(PlanAdapter.this, getAdapterPosition(), view);
            }
        }
    }

    /**
     * Click handler for pager pages; onDebouncedClick is the entry point taken from
     * DebouncedClickHandler.
     */
    class PagerClickListener extends DebouncedClickHandler {
        /**
         * Weak references, so holding this listener does not by itself keep the pager or holder
         * reachable.
         */
        WeakReference<ViewPager> pagerRef;
        WeakReference<RecyclerView.ViewHolder> holderRef;

        public PagerClickListener(ViewPager pager, RecyclerView.ViewHolder holder) {
            bindRefs(pager, holder);
        }

        @Override
        public void onDebouncedClick(View view) {
            // If either referent has been collected, or no listener is set, the click is ignored.
            if (pagerRef.get() != null && listener != null && holderRef.get() != null) {
                int position = pagerRef.get().getCurrentItem();

                // The third argument is the current page index as an Integer, not a View, so the
                // listener has to check its type.
                listener.onItemAction(PlanAdapter.this, holderRef.get().getAdapterPosition(), Integer.valueOf(position));
            }
        }

        public void bindRefs(ViewPager pager, RecyclerView.ViewHolder holder) {
            // Each reference is replaced only when its target changes, so rebinding to the same
            // pager and holder creates no new wrappers.
            if (holderRef == null || holderRef.get() != holder) {
                holderRef = new WeakReference<>(holder);
            }
            if (pagerRef == null || pagerRef.get() != pager) {
                pagerRef = new WeakReference<>(pager);
            }
        }
    }
}
