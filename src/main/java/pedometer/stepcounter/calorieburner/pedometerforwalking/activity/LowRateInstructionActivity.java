/*
 * Shows a scrollable list of expandable instruction entries after a low rating and records which
 * entries and answers the user picks. onCreate reads the source and star rating from the launching
 * Intent. It then builds the item list and binds it to a PreferenceAdapter that reports taps back
 * through onItemAction. Each item's gravity field holds a RateItemType ordinal, which onItemAction
 * decodes to tell items apart. Tapping an item body toggles it and collapses the others, while
 * taps that carry a view record an answer, log it, and may open the feedback screen.
 */
package pedometer.stepcounter.calorieburner.pedometerforwalking.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.preferences.PreferenceAdapter;
import app.steps2.ItemState;

import listener.NoDoubleClickListener;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;
import pedometer.stepcounter.calorieburner.pedometerforwalking.feedback.MyFeedbackActivity;

import app.workout2.ThemeMode;

import app.util.EventLogger;
import app.util.StatusBarUtils;
import nh.GuideHelper;

public class LowRateInstructionActivity extends BaseActivity implements PreferenceAdapter.OnItemActionListener {

    RecyclerView instructionList;
    PreferenceAdapter adapter;
    List<ItemState> items;

    /**
     * Intent extra "from", passed unchanged as the value of the show event; null if the launcher
     * did not set it.
     */
    private String source;
    /**
     * Intent extra "star", defaulting to 0 when absent; forwarded to the feedback screen from both
     * the bottom button and the rb_3 answer.
     */
    private int starRating;

    /**
     * Must run before initAdapter, which dereferences instructionList.
     */
    private void initViews() {
        instructionList = findViewById(R.id.instruction_list);
        findViewById(R.id.iv_close_low_rate).setOnClickListener(this::onCloseClicked);
    }

    private void initItems() {
        items = new ArrayList<>();
        fillItems(items);
    }

