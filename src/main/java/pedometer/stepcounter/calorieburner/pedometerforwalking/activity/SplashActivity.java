/*
 * Shows an animated launch screen, picks the next screen (annual report, report loading, profile,
 * training play or main) and may show a full-screen ad before leaving. onCreate builds the target
 * intent, registers a receiver whose training-status reply can replace that target, then starts
 * either an ad load with a timeout or a fixed 1500 ms delay. A SafeHandler runs the flow through
 * four message codes, and the ad callbacks and onResume feed the same exit. goToMain is the one
 * place that starts the next screen and finishes; its started flag lets that happen only once per
 * instance. A background thread also compares stored daily step counts with the database and logs
 * events when they drop.
 */
package pedometer.stepcounter.calorieburner.pedometerforwalking.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import b4.DebugLog;

import app.workout2.WorkoutUtils;

import com.zaldadex.stepcounter.activity.AnnualReportActivity;
import com.zaldadex.stepcounter.activity.AnnualReportLoadingActivity;

import app.yearreport.YearReportLoader;

import hh.SafeHandler;

import app.util.BitmapLoader;

import java.lang.ref.WeakReference;
import java.util.Calendar;

import ld.PackageChecker;

import app.steps2.DailySteps;

import ng.SplashAdListener;

import app.util.FileLogger;
import app.util.StepUtils;
import nh.DeviceUtils;
import app.util.EventLogger;
import nh.SettingsHelper;

import pedometer.stepcounter.calorieburner.pedometerforwalking.MyApp;
import pedometer.stepcounter.calorieburner.pedometerforwalking.R;
import pedometer.stepcounter.calorieburner.pedometerforwalking.view.roundcornerprogress.RoundCornerProgressBar;

import app.ads2.NativeBannerAdManager;
import app.ads2.AdStateListener;
import app.ads2.InterstitialAdManager;

import flags.FeatureFlags;

import config.DebugFlags;

import app.featureflag.DateUtils;
import app.featureflag.StepRepository;
import app.featureflag.StepRecordDao;

import app.report.AnnualReportManager;

/**
 * Receives the handler's messages through handleMessage and the interstitial's load, fail and
 * close callbacks through AdStateListener; both routes end in goToMain.
 */
public class SplashActivity extends BaseActivity implements SafeHandler.MessageCallback, AdStateListener {
    static final int MSG_START_ANIMATION = 1;
    /**
     * MSG_TIMEOUT falls through to the MSG_GO_TO_NEXT case in handleMessage, so those two cases
     * must stay next to each other in the switch.
     */
    static final int MSG_TIMEOUT = 3;
    static final int MSG_GO_TO_NEXT = 2;
    static final int MSG_SHOW_AD = 4;
    /** Whether this launch may show the splash ad; the full-screen ad manager then loads the splash ads. */
    public static boolean isSplashAdEnabled = false;
    /**
     * Set by prepareTargetIntent and possibly replaced by onTrainingStatus before goToMain runs;
     * stays null when onCreate returns early.
     */
    private Intent targetIntent = null;
    BroadcastReceiver trainingReceiver = null;

    SafeHandler<SplashActivity> handler = null;
    /**
     * Defaults to 4800 ms; a feature flag or debug pref may override it, and the no-ad path sets
     * it to 1500. startProgressAnimation also derives its durations from it.
     */
    private long timeoutMillis = 4800;
    /**
     * Set only when MSG_TIMEOUT fires before any ad was shown or loaded, so a late onAdLoaded
     * skips showing and moves on.
     */
    private boolean timedOut = false;
    private boolean adDisplayed = false;
    private ImageView splashBgView;
    /**
     * Lets onResume ignore the first resume after creation and react only when the user comes
     * back, for example after an ad.
     */
    private boolean firstResume = true;
    private AnimatorSet animatorSet;
    private ImageView logoView;
    private TextView titleView;
    private TextView subtitleView;
    private RoundCornerProgressBar progressBar;
    private boolean fromShortcut;
    /**
     * Guard that keeps goToMain and tryFinishSplash from starting the next screen twice.
     */
    private boolean started;
    /**
     * Delay in ms before the entrance animation starts; startProgressAnimation also subtracts it
     * from timeoutMillis.
     */
    private final int retryDelay = 60;

