/*
 * Shows a looping loading animation while the annual report data is prepared, then opens the
 * report, or shows a retry and feedback view on failure. Three handler messages drive the screen,
 * and handle() dispatches them: MSG_LOADING shows the animation, MSG_FAIL shows the fail group,
 * and MSG_TIMEOUT opens the report and finishes. Local broadcasts for zip success or failure and
 * the loader's ready state in onResume decide which message is posted. A delayed MSG_FAIL, sent
 * after 10 s with a network or 3 s without one, acts as the fallback. closeRequested and the
 * "from" extra decide whether finishing also starts another screen.
 */
package com.zaldadex.stepcounter.activity;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.constraintlayout.widget.Group;

import app.explore.NetworkUtils;
import app.report.AnnualReportManager;
import app.report.AnnualReportStats;
import app.security2.IntegrityGuard;
import app.util.ActivityStack;
import app.util.AlarmScheduler;
import app.util.ScreenUtils;
import app.util.StepUtils;
import app.web.DisplayHelper;
import app.web.NotchHelper;
import app.yearreport.YearReportLoader;
import app.ui.WeakHandler;

import com.airbnb.lottie.LottieAnimationView;
import com.zaldadex.stepcounter.service.WorkOutService;
import com.zaldadex.stepcounter.workout.activity.WorkoutActivity;

import androidx.transition.TransitionManager;

import app.handler.ReceiverHolder;

import app.crypto.AssetReader;

