/*
 * Connects the shared AdBannerManager singleton to one achievement screen's banner container
 * through lifecycle events. onStart registers a callback that shows the banner as soon as it
 * loads, then shows a still-valid cached banner after 150 ms, or starts a load only if the splash
 * count taken at construction is unchanged. onStop drops the callback and releases the ad if the
 * activity is finishing; onDestroy cancels the pending show task and releases unless onStop
 * already did.
 */
package pedometer.stepcounter.calorieburner.pedometerforwalking.ads;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import admanager.AdCallbackDefaults;
import app.lifecycle.AppLifecycleTracker;

/**
 * 成就页面 Banner 广告的生命周期管理器。
 */
public class AchievementBannerLifecycle implements DefaultLifecycleObserver {

    private Activity activity;
    /** 广告容器，用于展示已加载的缓存广告 */
    private ViewGroup bannerContainer;
    /**
     * Splash count at construction. If a splash has run since then, onStart skips starting a new
     * load, though a valid cached banner is still shown.
     */
    private final int startVersion;
    /**
     * Reset at each onStart; set only when onStop sees the activity finishing, so onDestroy does
     * not release twice.
     */
    private boolean finishedWhileStopped = false;
    private final Runnable showBannerTask = new Runnable() {
        @Override
        public void run() {
            // The task is delayed, so the activity is checked again before the cached banner is
            // moved into the container.
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) return;
            AdBannerManager.getInstance().showCachedBanner(activity, bannerContainer);
        }
    };

    public AchievementBannerLifecycle(Activity activity, ViewGroup bannerContainer) {
        this.activity = activity;
        this.bannerContainer = bannerContainer;
        startVersion = AppLifecycleTracker.Companion.getSplashCount();
    }

    @Override
    public void onStart(LifecycleOwner owner) {
        finishedWhileStopped = false;
        DefaultLifecycleObserver.super.onStart(owner);

        // 注册加载回调，加载完成后直接展示
        AdBannerManager.getInstance().setCallback(new AdBannerManager.AdBannerCallback() {
            @Override
            public void onAdClicked() {
                // Clicks and failures are passed on to the shared default handlers.
                AdCallbackDefaults.onAdClicked(this);
            }
            @Override
            public void onLoadFailed() {
                AdCallbackDefaults.onLoadFailed(this);
            }
            @Override
            public void onAdLoaded() {
                // A banner that finishes loading while this screen is started goes straight into
                // its container.
                AdBannerManager.getInstance().showCachedBanner(activity, bannerContainer);
            }
        });

        // 如果已有有效缓存，直接展示
        if (AdBannerManager.getInstance().isCachedAdValid(activity)) {
            // A valid cache is shown after 150 ms instead of at once; onDestroy removes the task
            // if it has not run yet.
            bannerContainer.postDelayed(showBannerTask, 150);
        }
        // 否则在启动计数未变化时加载
        else if (startVersion == AppLifecycleTracker.Companion.getSplashCount()) {
            AdBannerManager.getInstance().loadBanner(activity);
        }
    }

    @Override
    public void onCreate(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onCreate(owner);
    }

    @Override
    public void onStop(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onStop(owner);

        // 停止回调引用，但不清除容器内已展示的广告内容
        AdBannerManager.getInstance().setCallback(null);

        // 如果 Activity 正在 finishing，释放广告并标记，防止 f 中再次释放。
        if (activity.isFinishing()) {
            // releaseIfNotShown leaves a loading ad, or one loaded but not yet shown, in place for
            // reuse.
            AdBannerManager.getInstance().releaseIfNotShown(activity);
            finishedWhileStopped = true;
        }
    }

    @Override
    public void onResume(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onResume(owner);
    }

    @Override
    public void onDestroy(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onDestroy(owner);
        // 移除尚未执行的展示任务
        if (bannerContainer != null) {
            // Removing the task stops it from touching the container after destroy.
            bannerContainer.removeCallbacks(showBannerTask);
        }
        // 若 d 中已释放，跳过重复释放。
        if (!finishedWhileStopped) {
            // Only runs when onStop did not already release while finishing.
            AdBannerManager.getInstance().releaseIfNotShown(activity);
        }
    }

    @Override
    public void onPause(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onPause(owner);
    }
}
