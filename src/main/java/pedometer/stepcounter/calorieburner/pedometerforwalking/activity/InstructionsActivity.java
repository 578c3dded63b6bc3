/*
 * Shows a help page as a RecyclerView list: a feedback header on top, then expandable instruction
 * cards with a divider between each pair, each card carrying a theme color and an action code.
 * onCreate finds the views, resolves four theme colors, builds the ItemState list and then hands
 * that list to a PreferenceAdapter with this activity as its listener. Taps come back through
 * onItemAction. A null payload opens or closes a card so that at most one card stays expanded. A
 * View payload records a yes/no answer, logs an event keyed by the card's label, or opens the
 * feedback page. The activity changes entries of items and then calls notifyItemChanged at the
 * same index, so list indices and adapter positions must line up.
 */
package pedometer.stepcounter.calorieburner.pedometerforwalking.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.workout2.ThemeUtils;

import java.util.ArrayList;
import java.util.List;

import app.steps2.ItemState;

import app.util.EventLogger;
import nh.GuideHelper;
import nh.SettingsHelper;

import app.preferences.PreferenceAdapter;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;
import pedometer.stepcounter.calorieburner.pedometerforwalking.feedback.MyFeedbackActivity;

public class InstructionsActivity extends BaseActivity
    implements PreferenceAdapter.OnItemActionListener {
    /** Extras the Today page sets when it opens this page (from the setup flow, from Today). */
    public static final String EXTRA_FROM_SETUP = "from_setup";
    public static final String EXTRA_FROM_TODAY = "from_today";

    RecyclerView instructionList;
    /**
     * Index 0 colors the feedback header, 1 the first card, 2 every middle card and 3 the last
     * card; fillInstructions reads these, so they must be filled first.
     */
    private int[] colors = new int[4];
    /**
     * Built once during onCreate; onItemAction indexes it by the adapter position it receives.
     */
    List<ItemState> items;
    PreferenceAdapter adapter;
    private Toolbar toolbar;
    private ActionBar actionBar;

    View adLine = null;

    /**
     * Must run after setContentView, since every findViewById here looks in that layout.
     */
    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        instructionList = (RecyclerView) findViewById(R.id.instruction_list);

        adLine = findViewById(R.id.v_ad_line);
        // The layout may have no ad line, so the visibility change is skipped when the lookup
        // returns null.
        if (adLine != null) {
            adLine.setVisibility(SettingsHelper.isAdFree(this) ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Resolves the theme colors used for the item backgrounds and builds the item list.
     */
    private void initColors() {
        // Colors are resolved before the list is built because each ItemState copies a color value
        // when it is created.
        colors[0] = ThemeUtils.Companion.resolveThemeAttr(this, R.attr.colorPrimary);
        colors[1] = ThemeUtils.Companion.resolveThemeAttr(this, R.attr.bgRoundedRectTop);
        colors[2] = ThemeUtils.Companion.resolveThemeAttr(this, R.attr.bgRect);
        colors[3] = ThemeUtils.Companion.resolveThemeAttr(this, R.attr.bgRoundedRectBottom);

        // The list must exist before setupContent gives it to the adapter, which is why onCreate
        // calls initColors before setupContent.
        items = new ArrayList<>();
        fillInstructions(items);
    }

    /**
     * View types: 33 = feedback header, 11 = expandable instruction, 15 = divider.
     */
    private void fillInstructions(List<ItemState> list) {
        // Clearing first means that calling this again rebuilds the list instead of appending a
        // second copy.
        list.clear();

        ItemState iFeedback = new ItemState();
        // The progress slot holds the background color and the gravity slot holds an
        // InstructionAction ordinal, which onItemAction turns back into an action through
        // fromOrdinal.
        iFeedback.setProgress(colors[0]);
        iFeedback.setMode(33);
        iFeedback.setGravity(InstructionAction.STILL_HAVE_PROBLEM.ordinal());
        list.add(iFeedback);

        ItemState iHow = new ItemState();
        iHow.label = "how";
        iHow.setProgress(colors[1]);
        iHow.setMode(11);
        iHow.setIconRes(R.drawable.vector_ic_intro_how_to);
        iHow.setOffset(R.drawable.vector_ic_intro_arrow_up, R.drawable.vector_ic_intro_arrow_down);
        // The first card starts expanded; isVisible serves as the expanded flag that onItemAction
        // toggles.
        iHow.setVisible(true);
        iHow.setTitleSize(16f);
        iHow.setTitle(getString(R.string.how_to_ins_title));
        iHow.setSubtitle(getText(R.string.how_to_ins_content));
        iHow.setGravity(InstructionAction.DEFAULT.ordinal());
        list.add(iHow);

        ItemState dividerHow = new ItemState();
        dividerHow.setMode(15);
        list.add(dividerHow);

        // When the stop card is left out, the list has 18 entries instead of 20 and every later
        // card moves up two positions; this causes no trouble because clicks are handled by
        // position.
        if (GuideHelper.getInstance(this).shouldShowStopItem(this, true)) {

            ItemState iStop = new ItemState();
            iStop.label = "stop";
            iStop.setProgress(colors[2]);
            iStop.setMode(11);
            iStop.setIconRes(R.drawable.vector_ic_intro_stops_counting);
            iStop.setOffset(R.drawable.vector_ic_intro_arrow_up, R.drawable.vector_ic_intro_arrow_down);
            iStop.setTitle(getString(R.string.stop_counting_ins_title));
            iStop.setSubtitle(getText(R.string.stop_counting_ins_content));
            // This is the only card with a non-default action, so onItemAction can tell when it is
            // tapped.
            iStop.setGravity(InstructionAction.STOP_COUNT_CLICK.ordinal());
            iStop.flagged(Boolean.TRUE);
            list.add(iStop);

            ItemState dividerStop = new ItemState();
            dividerStop.setMode(15);
            list.add(dividerStop);
        }

        ItemState iShake = new ItemState();
        iShake.label = "shake";
        iShake.setProgress(colors[2]);
        iShake.setMode(11);
        iShake.setIconRes(R.drawable.vector_ic_intro_shake_steps);
        iShake.setOffset(R.drawable.vector_ic_intro_arrow_up, R.drawable.vector_ic_intro_arrow_down);
        iShake.setTitle(getString(R.string.shake_phone_title));
        iShake.setSubtitle(getText(R.string.shake_phone_content));
        iShake.setGravity(InstructionAction.DEFAULT.ordinal());
        list.add(iShake);

        ItemState dividerShake = new ItemState();
        dividerShake.setMode(15);
        list.add(dividerShake);

        ItemState iDrive = new ItemState();
        iDrive.label = "drive";
        iDrive.setProgress(colors[2]);
        iDrive.setMode(11);
        iDrive.setIconRes(R.drawable.vector_ic_intro_drive_steps);
        iDrive.setOffset(R.drawable.vector_ic_intro_arrow_up, R.drawable.vector_ic_intro_arrow_down);
        iDrive.setTitle(getString(R.string.in_car_steps_ins_title));
        iDrive.setSubtitle(getText(R.string.in_car_steps_ins_content));
        iDrive.setGravity(InstructionAction.DEFAULT.ordinal());
        list.add(iDrive);

        ItemState dividerDrive = new ItemState();
        dividerDrive.setMode(15);
        list.add(dividerDrive);

        ItemState iAccuracy = new ItemState();
        iAccuracy.label = "accuracy";
        iAccuracy.setProgress(colors[2]);
        iAccuracy.setMode(11);
        iAccuracy.setIconRes(R.drawable.vector_ic_intro_accuracy);
        iAccuracy.setOffset(R.drawable.vector_ic_intro_arrow_up, R.drawable.vector_ic_intro_arrow_down);
        iAccuracy.setTitle(getString(R.string.accuracy_ins_title));
        iAccuracy.setSubtitle(getText(R.string.accuracy_ins_content));
        iAccuracy.setGravity(InstructionAction.DEFAULT.ordinal());
        list.add(iAccuracy);

        ItemState dividerAccuracy = new ItemState();
        dividerAccuracy.setMode(15);
        list.add(dividerAccuracy);

        ItemState iSuggest = new ItemState();
        iSuggest.label = "suggest";
        iSuggest.setProgress(colors[2]);
        iSuggest.setMode(11);
        iSuggest.setIconRes(R.drawable.vector_ic_intro_placement_suggestion);
        iSuggest.setOffset(R.drawable.vector_ic_intro_arrow_up, R.drawable.vector_ic_intro_arrow_down);
        iSuggest.setTitle(getString(R.string.placement_ins_title));
        iSuggest.setSubtitle(getText(R.string.placement_ins_content));
        iSuggest.setGravity(InstructionAction.DEFAULT.ordinal());
        list.add(iSuggest);

        ItemState dividerSuggest = new ItemState();
        dividerSuggest.setMode(15);
        list.add(dividerSuggest);

        ItemState iSave = new ItemState();
        iSave.label = "save";
        iSave.setProgress(colors[2]);
        iSave.setMode(11);
        iSave.setIconRes(R.drawable.vector_ic_intro_battery_saving);
        iSave.setOffset(R.drawable.vector_ic_intro_arrow_up, R.drawable.vector_ic_intro_arrow_down);
        iSave.setTitle(getString(R.string.battery_saving_ins_title));
        iSave.setSubtitle(getText(R.string.battery_saving_ins_content));
        iSave.setGravity(InstructionAction.DEFAULT.ordinal());
        list.add(iSave);

        ItemState dividerSave = new ItemState();
        dividerSave.setMode(15);
        list.add(dividerSave);

        ItemState iPrivacy = new ItemState();
        iPrivacy.label = "privacy";
        iPrivacy.setProgress(colors[2]);
        iPrivacy.setMode(11);
        iPrivacy.setIconRes(R.drawable.vector_ic_intro_privacy);
        iPrivacy.setOffset(R.drawable.vector_ic_intro_arrow_up, R.drawable.vector_ic_intro_arrow_down);
        iPrivacy.setTitle(getString(R.string.privacy_ins_title));
        iPrivacy.setSubtitle(getText(R.string.privacy_ins_content));
        iPrivacy.setGravity(InstructionAction.DEFAULT.ordinal());
        list.add(iPrivacy);

        ItemState dividerPrivacy = new ItemState();
        dividerPrivacy.setMode(15);
        list.add(dividerPrivacy);

        ItemState iCal = new ItemState();
        iCal.label = "cal";
        iCal.setProgress(colors[2]);
        iCal.setMode(11);
        iCal.setIconRes(R.drawable.vector_ic_intro_calories);
        iCal.setOffset(R.drawable.vector_ic_intro_arrow_up, R.drawable.vector_ic_intro_arrow_down);
        iCal.setTitle(getString(R.string.calories_distance_time_ins_title));
        iCal.setSubtitle(getText(R.string.calories_distance_time_ins_content));
        iCal.setGravity(InstructionAction.DEFAULT.ordinal());
        list.add(iCal);

        ItemState dividerCal = new ItemState();
        dividerCal.setMode(15);
        list.add(dividerCal);

        ItemState iGoal = new ItemState();
        iGoal.label = "goal";
        // The last card uses the bottom color and has no divider after it.
        iGoal.setProgress(colors[3]);
        iGoal.setMode(11);
        iGoal.setIconRes(R.drawable.vector_ic_intro_step_goal);
        iGoal.setOffset(R.drawable.vector_ic_intro_arrow_up, R.drawable.vector_ic_intro_arrow_down);
        iGoal.setTitle(getString(R.string.goal_ins_title));
        iGoal.setSubtitle(getText(R.string.goal_ins_content));
        iGoal.setGravity(InstructionAction.DEFAULT.ordinal());
        list.add(iGoal);
    }

    /**
     * Needs toolbar and items to be set already, so it runs last in onCreate.
     */
    private void setupContent() {
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        if (null != actionBar) {
            actionBar.setTitle(SettingsHelper.createFontTitle(getString(R.string.instructions).toUpperCase(),
                getString(R.string.roboto_regular)));
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(
                getHomeIndicator());
        }

        adapter = new PreferenceAdapter(this, items);
        // Registering this activity routes every item tap from the adapter to onItemAction.
        adapter.setListener(this);
        instructionList.setAdapter(adapter);
        instructionList.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    public String getPageName() {
        return "\u8bf4\u660e\u9875\u9762";
    }

    /**
     * Scrolls to the given position unless the item there is already on screen.
     */
    public void ensureVisible(int pos) {
        // findViewByPosition returns null for a position that is not laid out, so need stays true
        // and the list scrolls.
        RecyclerView.LayoutManager manager = instructionList.getLayoutManager();
        if (null != manager) {
            View v = manager.findViewByPosition(pos);
            boolean need = true;
            if (null != v) {
                // With both flags true, this returns true only when the whole view is on screen.
                // For example, a card cut off at the bottom edge still causes scrollToPosition.
                if (manager.isViewPartiallyVisible(v, true, true)) {
                    need = false;
                }
            }

            if (need) {
                manager.scrollToPosition(pos);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instructions);
        initViews();
        initColors();
        setupContent();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow closes this page instead of going to a parent activity.
            case android.R.id.home: {
                finish();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    public enum InstructionAction {
        /**
         * MAX only marks the count of real actions; fromOrdinal never returns it.
         */
        DEFAULT, STOP_COUNT_CLICK, STILL_HAVE_PROBLEM, MAX;
        private static InstructionAction[] cachedValues = null;

        /**
         * Maps a stored ordinal back to an action and falls back to DEFAULT when it is out of
         * range. For example, 2 gives STILL_HAVE_PROBLEM, while 3 (MAX), 7 or -1 give DEFAULT.
         */
        public static InstructionAction fromOrdinal(int ordinal) {
            if (null == cachedValues) {
                // values() builds a new array on each call, so it is stored once and reused.
                cachedValues = values();
            }
            if (ordinal >= InstructionAction.MAX.ordinal()
                || ordinal < InstructionAction.DEFAULT.ordinal()) {
                return InstructionAction.DEFAULT;
            }
            return cachedValues[ordinal];
        }
    }

    @Override
    public void onItemAction(PreferenceAdapter adapter, final int position, Object o) {
        // A negative position, such as RecyclerView's NO_POSITION (-1), is dropped here because
        // items.get would throw on it.
        if (position < 0) {
            return;
        }

        ItemState item = items.get(position);
        InstructionAction action = InstructionAction.fromOrdinal(item.getGravity());
        // The expanded state is read before any change, so the toggle and the scroll check below
        // both use the value from before the tap.
        boolean selected = item.isVisible();

        String eventName = "";
        switch (action) {
            case STOP_COUNT_CLICK:
                // The stop click is recorded only when the card is already expanded and the tap
                // hit its content area.
                if (selected) {
                    if (null != o && o instanceof View) {
                        View v = (View) o;
                        if (v.getId() == R.id.ll_content) {
                            GuideHelper.getInstance(this).setStopItemClicked(this, true);
                        }
                    }
                }
                break;
            case STILL_HAVE_PROBLEM:

                // For the header, the toggle branch below is skipped; if the payload is a View,
                // the answer branch still runs for it.
                EventLogger.logEventWithValue(this, "instruct_fdback_click", "");
                MyFeedbackActivity.Companion.start(this, "instruct");
                break;
            default:
                break;
        }

        // A null payload means the card itself was tapped.
        if (null == o && action != InstructionAction.STILL_HAVE_PROBLEM) {
            // Toggle the clicked item and collapse every other expanded one
            item.setVisible(!selected);
            adapter.notifyItemChanged(position);
            int i = 0;
            // The loop stops at the adapter's item count but reads items, so the adapter must
            // never report more entries than items holds.
            for (i = 0; i < adapter.getItemCount(); i++) {
                if (i == position) {
                    continue;
                }
                item = items.get(i);
                if (item.isVisible()) {
                    item.setVisible(false);
                    adapter.notifyItemChanged(i);
                }
            }
            // After expanding, make sure the item is scrolled into view
            if (!selected) {
                // Posting puts the check on the view's message queue, so it runs after the pending
                // item changes rather than against the old layout.
                instructionList.post(new Runnable() {
                    @Override
                    public void run() {
                        ensureVisible(position);
                    }
                });
            }
        } else if (o instanceof View) {
            // Answer to the "was this helpful" question: 1 = yes, 2 = no, 3 = reason chosen
            View v = (View) o;
            // ll_content and any other id fall to the default case and leave the event name empty.
            switch (v.getId()) {
                case R.id.tv_yes:
                    item.priority = 1;
                    eventName = "instruct_yes_click";
                    break;
                case R.id.tv_no:
                    item.priority = 2;
                    eventName = "instruct_no_click";
                    break;
                case R.id.rb_1:
                    item.priority = 3;
                    eventName = "instruct_no_complicated";
                    break;
                case R.id.rb_2:
                    item.priority = 3;
                    eventName = "instruct_no_notwork";
                    break;
                case R.id.rb_3:
                    item.priority = 3;
                    eventName = "instruct_no_other";
                    break;
                default:
                    eventName = "";
            }

            // Content-area taps and items without a label (the header and the dividers) are not
            // logged. For example, tv_no on the "shake" card logs instruct_no_click with the value
            // "shake".
            if (v.getId() != R.id.ll_content && !TextUtils.isEmpty(item.label)) {
                EventLogger.logEventWithValue(this, eventName, item.label);
            }

            // The item is redrawn even for a content-area tap, so a new priority value shows at
            // once.
            adapter.notifyItemChanged(position);
            // Choosing the third reason also opens the feedback page, with "instruct_no" as the
            // source.
            if (v.getId() == R.id.rb_3) {
                MyFeedbackActivity.Companion.start(this, "instruct_no");
            }
        }
    }
}
