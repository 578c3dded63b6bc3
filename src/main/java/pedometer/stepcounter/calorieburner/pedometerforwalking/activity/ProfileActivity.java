/*
 * Runs a two-step first-launch profile screen: the user picks a gender, then sets height and
 * weight, and can either start or restore a Drive backup instead. Each choice is saved at once
 * through SettingsHelper, and updateStep swaps the two panels and rereads the saved values to fill
 * them. The restore link starts DriveSyncService; its local broadcasts come back through
 * ReceiverHolder into onReceive, and the account-picker result reaches SignInManager through
 * onActivityResult. passStage and maxStep record how far the user got and are reported as a single
 * analytics event in onDestroy.
 */
package pedometer.stepcounter.calorieburner.pedometerforwalking.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import b4.DebugLog;

import app.font.FontProvider;

import app.workout2.ThemeMode;
import app.workout2.ThemeUtils;


import app.util.EventLogger;
import nh.SettingsHelper;
import app.util.StepUtils;
import app.util.StatusBarUtils;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;
import pedometer.stepcounter.calorieburner.pedometerforwalking.service.DriveSyncService;

import widget.HeightPickerDialog;
import app.dialog.SnackManager;

import listener.NoDoubleClickListener;

import app.drive.SignInManager;
import app.drive.DriveBackupHelper;

import app.handler.ReceiverHolder;

public class ProfileActivity extends BaseActivity implements ReceiverHolder.ReceiverCallback {
    /**
     * Intent extra key set to true by goToMainWithSync so MainActivity is told a Drive restore is
     * under way.
     */
    public static String DRIVE_SYNCING_KEY = "profile_drive_syncing";
    private final int genderStep = 1;
    private final int heightWeightStep = 2;
    /**
     * Step shown now; getPageTitle reads it, so it must follow every updateStep call.
     */
    private int currentStep = genderStep;
    /**
     * Furthest step reached; updateStep only ever raises it, so going back to the gender step
     * keeps it at 2 for the exit event.
     */
    private int maxStep = genderStep;
    private boolean genderSelected = false;
    private boolean onboarding = false;
    private TextView titleView;
    private TextView descriptionView;
    private LinearLayout genderLayout;
    private ImageView femaleIcon;
    private ImageView femaleCheck;
    private TextView femaleText;
    private ImageView maleIcon;
    private ImageView maleCheck;
    private TextView maleText;
    private LinearLayout profileLayout;
    private RelativeLayout heightLayout;
    private TextView heightValue;
    private RelativeLayout weightLayout;
    private TextView weightValue;
    private Button nextButton;
    /**
     * Registered in registerReceiver and unregistered in onDestroy; it stays null when onCreate
     * redirects early, which makes onDestroy skip the unregister.
     */
    ReceiverHolder<ProfileActivity> receiver;
    /**
     * Progress marker for the exit event: 1 after tapping start, 2 after a Drive account is
     * picked, 3 after a restore succeeds; 0 falls to the default label.
     */
    private int passStage = 0;
    SnackManager snackHelper = null;
    private ViewGroup snackContainer;
    private TextView restoreText;
    /**
     * Visibility of the restore link on the gender step; registerReceiver drops it to INVISIBLE
     * when Play services can't be set up.
     */
    private int restoreVisibility = View.VISIBLE;
    /**
     * Visibility of the restore link on the height/weight step; INVISIBLE in both cases, so the
     * link only appears on the gender step.
     */
    private int otherVisibility = View.INVISIBLE;

    @Override
    protected boolean isToolbarVisible() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When SettingsHelper reports false, the screen forwards to MainActivity and finishes
        // before any view or receiver is set up; onboarding then stays false, so no exit event is
        // logged.
        if (!SettingsHelper.isOnboardingDone(this)) {
            Intent intent = new Intent(this, MainActivity.class);
            SettingsHelper.openActivity(this, intent);
            finish();
            return;
        }
        onboarding = true;

        setContentView(R.layout.activity_profile);
        StatusBarUtils.applyStatusBar(this, themeMode == ThemeMode.LIGHT ? getResources().getColor(R.color.white_t_6) : getResources().getColor(R.color.dark_10121a));
        bindViews();
        // Must run after bindViews, because it hands snackContainer to SnackManager and its
        // visibility choice is read by setListeners.
        registerReceiver();

        setListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
            receiver = null;
        }
        // The label joins maxStep with the passStage text; for example, reaching step 2 and
        // tapping start yields the step-2 label with the case 1 text.
        if (onboarding) {
            String stepStatus;
            switch (passStage) {
                case 1: {
                    stepStatus = "点开始";
                    break;
                }
                case 2:
                    stepStatus = "" + "点登陆";
                    break;
                case 3:
                    stepStatus = "" + "登陆成功";
                    break;
                default:
                    stepStatus = "退出";
                    break;
            }
            EventLogger.logEventWithDetails(this, "用户统计", "首次引导通过率", "第" + maxStep + "步" + stepStatus, null);
        }
    }

    private void bindViews() {
        titleView = findViewById(R.id.title);
        descriptionView = findViewById(R.id.description);
        genderLayout = findViewById(R.id.gender_layout);
        femaleIcon = findViewById(R.id.iv_female);
        femaleCheck = findViewById(R.id.iv_female_check);
        femaleText = findViewById(R.id.tv_female);
        maleIcon = findViewById(R.id.iv_male);
        maleCheck = findViewById(R.id.iv_male_check);
        maleText = findViewById(R.id.tv_male);
        profileLayout = findViewById(R.id.profile_layout);
        heightLayout = findViewById(R.id.height_layout);
        heightValue = findViewById(R.id.height_value);
        weightLayout = findViewById(R.id.weight_layout);
        weightValue = findViewById(R.id.weight_value);
        nextButton = findViewById(R.id.button);
        restoreText = findViewById(R.id.tv_restore_data);
        snackContainer = findViewById(R.id.ll_snack_container);
    }

    /**
     * Step 1 gives the gender title and any other value gives the height/weight title.
     */
    private String getGuideTitle(int step) {
        if (step == 1) {
            return "信息引导-设置性别";
        } else {
            return "信息引导-设置身高体重";
        }
    }

    private void registerReceiver() {
        snackHelper = new SnackManager(snackContainer);
        receiver = new ReceiverHolder<>(this);

        // Without Play services both visibility fields become INVISIBLE, so the restore link stays
        // hidden on both steps.
        if (!DriveBackupHelper.initPlayServices(this)) {
            restoreVisibility = View.INVISIBLE;
            otherVisibility = View.INVISIBLE;
        }
        // All three actions end in onReceive through the ReceiverHolder callback.
        IntentFilter filter = new IntentFilter("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_SHOW_SUCCESS");
        filter.addAction("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_SHOW_ERROR");
        filter.addAction("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_CLOSE_PROFILE_PAGE");
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
    }

    private void setListeners() {
        femaleIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Female is stored as 1 and male as 0; updateGenderViews and the start button's
                // gender label follow the same mapping.
                SettingsHelper.saveGender(ProfileActivity.this, 1, false);
                updateGenderViews(1);
            }
        });

        maleIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsHelper.saveGender(ProfileActivity.this, 0, false);
                updateGenderViews(0);
            }
        });

        heightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MaterialDialog.Builder builder = new MaterialDialog.Builder(ProfileActivity.this)
                        .positiveText(R.string.btn_confirm_ok)
                        .negativeText(R.string.btn_cancel);
                builder.title(R.string.height)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction action) {
                                HeightPickerDialog heightDialog = (HeightPickerDialog) dialog;
                                int unit = heightDialog.getUnit();
                                // Unit 0 (cm) takes the metric reading and unit 1 the imperial
                                // one. The unit is stored with the value, so later reads know how
                                // to show it.
                                float height = (unit == 0) ? heightDialog.getValueMetric() : heightDialog.getValueImperial();
                                SettingsHelper.saveHeight(ProfileActivity.this, height, unit, false);
                                // Reapplying step 2 refreshes the displayed height and weight from
                                // the values just saved.
                                updateStep(heightWeightStep);
                            }
                        });
                HeightPickerDialog heightDialog = new HeightPickerDialog(ProfileActivity.this, builder, true);
                heightDialog.show();

            }
        });

        weightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MaterialDialog.Builder builder = app.util.DialogHelper.createNumberPickerDialog(ProfileActivity.this)
                        .positiveText(R.string.btn_confirm_ok)
                        .negativeText(R.string.btn_cancel);
                builder.title(R.string.weight)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction action) {
                                app.dialog.HeightPickerDialog weightDialog = (app.dialog.HeightPickerDialog) dialog;
                                // The value and its unit come from the dialog and are saved
                                // together, as with height.
                                float weight = weightDialog.computeValue();
                                int unit = weightDialog.getUnit();
                                SettingsHelper.saveWeight(ProfileActivity.this, weight, unit, false);
                                updateStep(heightWeightStep);
                            }
                        });
                app.dialog.HeightPickerDialog dialog = new app.dialog.HeightPickerDialog(ProfileActivity.this, builder, true);
                dialog.show();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The gender panel being visible means step 1, so the button advances; otherwise
                // it acts as the start button and ends onboarding.
                if (genderLayout.getVisibility() == View.VISIBLE) {
                    updateStep(heightWeightStep);
                } else {
                    String genderValue = SettingsHelper.getGender(ProfileActivity.this) == 0 ? "男" : "女";
                    passStage = 1;
                    genderSelected = true;
                    EventLogger.logEventWithDetails(ProfileActivity.this, "用户统计", "首次引导设置性别", genderValue, null);
                    // finish is called before MainActivity is opened, so the screen closes even if
                    // the launch throws and the exception is only printed.
                    SettingsHelper.setOnboardingDone(ProfileActivity.this, false);
                    finish();
                    try {
                        Intent intent = new Intent(ProfileActivity.this, MainActivity.class);
                        SettingsHelper.openActivity(ProfileActivity.this, intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        restoreText.setVisibility(restoreVisibility);
        restoreText.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                Log.i("testt", "onNoDoubleClick: ");
                Context context = v.getContext();
                // Sets up the SignInManager instance with this activity before the sync service
                // starts; onActivityResult later fetches it with a null argument.
                SignInManager.getInstance(ProfileActivity.this);
                Intent intent = new Intent(ProfileActivity.this, DriveSyncService.class);
                intent.putExtra("from", "FROM_PROFILE");
                startService(intent);
                EventLogger.logEventWithDetails(context, "用户统计", "首次引导点击备份恢复", "",null);
                EventLogger.logEventWithValues(context, "资料填写页", "恢复数据点击数", "");
            }
        });
    }

    /**
     * Unlike the start button, finish sits after openActivity inside the try, so if opening
     * MainActivity throws the profile screen stays open.
     */
    private void goToMainWithSync() {
        try {
            SettingsHelper.setOnboardingDone(this, false);
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra(DRIVE_SYNCING_KEY, true);
            SettingsHelper.openActivity(this, intent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReceive(Context context, String action, Intent intent) {
        if ("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_SHOW_SUCCESS".equals(action)) {
            // Only a success with source 10 is acted on; other sources are ignored here. It marks
            // stage 3, shows the snack, then leaves for MainActivity with the syncing flag.
            if (intent.getIntExtra("source", 0) == 10) {
                passStage = 3;
                EventLogger.logEventWithDetails(context, "用户统计", "首次引导备份恢复登陆成功", "", null);
                showSnack(true, intent.getIntExtra("source", 0), intent.getBooleanExtra("auto", true), null);
                goToMainWithSync();
            }
        } else if ("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_SHOW_ERROR".equals(action)) {
            // Errors from any source show a failure snack tagged with the Drive backup action, and
            // the user stays on this screen.
            showSnack(false, intent.getIntExtra("source", 0), intent.getBooleanExtra("auto", true),
                    "pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_GOOGLE_DRIVE_BACKUP");
        } else if ("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_CLOSE_PROFILE_PAGE".equals(action)) {
            // Lets another component close this page through a local broadcast.
            finish();
        }
    }

    private void showSnack(boolean success, int actionId, boolean autoDismiss, String type) {
        // snackHelper is created in registerReceiver, so this guard covers calls before that
        // point.
        if (snackHelper != null) {
            snackHelper.show(success, actionId, autoDismiss, type);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        DebugLog.log("ProfileActivity", "onActivityResult req " + requestCode + ", result " + resultCode);
        // The manager is fetched with null rather than this activity; a null result skips all
        // Drive handling and passes the result to the superclass.
        SignInManager googleDriveSync = SignInManager.getInstance(null);
        boolean showListVisible = false;
        if (googleDriveSync != null) {
            showListVisible = googleDriveSync.onActivityResult(requestCode, resultCode, data);
            Log.i("testt", "onActivityResult: " + googleDriveSync.getAccountName());
            // An account counts as chosen only when the manager handled the result and returned a
            // non-empty account name, which moves passStage to 2.
            if (showListVisible && !TextUtils.isEmpty(googleDriveSync.getAccountName())) {
                passStage = 2;
                EventLogger.logEventWithDetails(ProfileActivity.this, "用户统计", "首次引导备份恢复选择用户成功", "", null);
            }
            DebugLog.log("ProfileActivity", "onActivityResult GoogleDriveSync, get " + showListVisible);
        }
        // The superclass sees the result only when SignInManager did not report it as handled.
        if (!showListVisible) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 0 highlights male; every other value highlights female. It also shows the next button, so
     * calling it after the first gender tap makes the flow continuable.
     */
    private void updateGenderViews(int gender) {
        nextButton.setVisibility(View.VISIBLE);
        ThemeMode themeMode = ThemeMode.LIGHT;
        // The dark-mode check only decides the restore link's text colour.
        if (ThemeUtils.Companion.isDarkMode(this)) {
            themeMode = ThemeMode.DARK;
        }
        restoreText.setTextColor(ContextCompat.getColor(this, ThemeUtils.Companion.getTitleColor(themeMode)));
        if (gender == 0) {
            femaleIcon.setBackgroundResource(ThemeUtils.Companion.resolveThemeAttr(this, R.attr.actProfileBgGenderOff));
            femaleCheck.setVisibility(View.INVISIBLE);
            femaleText.setAlpha(0.5f);
            femaleText.setTypeface(FontProvider.getInstance().getRegularTypeface());
            maleIcon.setBackgroundResource(R.drawable.shape_round_gender_male_on);
            maleCheck.setVisibility(View.VISIBLE);
            maleText.setAlpha(1f);
            maleText.setTypeface(FontProvider.getInstance().getBoldTypeface());
        } else {
            femaleIcon.setBackgroundResource(R.drawable.shape_round_gender_female_on);
            femaleCheck.setVisibility(View.VISIBLE);
            femaleText.setAlpha(1f);
            femaleText.setTypeface(FontProvider.getInstance().getBoldTypeface());
            maleIcon.setBackgroundResource(ThemeUtils.Companion.resolveThemeAttr(this, R.attr.actProfileBgGenderOff));
            maleCheck.setVisibility(View.INVISIBLE);
            maleText.setAlpha(0.5f);
            maleText.setTypeface(FontProvider.getInstance().getRegularTypeface());
        }
    }

    /**
     * 1 shows the gender panel and any other value shows the height/weight panel; the start label
     * is upper-cased.
     */
    private void updateStep(int step) {
        if (step == 1) {
            titleView.setText(getString(R.string.select_gender));
            descriptionView.setText(getString(R.string.gender_description));
            nextButton.setText(getString(R.string.next));
            genderLayout.setVisibility(View.VISIBLE);
            profileLayout.setVisibility(View.GONE);
            restoreText.setVisibility(restoreVisibility);
        } else {
            titleView.setText(getString(R.string.profile));
            descriptionView.setText(getString(R.string.profile_description));
            nextButton.setText(getString(R.string.start).toUpperCase());
            genderLayout.setVisibility(View.GONE);
            profileLayout.setVisibility(View.VISIBLE);
            restoreText.setVisibility(otherVisibility);
        }
        currentStep = step;
        if (maxStep < step) {
            maxStep = step;
        }
        // Every switch redraws the gender highlight and the height and weight text from saved
        // settings, so the panels always match stored values.
        updateGenderViews(SettingsHelper.getGender(this));
        heightValue.setText(StepUtils.formatHeightText(this, SettingsHelper.getHeight(this), SettingsHelper.getUnitType(this)));
        weightValue.setText(SettingsHelper.getWeightText(this));
    }

    @Override
    public String getPageTitle() {
        return getGuideTitle(currentStep);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While onboarding, back on the height/weight step returns to the gender step; back on the
        // gender step finishes with RESULT_CANCELED. Returning true stops default back handling.
        if (onboarding && keyCode == KeyEvent.KEYCODE_BACK) {
            if (genderLayout.getVisibility() == View.GONE) {
                updateStep(genderStep);
            } else {
                setResult(RESULT_CANCELED);
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
