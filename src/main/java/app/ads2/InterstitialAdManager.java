/*
 * Keeps one interstitial ad loader for the app and decides when it may be shown. loadAd picks a
 * source (3, 1 or 2) from the splash flag, ActionThrottle and TimeGate settings, builds the item
 * list for it and starts InterstitialAdLoader. The loader's callbacks record the load time and
 * tag, or reset the state. isAdAvailable treats a loaded ad as usable only within a per-source
 * interval after its load and resets it once that interval passes. showAd relies on it before
 * showing and then records the show through the helper that matches the source.
 */
package app.ads2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import adlistener.InterstitialListener;
import admodel.AdError;
import admodel.AdInfo2;
import admodel.AdItem;
import adconfig.AdLoadRequest;

import ads3.InterstitialAdLoader;

import app.config.SyncConfigRepository;
import app.lifecycle.TextDecoder;
import app.listing.ItemListFactory;
import app.strings.ObfuscatedStrings;
import app.util.ActionThrottle;
import app.util.FileLogger;
import app.util.OptionCatalog;
import app.util.StepUtils;
import app.util.TimeGate;

import pedometer.stepcounter.calorieburner.pedometerforwalking.MyApp;
import pedometer.stepcounter.calorieburner.pedometerforwalking.activity.MainActivity;
import pedometer.stepcounter.calorieburner.pedometerforwalking.activity.SplashActivity;

import java.lang.ref.WeakReference;

public class InterstitialAdManager {
    private static final String TAG = TextDecoder.decode("EmQHPiFwBWEdaCZE", "testflag");

    private static InterstitialAdManager instance;
    /**
     * Current loader; null means nothing is loading or loaded. resetAd nulls it, and loadAd will
     * not start a new request while it is non-null.
     */
    private InterstitialAdLoader ad;
    /**
     * Replaced on every loadAd call, even when the call returns early; clearListener drops it.
     */
    protected AdStateListener listener;
    /**
     * Set in onAdLoaded to the load time, not at show time; isAdAvailable measures the ad's age
     * from it.
     */
    private long lastShownTime;
    /**
     * Result passed to the show callback; cleared on close, on failure and by resetAd.
     */
    public boolean adShown;

    /**
     * True from a successful show until resetAd. While it is set, isAdAvailable reports false and
     * loadAd resets first.
     */
    private boolean isShowingFlag = false;
    /**
     * Tag of the loaded ad from AdInfo2.getTag(), or empty when nothing is loaded; compared
     * against two TextDecoder values.
     */
    private String loadState = "";

    /**
     * Source 3 comes from the splash flag and source 1 from ActionThrottle in loadAd. Source 2 is
     * the fallback, which resetAd restores.
     */
    private int adSource = 2; // 默认来源

    /**
     * Used by isAdAvailable to choose between the start and sync intervals for source 1.
     */
    public boolean isLoadedState() {
        return TextUtils.equals(this.loadState, TextDecoder.decode("SQ==", "testflag"));
    }

    /**
     * Required by isReadyToShow in addition to isAdAvailable.
     */
    public boolean isLoadingState() {
        return TextUtils.equals(this.loadState, TextDecoder.decode("Tw==", "testflag"));
    }

    protected static void logInfo(String message) {
        FileLogger.getInstance().debug(TAG, message);
    }

    protected static void logDebug(String message) {
        FileLogger.getInstance().error(TAG, message);
    }

    /**
     * Created lazily on first call; synchronized so that two threads cannot create two instances.
     */
    public static synchronized InterstitialAdManager getInstance() {
        if (instance == null) {

            if (StepUtils.isLogEnabled())
                logDebug(TextDecoder.decode("IHAYYQFoL3UCbCZkM3QGbF0g1Iiv5fiLkYzzIA==", "testflag"));

            instance = new InterstitialAdManager();
        }
        return instance;
    }

