/*
 * Walks the user through plan setup with one fragment per step: goals (step 0), beginner plan (1)
 * and intermediate plan (2), all sharing one argument bundle. The plan travels as one packed int,
 * planValue, which each answer updates through WorkoutUtils; the step index decoded from it picks
 * the next fragment, and once it reaches 3 the goal is saved, upsell screens may open for
 * non-premium users and the activity closes. Back moves one fragment earlier while the index is
 * above the starting plan type. Unless a plan was set, leaving sends local broadcasts asking
 * listeners to refresh the plan and the settings list.
 */
package pedometer.stepcounter.calorieburner.pedometerforwalking.external.plans.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import pedometer.stepcounter.calorieburner.pedometerforwalking.activity.BaseActivity;

import tracking.IapDispatcher;
import tracking.IapSource;
import tracking.IapTrigger;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

import app.plan.ui.IntermediatePlanFragment;
import app.plan.ui.GoalsFragment;
import app.plan.ui.BeginnerPlanFragment;

import app.timing.PlanItemType;

import app.premium.PremiumChecker;

import app.fragment.BaseFragment;

import nh.SettingsHelper;

import app.workout2.WorkoutUtils;

public class PlanPrepareActivity extends BaseActivity implements BaseFragment.OnFragmentInteractionListener {

    /**
     * Raised just before the final finish so the overridden finish does not send the refresh
     * broadcasts a second time.
     */
    boolean planSet;
    /**
     * True when the stored plan goal is 0; it decides which purchase prompts appear.
     */
    boolean payFirst;
    int planType = 0;
    int planValue = 0;
    /**
     * Passed to each new fragment as its arguments; switchFragment rewrites bundle_key_value in
     * it, and answers read the value back from here.
     */
    Bundle fragmentArgs = new Bundle(4);

    int fragmentIndex = 0;

    BaseFragment currentFragment;
    ViewGroup rootView;

