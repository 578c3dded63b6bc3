/*
 * Provides a debug screen that injects step data, triggers notifications, dialogs and broadcasts,
 * inspects and consumes billing purchases, plays a test sound and edits debug settings. onCreate
 * inflates the layout, creates the handler, then bindViews and setupListeners wire the widgets;
 * onClick dispatches each button by view id. Work started off the main thread (backup
 * verification, record loading, billing callbacks) returns through the SafeHandler message codes
 * or runOnUiThread. The purchases set is filled by queryPurchases and drained by the consume
 * callbacks, which also drive the consume button's visibility. Leaving the screen goes through the
 * back key, a progress dialog and message 1000.
 */
package pedometer.stepcounter.calorieburner.pedometerforwalking.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;

import app.dialogs.DialogCallback;
import app.dialogs.ThankYouDialog;
import app.dialogs.ScanFeedbackDialog;

import app.web.VolumeHelper;
import app.web.NotificationHelper;

import com.android.billingclient.api.Purchase;

import billing.BillingService;

import app.billing.ConsumeListener;
import app.billing.HistoryListener;

import hh.SafeHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;
import java.util.regex.Pattern;

import app.steps2.TrackStore;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import dialog.DrivePermissionDialog;
import app.dialog.PermissionTipDialog;
import dialog.DrivePermission3Dialog;
import dialog.LowMemoryDialog;

import ng.FullAdCheckListener;
import ng.NewRecordCheckListener;

import app.util.AlarmScheduler;
import app.util.DialogHelper;
import app.drive.SyncStorage;
import app.util.LocaleUtils;
import app.util.RateManager;
import app.util.StepUtils;
import app.ads.AdUtils;
import nh.SettingsHelper;


import pedometer.stepcounter.calorieburner.pedometerforwalking.R;
import pedometer.stepcounter.calorieburner.pedometerforwalking.external.achievement.activity.DebugShowAchievementActivity;
import pedometer.stepcounter.calorieburner.pedometerforwalking.feedback.MyFeedbackActivity;
import pedometer.stepcounter.calorieburner.pedometerforwalking.widgets.BaseDialog;

import app.dialog3.ReminderDialog;

import app.dialog.PermissionDialog;
import app.dialog.GoToSettingsDialog;
import app.dialog.EmotionalInquiryDialog;
import ph.LocationDialog;
import app.dialog.QuitAdDialog;
import app.dialog.QueryWidgetDialog;

import config.DebugFlags;

import app.featureflag.StepRepository;

import app.drive.SignInManager;

import app.report.AnnualReportManager;
import app.report.ReportStrings;
import app.report.AnnualReportStats;
import java.text.NumberFormat;