    private boolean fromNotification = false;
    private boolean adLoaded = false;

    /**
     * Static hook that marks the given instance's ad as shown and hides its splash views.
     */
    public static void notifyAdDisplayed(SplashActivity splash) {
        splash.onAdDisplayed();
    }

    /**
     * Each view is null-checked because the fields are only assigned in initViews, which is
     * skipped when onCreate returns early.
     */
    private void hideSplashViews() {
        if (logoView != null) {
            logoView.setVisibility(View.GONE);
        }
        if (titleView != null) {
            titleView.setVisibility(View.GONE);
        }
        if (subtitleView != null) {
            subtitleView.setVisibility(View.GONE);
        }
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        if (splashBgView != null) {
            splashBgView.setVisibility(View.GONE);
        }
    }

    private void initAppCallbacks() {
        // Calls init only when the application is a MyApp whose a field is false.
        if (getApplication() instanceof MyApp && !((MyApp) getApplication()).a) {
            ((MyApp) getApplication()).init();
        }
    }

    private void stopAnimations() {
        if (splashBgView != null) {
            splashBgView.animate().cancel();
        }

        if (animatorSet != null) {
            // end() jumps the animators to their final values before cancel() stops the set.
            animatorSet.end();
            animatorSet.cancel();
        }

        if (progressBar != null) {
            progressBar.onDestroy();
        }
    }

    private void cancelPendingMessages() {
        if (handler != null) {
            // Dropping every pending message means no queued go-to-next, show-ad or timeout fires
            // after this point.
            handler.removeCallbacksAndMessages(null);
        }
        InterstitialAdManager.getInstance().clearListener();
    }

    /**
     * Chooses the target in priority order: annual report notification first, then profile setup
     * if no profile is stored, otherwise the main screen.
     */
    private void prepareTargetIntent() {
        if (fromNotification) {
            // When the report is ready, sets both report flags, clears the notification and opens
            // the report; otherwise opens the loading screen instead.
            if (YearReportLoader.isReady()) {
                AnnualReportManager.INSTANCE.setNotifyFlagE(this, true);
                AnnualReportManager.INSTANCE.setNotifyFlagC(this, true);
                AnnualReportManager.INSTANCE.cancelNotification(this);
                targetIntent = new Intent(this, AnnualReportActivity.class);
            } else {
                targetIntent = new Intent(this, AnnualReportLoadingActivity.class);
            }
            targetIntent.putExtra("from", "notify");
            // Reset so a later call does not route to the report again.
            fromNotification = false;
        }
        else if (!StepUtils.isProfileSet(this)) {
            targetIntent = new Intent(this, ProfileActivity.class);
        } else {
            targetIntent = new Intent(this, MainActivity.class);
            // Copies the launch extras so the main screen sees the same data the splash was
            // started with.
            targetIntent.putExtras(getIntent());

            // Asks for the training status; the reply reaches trainingReceiver, which
            // setupSplashData registers before calling this method, and may retarget the launch to
            // the training screen.
            Intent intent = new Intent("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_BROADCAST_REQ_TRAINING_STATUS");
            intent.setPackage("pedometer.stepcounter.calorieburner.pedometerforwalking");
            sendBroadcast(intent);
            Log.d("TEST_TRAINING", "queryTrainingStatus");
        }
    }