    /**
     * Clears the list first, so calling it again rebuilds it rather than appending duplicates. The
     * result has 22 entries: the SORRY item at position 0, then a mode-15 entry, then ten mode-11
     * instruction entries each followed by another mode-15 entry. For example, "how" sits at 2,
     * "stop" at 4 and "goal" at 20.
     */
    private void fillItems(List<ItemState> l) {
        l.clear();

        ItemState rateItemModel;
        rateItemModel = new ItemState();
        // The gravity field carries the RateItemType ordinal rather than a layout gravity;
        // onItemAction reads it back to find this item's type.
        rateItemModel.setMode(34);
        rateItemModel.setGravity(RateItemType.SORRY_FOR_MEET_YOUR_EXCEPTIONS.ordinal());
        l.add(rateItemModel);

        rateItemModel = new ItemState();
        rateItemModel.setMode(15);
        l.add(rateItemModel);
        rateItemModel = new ItemState();

        // The label is sent as the event value for clicks and answers on this entry, so each
        // instruction entry needs a non-empty label for its answers to be logged.
        rateItemModel.label = "how";
        rateItemModel.setMode(11);
        rateItemModel.setIconRes(R.drawable.vector_ic_intro_how_to);
        rateItemModel.setOffset(R.drawable.vector_ic_intro_arrow_up, R.drawable.vector_ic_intro_arrow_down);
        // isVisible serves as the expanded flag that onItemAction toggles; this entry is set to
        // start collapsed.
        rateItemModel.setVisible(false);
        rateItemModel.setTitleSize(16.0F);
        rateItemModel.setTitle(getString(R.string.how_to_ins_title));
        // getText keeps any styling in the string resource, unlike getString used for the title.
        rateItemModel.setSubtitle(getText(R.string.how_to_ins_content));

        rateItemModel.setGravity(RateItemType.HOW_TO_USE.ordinal());
        l.add(rateItemModel);

        rateItemModel = new ItemState();
        rateItemModel.setMode(15);
        l.add(rateItemModel);

        rateItemModel = new ItemState();

        rateItemModel.label = "stop";
        rateItemModel.setMode(11);
        rateItemModel.setIconRes(R.drawable.vector_ic_intro_stops_counting);
        rateItemModel.setOffset(R.drawable.vector_ic_intro_arrow_up, R.drawable.vector_ic_intro_arrow_down);
        rateItemModel.setTitle(getString(R.string.stop_counting_ins_title));
        rateItemModel.setSubtitle(getText(R.string.stop_counting_ins_content));

        rateItemModel.setGravity(RateItemType.STOP_COUNT_CLICK.ordinal());
        // Only this entry is flagged.
        rateItemModel.flagged(true);
        l.add(rateItemModel);

        rateItemModel = new ItemState();
        rateItemModel.setMode(15);
        l.add(rateItemModel);

        rateItemModel = new ItemState();

        rateItemModel.label = "shake";
        rateItemModel.setMode(11);
        rateItemModel.setIconRes(R.drawable.vector_ic_intro_shake_steps);
        rateItemModel.setOffset(R.drawable.vector_ic_intro_arrow_up, R.drawable.vector_ic_intro_arrow_down);
        rateItemModel.setTitle(getString(R.string.shake_phone_title));
        rateItemModel.setSubtitle(getText(R.string.shake_phone_content));

        rateItemModel.setGravity(RateItemType.COUNT_SHAKE.ordinal());
        l.add(rateItemModel);

        rateItemModel = new ItemState();
        rateItemModel.setMode(15);
        l.add(rateItemModel);

        rateItemModel = new ItemState();

        rateItemModel.label = "drive";
        rateItemModel.setMode(11);
        rateItemModel.setIconRes(R.drawable.vector_ic_intro_drive_steps);
        rateItemModel.setOffset(R.drawable.vector_ic_intro_arrow_up, R.drawable.vector_ic_intro_arrow_down);
        rateItemModel.setTitle(getString(R.string.in_car_steps_ins_title));
        rateItemModel.setSubtitle(getText(R.string.in_car_steps_ins_content));

        rateItemModel.setGravity(RateItemType.COUNT_DRIVE.ordinal());
        l.add(rateItemModel);

        rateItemModel = new ItemState();
        rateItemModel.setMode(15);
        l.add(rateItemModel);

        rateItemModel = new ItemState();

        rateItemModel.label = "accuracy";
        rateItemModel.setMode(11);
        rateItemModel.setIconRes(R.drawable.vector_ic_intro_accuracy);
        rateItemModel.setOffset(R.drawable.vector_ic_intro_arrow_up, R.drawable.vector_ic_intro_arrow_down);
        rateItemModel.setTitle(getString(R.string.accuracy_ins_title));
        rateItemModel.setSubtitle(getText(R.string.accuracy_ins_content));

        rateItemModel.setGravity(RateItemType.ACCURACY.ordinal());
        l.add(rateItemModel);

        rateItemModel = new ItemState();
        rateItemModel.setMode(15);
        l.add(rateItemModel);

        rateItemModel = new ItemState();

        rateItemModel.label = "suggest";
        rateItemModel.setMode(11);
        rateItemModel.setIconRes(R.drawable.vector_ic_intro_placement_suggestion);
        rateItemModel.setOffset(R.drawable.vector_ic_intro_arrow_up, R.drawable.vector_ic_intro_arrow_down);
        rateItemModel.setTitle(getString(R.string.placement_ins_title));
        rateItemModel.setSubtitle(getText(R.string.placement_ins_content));

        rateItemModel.setGravity(RateItemType.PLACEMENT_SUGGEST.ordinal());
        l.add(rateItemModel);

        rateItemModel = new ItemState();
        rateItemModel.setMode(15);
        l.add(rateItemModel);

        rateItemModel = new ItemState();

        rateItemModel.label = "save";
        rateItemModel.setMode(11);
        rateItemModel.setIconRes(R.drawable.vector_ic_intro_battery_saving);
        rateItemModel.setOffset(R.drawable.vector_ic_intro_arrow_up, R.drawable.vector_ic_intro_arrow_down);
        rateItemModel.setTitle(getString(R.string.battery_saving_ins_title));
        rateItemModel.setSubtitle(getText(R.string.battery_saving_ins_content));

        rateItemModel.setGravity(RateItemType.SAVE_BATTERY.ordinal());
        l.add(rateItemModel);

        rateItemModel = new ItemState();
        rateItemModel.setMode(15);
        l.add(rateItemModel);

        rateItemModel = new ItemState();
        rateItemModel.label = "privacy";
        rateItemModel.setMode(11);
        rateItemModel.setIconRes(R.drawable.vector_ic_intro_privacy);
        rateItemModel.setOffset(R.drawable.vector_ic_intro_arrow_up, R.drawable.vector_ic_intro_arrow_down);
        rateItemModel.setTitle(getString(R.string.privacy_ins_title));
        rateItemModel.setSubtitle(getText(R.string.privacy_ins_content));

        rateItemModel.setGravity(RateItemType.PRIVACY.ordinal());
        l.add(rateItemModel);

        rateItemModel = new ItemState();
        rateItemModel.setMode(15);
        l.add(rateItemModel);

        rateItemModel = new ItemState();

        rateItemModel.label = "cal";
        rateItemModel.setMode(11);
        rateItemModel.setIconRes(R.drawable.vector_ic_intro_calories);
        rateItemModel.setOffset(R.drawable.vector_ic_intro_arrow_up, R.drawable.vector_ic_intro_arrow_down);
        rateItemModel.setTitle(getString(R.string.calories_distance_time_ins_title));
        rateItemModel.setSubtitle(getText(R.string.calories_distance_time_ins_content));

        rateItemModel.setGravity(RateItemType.CALORIE_AND_DISTANCE.ordinal());
        l.add(rateItemModel);

        rateItemModel = new ItemState();
        rateItemModel.setMode(15);
        l.add(rateItemModel);

        rateItemModel = new ItemState();

        rateItemModel.label = "goal";
        rateItemModel.setMode(11);
        rateItemModel.setIconRes(R.drawable.vector_ic_intro_step_goal);
        rateItemModel.setOffset(R.drawable.vector_ic_intro_arrow_up, R.drawable.vector_ic_intro_arrow_down);
        rateItemModel.setTitle(getString(R.string.goal_ins_title));
        rateItemModel.setSubtitle(getText(R.string.goal_ins_content));

        rateItemModel.setGravity(RateItemType.STEP_GOAL.ordinal());
        l.add(rateItemModel);

        rateItemModel = new ItemState();
        rateItemModel.setMode(15);
        l.add(rateItemModel);
    }

