/*
 * Shows a native banner in the layout's ad_layout container and can show a delayed interstitial on
 * screens not excluded. onResume clears paused and calls refreshAds, which uses the 30 s interval
 * since lastAdTime and the NativeBannerAdManager state to decide whether to load or show now or to
 * hand a delay to the WeakHandler adHelper. When that helper fires, onMessage loads again and
 * restarts it. onPause sets paused, pauses the helper and stamps lastAdTime, so the next interval
 * is measured from leaving the screen. onCreate applies theme and locale before super.onCreate;
 * onDestroy releases the helper, sends a local broadcast and notifies the banner manager.
 */
package pedometer.stepcounter.calorieburner.pedometerforwalking.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import app.util.EventLogger;
import app.util.LocaleUtils;
import app.util.FileLogger;
import app.util.StepUtils;

import com.zaldadex.stepcounter.activity.AnnualReportActivity;
import com.zaldadex.stepcounter.activity.AnnualReportLoadingActivity;
import com.zaldadex.stepcounter.activity.NewTrainingActivity;
import com.zaldadex.stepcounter.activity.ShareActivity;

import feedback.FeedbackActivity;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;
import pedometer.stepcounter.calorieburner.pedometerforwalking.external.achievement.activity.AchievementContainerActivity;
import pedometer.stepcounter.calorieburner.pedometerforwalking.external.achievement.activity.GetAchievementActivity;

import app.ads2.NativeBannerAdManager;
import app.ads2.InterstitialAdManager;

import app.workout2.ThemeMode;
import app.workout2.ThemeUtils;
import app.workout2.SystemBarUtils;
import app.workout2.WeakHandler;

import app.lifecycle.AppLifecycleTracker;
import app.lifecycle.TextDecoder;

import logging.Logger;

/**
 * Banner 广告基类。
 * <p>
 * 每次 onResume 时刷新广告，两次加载之间至少间隔 {@link #AD_RETRY_INTERVAL_MS}；
 * 未加载时由 {@link #adHelper} 按剩余间隔安排重试。
 */