    private String getTargetClassName() {
        try {
            // Any exception while reading the component, as well as a null target, yields an empty
            // string.
            return targetIntent != null ? targetIntent.getComponent().getClassName() : "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    protected boolean isToolbarVisible() {
        return false;
    }

    private void checkFromNotification(Intent intent) {
        if (intent != null) {
            int reason = intent.getIntExtra("bundle_key_reason", 0);
            // The mask keeps bits 8 to 11 of the reason and matches when they equal 6: 0x0612
            // gives 0x0600 and matches, 0x0712 gives 0x0700 and does not.
            if ((reason & 0x0f00) == 0x0600) {
                // opened from the annual report notification
                fromNotification = true;
            }
        }
    }

    private void setupSplashData() {
        // fromShortcut stays false on devices where supportsShortcuts returns false.
        if (DebugLog.supportsShortcuts()) {
            fromShortcut = getIntent().getBooleanExtra("key_from_shortcut", false);
        }
        trainingReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String act = intent.getAction();
                if (act == null) {
                    return;
                }
                if ("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_BROADCAST_NOTIFY_TRAINING_STATUS".equals(act)) {
                    onTrainingStatus(intent);
                }
            }
        };
        final Context appContext = getApplicationContext();
        final int challengeId = WorkoutUtils.getPlanGoalValue(this);
        // A nonzero plan goal preloads that level's workouts on a background thread; the result is
        // discarded here.
        if (challengeId != 0) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    WorkoutUtils.getWorkoutsForLevel(appContext, challengeId);
                }
            }).start();
        }
        IntentFilter filter = new IntentFilter("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_BROADCAST_NOTIFY_TRAINING_STATUS");
        try {
            // A registration failure is logged rather than thrown, so the splash carries on, just
            // without the training redirect.
            StepUtils.registerNotExportedReceiver(this, trainingReceiver, filter);
        } catch (Throwable t) {
            EventLogger.logException(this, "SplashInitData", t, false);
        }
        // Must follow receiver registration so the status reply triggered here is not missed.
        prepareTargetIntent();

        // The sync thread reads the application through a weak reference and skips the sync if it
        // has been cleared.
        final WeakReference<Application> reference = new WeakReference<>(getApplication());
        new Thread(new Runnable() {
            @Override
            public void run() {
                Context context = reference.get();
                if (context != null) {
                    syncStepStatistics(context);
                }
            }
        }).start();
    }

    private void initViews() {
        splashBgView = findViewById(R.id.splash_bg_iv);
        // Screens with a ratio at or below 1.777 crop the background to fill; others keep the
        // layout's scale type.
        if (DeviceUtils.getScreenRatio(this) <= 1.777) {
            splashBgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        loadSplashBitmap();
        logoView = findViewById(R.id.iv_logo);
        titleView = findViewById(R.id.tv_title);
        subtitleView = findViewById(R.id.tv_subtitle);
        progressBar = findViewById(R.id.rcprogressbar);
        // Stays hidden until startProgressAnimation shows it.
        progressBar.setVisibility(View.GONE);
        if (DeviceUtils.isSmallScreen(this)) {
            // getDimensionPixelSize returns pixels, hence COMPLEX_UNIT_PX in the next call.
            int textSize = getResources().getDimensionPixelSize(R.dimen.cm_sp_31);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
    }

    private boolean isGoingToProfile() {
        // Returns false while targetIntent is null, because getTargetClassName then yields an
        // empty string.
        String target = getTargetClassName();
        return "pedometer.stepcounter.calorieburner.pedometerforwalking.activity.ProfileActivity".equals(target);
    }

    private boolean isActivityAlive() {
        return !activityDestroyed && !isFinishing() && !isDestroyed();
    }

    private void onAdDisplayed() {
        adDisplayed = true;
        hideSplashViews();
    }

    private void loadSplashBitmap() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Decodes the background off the main thread, sampled to fit 1080 by 1920, then
                // posts it to the UI thread. The bitmap is dropped if it is null or recycled, or
                // if the activity is finishing.
                final Bitmap bitmap = BitmapLoader.decodeSampledBitmap(SplashActivity.this, 1080, 1920, StepUtils.resourceUri(SplashActivity.this, R.drawable.img_splash), Bitmap.Config.ARGB_8888);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (splashBgView != null) {
                            if (bitmap != null && !bitmap.isRecycled() && !isFinishing()) {
                                splashBgView.setImageBitmap(bitmap);
                            }
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Also called from onResume, so every call queues the entrance animation again.
     */
    private void loadFullScreenAd() {
        handler.sendEmptyMessageDelayed(MSG_START_ANIMATION, retryDelay);
        if (InterstitialAdManager.getInstance().isAdAvailable(this)) {
            // A cached ad is not shown when the next screen is profile setup; the splash moves on
            // after 1500 ms instead. Otherwise the ad is shown after 666 ms.
            if (isGoingToProfile()) {
                logAd("有缓存广告 - 但新安装，还没进入过首页不展示，等待1.5s进下个页面");
                scheduleMessage(1500);
            } else {
                logAd("有缓存- 直接展示");
                handler.sendEmptyMessageDelayed(MSG_SHOW_AD, 666);
            }
        } else {
            logAd("无缓存- 开始加载");
            // With nothing cached, starts a load with this activity as listener and arms
            // MSG_TIMEOUT at timeoutMillis; whichever comes first, the load callback or the
            // timeout, decides the exit.
            adLoaded = false;
            InterstitialAdManager.getInstance().loadAd(this, this);
            if (handler != null) {
                handler.sendEmptyMessageDelayed(MSG_TIMEOUT, timeoutMillis);
            }
        }
    }
    protected static void logAd(String msg) {
        FileLogger.getInstance().debug("ads>SplashAD-act", msg);
    }

    private void loadSplashAd() {
        // The assignment inside the condition runs only when fromShortcut is false, so a shortcut
        // launch leaves isSplashAdEnabled at its previous value.
        if (!fromShortcut && (isSplashAdEnabled = !StepUtils.isAdsRemoved(this))) {
            logAd("可以加载、展示ad");
            loadAdWithTimeout();
        } else {
            logAd("直接去首页");
            // With no ad, 1500 ms also puts startProgressAnimation on its short path, which only
            // fades the text in, because timeoutMillis is not above 1500.
            timeoutMillis = 1500;
            scheduleMessage(timeoutMillis);
            handler.sendEmptyMessageDelayed(MSG_START_ANIMATION, retryDelay);
        }
    }

    private void loadAdWithTimeout() {
        // A negative flag value, including the -1 default, keeps the current timeout of 4800 ms.
        long timeout = FeatureFlags.getNumber(this, "splash_timeout", -1).longValue();
        if (timeout >= 0) {
            timeoutMillis = timeout;
        }
        // Debug builds may override the timeout again with a stored pref; the pref wins over the
        // flag.
        if (DebugFlags.enabled) {
            int time = StepUtils.accessIntPref(this, "spalsh_timeout", null, -1);
            if (time >= 0) {
                timeoutMillis = time;
            }
        }
        try {
            FileLogger.getInstance().error("ads>SplashAD-act", "加载全屏：超时时间为 = " + timeoutMillis);
            loadFullScreenAd();
        } catch (Exception e) {
            e.printStackTrace();
            goToMain();
        }
    }

    private void onTrainingStatus(Intent intent) {
        int status = intent.getIntExtra("bundle_key_training_status", -1);
        String msg;
        // Any status of 0 or more counts as training, and a missing extra reads as -1. The
        // broadcast intent is copied, so its extras travel to the training screen.
        if (status >= 0) {
            targetIntent = new Intent(intent);
            targetIntent.setComponent(new ComponentName(this, TrainingPlayActivity.class));
            msg = "training status " + status;
        } else {
            msg = "not training";
        }
        Log.d("TEST_TRAINING", msg);
    }

    private void scheduleMessage(long delay) {
        // Does nothing when handler is null, so no navigation is queued.
        if (handler != null) {
            handler.sendEmptyMessageDelayed(MSG_GO_TO_NEXT, delay);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature and fullscreen flag are set before super.onCreate and setContentView,
        // since a window feature must be requested before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        DeviceUtils.initWindow(this);
        super.onCreate(savedInstanceState);

        // When this check fails, onCreate returns with handler, the views, the receiver and
        // targetIntent still null; the null checks in onDestroy cover that state.
        if (!PackageChecker.d(this,
                "https://play.google.com/store/apps/details?id=pedometer.stepcounter.calorieburner.pedometerforwalking")) {
            return;
        }

        StepUtils.getFirstDate(this);
        StepUtils.checkUpgradeEvent(this);
        setContentView(R.layout.activity_splash);
        DeviceUtils.setupWindow(this);
        DeviceUtils.setNavigationBarColor(this, R.color.color_splash_bottom);
        // Read only on a fresh start, not when the activity is restored from saved state.
        if (savedInstanceState == null) {
            checkFromNotification(getIntent());
        }
        StepUtils.setOpenTimes(this, StepUtils.getOpenTimes(this) + 1);
        splashFinished = false;
        MainActivity.dialogBlocked = false;

        // The handler must exist before loadSplashAd, which sends messages on it without a null
        // check.
        handler = new SafeHandler<>(this);
        Intent closeProfileIntent = new Intent("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_CLOSE_PROFILE_PAGE");
        closeProfileIntent.setPackage("pedometer.stepcounter.calorieburner.pedometerforwalking");
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).sendBroadcast(closeProfileIntent);
        cancelPendingMessages();

        // Order matters: setupSplashData builds targetIntent, which loadSplashAd's profile check
        // reads.
        initViews();
        setupSplashData();
        loadSplashAd();
        initAppCallbacks();

        AnnualReportManager.INSTANCE.init(this);
        AnnualReportManager.INSTANCE.loadResourcesIfNeeded(this);
        AnnualReportManager.INSTANCE.sendRefreshBroadcast(this);
    }

    @Override
    public String getPageName() {
        return "开屏页";
    }

    private void showInterstitial() {
        InterstitialAdManager.getInstance().showAd(this, new SplashAdListener(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back after an ad was shown hides the splash views and leaves at once.
        if (adDisplayed && !firstResume) {
            hideSplashViews();
            logAd("onResume: 广告展示过，直接去首页");
            tryFinishSplash();
        } else if (!firstResume && adLoaded) {
            logAd("onResume: 广告加载成功但是没展示，重新展示");
            if (InterstitialAdManager.getInstance().isAdAvailable(this)) {
                loadFullScreenAd();
            } else {
                goToMain();
            }
        }
        firstResume = false;
    }

    private void startProgressAnimation() {
        stopAnimations();

        // Example: a 4800 ms timeout gives delta 4740, which is not below 4740, so transDuration
        // is 3000; a 1500 ms timeout gives 1440. Zero or negative delta skips animating and just
        // shows the text.
        long delta = timeoutMillis - retryDelay;
        if (delta <= 0) {
            logoView.setAlpha(1f);
            titleView.setAlpha(1f);
            subtitleView.setAlpha(1f);
            return;
        }
        long transDuration = delta < 4740 ? delta : 3000;
        if (splashBgView != null) {
            splashBgView.animate().scaleX(1.08f).scaleY(1.08f).setDuration(transDuration).start();
        }
        // Progress bar
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
            // The static default is set before enableAnimation so the bar fills to 100 over
            // transDuration.
            RoundCornerProgressBar.DEFAULT_DURATION = transDuration;
            progressBar.enableAnimation();
            try {
                progressBar.setProgress(100);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (timeoutMillis > 1500) {
            // With transDuration 3000, the logo scales for 1560 ms and each text animation runs
            // 1140 ms.
            long logoDuration = (long) (transDuration * 0.52);
            long textDuration = (long) (transDuration * 0.38);

            ObjectAnimator logoAnim1 = ObjectAnimator
                    .ofFloat(logoView, "scaleX", 0.4f, 1.2f, 1f).setDuration(logoDuration);
            ObjectAnimator logoAnim2 = ObjectAnimator
                    .ofFloat(logoView, "scaleY", 0.4f, 1.2f, 1f).setDuration(logoDuration);

            ObjectAnimator titleAnim1 = ObjectAnimator
                    .ofFloat(titleView, "translationY", 100f, 0f).setDuration(textDuration);
            ObjectAnimator titleAnim2 = ObjectAnimator
                    .ofFloat(titleView, "alpha", 0f, 1f).setDuration(textDuration);
            ObjectAnimator subtitleAnim1 = ObjectAnimator
                    .ofFloat(subtitleView, "translationY", 100f, 0f).setDuration(textDuration);
            ObjectAnimator subtitleAnim2 = ObjectAnimator
                    .ofFloat(subtitleView, "alpha", 0f, 1f).setDuration(textDuration);

            animatorSet = new AnimatorSet();
            animatorSet.setInterpolator(new DecelerateInterpolator());
            animatorSet.play(logoAnim1).with(logoAnim2);
            // Plays the logo scale first, then the title after it, then the subtitle after the
            // title, each text sliding up 100 px while fading in.
            animatorSet.play(titleAnim1).with(titleAnim2).after(logoAnim1);
            animatorSet.play(subtitleAnim1).with(subtitleAnim2).after(titleAnim1);
            animatorSet.start();

            // The logo only scales, so its alpha is set straight to full.
            logoView.setAlpha(1f);
        } else {
            logoView.setAlpha(1f);
            titleView.setAlpha(1f);
            subtitleView.setAlpha(1f);
        }
        if (timeoutMillis > 0) {
            // Preloads a native banner only when the timeout is positive and shouldShowBannerAd
            // allows it.
            if (StepUtils.shouldShowBannerAd(this)) {
                NativeBannerAdManager.getInstance().loadAd(this, null);
            }
        }
    }

    private void tryFinishSplash() {
        if (started) {
            return;
        }
        // Queues go-to-next in 100 ms unless one is already pending or there is no handler; in
        // either of those cases it leaves immediately.
        if (handler != null && !handler.hasMessages(MSG_GO_TO_NEXT)) {
            handler.sendEmptyMessageDelayed(MSG_GO_TO_NEXT, 100);
        } else {
            goToMain();
        }
    }

    private void goToMain() {
        if (started) {
            return;
        }
        started = true;
        try {
            // If starting the target throws, including when targetIntent is null, falls back to
            // the main screen with the launch extras.
            startActivity(targetIntent);
        } catch (Throwable e) {
            // fall back to MainActivity
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtras(getIntent());
            startActivity(intent);
        }
        // Finishes the splash on both paths, so it never stays in the back stack.
        finish();
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case MSG_START_ANIMATION:
                startProgressAnimation();
                break;
            case MSG_TIMEOUT:
                // A timeout is ignored once an ad was shown or loaded; leaving is then up to the
                // ad callbacks or onResume.
                if (adDisplayed) {
                    break;
                }
                if (adLoaded) {
                    break;
                }
                timedOut = true;
                logAd("超时后广告没展示，主动跳转到首页");
                // fall through
            case MSG_GO_TO_NEXT:
                goToMain();
                break;
            case MSG_SHOW_AD:
                // Skips showing the ad if the activity has been destroyed or is finishing.
                if (!isActivityAlive()) {
                    break;
                }
                showInterstitial();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Updates only the notification flag; targetIntent is not rebuilt here.
        checkFromNotification(intent);
    }

    @Override
    protected void onDestroy() {
        // Pending messages are removed before super.onDestroy so none fires during or after
        // teardown.
        cancelPendingMessages();
        super.onDestroy();
        if (splashBgView != null) {
            // Detaches the decoded bitmap so the view no longer holds it.
            splashBgView.setImageBitmap(null);
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (trainingReceiver != null) {
            try {
                // Unregister failures are logged, and the field is cleared either way.
                unregisterReceiver(trainingReceiver);
            } catch (Throwable t) {
                EventLogger.logException(this, "SplashOnDestroy", t, false);
            }
            trainingReceiver = null;
        }
        stopAnimations();
    }

    @Override
    public void onAdClosed() {
        FileLogger.getInstance().error("ads>SplashAD-act", "onInterstitialClose: ");
        tryFinishSplash();
    }

    @Override
    public void onAdLoaded() {
        String msg;
        // A load that arrives in time shows the ad unless the target is profile setup; a late load
        // or a profile target logs and goes straight on.
        if (!timedOut) {
            if (!isGoingToProfile()) {
                adLoaded = true;
                if (!StepUtils.isAdsRemoved(this)) {
                    if (!activityDestroyed) {
                        showInterstitial();
                    }
                }
                return;
            } else {
                msg = "加载成功 - 新安装，还没进入过首页，不展示";
            }
        } else {
            msg = "加载成功 - 但是已超时";
        }
        logAd(msg);
        goToMain();
    }

    @Override
    public void onAdFailed() {
        logAd("加载失败 - 立即跳转主页");
        // On failure, animations stop and the splash moves on without waiting for the timeout.
        stopAnimations();
        goToMain();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes every key, back included, so keys cannot dismiss the splash.
        return true;
    }

    /**
     * Runs on the background thread started in setupSplashData and takes any context, using its
     * application context for the day count.
     */
    static public void syncStepStatistics(Context context) {
        StepUtils.sAllStepCount = StepRecordDao.getStepDaysCount(context.getApplicationContext(), false);
        FileLogger.getInstance().debug("ads>SplashAD-act", "hasStepsDayCount: " + StepUtils.sAllStepCount);
        int todayDate = StepUtils.accessIntPref(context, "key_today_date", null, 0);
        int todaySteps = StepUtils.accessIntPref(context, "key_today_step", null, 0);
        int yesterdayDate = StepUtils.accessIntPref(context, "key_yesterday_date", null, 0);
        int yesterdaySteps = StepUtils.accessIntPref(context, "key_yesterday_step", null, 0);
        String log = "today " + todayDate + ":" + todaySteps + ", yesterday " + yesterdayDate + ":" + yesterdaySteps + ";";
        int currentDate = (int) DateUtils.getTodayDateNumber();
        // Logs the first version and first-use date when the stored load date is not today.
        if (StepUtils.sLoadDate != currentDate) {
            EventLogger.logMessage(context, "firstVer:" + StepUtils.getFirstVersion(context)
                    + ",firstUseT:" + StepUtils.getFirstDate(context));
        }
        // If the stored today count exceeds the in-memory count, logs a drop event, at most once
        // per date through key_today_sent. Example: stored 5000 against 3200 in memory logs once.
        if (todayDate == currentDate && StepUtils.sTodaySteps < todaySteps) {
            if (StepUtils.accessIntPref(context, "key_today_sent", null, 0) != todayDate) {
                EventLogger.logEvent(context, "今日步数发生降低");
                StepUtils.accessIntPref(context, "key_today_sent", todayDate, 0);
            }
        }
        // Compares yesterday's stored count with the database record, where a missing record
        // counts as 0, and logs at most once per yesterday date.
        if (currentDate > yesterdayDate && yesterdayDate > 0) {
            if (StepUtils.accessIntPref(context, "key_yesterday_sent", null, 0) != yesterdayDate) {
                int localSteps = 0;
                DailySteps localData = StepRecordDao.getStepRecord(context, yesterdayDate);
                if (localData != null) {
                    localSteps = localData.getTotalSteps();
                }
                if (localSteps < yesterdaySteps) {
                    EventLogger.logEvent(context, "昨日步数发生降低");
                    StepUtils.accessIntPref(context, "key_yesterday_sent", yesterdayDate, 0);
                }
            }
        }
        // Checked at most once per current date, and only once at least 3 days have passed since
        // first use.
        if (StepUtils.accessIntPref(context, "key_3day_sent", null, 0) != currentDate) {
            if (currentDate > 0) {
                long firstUsed = StepUtils.getFirstUsedDate(context);
                if (firstUsed > 0 && DateUtils.daysBetween(firstUsed, (long) currentDate) >= 3) {
                    // Builds a three-day range ending yesterday: if today is the 10th, yesterdayD
                    // is the 9th and rangeStart the 7th.
                    Calendar calendar = Calendar.getInstance();
                    calendar.add(Calendar.DAY_OF_YEAR, -1);
                    long yesterdayD = DateUtils.toDateNumber(calendar);
                    calendar.add(Calendar.DAY_OF_YEAR, -2);
                    long rangeStart = DateUtils.toDateNumber(calendar);
                    DailySteps[] localData = StepRecordDao.getStepRecordsBetween(context, rangeStart, yesterdayD);
                    int localSteps;
                    if (localData != null && localData.length > 0) {
                        localSteps = 0;
                        for (DailySteps data : localData) {
                            if (data != null) {
                                localSteps += data.getTotalSteps();
                            }
                        }
                    } else {
                        localSteps = 0;
                    }
                    // Marks the date as sent only when the sum is zero, including when there are
                    // no records; a nonzero sum leaves it unmarked, so a later launch that day
                    // checks again.
                    if (localSteps == 0) {
                        EventLogger.logEvent(context, "最近3天步数为空");
                        StepUtils.accessIntPref(context, "key_3day_sent", currentDate, 0);
                    }
                }
            }
        }

        int countFromDB = StepRecordDao.countStepDays(context);
        int cachedCount = StepRepository.getCachedRecords().size();
        int skippedCount = StepRepository.getIdleCount();
        String dbLog = "db count " + countFromDB + ", cached " + cachedCount
                + ", skipped " + skippedCount;
        // When the database holds more days than the cached plus idle counts, starts an async load
        // and logs the counts.
        if (countFromDB > cachedCount + skippedCount) {
            dbLog = dbLog + ", start init " + StepRepository.getInstance(context).loadRecordsAsync(context, null);
            EventLogger.logMessage(context, dbLog);
        }
        // Writes one debug line combining the step summary and the database counts.
        b4.DebugLog.log("threadCheck", log + dbLog);
    }
}