import nh.DeviceUtils;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;
import pedometer.stepcounter.calorieburner.pedometerforwalking.activity.BaseAdActivity;
import pedometer.stepcounter.calorieburner.pedometerforwalking.activity.MainActivity;
import pedometer.stepcounter.calorieburner.pedometerforwalking.feedback.MyFeedbackActivity;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public final class AnnualReportLoadingActivity extends BaseAdActivity implements WeakHandler.MessageTarget,
        ReceiverHolder.ReceiverCallback2 {
    private ConstraintLayout rootCl;
    private Group groupFail;
    private AppCompatTextView ivRetry;
    private LottieAnimationView ltLoading;
    private AppCompatTextView tvFeedBack;
    private Handler handler;
    private ReceiverHolder<AnnualReportLoadingActivity> receiver;
    /**
     * Set only by the close button and back press, and cleared when the report opens; finish()
     * navigates only while it is true.
     */
    private boolean closeRequested;

    /**
     * Delays before MSG_FAIL is handled: the long one when a network is available, the short one
     * otherwise.
     */
    private final long timeoutMs = 10000;
    private final long shortTimeoutMs = 3000;
    private final int MSG_LOADING = 1;
    private final int MSG_FAIL = 2;
    private final int MSG_TIMEOUT = 3;

    /**
     * Read by the feedback link to pick the mode label. It comes from stored data, or from step
     * data when stored data is not ready.
     */
    private AnnualReportStats yrShowData;
    /**
     * Holds the "from" intent extra, never null after onCreate; the value "notify" enables
     * navigation in finish().
     */
    private String fromSource="";

    @Override
    public String getAdPlacement() {
        return "annualReportLoading";
    }

    private void setupWindow() {
        // Only schedules the saved alarm; no window settings are changed here.
        AlarmScheduler.scheduleSavedAlarm(this);
    }

    private void initViews() {
        rootCl = findViewById(R.id.root_cl);
        groupFail = findViewById(R.id.group_fail);
        ivRetry = findViewById(R.id.iv_retry);
        ltLoading = findViewById(R.id.lt_loading);
        String json = AssetReader.readAsset(getAssets(), "yr_loading");
        // With an empty asset the view keeps whatever animation the layout gives it.
        if (!TextUtils.isEmpty(json)) {
            ltLoading.setAnimationFromJson(json, "yr_loading");
        }

        findViewById(R.id.iv_close).setOnClickListener(v -> {
            closeRequested = true;
            finish();
        });

        tvFeedBack = findViewById(R.id.tv_feedback);
        tvFeedBack.setMovementMethod(LinkMovementMethod.getInstance());
        tvFeedBack.setClickable(true);
        String text = getString(R.string.feedback);
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        ClickableSpan spanFeedback = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Context c = widget.getContext();
                if (c != null) {
                    if (handler != null) {
                        // Dropping a pending MSG_TIMEOUT stops the report from opening while the
                        // user is in the feedback screen.
                        handler.removeMessages(MSG_TIMEOUT);
                    }
                    String flag;
                    // The flag tells feedback whether the user was still loading or on the fail
                    // view.
                    if (ltLoading != null && ltLoading.getVisibility() == View.VISIBLE) {
                        flag = "annual_load_" + AnnualReportManager.INSTANCE.modeLabel(yrShowData.isExtendedMode());
                    } else {
                        flag = "annual_retry_" + AnnualReportManager.INSTANCE.modeLabel(yrShowData.isExtendedMode());
                    }
                    MyFeedbackActivity.Companion.start(c, flag);
                }
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(androidx.core.content.ContextCompat.getColor(tvFeedBack.getContext(), R.color.white_75));
            }
        };
        // The span covers the whole string, so a tap anywhere on the text opens feedback.
        builder.setSpan(spanFeedback, 0, builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        tvFeedBack.setText(builder);

        ivRetry.setOnClickListener(v -> {
            AnnualReportManager.INSTANCE.startLoading(v.getContext().getApplicationContext());
            // Shows the loading view at once and re-arms the delayed fail message.
            scheduleTimeout();
        });
    }

    private void scheduleTimeout() {
        boolean hasNetwork = NetworkUtils.isNetworkAvailable(this);
        handler.sendEmptyMessage(MSG_LOADING);
        if (hasNetwork) {
            handler.sendEmptyMessageDelayed(MSG_FAIL, timeoutMs);
        } else {
            handler.sendEmptyMessageDelayed(MSG_FAIL, shortTimeoutMs);
        }
    }

    private void adjustNavigationBar() {
        DisplayHelper displayHelper = DisplayHelper.instance;
        boolean isLongScreen = displayHelper.isLongScreen(this);
        int screenHeight = displayHelper.getScreenHeight(this);
        int realScreenHeight = displayHelper.getRealScreenHeight(this);

        // Sizes the navigation placeholder only on long screens, or when the usable height differs
        // from the real height. The height is the larger of the system bar and the 50 dp resource.
        if (isLongScreen || screenHeight != realScreenHeight) {
            int navBarHeight = Math.max(displayHelper.getNavigationBarHeight(this), getResources().getDimensionPixelSize(R.dimen.cm_dp_50));
            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(rootCl);
            constraintSet.constrainHeight(R.id.view_nav_holder, navBarHeight);
            constraintSet.applyTo(rootCl);
        }
    }

    private void adjustStatusBarHeight() {
        DisplayHelper displayHelper = DisplayHelper.instance;
        int statusBarHeight = displayHelper.getStatusBarHeight(this);
        View statusBarView = findViewById(R.id.view_statusbar);
        ViewGroup.LayoutParams statusbarLp = statusBarView.getLayoutParams();
        int height = statusBarHeight;
        // Trims the 16 dp resource and keeps at least 20 px. For example, at density 3 the
        // resource is 48 px, so a 72 px bar gives 24, while a 60 px bar gives 12, which is raised
        // to 20. A notch setting then adds 16 dp back.
        if (statusBarHeight > getResources().getDimension(R.dimen.cm_dp_16)) {
            height = (int) (statusBarHeight - getResources().getDimension(R.dimen.cm_dp_16));
        }
        if (height < 20) {
            height = 20;
        }
        statusbarLp.height = NotchHelper.syncNotchSetting(this, null) ? height + displayHelper.dpToPx(this, 16.0F) : height;
        statusBarView.setLayoutParams(statusbarLp);
    }

    private void showFailView() {
        // Animates the visibility swap between the loading and fail views.
        TransitionManager.beginDelayedTransition(rootCl);
        ltLoading.setVisibility(View.GONE);
        groupFail.setVisibility(View.VISIBLE);
        ltLoading.pauseAnimation();
        ltLoading.cancelAnimation();
    }

    private void showLoadingView() {
        TransitionManager.beginDelayedTransition(rootCl);
        ltLoading.setVisibility(View.VISIBLE);
        groupFail.setVisibility(View.GONE);
        ltLoading.playAnimation();
        // Loops the animation for as long as the loading view is shown.
        ltLoading.setRepeatMode(ValueAnimator.RESTART);
        ltLoading.setRepeatCount(ValueAnimator.INFINITE);
    }

    /**
     * Despite its name this is the success path: it hides both views, opens the report and
     * finishes.
     */
    private void onLoadTimeout() {
        TransitionManager.beginDelayedTransition(rootCl);
        ltLoading.setVisibility(View.GONE);
        groupFail.setVisibility(View.GONE);
        ltLoading.pauseAnimation();
        ltLoading.cancelAnimation();

        // When paused it stops after hiding the views; onResume posts MSG_TIMEOUT again once the
        // loader is ready.
        if (paused || isFinishing() || isDestroyed()) {
            return;
        }

        AnnualReportManager.INSTANCE.openReport(this, fromSource == null ? "" : fromSource);
        // Cleared so this finish() does not also start a follow-up screen.
        closeRequested = false;
        finish();
    }

    private void loadOrRetry() {
        // Handles three cases: a load already running only needs the timers, a load not started is
        // kicked off through the retry listener, and a ready loader gets MSG_FAIL.
        if (YearReportLoader.loading) {
            scheduleTimeout();
        } else if (!YearReportLoader.isReady()) {
            if (ivRetry != null) {
                ivRetry.performClick();
            }
        } else {
            // onResume then removes this MSG_FAIL if it has not run yet and posts MSG_TIMEOUT
            // instead.
            handler.sendEmptyMessage(MSG_FAIL);
        }
    }

    @Override
    public void handle(@Nullable Message msg) {
        // A null message or an unknown code does nothing.
        Integer what = msg != null ? msg.what : null;
        if (what != null && what == MSG_LOADING) {
            showLoadingView();
        } else if (what != null && what == MSG_FAIL) {
            showFailView();
        } else if (what != null && what == MSG_TIMEOUT) {
            onLoadTimeout();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Only a user close that started from a notification moves on to another screen.
        if (closeRequested && "notify".equals(fromSource)) {
            closeRequested = false;
            Intent intent;
            if (StepUtils.isServiceRunning(this, WorkOutService.class.getName())) {
                intent = new Intent(this, TrackingActivity.class);
            } else if (StepUtils.isServiceRunning(this, com.zaldadex.stepcounter.service.WorkOutService.class.getName())) {
                intent = new Intent(this, WorkoutActivity.class);
            } else {
                // Starts MainActivity only when it is not already in the stack; either way nothing
                // else is started.
                if (!ActivityStack.getInstance().containsActivity(MainActivity.class)) {
                    intent = new Intent(this, MainActivity.class);
                    StepUtils.startActivitySafe(this, intent);
                }
                return;
            }

            StepUtils.startActivitySafe(this, intent);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The flag is set after super, so the finish() that super triggers skips navigation and
        // this explicit call performs it.
        closeRequested = true;
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before any content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        IntegrityGuard.verifySignature(this);
        DeviceUtils.prepareWindow(this);
        ScreenUtils.setFullScreen(this);
        setContentView(R.layout.activity_annual_report_loading);
        Intent intent = getIntent();
        String source = intent.getStringExtra("from");
        fromSource = source != null ? source : "";
        adjustStatusBarHeight();

        // The handler and receiver must exist before loadOrRetry, which may post messages or click
        // retry.
        handler = new WeakHandler<>(this);
        receiver = new ReceiverHolder<>(this);

        IntentFilter filter = new IntentFilter("ACTION_BROADCAST_YR_ZIP_SUCESS");
        filter.addAction("ACTION_BROADCAST_YR_ZIP_FAILED");
        // These action strings must match the senders' strings exactly as written.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);

        yrShowData = AnnualReportManager.INSTANCE.readStoredData(this);
        if (!yrShowData.isReady()) {
            yrShowData = AnnualReportManager.INSTANCE.getStepData();
        }

        // Views must be bound first because loadOrRetry can call performClick on ivRetry.
        initViews();
        loadOrRetry();
        adjustNavigationBar();
        setupWindow();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears every pending message so no view update runs after destroy.
        handler.removeCallbacksAndMessages(null);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        ltLoading.pauseAnimation();
        ltLoading.removeAllAnimatorListeners();
        ltLoading.cancelAnimation();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Catches a load that finished while the screen was paused, since the success broadcast is
        // ignored then.
        if (YearReportLoader.isReady()) {
            handler.removeMessages(MSG_LOADING);
            handler.removeMessages(MSG_FAIL);
            handler.sendEmptyMessage(MSG_TIMEOUT);
        }
    }

    @Override
    public void onReceive(@Nullable Context context, @NonNull String action, @Nullable Intent intent) {
        if ("ACTION_BROADCAST_YR_ZIP_SUCESS".equals(action)) {
            // A success received while paused is ignored here and picked up in onResume.
            if (paused || isFinishing() || isDestroyed()) {
                return;
            }

            handler.removeMessages(MSG_LOADING);
            handler.removeMessages(MSG_FAIL);
            handler.sendEmptyMessage(MSG_TIMEOUT);
        } else if ("ACTION_BROADCAST_YR_ZIP_FAILED".equals(action)) {
            boolean hasNetwork = NetworkUtils.isNetworkAvailable(this);
            // Without a network the failure is ignored, leaving any pending delayed MSG_FAIL to
            // show the fail view.
            if (isFinishing() || isDestroyed() || !hasNetwork) {
                return;
            }

            handler.removeMessages(MSG_LOADING);
            handler.removeMessages(MSG_FAIL);
            // Also drops a queued MSG_TIMEOUT, so the report does not open after the failure.
            handler.removeMessages(MSG_TIMEOUT);
            handler.sendEmptyMessage(MSG_FAIL);
        }
    }
}
