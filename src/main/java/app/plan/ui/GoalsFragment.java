/*
 * Goal selection screen that lists four goals with icons, restores a selection through the base
 * class, and logs and reports a tapped goal. onCreateView binds the views, fills items and
 * attaches a GoalAdapter whose taps come back to onItemAction. There, the host activity decides
 * which screen name is logged.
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
import pedometer.stepcounter.calorieburner.pedometerforwalking.activity.MainActivity;

/**
 * Title: GoalsFragment
 * 
 *
 */

public class GoalsFragment extends AbstractPlanFragment
        implements OnItemActionListener {

    /**
     * Bound in bindViews from frag_plan_goals, before setupRecycler uses recyclerView.
     */
    TextView titleView;
    RecyclerView recyclerView;

    @Override
    public int getTitleResId() {
        // Unlike the step screens, which return 0, this screen supplies a real title resource and
        // icon through these getters.
        return 2131886354;
    }

    @Override
    public String getSubtitle() {
        return TextDecoder.decode("I2wVbpuA4OblqY6htQ==","testflag");
    }

    @Override
    public int getIconRes() {
        return R.drawable.ic_plan;
    }

    @Override
    public int getSelectableCount() {
        // 0 is handed to decodeStoredValue as the maximum. Whatever it returns is still checked
        // against the row count before anything is selected.
        return 0;
    }

    private void bindViews(@NonNull final View view) {
		
		titleView = view.findViewById(R.id.tv_title);
        recyclerView = view.findViewById(R.id.rv_list);
    }

    /**
     * Levels are 0 here, against 1 on the step screens. Row order sets the positions: LOSE_WEIGHT
     * 0, FIT 1, RELAX 2, SLEEP 3. So a restored value of 3 selects RELAX.
     */
    private void addGoalItems(ArrayList<ItemState> items) {
        final Context context = getActivity();
        // Without an activity, the method returns before clearing, so the list keeps whatever it
        // held.
        if (context == null)
            return;

        items.clear();

        ItemState loseWeight = new ItemState();
        loseWeight.setLevel(0);
        loseWeight.setStatus(PlanItemType.LOSE_WEIGHT);
        loseWeight.setIconRes(R.drawable.vector_plan_goal_loseweight);
        loseWeight.setLabel(context.getString(2131886459));
        items.add(loseWeight);

        ItemState fit = new ItemState();
        fit.setLevel(0);
        fit.setStatus(PlanItemType.FIT);
        fit.setIconRes(R.drawable.vector_plan_goal_fit);
        fit.setLabel(context.getString(2131886616));
        items.add(fit);

        ItemState relax = new ItemState();
        relax.setLevel(0);
        relax.setStatus(PlanItemType.RELAX);
        relax.setIconRes(R.drawable.vector_plan_goal_relax);
        relax.setLabel(context.getString(2131886617));
        items.add(relax);

        ItemState sleep = new ItemState();
        sleep.setLevel(0);
        sleep.setStatus(PlanItemType.SLEEP);
        sleep.setIconRes(R.drawable.vector_plan_goal_sleep);
        sleep.setLabel(context.getString(2131886618));
        items.add(sleep);
    }

    /**
     * Same list setup as the step screens: items first, then the adapter, the vertical layout, the
     * spacing and the entry animation.
     */
    private void setupRecycler(final Context context) {

        addGoalItems(items);
        adapter = new GoalAdapter(items);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        recyclerView.addItemDecoration(new SpacingItemDecoration(context, 0, 10, 0, 10));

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
        final View view = inflater.inflate(R.layout.frag_plan_goals, container, false);

        bindViews(view);
        setupRecycler(context);

        return view;
    }

    @Override
    public void onItemAction(RecyclerView.Adapter adapter, int position, Object data) {
        // Ignores negative positions and taps that arrive after the activity is gone.
        if (position < 0)
            return;

        final Context context = getActivity();
        if (context == null)
            return;

        final ItemState item = items.get(position);
        final PlanItemType type = PlanItemType.fromCode(item.getStatus());

        if (type != PlanItemType.NONE) {
            // The logged screen name depends on whether the host is MainActivity, so the same goal
            // tap is told apart by where the fragment is shown.
            String screenName = TextDecoder.decode(context instanceof MainActivity
                    ? "mqbi5t6hOWwPbo6h0-nyog==" : "moD95vmpOWwPbo6h0-nyog==","testflag");
            EventLogger.logEventWithTimestamp(context,
                    TextDecoder.decode("lILN5fW7","testflag"), screenName, type.name(), null);
        }

        // Selection moves for every tapped row, including NONE, even though event 262 is sent only
        // for goals.
        selectItem(item);

        // Only the four goal types send event 262, and they pass the enum ordinal, so
        // reordering PlanItemType changes the value sent.
        switch (type) {
            case LOSE_WEIGHT:
            case FIT:
            case RELAX:
            case SLEEP:
                sendEvent262(type.ordinal());
                break;
        }

    }

}