    private Toolbar toolbar;
    private ActionBar actionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plan_step);

        Intent intent = getIntent();
        // Both extras default to 0, so an intent without them opens the goals step.
        planType = intent.getIntExtra("key_type", 0);
        planValue = intent.getIntExtra("key_value", 0);

        fragmentArgs.putInt("bundle_key_type", planType);
        fragmentArgs.putInt("bundle_key_value", planValue);
        bindViews();
        loadPayFlag();
        initFragment();
    }

    private void bindViews() {
        rootView = (ViewGroup) findViewById(R.id.root);
        toolbar = rootView.findViewById(R.id.toolbar);
    }

    private void loadPayFlag() {
        int plan_goal = SettingsHelper.accessInt(this, "key_plan_goal", null, 0);
        payFirst = (plan_goal == 0);
    }

    private void initFragment() {
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        setTitle("");
        if (actionBar != null) {
            actionBar.setTitle("");
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(getHomeIndicator());
        }

        // Any nonzero type starts on the beginner step; handleBackStep steps back only while the
        // index is above this type, so it never goes below it.
        if (planType == 0) {
            currentFragment = new GoalsFragment();
            fragmentIndex = 0;
        } else {
            fragmentIndex = 1;
            currentFragment = new BeginnerPlanFragment();
        }

        currentFragment.setArguments(fragmentArgs);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.fl_container, currentFragment);
        ft.commitAllowingStateLoss();
    }

    @Override
    public String getPageName() {
        return currentFragment.getSubtitle();
    }

    @Override
    protected boolean shouldApplyDefaults() {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int id = item.getItemId();
        // The toolbar up button uses the same back logic; when there is nothing to step back to,
        // the activity finishes, and when a step was taken the event falls through to the
        // superclass.
        if (id == android.R.id.home) {
            if (!handleBackStep()) {
                finish();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Every exit through finish sends the refresh broadcasts unless planSet is already true.
     */
    @Override
    public void finish() {
        sendRefreshBroadcast();
        super.finish();
    }

    @Override
    public void onBackPressed() {
        if (!handleBackStep()) {
            sendRefreshBroadcast();
            setResult(RESULT_CANCELED);
            super.onBackPressed();
        }
    }

    /**
     * Returns true when back was handled inside the activity. A fragment whose allowsBack() is
     * true takes it as it is; otherwise, if the decoded index is above the starting type, the
     * previous step's fragment replaces the current one. Example: started at type 0 with index 2,
     * it goes back to step 1; at index 0 it returns false and the caller leaves.
     */
    private boolean handleBackStep() {
        if (currentFragment != null && currentFragment.allowsBack()) {
            return true;
        }
        final int valueIndex = WorkoutUtils.decodePlanValue(planValue, 6, true);
        if (valueIndex > planType) {
            planValue = switchFragment(valueIndex - 1, planValue, fragmentArgs);
            return true;
        }
        return false;
    }

    private void sendRefreshBroadcast() {
        if (!planSet) {
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(
                    "pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_REFRESH_PLAN"));
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(
                    "pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_UPDATE_SETTING_LIST"));
        }
    }

    @Override
    public void onFragmentEvent(BaseFragment.Event event) {
        switch (event.type) {
            case 261: {
                if (event.data instanceof Integer) {
                    final int index = (Integer) event.data;
                }
                break;
            }
            case 262: {
                if (event.data instanceof Integer) {
                    final int answer = (Integer) event.data;
                    final PlanItemType planStepType = PlanItemType.fromOrdinal(answer);
                    // Read from the bundle rather than the field, because switchFragment stored
                    // the latest value there for the current fragment.
                    planValue = fragmentArgs.getInt("bundle_key_value", 0);
                    // Goal answers pass the encoding arguments 0 and 1, beginner answers 1 and 2,
                    // intermediate answers 2 and 3; the last argument picks the choice within that
                    // group.
                    switch (planStepType) {
                        case FIT: {
                            planValue = WorkoutUtils.encodePlanValue(planValue, 0, 1, 2);
                            break;
                        }

                        case LOSE_WEIGHT: {
                            planValue = WorkoutUtils.encodePlanValue(planValue, 0, 1, 1);
                            break;
                        }
                        case SLEEP: {
                            planValue = WorkoutUtils.encodePlanValue(planValue, 0, 1, 4);
                            break;
                        }
                        case RELAX: {
                            planValue = WorkoutUtils.encodePlanValue(planValue, 0, 1, 3);
                            break;
                        }

                        case INTERMEDIATE_FIRST: {
                            planValue = WorkoutUtils.encodePlanValue(planValue, 2, 3, 1);
                            break;
                        }

                        case INTERMEDIATE_SECOND: {
                            planValue = WorkoutUtils.encodePlanValue(planValue, 2, 3, 2);
                            break;
                        }

                        case INTERMEDIATE_THIRD: {
                            planValue = WorkoutUtils.encodePlanValue(planValue, 2, 3, 3);
                            break;
                        }

                        case BEGINNER_FIRST: {
                            planValue = WorkoutUtils.encodePlanValue(planValue, 1, 2, 1);
                            break;
                        }

                        case BEGINNER_SECOND: {
                            planValue = WorkoutUtils.encodePlanValue(planValue, 1, 2, 2);
                            break;
                        }

                        case BEGINNER_THIRD: {
                            planValue = WorkoutUtils.encodePlanValue(planValue, 1, 2, 3);
                            break;
                        }
                    }

                    // The index decoded after the answer names the next step; showPurchaseDialog
                    // gets one less than it.
                    final int valueIndex = WorkoutUtils.decodePlanValue(planValue, 6, true);

                    showPurchaseDialog(valueIndex - 1);

                    if (fragmentIndex < valueIndex) {
                        fragmentIndex = valueIndex;
                    }

                    // Indexes 0 to 2 name a fragment step; 3 or more ends the flow.
                    if (valueIndex < 3) {
                        planValue = switchFragment(valueIndex, planValue, fragmentArgs);
                    } else {
                        savePlanGoal();
                        finishAndBroadcast();
                    }
                }
                break;
            }
            case 263: {
                savePlanGoal();
                break;
            }
        }
    }

    private void savePlanGoal() {
        // The high bits are cleared before storing, and loadPayFlag later derives payFirst from
        // this stored value.
        SettingsHelper.accessInt(this, "key_plan_goal", WorkoutUtils.clearHighBits(planValue), 0);
    }

    /**
     * Premium users never see a prompt. In pay-first mode only indexes 1 and 2 dispatch one;
     * otherwise every index dispatches, with index 0 and any other unlisted index using the
     * step-goal source, and the trigger depends on whether the container's ad window is open.
     */
    private void showPurchaseDialog(int index) {
        if (PremiumChecker.getInstance(this).isPremium()) {
            return;
        }
        if (payFirst) {
            switch (index) {
                case 1:
                    IapDispatcher.dispatch(this, IapTrigger.IAP_PayFirst, IapSource.IAP_First_Level);
                    break;
                case 2:
                    IapDispatcher.dispatch(this, IapTrigger.IAP_PayFirst, IapSource.IAP_First_Duration);
                    break;
            }
        } else {
            IapSource source = IapSource.IAP_PlanChange_StepGoal;
            switch (index) {
                case 1:
                    source = IapSource.IAP_PlanChange_StepLevel;
                    break;
                case 2:
                    source = IapSource.IAP_PlanChange_StepDuration;
                    break;
            }

            IapTrigger trigger = IapTrigger.IAP_ChangePlanPayCdAfter;

            if (ContainerActivity.isAdWindowOpen(this)) {
                trigger = IapTrigger.IAP_ChangePlanPayCd;
            }

            IapDispatcher.dispatch(this, trigger, source);
        }

    }

    /**
     * Writes stepType into the packed value, stores it in the shared bundle for the new fragment,
     * and returns it so callers keep planValue in step with the bundle.
     */
    private int switchFragment(int stepType, int value, Bundle extras) {
        final int newValue = WorkoutUtils.setTypeBits(value, stepType);
        extras.putInt("bundle_key_value", newValue);

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        switch (stepType) {
            case 0:
                currentFragment = new GoalsFragment();
                break;
            case 1:
                currentFragment = new BeginnerPlanFragment();
                break;
            case 2:
                currentFragment = new IntermediatePlanFragment();
                break;
        }
        currentFragment.setArguments(extras);
        fragmentTransaction.replace(R.id.fl_container, currentFragment);
        fragmentTransaction.commitAllowingStateLoss();
        return newValue;
    }

    /**
     * Non-premium users get an upsell screen: type 0 opens an adaptive container, other types
     * first dispatch a pay-first purchase when payFirst is set and then open a top-image
     * container. The refresh broadcasts go out here directly, planSet is raised before finish so
     * they are not sent again, and the plan-set broadcast still runs because finish returns
     * normally.
     */
    private void finishAndBroadcast() {
        if (!PremiumChecker.getInstance(this).isPremium()) {
            if (planType == 0) {
                TitleLessContainerActivity.launchAdaptive(this, 7, 12);
            } else {
                if (payFirst) {
                    IapDispatcher.dispatch(this, IapTrigger.IAP_PayFirst, IapSource.IAP_Iap_Show);
                }

                TitleLessTopImgLightContainerActivity.launch(this, 5, payFirst ? 1 : 0);
            }
        }
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(
                "pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_REFRESH_PLAN"));
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(
                "pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_UPDATE_SETTING_LIST"));
        planSet = true;
        setResult(RESULT_OK);
        finish();

        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this)
                .sendBroadcast(new Intent("ACTION_LOCAL_BROADCAST_PLAN_SET"));
    }

    public static void start(Context context, int type, int value) {
        SettingsHelper.startActivitySafely(context, createIntent(context, type, value));
    }

    public static void startForResult(Activity activity, Fragment fragment, int type, int level, int reqCode) {
        Intent intent = createIntent(activity, type, level);
        SettingsHelper.startActivityForResultSafely(activity, fragment, intent, reqCode);
    }

    /**
     * onCreate reads key_type and key_value back; startForResult passes its level argument as the
     * value.
     */
    protected static Intent createIntent(Context context, int type, int value) {
        Intent intent = new Intent(context, PlanPrepareActivity.class);
        intent.putExtra("key_type", type);
        intent.putExtra("key_value", value);
        return intent;
    }
}