public class DebugAddStepActivity extends BaseActivity
        implements View.OnClickListener, TimePicker.OnTimeChangedListener,
        TextWatcher, SafeHandler.MessageCallback, CompoundButton.OnCheckedChangeListener {

    /**
     * Flipped by the subscribed button only when DebugFlags.enabled is true; yearReportNotified
     * and rateLayoutShown are set to true just before their notification or screen is launched and
     * nothing here resets them.
     */
    public static boolean isSubscribed = false;
    public static boolean yearReportNotified = false;
    public static boolean rateLayoutShown = false;
    // Debug switches that other screens read; outside a debug session they keep these values.
    public static boolean debugMode = false;
    public static boolean bannerForced = false;
    public static int pendingDebugAdLoads = 0;
    public static boolean debugPrimaryEnabled = false;
    public static boolean debugSecondaryEnabled = false;
    public static app.config.SyncConfig debugPrimaryConfig = null;
    public static app.config.SyncConfig debugSecondaryConfig = null;
    public static Boolean overrideEnabled = null;
    public static Boolean overrideVisible = null;
    public static Boolean overridePinned = null;
    public static int debugRegionMode = 0;
    public static boolean debugStepOverride = false;
    public static boolean debugAlternateOverride = false;
    public static Boolean debugSensorBlocked = null;

    /** Debug picks for the insight tips; -1 keeps the normal choice. */
    public static class DebugStepConfig {
        public static int selectedStage = -1;
        public static int tipMode = -1;
    }
    DatePicker datePicker;
    TimePicker timePicker;
    CheckBox trainingCheck;
    EditText stepsInput;
    EditText hourInput;
    ProgressDialog progressDialog;
    Button showReportButton;
    Button consumeButton;
    private ThankYouDialog feedbackDialog;
    /**
     * Created in onCreate before any click can occur, so the worker thread in the load-data case
     * and the async calls given this handler always find it non-null.
     */
    SafeHandler<DebugAddStepActivity> handler = null;
    /**
     * Not read or written by any method in this class.
     */
    private int tempCount = 0;
    /**
     * Holds the last value picked by the quit-ad test button; it is stored in a field but only
     * passed straight on to QuitAdDialog.
     */
    private int randomValue = 0;
    /**
     * Rebuilt on every cheer tap; the previous pool is released first so only one pool holds
     * loaded samples at a time.
     */
    private SoundPool soundPool = null;
    private SeekBar volumeBar = null;
    /**
     * Fetched lazily by queryPurchases and disconnected in onDestroy; consumePurchase does nothing
     * while it is null, so a query must come first.
     */
    BillingService billingManager = null;
    private EditText jpTimeoutInput;
    private EditText jpIntervalInput;
    private EditText adaptiveInput;


    /**
     * Static entry points that forward to the private flag setters, so listener objects built with
     * this activity can persist a switch change without access to private members.
     */
    public static void handleFullAdChecked(@NonNull DebugAddStepActivity activity, @NonNull CompoundButton buttonView, boolean isChecked) {
        activity.setFullAdTodayFlag(buttonView, isChecked);
    }

    public static void handleNewRecordChecked(@NonNull DebugAddStepActivity activity, @NonNull CompoundButton buttonView, boolean isChecked) {
        activity.setNewRecordFlag(buttonView, isChecked);
    }

    @Override
    public String getScreenName() {
        return "DebugActivity";
    }

    @Override
    protected boolean isAdEnabled() {
        return false;
    }

    /**
     * Runs on the handler's thread for messages posted by this screen's helpers: 100 toasts the
     * message object, 101 toasts the removed-backup notice, 1000 closes any progress dialog and
     * finishes the activity; other codes are ignored.
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 100:
                Toast.makeText(this, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
                break;
            case 101:
                Toast.makeText(this, "Backup REMOVED " + msg.obj, Toast.LENGTH_LONG).show();
                break;
            case 1000:
                // The null and isShowing checks let message 1000 arrive even when no progress
                // dialog was opened, and avoid dismissing one that is already gone.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                finish();
                break;

        }

    }

    /**
     * Keeps the time picker in step with the typed hour; parseStepValue resets out-of-range input
     * (24 or more) or text that is not a number to 12.
     */
    @Override
    public void afterTextChanged(Editable s) {
        // Blank or whitespace-only text is skipped so clearing the field to type a new hour does
        // not immediately reset it.
        if (s.toString().trim().length() > 0) {
            long hour = parseStepValue(hourInput, 12, 24);
            // Comparing first stops a loop: setCurrentHour fires onTimeChanged, which writes the
            // hour back into this field only if the text differs.
            if (hour != timePicker.getCurrentHour()) {
                timePicker.setCurrentHour((int) hour);
            }
        }

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Registered only on the training checkbox; the time picker is shown only while training is
     * checked, matching the minute-precise STAMP extra added in sendSetStepsBroadcast.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        final int visibility = isChecked ? View.VISIBLE : View.GONE;
        timePicker.setVisibility(visibility);

    }

    @Override
    public void onClick(View v) {
        // Most cases just open a dialog or screen; cases guarded by DebugFlags.enabled do nothing
        // when the flag is false.
        switch (v.getId()) {
            case R.id.btn_show_report:
                if (DebugFlags.enabled) {
                    AlarmScheduler.scheduleAlarm(this, 15, 1000L);
                }
                break;
            case R.id.btn_add:
                sendSetStepsBroadcast();
                break;
            case R.id.btn_exerciseDone:
                if (DebugFlags.enabled) {
                    Intent broadcast = new Intent("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_DEBUG_EXERCISE_DONE");
                    sendBroadcast(broadcast.setPackage("pedometer.stepcounter.calorieburner.pedometerforwalking"));
                }
                break;
            case R.id.btn_yr_notify:
                // The static flag is set before the notification is shown, so anything reading it
                // while the notification is built already sees true.
                yearReportNotified = true;
                StepUtils.showYearReportNotify(this);
                break;
            case R.id.btn_show_new_record:
                SettingsHelper.launch(this, new Intent(this, NewRecordActivity.class));
                break;
            case R.id.btn_debug_yr:
                Intent debugYrIntent = new Intent(this, DebugAnnualReportActivity.class);
                SettingsHelper.launch(this, debugYrIntent);
                break;
            case R.id.btn_remove_firebase_data:
                // Hands over the handler and code 101, the code whose case in handleMessage shows
                // the backup-removed toast.
                SignInManager.backupAsync(this, handler, 101);
                break;
            case R.id.btn_load_online_data:
                // The restore source is a fixed file named backup.data under the sync storage base
                // directory; a missing file ends the click with a toast and no thread is started.
                final File backupFile = new File(SyncStorage.getBaseDir(this), "backup.data");
                if (!backupFile.exists()) {
                    String msg = "File " + backupFile.getAbsolutePath() + " not exist";
                    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Verification runs on a plain background thread so the UI stays responsive; its
                // completion is reported through the handler as message 100, which toasts "update
                // done" on the handler's thread.
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        TrackStore.verify(DebugAddStepActivity.this, backupFile.getAbsolutePath());
                        DebugAddStepActivity.this.handler.obtainMessage(100, "update done").sendToTarget();
                    }
                });
                t.start();
                break;
            case R.id.btn_drivePerm2:
                Dialog drivePermissionDialog = new DrivePermissionDialog(this, true, "", true, 0, "");
                drivePermissionDialog.show();
                break;
            case R.id.btn_location2:
                Dialog locationPermissionDialog = new DrivePermission3Dialog(this, true, "", true, 0,"");
                locationPermissionDialog.show();
                break;
            case R.id.btn_show_fix_issue:
                Dialog dialog = new PermissionTipDialog(this);
                dialog.show();
                break;
            case R.id.btn_clear_pay:
                SettingsHelper.setProPurchased(this, false);
                break;
            case R.id.btn_nearGoal:
                if (DebugFlags.enabled) {
                    Intent nearGoalbroadcast = new Intent("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_DEBUG_NEAR_GOAL");
                    sendBroadcast(nearGoalbroadcast.setPackage("pedometer.stepcounter.calorieburner.pedometerforwalking"));
                }
                break;
            case R.id.btn_workReminder:
                if (DebugFlags.enabled) {
                    NotificationHelper.showStepNotification(this);
                }
                break;
            case R.id.btn_achievement_debug:
                Intent intent = new Intent(DebugAddStepActivity.this, DebugShowAchievementActivity.class);
                SettingsHelper.launch(DebugAddStepActivity.this, intent);
                break;
            case R.id.btn_show_rate:
                RateManager.tryShowRate(DebugAddStepActivity.this, "debug", null);
                break;
            case R.id.btn_query_purchase:
                queryPurchases();
                break;
            case R.id.btn_consume_purchase:
                // Consuming is guarded by a confirmation dialog; only the positive button calls
                // consumePurchase, and cancel simply closes it.
                DialogHelper
                        .createBaseDialog(this)
                        .title("For Test Only")
                        .content("Consume Purchase, show ads again and no money back")
                        .positiveText(android.R.string.ok)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog baseDialog, @NonNull DialogAction act) {
                                consumePurchase();
                            }
                        })
                        .negativeText(android.R.string.cancel)
                        .show();
                break;
            case R.id.btn_play_cheer:
                playCheer(false);
                break;
            case R.id.btn_play_cheer_auto_reducer:
                playCheer(true);
                break;
            case R.id.btn_show_widget_dialog:
                Dialog widgetDialog;
                widgetDialog= new QueryWidgetDialog(this);
                widgetDialog.show();

                break;
            case R.id.btn_activity_per:
                BaseDialog permissionDialog;
                permissionDialog= new PermissionDialog(this,"","");
                permissionDialog.show();
                break;
            case R.id.btn_activity_per_gotoset:
                permissionDialog= new GoToSettingsDialog(this,"","");
                permissionDialog.show();
                break;
            case R.id.btn_test_quit_adcard:
                int max = 3;
                int min = 0;
                Random random = new Random();
                // With max 3 and min 0 the bound is 3 % 4 + 0 = 3, so nextInt returns 0, 1 or 2.
                randomValue = random.nextInt(max % (max - min + 1) + min);
                Log.i("random ", "onClick: " + randomValue);
                QuitAdDialog quitAdDialog = new QuitAdDialog(this, randomValue, "#0985FA");
                quitAdDialog.show();
                break;
            case R.id.btn_subscribed:
                if (DebugFlags.enabled) {
                    isSubscribed = !isSubscribed;
                    String msgStr = isSubscribed ? "debug 已订阅" : "debug 取消订阅";
                    Toast.makeText(this, msgStr, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btn_planSetReminder:
                ReminderDialog planReminderDialog = new ReminderDialog(this, System.currentTimeMillis());
                planReminderDialog.show();
                break;
            case R.id.btn_feedback:
                // Positive opens the feedback screen; negative reuses a single lazily created
                // ThankYouDialog and shows it only when it is not already visible, so repeated
                // taps do not stack dialogs.
                Dialog rateDialog = new ScanFeedbackDialog(this, new DialogCallback() {
                    @Override
                    public void onPositiveClick(AppCompatDialog dialog) {
                        MyFeedbackActivity.Companion.start(DebugAddStepActivity.this, "debugAct");
                    }

                    @Override
                    public void onNegativeClick() {
                        if (feedbackDialog == null) {
                            feedbackDialog = new ThankYouDialog(DebugAddStepActivity.this, null);
                        }
                        if (!feedbackDialog.isShowing()) {
                            feedbackDialog.showResult(ThankYouDialog.TYPE_DEFAULT);
                            feedbackDialog.show();
                        }
                    }

                    @Override
                    public void onDismiss() {

                    }
                });
                rateDialog.show();
                break;
            case R.id.btn_location1:
                Dialog locationDialog = new LocationDialog(this);
                locationDialog.show();
                break;
            case R.id.btn_emotional:
                DialogCallback callback = new DialogCallback() {
                    @Override
                    public void onPositiveClick(AppCompatDialog dialog) {


                    }

                    @Override
                    public void onNegativeClick() {


                    }

                    @Override
                    public void onDismiss() {

                    }
                };
                Dialog emotionDialog = new EmotionalInquiryDialog(this, callback, true);
                emotionDialog.show();
                break;
            case R.id.btn_show_commob:
                if (DebugFlags.enabled) {
                    Intent showMob = new Intent("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_BROADCAST_DEBUG_SHOW_CONSECUTIVE_DAYS");
                    sendBroadcast(showMob.setPackage("pedometer.stepcounter.calorieburner.pedometerforwalking"));
                }
                break;
            case R.id.btn_showRate:
                // Both rate screens receive the source read from SettingsHelper; the second case
                // also records that the rate layout was shown.
                LowRateInstructionActivity.start(this, "debug", SettingsHelper.getRateSource(this, null));
                break;
            case R.id.btn_showRateLayout:
                rateLayoutShown = true;
                MyFeedbackActivity.Companion.start(this, "debug", SettingsHelper.getRateSource(this, null));
                break;
            case R.id.btn_show_memory_low:
                Dialog memoryLowDialog = new LowMemoryDialog(this, true);
                memoryLowDialog.show();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug_add_step);
        // The handler must exist before bindViews and setupListeners so that any click arriving
        // afterwards can post to it.
        this.handler = new SafeHandler<DebugAddStepActivity>(this);
        bindViews();
        setupListeners();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the billing connection opened by queryPurchases and clears the field so a later
        // consume tap returns early instead of using a closed service.
        if (billingManager != null) {
            billingManager.disconnect();
            billingManager=null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed here: the first press shows an "Updating..." dialog and starts
        // loading records with the handler, and presses while that dialog is visible do nothing
        // more. The screen closes through finish() in the message 1000 case.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (progressDialog == null || !progressDialog.isShowing()) {
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage("Updating...");
                progressDialog.show();
                StepRepository.getInstance(this).loadRecordsAsync(this, handler);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // On each stop, non-empty numeric entries are saved as settings; text that is not a number
        // is logged and skipped, leaving the stored value unchanged.
        if (DebugFlags.enabled) {
            if (!TextUtils.isEmpty(jpTimeoutInput.getText())) {
                try {
                    int jpTimeout = Integer.parseInt(jpTimeoutInput.getText().toString());
                    SettingsHelper.intSetting(this, "spalsh_timeout", jpTimeout, 0);
                } catch (NumberFormatException e) {
                    Log.w("DebugAddStep", "invalid timeout input", e);
                }
            }

            if (!TextUtils.isEmpty(jpIntervalInput.getText())) {
                try {
                    int jpInterval = Integer.parseInt(jpIntervalInput.getText().toString());
                    // Minutes are converted to milliseconds in long arithmetic: 5 becomes 300000.
                    // The range check skips values that would not fit an int; 35791 minutes
                    // (2147460000 ms) is the largest that fits, while 40000 minutes (2400000000
                    // ms) is not saved.
                    long jpIntervalMs = jpInterval * 60L * 1000L;
                    if (jpIntervalMs >= Integer.MIN_VALUE && jpIntervalMs <= Integer.MAX_VALUE) {
                        SettingsHelper.intSetting(this, "spalsh_interval", (int) jpIntervalMs, 0);
                    }
                } catch (NumberFormatException e) {
                    Log.w("DebugAddStep", "invalid interval input", e);
                }
            }
        }

    }

    /**
     * Builds the set-steps broadcast from the pickers and the steps field and limits it to this
     * package; the steps field accepts any long, and text that is not a number resets it to 500.
     */
    private void sendSetStepsBroadcast() {
        int year = datePicker.getYear();
        // DatePicker months are zero-based, so one is added before encoding.
        int monthOfYear = datePicker.getMonth() + 1;
        int dayOfMonth = datePicker.getDayOfMonth();
        // encoded as yyyyMMdd
        long date = (year * 10000L) + (monthOfYear * 100L) + dayOfMonth;
        long hour = timePicker.getCurrentHour();
        long step = parseStepValue(stepsInput, 500, -1);
        Log.d("AddStep", "date " + date + " hour " + hour + " step " + step);
        // The date is stored in settings before the broadcast is sent, so a receiver reading the
        // current date sees the new value.
        SettingsHelper.setCurrentDate(this, date);
        Intent intent = new Intent("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_BROADCAST_SET_STEPS");
        intent.putExtra("DATE", date);
        intent.putExtra("HOUR", hour);
        intent.putExtra("STEP", step);
        intent.setPackage(getPackageName());
        // STAMP is added only for training entries; it is the exact local time in milliseconds at
        // that date, hour and minute.
        if (trainingCheck.isChecked()) {
            int minute = timePicker.getCurrentMinute();
            Calendar calendar = Calendar.getInstance();
            // Calendar months are zero-based again, so the one added earlier is removed here.
            calendar.set(year, monthOfYear - 1, dayOfMonth, (int) hour, minute, 0);
            // Calendar.getInstance starts at the current time, so milliseconds are zeroed to make
            // the stamp depend only on the picked values.
            calendar.set(Calendar.MILLISECOND, 0);
            intent.putExtra("STAMP", calendar.getTimeInMillis());
        }
        sendBroadcast(intent);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Mirrors picker changes into the hour field; the equality check prevents rewriting identical
     * text, which would otherwise re-enter afterTextChanged.
     */
    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        String text = String.valueOf(hourOfDay);
        if (!text.equals(hourInput.getText().toString())) {
            hourInput.setText(text);
        }

    }

    /**
     * Consumes at most one purchase per tap, because the loop breaks after the first element of
     * the set. The button is disabled while the request runs; only ConsumeSuccessTask enables it
     * again.
     */
    private void consumePurchase() {
        if (billingManager == null) {
            return;
        }
        if (purchases.size() > 0) {
            for (Purchase p : purchases) {
                consumeButton.setEnabled(false);
                List<String> productList = p.getProducts();
                // A purchase with no product ids is still consumed, but shows an empty product
                // name in the toasts.
                String product = "";
                if (productList.size() > 0) {
                    product = productList.get(0);
                }
                billingManager.consume(this, p, new PurchaseCallback(this, product, p));
                Toast.makeText(this, "请求消耗" + product, Toast.LENGTH_SHORT).show();
                break;
            }
        }
    }

    /**
     * Filled only from onHistory with purchases that have at least one product id, and shrunk by
     * ConsumeSuccessTask; its size decides whether the consume button is shown.
     */
    Set<Purchase> purchases = new HashSet<>();

    /**
     * Connects the billing service and receives purchase history through three callbacks; every
     * toast and view change is posted with runOnUiThread, which runs it at once on the main thread
     * and otherwise queues it there.
     */
    private void queryPurchases() {
        Toast.makeText(this, "查询购买状态中", Toast.LENGTH_SHORT).show();
        if (billingManager == null) {
            billingManager = BillingService.getInstance();
        }
        billingManager.connect(this, new HistoryListener() {
            @Override
            public void onHistoryError(final String msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(DebugAddStepActivity.this, "查询失败" + msg, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onHistory(ArrayList<Purchase> purchases) {
                // The set is cleared before refilling so purchases already consumed elsewhere do
                // not linger from an earlier query.
                DebugAddStepActivity.this.purchases.clear();
                StringBuilder builder = new StringBuilder("[");
                for (Purchase p : purchases) {
                    List<String> products = p.getProducts();
                    if (products == null || products.size() <= 0) {
                        continue;
                    }
                    builder.append(products.get(0));
                    builder.append(",");
                    DebugAddStepActivity.this.purchases.add(p);
                }
                // Removes the trailing comma: products a and b give "[a,b," and then "[a,b]"; with
                // no products the builder is just "[" (length 1), so nothing is cut and the result
                // is "[]".
                int length = builder.length();
                if (length > 1) builder.setLength(length - 1);
                builder.append("]");
                final StringBuilder result = builder;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(DebugAddStepActivity.this, "已购买" + result.toString(), Toast.LENGTH_SHORT).show();
                        if (DebugAddStepActivity.this.purchases.size() > 0) {
                            consumeButton.setVisibility(View.VISIBLE);
                        } else {
                            consumeButton.setVisibility(View.GONE);
                        }
                    }
                });

            }

            @Override
            public void onError(final String msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(DebugAddStepActivity.this, "查询init失败" + msg, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    /**
     * Static nested listener that holds the activity, product name and purchase explicitly; each
     * callback hands its UI work to a small static Runnable run on the main thread.
     */
    static class PurchaseCallback implements ConsumeListener {
        final DebugAddStepActivity activity;
        final String productName;
        final Purchase purchase;

        PurchaseCallback(DebugAddStepActivity activity, String productName, Purchase purchase) {
            this.activity = activity;
            this.productName = productName;
            this.purchase = purchase;
        }

        @Override
        public void onConsumeError(final String msg) {
            activity.runOnUiThread(new ConsumeFailTask(this, msg));
        }


        static class ConsumeFailTask implements Runnable {
            final PurchaseCallback callback;
            final String msg;

            ConsumeFailTask(PurchaseCallback callback, String msg) {
                this.callback = callback;
                this.msg = msg;
            }

            @Override
            public void run() {
                Toast.makeText(callback.activity, "消耗失败" + msg, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onConsumeSuccess() {
            activity.runOnUiThread(new ConsumeSuccessTask(this));
        }

        static class ConsumeSuccessTask implements Runnable {
            final PurchaseCallback callback;

            ConsumeSuccessTask(PurchaseCallback callback) {
                this.callback = callback;
            }

            @Override
            public void run() {
                Toast.makeText(callback.activity, "已消耗" + callback.productName, Toast.LENGTH_SHORT).show();
                // Removal relies on the same Purchase instance that consumePurchase took from the
                // set, so equality matches the stored element.
                callback.activity.purchases.remove(callback.purchase);
                if (callback.activity.purchases.size() == 0) {
                    callback.activity.consumeButton.setVisibility(View.GONE);
                }
                callback.activity.consumeButton.setEnabled(true);
            }
        }

        @Override
        public void onError(final String msg) {
            activity.runOnUiThread(new InitFailTask(this, msg));
        }

        static class InitFailTask implements Runnable {
            final PurchaseCallback callback;
            final String msg;

            InitFailTask(PurchaseCallback callback, String msg) {
                this.callback = callback;
                this.msg = msg;
            }

            @Override
            public void run() {
                Toast.makeText(callback.activity, "消耗init失败" + msg, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Must run before setupListeners, which dereferences every field assigned here.
     */
    private void bindViews() {
        this.datePicker = (DatePicker) findViewById(R.id.dp_date);
        this.timePicker = (TimePicker) findViewById(R.id.tp_time);
        this.trainingCheck = (CheckBox) findViewById(R.id.cb_training);
        this.hourInput = (EditText) findViewById(R.id.et_hour);
        this.stepsInput = (EditText) findViewById(R.id.et_steps);
        this.showReportButton = (Button) findViewById(R.id.btn_show_report);
        this.consumeButton=(Button) findViewById(R.id.btn_consume_purchase);
        this.volumeBar = (SeekBar) findViewById(R.id.progress);
        this.jpTimeoutInput = (EditText) findViewById(R.id.et_jp_timeout);
        this.jpIntervalInput = (EditText) findViewById(R.id.et_jp_interval);
        this.adaptiveInput = (EditText) findViewById(R.id.et_adaptive);
        // The adaptive value is filled in before its TextWatcher is attached in setupListeners, so
        // the initial text is not validated or saved again.
        adaptiveInput.setText(SettingsHelper.getAdaptiveValue(this));
    }

    /**
     * Listeners are attached in an order that matters: the hour field gets the picker's current
     * hour before its watcher is added, so that first setText does not trigger afterTextChanged.
     */
    private void setupListeners() {
        this.timePicker.setOnTimeChangedListener(this);
        this.trainingCheck.setOnCheckedChangeListener(this);
        hourInput.setText(String.valueOf(timePicker.getCurrentHour()));
        hourInput.addTextChangedListener(this);
        showReportButton.setOnClickListener(this);
        findViewById(R.id.btn_activity_per).setOnClickListener(this);
        findViewById(R.id.btn_activity_per_gotoset).setOnClickListener(this);
        findViewById(R.id.btn_show_commob).setOnClickListener(this);
        findViewById(R.id.btn_test_quit_adcard).setOnClickListener(this);
        volumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Volume is progress divided by max: 30 of 100 gives 0.3; it is only toasted here
                // and is read again when the manual cheer plays.
                float volume = seekBar.getProgress() * 1.0f / seekBar.getMax();
                Toast.makeText(DebugAddStepActivity.this, String.valueOf(volume), Toast.LENGTH_SHORT).show();
            }
        });
        adaptiveInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {


            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Accepts only 0, 1, -0 or -1 by the regex; a lone "-" is left alone so a negative
                // number can be typed, and any other text clears the field and shows a toast,
                // which re-enters this method with empty text and returns early.
                if (DebugFlags.enabled) {
                    String adaptiveValue = s.toString();
                    if (TextUtils.isEmpty(adaptiveValue)) {
                        return;
                    }
                    if ((adaptiveValue.startsWith("-") && adaptiveValue.length() < 2)) {
                        return;
                    }
                    // "-0" is rewritten to "0" in the field; the setText call runs this watcher
                    // again with "0" before the current call continues.
                    if (adaptiveValue.equals("-0")) {
                        adaptiveInput.setText("0");
                    }
                    boolean match = Pattern.matches("^(-?)[0-1]$", adaptiveValue);
                    if (match) {
                        Log.d("testt", "afterTextChanged: " + s.toString());
                        // A valid value is saved both through AdUtils and into the static
                        // StepUtils field.
                        AdUtils.setAdaptiveValue(DebugAddStepActivity.this, s.toString());
                        StepUtils.sAdaptiveBannerValue = s.toString();
                    } else {
                        adaptiveInput.setText("");
                        Toast.makeText(DebugAddStepActivity.this, "重新输入正确的值", Toast.LENGTH_SHORT).show();
                    }


                }

            }
        });
        SwitchCompat fullAdSwitch = findViewById(R.id.sc_fullAdToday);
        // A switch starts checked only when the stored value equals 1; any other stored value
        // leaves it unchecked.
        boolean fullAdChecked = (1 == SettingsHelper.intSetting(this, "debugFullAdToday", null, -1));
        fullAdSwitch.setChecked(fullAdChecked);
        fullAdSwitch.setOnCheckedChangeListener(new FullAdCheckListener(this));

        SwitchCompat newRecordSwitch = findViewById(R.id.sc2);
        boolean newRecordChecked = (1 == SettingsHelper.intSetting(this, "debugTodayNewRecord", null, -1));
        newRecordSwitch.setChecked(newRecordChecked);
        newRecordSwitch.setOnCheckedChangeListener(new NewRecordCheckListener(this));

        updateTexts();
    }

    /**
     * Fills four debug labels from the stored annual report; with no stored stats it returns early
     * and the labels keep their layout text.
     */
    private void updateTexts() {
        Locale locale = LocaleUtils.getCurrentLocale(this);
        AnnualReportManager repo = AnnualReportManager.INSTANCE;
        AnnualReportStats stats = repo.readStoredData(this);
        if (stats == null) {
            return;
        }
        AppCompatTextView savedToGallery = findViewById(R.id.debug_saved_to_gallery);
        String stgStr = ReportStrings.saved_to_gallery.getText(this);
        savedToGallery.setText(stgStr);
        AppCompatTextView saveFailed = findViewById(R.id.debug_save_failed);
        String sfStr = ReportStrings.save_failed.getText(this);
        saveFailed.setText(sfStr);

        AppCompatTextView x2suToast = findViewById(R.id.debug_step2_surpassed_x_users_toast);
        String x2suStr = ReportStrings.step2_surpassed_x_users_toast.getText(this);
        if (!TextUtils.isEmpty(x2suStr)) {
            // The format string is used only when non-empty; the ratio is rendered as a locale
            // percent, so 0.25 shows as 25% in an English locale.
            x2suToast.setText(String.format(locale, x2suStr, NumberFormat.getPercentInstance(locale).format(stats.getRandomRatio())));
        }
        AppCompatTextView x2steps = findViewById(R.id.debug_step2_x_steps);
        String x2Str = ReportStrings.step2_x_steps.getText(this);

        if (!TextUtils.isEmpty(x2Str)) {
            x2steps.setText(String.format(locale, x2Str, repo.formatCount(locale, stats.getSteps())));
        }
    }

    private void setFullAdTodayFlag(CompoundButton buttonView, boolean isChecked) {
        // Stores 1 for checked and 0 for unchecked, the same key that setupListeners reads back to
        // set the switch.
        SettingsHelper.intSetting(this, "debugFullAdToday", isChecked ? 1 : 0, -1);
    }

    private void setNewRecordFlag(CompoundButton buttonView, boolean isChecked) {
        SettingsHelper.intSetting(this, "debugTodayNewRecord", isChecked ? 1 : 0, -1);
    }


    /**
     * Returns the parsed value, or defValue when the text is not a long or, with a non-negative
     * limit, when the value reaches the limit; in both cases the field is rewritten to defValue. A
     * limit of -1 disables the upper check, as used for steps.
     */
    private long parseStepValue(EditText targetView, long defValue, long limit) {
        long hour;
        String stepText = targetView.getText().toString();
        try {
            hour = Long.parseLong(stepText);
            if (limit >= 0 && hour >= limit) {
                // Writing the default back re-runs any TextWatcher on the field; for the hour
                // field that call parses 12, which is under 24, so it does not reset again.
                targetView.setText(String.valueOf(defValue));
                return defValue;
            }
        } catch (Exception e) {
            Toast.makeText(this, "错误，输入已重置", Toast.LENGTH_SHORT).show();
            targetView.setText(String.valueOf(defValue));
            return defValue;
        }
        return hour;
    }

    /**
     * Each call releases the previous pool, builds a new one for up to 7 streams and loads the
     * cheer sound; playback happens in the load-complete callback because a sample can only be
     * played after loading finishes.
     */
    private void playCheer(boolean autoVolume) {
        final boolean auto = autoVolume;
        if (soundPool != null) {
            soundPool.release();
        }
        // SoundPool.Builder and AudioAttributes exist from API 21; older devices use the
        // constructor with the music stream.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build();
            soundPool = new SoundPool.Builder().setMaxStreams(7).setAudioAttributes(audioAttributes).build();
        } else {
            soundPool = new SoundPool(7, AudioManager.STREAM_MUSIC, 0);
        }
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                float volume;
                // Auto mode takes the fraction from VolumeHelper; otherwise the seek bar's
                // fraction is used, read when loading completes rather than when the button was
                // tapped.
                if (auto) {
                    volume = VolumeHelper.getVolumeFraction(DebugAddStepActivity.this);
                } else {
                    volume = volumeBar.getProgress() * 1.0f / volumeBar.getMax();
                }
                // The callback parameter shadows the field, so it plays on the pool that finished
                // loading; the call uses priority 1, no loop and normal rate, and a returned
                // stream id of 0 means playback failed.
                int streamId = soundPool.play(sampleId, volume, volume, 1, 0, 1f);
                Log.d("Main", "sound play return " + streamId);
            }
        });
        soundPool.load(this, pedometer.stepcounter.calorieburner.pedometerforwalking.R.raw.cheer, 1);

    }
}
