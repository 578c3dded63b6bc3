/*
 * Shared screen for a step list. It inflates one layout, binds the header views and a
 * RecyclerView, lets the subclass fill the header and items, and wires a GoalAdapter that reports
 * taps back to onItemAction. A tap logs an event for non-NONE types, moves the single selection
 * and sends event 262 with the type's ordinal.
 */
package app.plan.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.adapter.GoalAdapter;
import app.adapter.OnItemActionListener;
import app.lifecycle.TextDecoder;
import app.media.SpacingItemDecoration;
import app.timing.ItemState;
import app.timing.PlanItemType;
import app.util.EventLogger;
import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

/**
 * Title: AbstractStepsFragment
 * 
 *
 */

public abstract class AbstractStepsFragment extends AbstractPlanFragment
        implements OnItemActionListener {

    protected TextView titleView;
    protected ProgressBar progressBar;
    protected TextView subtitleView;
    protected TextView descView;
    protected RecyclerView recyclerView;

    /**
     * Must run before setupRecycler, since setupHeader writes to these views.
     */
    private void bindViews(@NonNull final View view) {

        titleView = view.findViewById(R.id.tv_page_title);
        progressBar = view.findViewById(R.id.pb_progress);
		
        subtitleView = view.findViewById(R.id.tv_title);
        descView = view.findViewById(R.id.tv_desc);

        recyclerView = view.findViewById(R.id.rv_list);
    }

    /**
     * Package-private, so only subclasses in this package can implement it.
     */
    abstract void setupHeader(Context context);

    protected abstract void addItems(ArrayList<ItemState> items);

    private void setupRecycler(final Context context) {

        setupHeader(context);
        // Items are added before the adapter is built from them. If the activity is gone, the
        // subclasses return early and add nothing.
        addItems(items);

        adapter = new GoalAdapter(items);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        recyclerView.addItemDecoration(new SpacingItemDecoration(context, 0, 10, 0, 10));

        // The layout animation plays this entry animation on the rows when the list is first laid
        // out.
        int resId = R.anim.plan_step_bottom_in;
        Animation animation = AnimationUtils.loadAnimation(context, resId);
        LayoutAnimationController controller
                = new LayoutAnimationController(animation);
        recyclerView.setLayoutAnimation(controller);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final Context context = getActivity();
        final View view = inflater.inflate(R.layout.frag_plan_steps, container, false);

        bindViews(view);
        setupRecycler(context);

        return view;
    }

    @Override
    public void onItemAction(RecyclerView.Adapter adapter, int position, Object data) {
        // Negative positions are ignored, as is a tap after the fragment has lost its activity.
        if (position < 0)
            return;

        final Context context = getActivity();
        if (context == null)
            return;

        final ItemState item = items.get(position);
        final PlanItemType type = PlanItemType.fromCode(item.getStatus());
        // Logging is skipped for NONE, but the selection and event 262 still happen for every
        // type, so NONE sends its own ordinal.
        if (type != PlanItemType.NONE) {
            EventLogger.logEventWithTimestamp(context,
                    TextDecoder.decode("lILN5fW7","testflag"), getSubtitle(), type.name(), null);
        }
        selectItem(item);
        sendEvent262(type.ordinal());
        return;
    }

    @Override
    public int getTitleResId() {
        // Returns 0 for both the title resource and the icon.
        return 0;
    }

    @Override
    public int getIconRes() {
        return 0;
    }

}