    /**
     * Relies on items having been filled and instructionList found, so it must follow initItems
     * and initViews.
     */
    private void initAdapter() {
        adapter = new PreferenceAdapter(this, items);
        adapter.setListener(this);
        instructionList.setAdapter(adapter);
        instructionList.setLayoutManager(new LinearLayoutManager(this));
        // Logs the feedback event with an empty value, then opens the feedback screen with source
        // "low" and the star rating read at click time.
        findViewById(R.id.tv_feedback).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                EventLogger.logEventWithValue(LowRateInstructionActivity.this, "rate_low_fdback", "");
                MyFeedbackActivity.Companion.start(LowRateInstructionActivity.this, "low", starRating);
            }
        });
    }

    private void onCloseClicked(View view) {
        finish();
    }

    @Override
    public String getScreenName() {
        return "低星说明页面";
    }

    /**
     * The "from" and "star" keys must match the ones read in onCreate, or the values will come
     * back as null and 0.
     */
    public static void start(Context context, String source, int rate) {
        Intent starter = new Intent(context, LowRateInstructionActivity.class);
        starter.putExtra("from", source);
        starter.putExtra("star", rate);
        context.startActivity(starter);
    }

    /**
     * A null view means the position is not laid out, so a scroll is always requested in that
     * case. A fully visible view leaves the list where it is.
     */
    public void scrollToPosition(int viewPos) {
        RecyclerView.LayoutManager layoutManager = instructionList.getLayoutManager();
        if (layoutManager != null) {
            View view = layoutManager.findViewByPosition(viewPos);
            // scroll only when the item is not fully on screen
            if (view == null || !layoutManager.isViewPartiallyVisible(view, true, true)) {
                layoutManager.scrollToPosition(viewPos);
            }
        }
    }

    public enum RateItemType {
        DEFAULT,
        HOW_TO_USE,
        STOP_COUNT_CLICK,
        COUNT_SHAKE,
        COUNT_DRIVE,
        ACCURACY,
        PLACEMENT_SUGGEST,
        SAVE_BATTERY,
        PRIVACY,
        CALORIE_AND_DISTANCE,
        STEP_GOAL,
        SORRY_FOR_MEET_YOUR_EXCEPTIONS,
        MAX;

        private static RateItemType[] valuesCache = null;

        /**
         * Fills the value array on first use and returns DEFAULT for anything outside
         * DEFAULT..MAX-1. For example, ordinal 2 gives STOP_COUNT_CLICK, while 12 (MAX) or -1
         * gives DEFAULT. Entries whose gravity was never set come back as whatever type that
         * stored value maps to.
         */
        public static RateItemType fromOrdinal(int ordinal) {
            if (valuesCache == null) {
                valuesCache = values();
            }
            if (ordinal >= MAX.ordinal() || ordinal < DEFAULT.ordinal()) {
                return DEFAULT;
            }
            return valuesCache[ordinal];
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_low_rate_instruction);
        // Picks the status bar colour from themeMode, light or dark, which this activity inherits.
        StatusBarUtils.applyStatusBar(this, themeMode == ThemeMode.LIGHT ? getResources().getColor(R.color.white_fcfcfc) : getResources().getColor(R.color.dark_1e2128));
        source = getIntent().getStringExtra("from");
        starRating = getIntent().getIntExtra("star", 0);
        initViews();
        // The extras and views are ready before the items are built and bound; the show event then
        // logs the source as its value.
        initItems();
        initAdapter();
        EventLogger.logEventWithValue(this, "rate_low_show", source);
    }

    @Override
    public void onItemAction(PreferenceAdapter adapter, int position, Object data) {
        // Guards against positions reported for rows that are no longer in the list.
        if (position < 0 || position >= items.size()) {
            return;
        }

        final ItemState itemModel = items.get(position);
        RateItemType itemType = RateItemType.fromOrdinal(itemModel.getGravity());
        // Captured before any change, so later checks see the state at the time of the tap.
        boolean isOpen = itemModel.isVisible();

        switch (itemType) {
            case STOP_COUNT_CLICK:
                // Only an expanded STOP_COUNT_CLICK entry whose content view was tapped shows the
                // guide. Execution then continues into the data branch below, which finds no
                // answer id for ll_content and only refreshes the row.
                if (isOpen
                        && data != null
                        && data instanceof View
                        && ((View)data).getId() == R.id.ll_content)
                {
                    GuideHelper.getInstance(this).showGuide(this, true);
                }
                break;
        }

        // The SORRY entry closes the screen even when data is null. Any non-null data skips the
        // expand/collapse logic further down.
        if (data != null || itemType == RateItemType.SORRY_FOR_MEET_YOUR_EXCEPTIONS) {
            String event = "";
            if (itemType == RateItemType.SORRY_FOR_MEET_YOUR_EXCEPTIONS) {
                EventLogger.logEventWithValue(this, "rate_low_close", "");
                finish();
            } else if (data instanceof View) {
                int id = ((View) data).getId();
                if (id == R.id.tv_yes) {
                    // Priority records the chosen answer on the item: 1 for yes, 2 for no, and 3
                    // for any of the three radio reasons.
                    itemModel.priority = 1;
                    event = "rate_low_yes";
                } else if (id == R.id.tv_no) {
                    itemModel.priority = 2;
                    event = "rate_low_no";
                } else if (id == R.id.rb_1) {
                    itemModel.priority = 3;
                    event = "lrate_no_complicated";
                } else if (id == R.id.rb_2) {
                    itemModel.priority = 3;
                    event = "lrate_no_notwork";
                } else if (id == R.id.rb_3) {
                    itemModel.priority = 3;
                    event = "lrate_no_other";
                }

                // Logs only when an answer id matched and the entry has a label. Taps on
                // ll_content or on unknown ids therefore produce no event but still refresh the
                // row.
                if (id != R.id.ll_content
                        && !TextUtils.isEmpty(event)
                        && !TextUtils.isEmpty(itemModel.label)) {
                    EventLogger.logEventWithValue(this, event, itemModel.label);
                }

                adapter.notifyItemChanged(position);

                // The "other" reason also opens the feedback screen after the row is refreshed.
                if (id == R.id.rb_3) {
                    MyFeedbackActivity.Companion.start(this, "low", starRating);
                }
            }
            return;
        }

        // Reached only when data is null and the entry is not SORRY, so this is a tap on the entry
        // itself.
        itemModel.setVisible(!isOpen);
        adapter.notifyItemChanged(position);

        EventLogger.logEventWithValue(this, "rate_low_click", itemModel.label);

        // collapse every other expanded item
        for(int i = 0; i < adapter.getItemCount(); i++) {
            if(i == position) {
                continue;
            }
            ItemState model = items.get(i);
            if(model.isVisible()) {
                model.setVisible(false);
                adapter.notifyItemChanged(i);
            }
        }

        // Scrolls only when the entry was just expanded. It is posted so the scroll runs after
        // this handler returns, once the row change has been handed to the list.
        if (!isOpen) {
            instructionList.post(new Runnable() {
                @Override
                public void run() {
                    scrollToPosition(position);
                }
            });
        }
    }
}