public abstract class BaseAdActivity extends AppCompatActivity
    implements WeakHandler.Callback {

    /** 广告重试间隔：30秒 */
    private static final long AD_RETRY_INTERVAL_MS = 30 * 1000;


    /**
     * 标记是否接受广告
     */
    protected boolean adEnabled = true;
    /**
     * Looked up lazily from R.id.ad_layout by isAdAvailable; stays null on layouts without that
     * view, which turns off all banner work for the screen.
     */
    protected LinearLayout adLayout;
    /**
     * Created by the first refreshAds call that passes isAdAvailable, then released and set to
     * null in onDestroy; its retryAfter, restart and pause calls drive later onMessage callbacks.
     */
    public WeakHandler<BaseAdActivity> adHelper;
    /**
     * 上次广告加载时间戳，用于控制广告重试间隔
     */
    public long lastAdTime;
    /**
     * True from onPause until the next onResume; read by the delayed interstitial runnable and by
     * isVisibleAndAlive.
     */
    public boolean paused = false;
    protected int adLoadCount = 0;
    /**
     * 主题模式：在 onCreate 中设置
     */
    protected ThemeMode themeMode = ThemeMode.LIGHT;

    /**
     * Key of a boolean Intent extra that is read once in onCreate.
     */
    public static final String TEST_FLAG_EXTRA = TextDecoder.decode("GGUNXwFoBncxYQNz", "testflag");

    /**
     * 判断当前是否可以展示插屏广告；已去广告时重置插屏并返回 false。
     *
     * @return true if an interstitial could be shown, false otherwise.
     */
    private boolean canShowInterstitial(Activity activity) {
        // When ads are removed the interstitial manager is reset as well, so no ad it already
        // holds is shown here.
        if (StepUtils.isAdsRemoved(activity)) {
            InterstitialAdManager.getInstance().resetAd(activity);
            return false;
        }
        // Both the manager's loaded state and its availability check for this activity must hold.
        return InterstitialAdManager.getInstance().isLoadedState()
            && InterstitialAdManager.getInstance().isAdAvailable(activity);
    }

    /**
     * Gate for every banner step. The order matters: the container lookup only runs when adEnabled
     * is set, and a found container is cached in adLayout.
     */
    private boolean isAdAvailable() {
        if (!adEnabled) {
            return false;
        }
        if (adLayout == null) {
            // The lookup repeats on every call while the view is missing, so a container that
            // appears later is still picked up.
            adLayout = findViewById(R.id.ad_layout);
        }
        if (adLayout == null) {
            return false;
        }
        if (StepUtils.isAdsRemoved(this)) {
            return false;
        }

        return true;
    }

    /**
     * 加载并展示 Banner 广告。
     * <p>
     * 加载未开始时尝试直接展示已有的广告。
     * </p>
     */
    public void loadAndShowBanner() {
        if (!isAdAvailable()) {
            return;
        }

        // When loadAd returns false, an ad the manager already holds is shown and the container
        // slots are updated only if that show succeeds.
        if (!NativeBannerAdManager.getInstance().loadAd(this, adLayout)) {
            boolean res = NativeBannerAdManager.getInstance().tryShowAd();
            if (res) {
                // 成功展示，更新广告容器的 slot
                NativeBannerAdManager.getInstance().updateSlotsForActivity(this);
            }
            if (StepUtils.isLogEnabled()) {
                FileLogger.getInstance().error(
                    TextDecoder.decode("EmQHPg==", "testflag"),
                    TextDecoder.decode("lKv_5f-zjLDz6MiVg7H658O6CyA=", "testflag")
                        + (res ? TextDecoder.decode("lYjk5fif", "testflag") : TextDecoder.decode("lZze5figgb3T5cK9", "testflag"))
                );
            }
        }
        // Runs whether or not a load was started, so the manager always learns that this activity
        // is in front.
        NativeBannerAdManager.getInstance().onActivityResumed(this);
    }

    /**
     * Determines whether the activity has not yet been destroyed.
     *
     * @return true if the activity is alive, false otherwise.
     */
    protected boolean isAlive() {
        return !isFinishing() && !isDestroyed();
    }

    /**
     * Determines whether the activity is not paused and still alive.
     *
     * @return true if the activity is visible, false otherwise.
     */
    protected boolean isVisibleAndAlive() {
        // Same checks as isAlive plus the paused flag.
        return !paused && !isFinishing() && !isDestroyed();
    }

    /**
     * 除排除的页面外，满足条件时延迟展示插屏广告。
     */
    public void scheduleInterstitial() {
        // AchievementContainerActivity is excluded only while its static currentItemType is 0, and
        // NewTrainingActivity only while its Launcher reports active; every other listed screen is
        // always excluded.
        if (this instanceof MainActivity
            || this instanceof SplashActivity
            || this instanceof GuideProfileActivity
            || this instanceof DebugAddStepActivity
            || this instanceof GetAchievementActivity
            || this instanceof NewRecordActivity
            || this instanceof ShareActivity
            || this instanceof AnnualReportLoadingActivity
            || this instanceof FeedbackActivity
            || this instanceof AnnualReportActivity
            || (this instanceof AchievementContainerActivity && AchievementContainerActivity.currentItemType == 0)
            || (this instanceof NewTrainingActivity && NewTrainingActivity.Launcher.isActive())
        ) {
            return;
        }

        if (canShowInterstitial(this)) {
            // 延迟展示插屏，展示前确认页面未暂停
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!paused) {
                        InterstitialAdManager.getInstance().showAd(BaseAdActivity.this, null);
                    }
                }
            }, 996);
        }
    }

    /**
     * 刷新广告，未加载时通过 {@link #adHelper} 在剩余间隔后重试。
     */
    public void refreshAds() {
        if (!isAdAvailable()) {
            // With no usable container, the divider lines are hidden as well.
            setAdLinesVisible(false);
            return;
        }

        // 如果尚未初始化帮助类，则初始化
        if (adHelper == null) {
            adHelper = new WeakHandler<>(this);
        }

        boolean ret = false;
        // The manager is told about the resume before any load decision is made.
        NativeBannerAdManager.getInstance().onActivityResumed(this);

        // 检查上次广告加载时间，必要时尝试重试
        long nextRetryAfter;
        // elapsedRealtime is monotonic. Since lastAdTime starts at 0, the first call sees a very
        // large gap and is never delayed. Example: lastAdTime stamped 12 000 ms ago gives
        // durationFromLast 12 000 and nextRetryAfter 18 000.
        long durationFromLast = SystemClock.elapsedRealtime() - lastAdTime;
        if (durationFromLast >= AD_RETRY_INTERVAL_MS) {
            nextRetryAfter = 0;
        } else {
            // 否则等待至满足要求的重试间隔
            nextRetryAfter = AD_RETRY_INTERVAL_MS - durationFromLast;
        }

        // 尝试加载和展示广告
        if (NativeBannerAdManager.getInstance().canShowAd()) {
            // 先加载，再尝试展示
            NativeBannerAdManager.getInstance().loadAd(this, adLayout);
            // Shows the ad right after the load request; a successful show counts as an attempt
            // and resets the timer.
            boolean showed = NativeBannerAdManager.getInstance().tryShowAd();
            if (showed) {
                ret = true;
                if (StepUtils.isLogEnabled()) {
                    FileLogger.getInstance().error(
                        TextDecoder.decode("EmQHPg==", "testflag"),
                        TextDecoder.decode("lrHh59a6j4j-5e2fibzj5uai1KS_M29zkb7P5_2vIA==", "testflag")
                    );
                }
                // 更新广告容器的 slot
                NativeBannerAdManager.getInstance().updateSlotsForActivity(this);
            } else if (durationFromLast >= AD_RETRY_INTERVAL_MS) {
                // 广告未展示，且已过重试间隔
                ret = true;
                // The manager could show but didn't, and the interval has passed, so this still
                // counts as an attempt and the timer is reset.
                if (StepUtils.isLogEnabled()) {
                    FileLogger.getInstance().error(
                        TextDecoder.decode("EmQHPg==", "testflag"),
                        TextDecoder.decode("lrHh59a6jKTf6NOlibzj5dCy2ba3M29zkpfT6eS0m7z_5vWil6TkM15zgr7M5-GvIA==", "testflag")
                    );
                }
            } else {
                // Inside the interval this equals nextRetryAfter; ret stays false, so the helper
                // is asked to retry after that many milliseconds.
                long remainingRetry = 30 * 1000L - durationFromLast;
                if (StepUtils.isLogEnabled()) {
                    FileLogger.getInstance().error(
                        TextDecoder.decode("EmQHPg==", "testflag"),
                        TextDecoder.decode("lrHh59a6jKTf6NOlibzj58G71Lyy6OCYkpzP6MWFRzAA78iMlIHL5cqN", "testflag")
                        + remainingRetry + TextDecoder.decode("HnORvtjn568g", "testflag")
                    );
                }
            }
        } else if (durationFromLast >= AD_RETRY_INTERVAL_MS || NativeBannerAdManager.getInstance().loadFailed) {
            // 已过重试间隔，或者之前加载失败，尝试重新加载
            if (StepUtils.isLogEnabled()) {
                FileLogger.getInstance().error(
                    TextDecoder.decode("EmQHPg==", "testflag"),
                    TextDecoder.decode("m7_v5felgKHb6fqiibz15vGw14mh5eOAnaHQ6e6ikojl6MKFmr_uM15zgYjw5-25goeK6I2HsLzv5e2ZlKv_5f6znK_F5tiCiJbX5d-_ipHt742M1IH95dCNVjAA5cqqlI6v", "testflag")
                );
            }

            // The manager's loadFailed flag skips the interval, so a failed load is retried at
            // once on resume instead of waiting up to 30 s.
            loadAndShowBanner();
            ret = true;
        } else {
            // Neither condition holds: nothing is loaded, and only the remaining wait is logged
            // and scheduled.
            long remainingRetry = 30 * 1000L - durationFromLast;
            if (StepUtils.isLogEnabled()) {
                FileLogger.getInstance().error(
                    TextDecoder.decode("EmQHPg==", "testflag"),
                    TextDecoder.decode("m7_v5felgKHb6fqiibz15tWh2ba36OCHRzAW5MuUkrLS5_a5l4fS6NGHiLz95u6igqSN", "testflag") + remainingRetry + TextDecoder.decode("HnORvtjn568g", "testflag")
                );
            }
        }

        // only when an attempt was made do we record the time and restart the helper.
        if (ret) {
            // Stamped only after an attempt, so a skipped refresh does not push the next retry
            // further back.
            lastAdTime = SystemClock.elapsedRealtime();
            if (adHelper != null) {
                adHelper.restart();
            }
        } else {
            // 否则，调度下一次重试
            if (adHelper != null) {
                // Example: at 12 s after the last attempt with no showable ad, retryAfter(18000)
                // makes onMessage run when 30 s are reached.
                adHelper.retryAfter(nextRetryAfter);
            }
        }
    }

    /**
     * 子类可覆盖此方法，决定 onDestroy 时是否发送广播。
     */
    protected boolean isAdSupported() {
        return true;
    }

    /**
     * 子类实现，返回值在 onStart 中传给 EventLogger。
     */
    public abstract String getAdPlacement();

    /**
     * 用本地化后的 Configuration 覆盖 base context 的配置
     *
     * @param newBase
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped with the app's locale, and its configuration is captured for
        // the override below.
        Context localeContext = LocaleUtils.wrapWithLocale(newBase);
        final Configuration override = localeContext.getResources().getConfiguration();
        super.attachBaseContext(new androidx.appcompat.view.ContextThemeWrapper(localeContext, (android.content.res.Resources.Theme) null) {
            @Override
            public void applyOverrideConfiguration(Configuration overrideConfiguration) {
                if (overrideConfiguration != null) {
                    // Any configuration later passed to applyOverrideConfiguration is overwritten
                    // in place with the localized one, so the chosen locale is not replaced.
                    overrideConfiguration.setTo(override);
                }
                super.applyOverrideConfiguration(overrideConfiguration);
            }
        });
    }

    /**
     * 当 WeakHandler 发送消息时调用。
     * 处理广告重试和加载逻辑。
     */
    @Override
    public void onMessage(final Message msg) {
        // Checked again because ads may have been removed, or the screen may have lost its
        // container, since the retry was scheduled.
        final boolean adAvailable = isAdAvailable();
        if (!adAvailable) {
            // 既然广告不可用，则不重试广告加载
            return;
        }

        if (StepUtils.isLogEnabled()) {
            FileLogger.getInstance().debug(
                TextDecoder.decode("EmQHPg==", "testflag"),
                TextDecoder.decode("lr7e5_yvj5fY6fC0g4jf79uM1Ie05fuHkYrF6M69kpbD5c2_l5HjOg==", "testflag")
            );
        }

        // 加载广告
        lastAdTime = SystemClock.elapsedRealtime();
        // lastAdTime is stamped just before this load, so the next refreshAds measures its 30 s
        // from this attempt.
        loadAndShowBanner();

        if (adHelper != null) {
            adHelper.restart();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Paired with configure(true, false) in onDestroy.
        EventLogger.configure(true,true);
        // Theme and system bar colors are set before super.onCreate so that views created during
        // it use them; themeMode keeps the result for the status bar call.
        themeMode = ThemeUtils.Companion.applyActivityTheme(this);
        SystemBarUtils.applyBarColors(this);
        SystemBarUtils.applyDarkStatusBar(this, themeMode);
        super.onCreate(savedInstanceState);

        LocaleUtils.applyLocale(this, true);

        Intent intent = getIntent();
        if (intent != null) {
            // When the extra is set, MainActivity is launched on a later turn of the message loop,
            // after onCreate has returned; the extra is then set to false on this intent, so later
            // reads see false.
            final boolean testLogin = intent.getBooleanExtra(TEST_FLAG_EXTRA, false);
            if (testLogin) {
                if (StepUtils.isLogEnabled()) {
                    FileLogger.getInstance().debug(
                        TextDecoder.decode("AGgbdzNkcw==", "testflag"),
                        TextDecoder.decode("EWEHZVI6IA==", "testflag") + testLogin
                    );
                }
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        MainActivity.launch(BaseAdActivity.this);
                    }
                });
                // make one time effect only
                intent.putExtra(TEST_FLAG_EXTRA, false);
            }
        }
        // Runs on each creation, including a recreation of the same screen.
        scheduleInterstitial();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adHelper != null) {
            // Releasing and nulling the helper stops onMessage from being driven after destroy,
            // and makes refreshAds build a new one if it is ever called again.
            adHelper.release();
            adHelper = null;
        }
        boolean supportAds = isAdSupported();
        // Subclasses can return false from isAdSupported to skip this broadcast.
        if (supportAds) {
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).sendBroadcast(
                new Intent(
                    TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rTDxDNUwtQjtPL0QkQTVUMEEkVHhWe1QGXzBFNlQhTy1FRA==", "testflag")
                )
            );
        }
        EventLogger.configure(true, false);

        NativeBannerAdManager.getInstance().onActivityDestroyed(this);
        // The shared banner manager is torn down only when MainActivity is destroyed and the
        // lifecycle tracker counts no activities left.
        if (this instanceof MainActivity && AppLifecycleTracker.activityCount == 0) {
            NativeBannerAdManager.getInstance().destroy(this);
        }
    }

    @Override
    protected void onPause() {
        // Set before super.onPause so that a pending interstitial runnable already sees the screen
        // as paused.
        paused = true;
        super.onPause();
        if (isAdAvailable()) {
            if (adHelper != null) {
                adHelper.pause();
            }
            // Example: if the user returns 10 s later, refreshAds waits the remaining 20 s before
            // loading.
            lastAdTime = SystemClock.elapsedRealtime();
            NativeBannerAdManager.getInstance().onActivityPaused(this);
        }
    }

    @Override
    protected void onResume() {
        if (StepUtils.isDebugMode()) {
            Logger.log(TextDecoder.decode("MWEHZTNjHWkYaRN5", "testflag"), TextDecoder.decode("HG4mZQF1BGUg", "testflag") + paused);
        }

        // Cleared before refreshAds, and refreshAds runs before super.onResume.
        paused = false;
        // 每次Resume时，尝试刷新广告。
        refreshAds();
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reports the subclass's placement string each time the screen starts.
        EventLogger.logMessage(this, getAdPlacement());
    }

    /**
     * 设置广告区域分割线的可见性。
     *
     * @param visible true show，false hide
     */
    public void setAdLinesVisible(boolean visible) {
        // Both divider views are optional; whichever exists is toggled.
        View adLine = findViewById(R.id.v_ad_line);
        if (adLine != null) {
            adLine.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        View adLine2 = findViewById(R.id.v_ad_line2);
        if (adLine2 != null) {
            adLine2.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 获取当前主题下的返回箭头图标资源。
     * 子类可覆盖。
     */
    protected int getBackArrowIcon() {
        // Returns the drawable resource id that the current theme's imgBackArrow attribute points
        // to.
        return ThemeUtils.Companion.resolveThemeAttr(this, R.attr.imgBackArrow);
    }

}
