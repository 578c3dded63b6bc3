/*
 * Shows a fixed list of achievement categories (an overall level header, lifetime history,
 * calories, distance and time) separated by divider rows, and opens a per-category screen when one
 * is tapped. onCreateView binds the RecyclerView, resolves the row background, fills the shared
 * items list and hands it to the adapter, then registers a local broadcast receiver. When that
 * broadcast arrives, onReceive refills the same list in place and notifies the adapter, so the
 * fragment and adapter must keep sharing one list instance. onDestroyView unregisters the
 * receiver.
 */
package app.achievement2;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.achievement.AchievementAdapter;
import app.handler.ReceiverHolder;
import config.ConfigManager;
import app.drawable.HorizontalSpacing;
import app.util.LocaleUtils;
import app.fragment.PageFragment;
import app.lifecycle.TextDecoder;
import app.recycler.ItemClickListener;
import app.state.StatusData;
import app.unlock.UnlockTrack;
import app.util.DimenUtil;
import app.workout2.ThemeUtils;

import java.util.ArrayList;
import java.util.List;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;
import pedometer.stepcounter.calorieburner.pedometerforwalking.external.achievement.activity.AchievementContainerActivity;
import pedometer.stepcounter.calorieburner.pedometerforwalking.external.achievement.activity.GetAchievementActivity;

public class AchievementCategoryFragment extends PageFragment implements ReceiverHolder.ReceiverCallback2, ItemClickListener {
    List<StatusData> items;
    /**
     * Single slot holding the resolved row background attribute; setupList fills it before
     * buildItems runs, because every category row copies _colors[0] into its state.
     */
    private int[] _colors = new int[1];

    RecyclerView recyclerView;
    ReceiverHolder<AchievementCategoryFragment> receiver;
    AchievementAdapter adapter;

    @Override
    public int getTitleResId() {
        return R.string.life_time_rewards;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Context context = inflater.getContext();
        // Without a context no views can be built, so the fragment asks to go home and returns no
        // view.
        if (context == null) {
            sendHomeEvent();
            return null;
        }

        View root = inflater.inflate(R.layout.fragment_list_achievement, container, false);

        bindViews(root);
        setupList(context);

        // The receiver is registered only after setupList has created the items and adapter that
        // onReceive refreshes.
        receiver = new ReceiverHolder<>(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rTDxDNUwtQjtPL0QkQTVUMFU3RHBUd18MVDVUMFM=", "testflag"));
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);

        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering needs a context; clearing the field makes a second call do nothing.
        if (receiver != null && getContext() != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
            receiver = null;
        }
    }

    void bindViews(@NonNull View root) {
        recyclerView = root.findViewById(R.id.rv_list);
    }

    void setupList(@NonNull Context context) {
        // Must run before buildItems, which copies this value into each category row.
        this._colors[0] = ThemeUtils.Companion.resolveThemeAttr(context, R.attr.bgRoundedRect);
        items = new ArrayList<>();
        buildItems(items);

        adapter = new AchievementAdapter(context, items);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.addItemDecoration(new HorizontalSpacing(DimenUtil.dpToPx(context, 12)));
    }

    @Override
    public void onItemClick(@NonNull RecyclerView.ViewHolder item, int position, @Nullable Object data) {
        // A negative position, such as RecyclerView.NO_POSITION, means the row is no longer bound,
        // so the tap is ignored.
        if (position < 0) {
            return;
        }
        FragmentActivity activity = this.getActivity();
        if (activity == null) {
            return;
        }
        StatusData job = items.get(position);

        // Category rows store their index 0 to 4 in heightPx while divider rows never set it; only
        // those five values open a category screen.
        int action = job.getHeightPx();
        if (action == 0 || action == 1 || action == 2 || action == 3 || action == 4) {
            AchievementContainerActivity.start(activity, action);
        }
    }