    /**
     * Drops the loader and returns the state to its defaults, releasing the activity from the
     * loader when one is given. Does nothing if no loader exists, and leaves lastShownTime
     * unchanged.
     */
    public void resetAd(Activity activity) {
        if (ad != null) {
            adShown = false;
            isShowingFlag = false;
            try {

                if (StepUtils.isLogEnabled())
                    logDebug(TextDecoder.decode("Xi1ZPpuU6ebBgYKQyeXlqI6hhOWLv7qR_jog", "testflag") + sourceName());

                if (activity != null) {
                    ad.releaseActivity(activity);
                }
                ad = null;
                loadState = "";
                adSource = 2;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Picks one of three TextDecoder labels for the logs: one for source 1, one for source 3 and
     * one for everything else.
     */
    private String sourceName() {
        return TextDecoder.decode(adSource == 1 ? "lY_m5cOPj7fZ59uW" : adSource == 3 ? "mqbi5fq3jLnR5faK" : "PHARbjNE", "testflag");
    }

    public void clearListener() {
        if (listener != null) {
            listener = null;
        }
    }

    public int getAdSource() {
        return adSource;
    }

    /**
     * Logs each item's unit id, type and class name. Any exception is caught, so logging cannot
     * stop a load.
     */
    private void logAdList(AdLoadRequest list, String tip) {
        try {

            for (int i = 0; i < list.size(); i++) {

                AdItem adItem = list.get(i);
                String type = adItem.getType();

                String unitId = adItem.getConfig().getId();
                String name = adItem.getClassName();

                if (StepUtils.isLogEnabled())
                    logDebug(tip + TextDecoder.decode("SSA=", "testflag") + unitId + TextDecoder.decode("UywbchZlGz0=", "testflag") + type + TextDecoder.decode("UywdZD0=", "testflag") + name);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only for a ready ad that is not showing and whose load is younger than the
     * source's interval. Source 3 keeps 30 minutes (1,800,000 ms). Source 1 reads
     * SyncConfigRepository's start or sync millis, chosen by isLoadedState, and keeps 30 minutes
     * without an activity. Source 2 uses TimeGate.getMinInterval, or 4 hours (14,400,000 ms)
     * without an activity. An expired ad is reset here as a side effect.
     */
    public boolean isAdAvailable(Activity activity) {
        WeakReference<Activity> weakReference = new WeakReference<>(activity);

        if (ad != null && ad.isReady() && !isShowingFlag) {
            // 默认30分钟
            long interval = 30 * 60 * 1000;

            SyncConfigRepository sync = SyncConfigRepository.INSTANCE;

            if (adSource != 3) {
                if (adSource == 1) {
                    // The reference is non-null only when a non-null activity was passed.
                    if (weakReference.get() != null) {
                        interval = isLoadedState() ?
                                sync.getSecondaryConfig(activity).getStartMillis() :
                                sync.getSecondaryConfig(activity).getSyncMillis();
                    }
                } else {
                    // 默认4小时
                    interval = 4 * 60 * 60 * 1000;
                    if (weakReference.get() != null) {
                        interval = TimeGate.getMinInterval(activity.getApplication());
                    }
                }
            }


            long now = System.currentTimeMillis();
            // Example: loaded at t = 1,000,000 ms with a 1,800,000 ms interval; at 2,000,000 the
            // ad is kept, and at 2,800,001 it has expired. A zero time means the ad was never
            // loaded and counts as expired.
            boolean isExpired = lastShownTime == 0 || (now > lastShownTime + interval);

            if (StepUtils.isLogEnabled())
                logInfo(TextDecoder.decode("Xi1ZPh5hGnQibwZkMmkCZYi8mg==", "testflag") + lastShownTime + TextDecoder.decode("U-_IjJWb0eXpj4KQ6O_Tmg==", "testflag") + (now - lastShownTime) + TextDecoder.decode("U21z", "testflag"));
            if (!isExpired) {
                if (StepUtils.isLogEnabled())
                    logInfo(TextDecoder.decode("Xi1ZPkggj5zn5d6_g5Hl5tWh2b-15sOfTiA=", "testflag") + sourceName());
                return true;
            } else {
                if (StepUtils.isLogEnabled())
                    logDebug(TextDecoder.decode("Xi1ZPkggjLnR5faKg7fd6NiH15ytOiA=", "testflag") + sourceName());
                // Clearing the loader here lets the next loadAd start a fresh request instead of
                // returning on ad != null.
                resetAd(activity);
            }
        }
        return false;
    }

    /**
     * Short-circuits, so isAdAvailable, and any reset it does, runs only when loadState matches
     * isLoadingState.
     */
    public boolean isReadyToShow(Activity activity) {
        return isLoadingState() && isAdAvailable(activity);
    }

    /**
     * Starts a new load unless ads are removed, a usable ad already exists or a load is still in
     * flight. A loader left in the showing state is reset first so that a new request can begin.
     */
    public synchronized void loadAd(final Activity activity, AdStateListener listener) {

        // Assigned before any early return, so the latest caller's listener receives later
        // callbacks.
        this.listener = listener;

        if (StepUtils.isAdsRemoved(activity)) return;

        if (isShowingFlag) {
            resetAd(activity);
            isShowingFlag = false;
        }

        // An expired ad was just reset by isAdAvailable, so the null check below then lets a fresh
        // load start.
        if (isAdAvailable(activity)) return;

        // A non-null loader that is not available is treated as still loading, so no second
        // request is made.
        if (ad != null) {
            if (StepUtils.isLogEnabled())
                logDebug(TextDecoder.decode("lZz95MqAjbjE5d6_g5Hl6Mi317Gw5OetVCCNr8TmxYKXuNnnw7uMnuUgWiA=", "testflag") + sourceName());
            return;
        }

        // Weak, so the loader's callbacks do not keep the activity alive. The callbacks pass
        // whatever it still holds, possibly null, to resetAd.
        WeakReference<Activity> activityRef = new WeakReference<>(activity);
        AdLoadRequest adRequest = new AdLoadRequest();

        InterstitialListener interstitialListener = new InterstitialListener() {
            @Override
            public void onAdClicked(Context context, AdInfo2 info) {

            }

            @Override
            public void onAdFailed(AdError error) {
                // Clears the state and the loader, then tells the listener. resetAd accepts a null
                // activity and still drops the loader.
                loadState = "";

                adShown = false;

                if (StepUtils.isLogEnabled())
                    logDebug(TextDecoder.decode("HG41ZD5vCGQoYQ5sA2RPOiA=", "testflag") + error.toString());


                resetAd(activityRef.get());

                // 通知监听者广告加载失败
                if (InterstitialAdManager.this.listener != null) {
                    InterstitialAdManager.this.listener.onAdFailed();
                }
            }

            @Override
            public void onAdLoaded(Context context, AdInfo2 info) {

                if (StepUtils.isLogEnabled())
                    logDebug(TextDecoder.decode("HG41ZD5vCGQg", "testflag") + info.toString());

                // The tag decides isLoadingState and isLoadedState; the load time starts the
                // expiry clock used by isAdAvailable.
                loadState = info.getTag();

                lastShownTime = System.currentTimeMillis();

                // 通知监听者广告加载成功
                if (InterstitialAdManager.this.listener != null) {
                    InterstitialAdManager.this.listener.onAdLoaded();
                }
            }

            @Override
            public void onAdClosed(Context context) {
                // Resets the state and notifies the listener, then releases the loader only if the
                // activity is still alive. Last, it sends a local broadcast with a fixed action on
                // the given context.
                loadState = "";

                adShown = false;

                // 通知监听者广告关闭
                if (InterstitialAdManager.this.listener != null) {
                    InterstitialAdManager.this.listener.onAdClosed();
                }

                if (activityRef != null && activityRef.get() != null) {
                    resetAd(activityRef.get());
                }

                androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rTyNFOkE2XypMIVNF", "testflag")));
            }
        };

        adRequest.setListener(interstitialListener);

        Context applicationContext = activity.getApplicationContext();

        // Sources are tried in order: splash flag (3), ActionThrottle (1), TimeGate config (2).
        // When none applies, the request stays empty and adSource keeps its value, and the loader
        // below still receives the request.
        if (SplashActivity.isSplashAdEnabled) {
            adSource = 3; // 设置当前广告来源

            // With the overrideAdIds flag set, an id summary from OptionCatalog is passed to the
            // list factory; otherwise null is passed.
            adRequest.addAll(ItemListFactory.loadByName(activity.getApplicationContext(), ObfuscatedStrings.overrideAdIds ? OptionCatalog.getSummary(TextDecoder.decode("lpDb5fiogKHb6cGWg4jY5uiS1LGP", "testflag")) : null));

            // 打印插屏广告列表
            logAdList(adRequest, TextDecoder.decode("mqbi5fq3ga_Z5taCj6HV5d2P", "testflag"));
        } else if (ActionThrottle.isEnabled(applicationContext)) {
            adSource = 1; // 设置当前广告来源

            adRequest.addAll(ItemListFactory.loadByLocale(activity.getApplicationContext(), ObfuscatedStrings.overrideAdIds ? OptionCatalog.getSummary(TextDecoder.decode("lpDb5fiogKHb5eKog7GP", "testflag")) : null, StepUtils.sNewUserForAdId));

            // 打印插屏广告列表
            logAdList(adRequest, TextDecoder.decode("lY_m5cOPga_Z5taCj6HV5d2P", "testflag"));
        } else if (TimeGate.isEnabledConfig(activity.getApplicationContext())) {
            adSource = 2; // 设置当前广告来源
            adRequest.addAll(ItemListFactory.loadByLocaleAlt(activity.getApplicationContext(), ObfuscatedStrings.overrideAdIds ? OptionCatalog.getSummary(TextDecoder.decode("lpDb5fiogKHbTxdlCEFk", "testflag")) : null, StepUtils.sNewUserForAdId));

            // 打印插屏广告列表
            logAdList(adRequest, TextDecoder.decode("HHARbjNkga_Z5taCj6HV5d2P", "testflag"));
        }

        if (StepUtils.isLogEnabled())
            logDebug(TextDecoder.decode("lorU6M-9jLnR5faKibya", "testflag") + sourceName());

        // Created only after the request is complete, and assigned before load so that the ad !=
        // null check blocks overlapping loads.
        this.ad = new InterstitialAdLoader();
        this.ad.load(activity, adRequest);
    }

    /**
     * Returns true once a show is requested on an available ad, before the loader reports whether
     * it actually showed. Returns false when there is no loader or no activity, or the ad is
     * unavailable or expired.
     */
    public boolean showAd(final Activity activity, OnAdDismissCallback callback) {
        WeakReference<Activity> weakReference = new WeakReference<>(activity);

        Log.i(TAG, TextDecoder.decode("lrfG5cOVjqTU6NiHibzwIA==", "testflag") + isShowingFlag);

        if (ad != null && weakReference.get() != null) {
            if (isAdAvailable(activity)) {
                // The callback's flag decides the outcome: true marks the ad shown, runs the
                // caller's callback and records the show, and false drops the loader.
                this.ad.show(weakReference.get(), (ready) -> {
                    adShown = ready;
                    if (adShown) {
                        // Public static flag on MainActivity, set on each successful show.
                        MainActivity.interstitialShown = true;

                        if (callback != null) {
                            callback.onComplete();
                        }

                        if (StepUtils.isLogEnabled())
                            logDebug(TextDecoder.decode("lpDb5fiogKHb5d6_g5HlIIKxpOeWurmI5OXvn0kg", "testflag") + sourceName());
                        // Blocks isAdAvailable until resetAd clears it.
                        isShowingFlag = true;

                        // Falls back to the application context when the activity reference is
                        // empty.
                        Context context = (weakReference == null || weakReference.get() == null)
                                ? MyApp.getAppContext()
                                : weakReference.get().getApplicationContext();

                        // 记录显示时间
                        if (adSource == 3) {
                            // Each source records the show in its own helper: source 3 through
                            // ActionThrottle.TimeoutGuard, source 1 through ActionThrottle's
                            // counter and time, and any other source through TimeGate.
                            ActionThrottle.TimeoutGuard.recordTime(weakReference.get());
                        } else if (adSource == 1) {
                            ActionThrottle.resetCounter(context);
                            ActionThrottle.getStoredTime(context, System.currentTimeMillis());
                            ActionThrottle.accumulateCount(context, 1);
                        } else {
                            TimeGate.resetCounter(context);
                            TimeGate.getLastTimestamp(context, System.currentTimeMillis());
                            TimeGate.updateCount(context, 1);
                        }
                    } else {
                        // A failed show frees the loader so that the next loadAd can start again.
                        resetAd(activity);
                    }
                });

                return true;
            }
        }

        return false;
    }

    // 回调接口
    public interface OnAdDismissCallback {
        /**
         * Called once the loader reports the ad as shown, not when it is dismissed.
         */
        void onComplete();
    }
}
