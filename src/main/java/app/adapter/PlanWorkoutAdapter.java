/*
 * Feeds a paging view with one page per Workout through the createView and bindView hooks. Each
 * page shows a day title, the total of the phase step counts as formatted text, a background
 * shared by all pages, and an action button styled by the workout's flagged state. Clicks on the
 * page or its button go to the PagerClickListener, and onPageChanged passes the pager and current
 * holder to its bindRefs. updateData swaps both the workout list and the shared background.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;
import java.util.List;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

import app.track.Workout;
import app.web.NotificationHelper;
import compat.ResourceCompat;

public class PlanWorkoutAdapter extends RecyclingPagerAdapter<PlanWorkoutAdapter.PlanWorkoutHolder>{
    WeakReference<Context> contextRef;
    List<Workout> plans;
    PlanAdapter.PagerClickListener clickListener;
    /**
     * Read once from NotificationHelper.canShow in the constructor and never refreshed. When it is
     * true, phase 0 is left out of the walk-time total.
     */
    boolean repeatChecked = false;
    private Drawable repeatDrawable;
    /**
     * One background for every page: a Bitmap, an Integer drawable resource id, or anything else
     * for the downloading placeholder.
     */
    Object holderData;

    public PlanWorkoutAdapter(Context context, List<Workout> items, Object data, PlanAdapter.PagerClickListener listener) {
        contextRef = new WeakReference<>(context);
        this.plans = items;
        clickListener = listener;
        repeatChecked = NotificationHelper.canShow(context, false);
        holderData = data;
        repeatDrawable = ResourceCompat.getDrawable(context, R.drawable.ic_repeat_check);
        if (repeatDrawable != null) {
            // Bounds are set once here because setCompoundDrawables draws a drawable at its
            // existing bounds; without them the repeat icon would have zero size.
            repeatDrawable.setBounds(0, 0,
                    repeatDrawable.getIntrinsicWidth(),
                    repeatDrawable.getIntrinsicHeight());
        }
    }


    @Override public PlanWorkoutHolder createView(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(contextRef.get()).inflate(R.layout.item_plan_workout_2, parent, false);
        return new PlanWorkoutHolder(v);
    }

    /**
     * Only swaps the references and requests no redraw itself, so pages already bound keep their
     * content until they are bound again.
     */
    public void updateData(List<Workout> items, Object data) {
        plans = items;
        holderData = data;
    }


    public void onPageChanged(androidx.viewpager.widget.ViewPager widget, RecyclerView.ViewHolder holder) {
        clickListener.bindRefs(widget, holder);
    }

    @Override
    public int getCount() {
        return plans.size();
    }

    @Override
    public void bindView(PlanWorkoutHolder holder, int position) {
        Context context = contextRef.get();
        Workout workout = plans.get(position);
        holder.titleView.setText(context.getString(2131886251, String.valueOf(workout.getDayIndex())));

        // Visibilities are reset before the branch because a recycled page may still show the
        // placeholder from an earlier bind.
        holder.backgroundView.setVisibility(View.VISIBLE);
        holder.cornerView.setVisibility(View.VISIBLE);

        holder.downloadIcon.setVisibility(View.INVISIBLE);
        holder.downloadingText.setVisibility(View.INVISIBLE);
        if (holderData instanceof Bitmap) {
            holder.backgroundView.setImageBitmap((Bitmap) holderData);
        } else if (holderData instanceof Integer) {
            holder.backgroundView.setImageResource((Integer) holderData);
        } else {
            holder.backgroundView.setVisibility(View.INVISIBLE);
            holder.cornerView.setVisibility(View.INVISIBLE);
            holder.downloadIcon.setVisibility(View.VISIBLE);
            holder.downloadingText.setVisibility(View.VISIBLE);
        }

        // Example: phases 0 to 3 of 300, 600, 900 and 300 give 1,800 when repeatChecked is true
        // and 2,100 when it is false.
        int walkTime = workout.getPhase1Steps()
                + workout.getPhase2Steps()
                + (repeatChecked ? 0 : workout.getPhase0Steps())
                + workout.getPhase3Steps();
        holder.walkTimeView.setText(NotificationHelper.formatCountText(context, walkTime));

        // Flagged workouts get mixed-case text, the repeat icon on the left and the repeat
        // background. Others get upper-case text, no icon and the start background. All four
        // properties are set in both branches, so recycled pages carry nothing over.
        if (workout.flagged) {
            holder.actionButton.setText(2131886658);
            holder.actionButton.setAllCaps(false);
            holder.actionButton.setCompoundDrawables(repeatDrawable, null, null, null);
            holder.actionButton.setBackgroundResource(R.drawable.bg_action_workout_repeat);
        } else {
            holder.actionButton.setText(2131886726);
            holder.actionButton.setAllCaps(true);
            holder.actionButton.setCompoundDrawables(null, null, null, null);
            holder.actionButton.setBackgroundResource(R.drawable.bg_action_workout_start);
        }
    }

    class PlanWorkoutHolder extends PageHolder implements View.OnClickListener {
        ImageView backgroundView;
        ImageView cornerView;
        TextView titleView;
        TextView walkTimeView;
        TextView actionButton;

        ImageView downloadIcon;
        TextView downloadingText;

        PlanWorkoutHolder(View v) {
            super(v);
            titleView = (TextView) v.findViewById(R.id.tv_title);
            walkTimeView = (TextView) v.findViewById(R.id.tv_walk_time_data);
            actionButton = (TextView) v.findViewById(R.id.tv_action1);
            backgroundView = (ImageView) v.findViewById(R.id.iv_bg);
            cornerView = (ImageView) v.findViewById(R.id.iv_corner_bg);
            downloadIcon = (ImageView) v.findViewById(R.id.iv_downloading);
            downloadingText = (TextView) v.findViewById(R.id.tv_downloading);
            // The button may be absent from the layout. The page and the button share one
            // listener, which tells them apart by the View it receives.
            if (actionButton != null) {
                actionButton.setOnClickListener(this);
            }
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                clickListener.onClick(v);
            }
        }
    }
}