    /**
     * Rebuilds the list in place; with no activity or no level track it returns before clearing,
     * so the previous rows stay. The order is header, divider, history, divider, calories,
     * divider, distance, divider, time, end divider, so the five category rows sit at positions 0,
     * 2, 4, 6 and 8.
     */
    void buildItems(@NonNull List<StatusData> items) {
        Context context = getActivity();
        if (context == null) {
            return;
        }

        UnlockTrack stepData = UnlockTrack.getTrack(context, 0);
        if (stepData == null) {
            return;
        }

        items.clear();

        //top
        {
            StatusData item = new StatusData();
            item.setState(_colors[0]);
            item.setHeightPx(0);
            item.setSteps(0);
            item.setTitle(context.getString(R.string.achievement));
            // The subtitle depends on a config flag: initial_calorie when it is set,
            // initial_calorie_eu otherwise.
            if (stepData.showsSubtitle()) {
                item.setSubtitle(context.getString(ConfigManager.getInstance().isFirstRun(context, "") ? R.string.initial_calorie : R.string.initial_calorie_eu));
            }

            int currentLevel = stepData.getCurrentLevel();
            item.setSummary(stepData.getDescription(context, currentLevel));
            item.setTopMargin(stepData.getIconId(currentLevel, true));

            // Ratio of progress toward the current level, read from the track.
            item.setRatio(stepData.getProgressAt(currentLevel));

            items.add(item);
        }

        {
            StatusData divider = new StatusData();
            // Type 101 marks a divider between category rows; the final row uses 102 instead.
            divider.setSteps(101);
            items.add(divider);
        }

        {
            StatusData item = new StatusData();
            item.setState(_colors[0]);
            item.setHeightPx(1);
            item.setSteps(1);
            item.setTitle(context.getString(R.string.life_time_history));
            items.add(item);
        }

        {
            StatusData divider = new StatusData();
            divider.setSteps(101);
            items.add(divider);
        }

        //calorie
        {
            StatusData item = new StatusData();
            item.setState(_colors[0]);
            item.setHeightPx(2);
            item.setSteps(2);
            item.setTitle(context.getString(R.string.calories));
            items.add(item);
        }


        {
            StatusData divider = new StatusData();
            divider.setSteps(101);
            items.add(divider);
        }
        //distance
        {
            StatusData item = new StatusData();
            item.setState(_colors[0]);
            item.setHeightPx(3);
            item.setSteps(3);
            item.setTitle(context.getString(R.string.distance));
            items.add(item);
        }

        {
            StatusData divider = new StatusData();
            divider.setSteps(101);
            items.add(divider);
        }
        //time
        {
            StatusData item = new StatusData();
            item.setState(_colors[0]);
            item.setHeightPx(4);
            item.setSteps(4);
            // The time unit follows the same config flag, hours when set and minutes otherwise;
            // the title joins the time label and that unit through a decoded format pattern.
            int resId = ConfigManager.getInstance().isFirstRun(context, "") ? R.string.hour : R.string.min;
            item.setTitle(String.format(LocaleUtils.getCurrentLocale(context), TextDecoder.decode("VnNUKFdzKQ==", "testflag"), context.getString(R.string.time), context.getString(resId)));
            items.add(item);
        }

        {
            StatusData divider = new StatusData();
            divider.setSteps(102);
            items.add(divider);
        }
    }

    @Override
    public void onReceive(@NonNull Context context, @Nullable String intentAction, @Nullable Intent intent) {
        // This must match the action registered in onCreateView.
        if (TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rTDxDNUwtQjtPL0QkQTVUMFU3RHBUd18MVDVUMFM=", "testflag").equals(intentAction)) {
            if (items == null || adapter == null) {
                return;
            }
            // Refilling the shared list and notifying the adapter shows the changed level; the
            // follow-up activity launch is skipped once the fragment is detached.
            buildItems(items);
            adapter.notifyDataSetChanged();
            if (isAdded()) {
                GetAchievementActivity.startIfValid(context, -1);
            }
        }
    }
}
