/*
 * Watches every activity of the app to show an interstitial when the user comes back from the
 * background. onActivityStarted and onActivityStopped keep a count of started activities. When
 * that count drops to zero, fromBackground is set, and the next resumed activity runs
 * handleActivityResumed. That method clears the flag and, after a chain of exclusions, asks the
 * InterstitialAdManager singleton to show an ad, at once or after a short delay for MainActivity.
 * Billing screens, stops of certain guide, sign-in and ad activities, and a fixed list of screens
 * clear or consume the flag without an ad.
 */
package app.ads2;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import android.ab.cf.ac.AppGuideActivity;

import app.lifecycle.TextDecoder;
import app.util.FileLogger;
import app.util.RateManager;
import app.util.StepUtils;
import app.util.AnalyticsLogger;

import com.android.billingclient.api.ProxyBillingActivity;
import com.zaldadex.stepcounter.activity.ShareActivity;
import com.zaldadex.stepcounter.activity.ShareMapDetailActivity;
import com.zaldadex.stepcounter.activity.TrackingActivity;
import com.facebook.ads.AudienceNetworkActivity;
import com.google.android.gms.ads.AdActivity;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.play.core.common.PlayCoreDialogWrapperActivity;

import java.lang.ref.WeakReference;

import ltd.sd.common.core.activity.PolicyActivity;

import pedometer.stepcounter.calorieburner.pedometerforwalking.activity.GuideProfileActivity;
import pedometer.stepcounter.calorieburner.pedometerforwalking.activity.MainActivity;
import pedometer.stepcounter.calorieburner.pedometerforwalking.activity.NewRecordActivity;
import pedometer.stepcounter.calorieburner.pedometerforwalking.activity.SplashActivity;
import pedometer.stepcounter.calorieburner.pedometerforwalking.activity.TrainingPlayActivity;
import pedometer.stepcounter.calorieburner.pedometerforwalking.external.achievement.activity.GetAchievementActivity;
import pedometer.stepcounter.calorieburner.pedometerforwalking.external.plans.activity.DialogContainerActivity;
import pedometer.stepcounter.calorieburner.pedometerforwalking.external.plans.activity.TitleLessTopImgLightContainerActivity;

public class AppLifecycleTracker implements Application.ActivityLifecycleCallbacks {
    /**
     * Log tag for logInfo and logWarn, produced by TextDecoder when the class loads.
     */
    private static final String LOG_TAG = TextDecoder.decode("EmQHPiFwBWEdaCZES2wGZmU=", "testflag");
    /**
     * Set when the started-activity count reaches zero. It is cleared once a resume handles it,
     * and also by a billing resume, by MainActivity being destroyed and by the stop of guide,
     * sign-in or ad activities.
     */
    public static boolean fromBackground = false;
    /**
     * Reset to false only at the end of handleActivityResumed, and only on paths that do not
     * return early.
     */
    public static boolean isHandlingResume = false;

    public static int lastPendingState = -1;
    /**
     * True while the delayed MainActivity show is pending; cleared when that runnable runs or when
     * another activity's resume cancels it.
     */
    public static boolean isWaitingMainDelay = false;
    /**
     * A nonzero value makes the next return from the background skip the ad; handleActivityResumed
     * then sets it back to zero.
     */
    public static int pendingAdCount = 0;
    /**
     * Started minus stopped activities. Example: switching from A to B starts B (count 2) before A
     * stops (count 1), so only leaving the last visible activity gives zero.
     */
    int startedActivityCount = 0;

    private boolean isBillingActive = false;  // 标记是否在支付流程中

    /**
     * Main-looper handler for the delayed MainActivity show. removeCallbacksAndMessages(null) on
     * it drops every pending post, not only that one.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private void logInfo(String msg) {
        FileLogger.getInstance().debug(LOG_TAG, msg);
    }

    /**
     * Writes at FileLogger's error level, while logInfo writes at debug level.
     */
    private void logWarn(String msg) {
        FileLogger.getInstance().error(LOG_TAG, msg);
    }

    public AppLifecycleTracker() {
    }

    /**
     * Public and static, so it can be called from outside; used here when a billing activity
     * resumes.
     */
    public static void resetFromBackground() {
        fromBackground = false;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedActivityCount++;
    }

    /**
     * Decides whether this resume should show an interstitial. The checks run in order: billing in
     * progress, ads removed, and then, only when fromBackground is set, ad activities,
     * pendingAdCount, excluded screens, ad readiness and MainActivity popups. Each failing check
     * returns without showing.
     */
    private void handleActivityResumed(Activity activity) {

        if (StepUtils.isLogEnabled())
            logInfo(TextDecoder.decode("A3IbYxdzGkENdA52D3QWUgJzRG1X7-Oa", "testflag") + activity.getClass().getSimpleName());

        // A billing screen resuming clears the background flag, so returning from payment does not
        // show an ad.
        if (isBillingActive) {
            resetFromBackground();
            return;
        }

        new WeakReference<>(activity);

        // 如果已经移除广告，不弹窗
        if (StepUtils.isAdsRemoved(activity)) {
            if (StepUtils.isLogEnabled())
                logWarn(TextDecoder.decode("lrfG5fy7jLnR5faK", "testflag"));
            return;
        }

        // Without a pending background return nothing is shown, and control falls through to reset
        // isHandlingResume.
        if (fromBackground) {

            if (StepUtils.isLogEnabled())
                logWarn(TextDecoder.decode("l7v65eKOjI_e5e-Hg4jf5N2G1Im_5dCwIA==", "testflag") + activity.getClass().getSimpleName());

            // Ad activities return before the flag is cleared, so this resume does not consume the
            // background return.
            if (activity instanceof AudienceNetworkActivity || activity instanceof AdActivity) {
                if (StepUtils.isLogEnabled())
                    logWarn(TextDecoder.decode("m6HR5feFBnALbgZkgrji6OS91Jya5ea_kZHv6dK1kLj55cWVlaS6", "testflag"));
                return;
            }

            // 先重置，表示“已响应本次前台事件”
            fromBackground = false;

            // A pending count consumes this return: it is zeroed and no ad is shown.
            if (pendingAdCount != 0) {
                pendingAdCount = 0;
                FileLogger.getInstance().error(TextDecoder.decode("JnATchNkDEYLYRN1FGU=", "testflag"), TextDecoder.decode("m7fH6M2Hjbju5suhCXAKbiZk1LGn5_u6", "testflag"));
                return;
            }

            // These screens also consume the return, because fromBackground is already false here,
            // so no ad appears later when the user moves on to another activity.
            if (activity instanceof SplashActivity ||
                    activity instanceof SignInHubActivity ||
                    activity instanceof PolicyActivity ||
                    activity instanceof TrackingActivity ||
                    activity instanceof TrainingPlayActivity ||
                    activity instanceof ProxyBillingActivity ||
                    activity instanceof DialogContainerActivity ||
                    activity instanceof TitleLessTopImgLightContainerActivity ||
                    activity instanceof ShareActivity ||
                    activity instanceof ShareMapDetailActivity ||
                    activity instanceof NewRecordActivity ||
                    activity instanceof GetAchievementActivity
            ) {
                if (StepUtils.isLogEnabled())
                    logWarn(TextDecoder.decode("m6HR5feFBnALbgZkgrji6OS91Jya5c-vkYrN6dK1XOXjr5GK2unItYic7uXrlYiLy-amttSc5SmXgOTp6ZCTp_Lm4L-Vrf_pz7WEgOfo37eBrb3nq7u6veHl2bmUquPp0rWXgPPp_buJgtvk3q2GodLjsYHWu8fowLmMocbj9IGalM_n8LyOu_3m-ZyPodrj54HWu6HmwZyRnNXl6L6SlM3l0Kebodzj7oGBltbn1aqCvaTpk7W8gPXo276ViOTm-5CRsMPpyLWKuO3l15WIpLo=", "testflag"));
                return;
            }

            // 判断广告是否可显示
            if (!InterstitialAdManager.getInstance().isReadyToShow(activity)) {
                // Not ready: isReadyToShow needs the manager's loading-state tag and an unexpired
                // ad. The background return is still consumed.
                if (StepUtils.isLogEnabled())
                    logWarn(TextDecoder.decode("lbLV5u6Jjrz95cqYg6XS5_2E1JCd5dWonaHQbwNlGkEX5c2_l5Hj79KMgLv15vKf", "testflag"));
                return;
            }

            // MainActivity gets a 378 ms delay and a second round of checks, so that check-in and
            // popup state is read again when the runnable runs.
            if (activity instanceof MainActivity) {
                MainActivity mainActivity = (MainActivity) activity;
                // A popup already open means no ad and no delayed post.
                if (mainActivity.hasPopupShowing()) {

                    if (StepUtils.isLogEnabled())
                        logWarn(TextDecoder.decode("lrzN59iXjJzG5daVgaTV79uM1bi_5e6Vk6TfbwNlGmFk", "testflag"));
                    return;
                } else {
                    // Marks the delayed show as pending until the runnable runs or another resume
                    // cancels it.
                    isWaitingMainDelay = true;
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isWaitingMainDelay = false;

                            // The runnable holds the activity strongly; a finishing or destroyed
                            // activity is skipped so the ad is not shown on a dead window.
                            Activity curr = activity;
                            if (curr != null && !curr.isFinishing() && !curr.isDestroyed()) {

                                // A successful check-in on MainActivity suppresses the ad.
                                boolean isCheckinSuccess = ((MainActivity) curr).checkinSuccess;
                                if (isCheckinSuccess) {

                                    if (StepUtils.isLogEnabled())
                                        logWarn(TextDecoder.decode("mqHB6e-iOWEbcwLk3IaAvOvkiY3Xscrn0Lo=", "testflag"));
                                    return;
                                }

                                if (StepUtils.isLogEnabled())
                                    logWarn(TextDecoder.decode("A28HdDZlBWEXZQMgFWgAdw==", "testflag"));

                                // Shows only if no popup appeared during the delay, no
                                // interstitial is marked shown and the ad is still ready. No
                                // dismiss callback is passed.
                                if (!(((MainActivity) curr).hasPopupShowing() || InterstitialAdManager.getInstance().adShown)) {
                                    if (InterstitialAdManager.getInstance().isReadyToShow(curr)) {
                                        InterstitialAdManager.getInstance().showAd(curr, null);
                                    }
                                } else {
                                    if (StepUtils.isLogEnabled())
                                        logWarn(TextDecoder.decode("lrzN59iXjJzG5daVgaTV79uM1bi_5e6Vk6TfbwNlGmEXMQ==", "testflag"));
                                }
                            }
                        }
                    }, 378);
                }
            } else {
                // Any pending MainActivity post is cancelled, so only this activity's show runs.
                // showAd checks availability again itself.
                isWaitingMainDelay = false;
                mainHandler.removeCallbacksAndMessages(null);
                InterstitialAdManager.getInstance().showAd(activity, null);
            }
        }
        // 重置处理状态
        isHandlingResume = false;
    }

    /**
     * Opening the rating dialog wrapper sets RateManager.skipNext and counts the event in
     * analytics under RateManager.entryName and RateManager.source, joined with a TextDecoder
     * separator.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

        if (StepUtils.isLogEnabled()) {
            if (StepUtils.isLogEnabled())
                logInfo(TextDecoder.decode("HG41YwZpH2kaeSRyA2EbZQM6IA==", "testflag") + activity.getClass().getSimpleName() + TextDecoder.decode("XyA=", "testflag") + fromBackground);
        }

        if (activity instanceof PlayCoreDialogWrapperActivity) {
            RateManager.skipNext = true;
            AnalyticsLogger.instance.incrementCountPair(activity, TextDecoder.decode("B3IVYxlfG2EaZQ==", "testflag"), TextDecoder.decode("NHAGYQZlNnMGb3c=", "testflag"), RateManager.entryName + TextDecoder.decode("Xw==", "testflag") + RateManager.source);

            if (StepUtils.isLogEnabled())
                Log.e(TextDecoder.decode("IWUCaRd3JGEAYQBlcg==", "testflag"), TextDecoder.decode("lobx6fGoga_q5v-fj6Ha6fqiUnJXYStl", "testflag"));
        }
    }

    /**
     * MainActivity being destroyed clears fromBackground, so a pending return is not carried into
     * a new launch. The rating wrapper's close is counted, and a billing activity ending clears
     * isBillingActive.
     */
    @Override
    public void onActivityDestroyed(Activity activity) {
        if (StepUtils.isLogEnabled()) {
            logInfo(TextDecoder.decode("HG41YwZpH2kaeSNlFXQdbx5lVTog", "testflag") + activity.getClass().getSimpleName());
        }
        if (activity instanceof MainActivity) {
            if (StepUtils.isLogEnabled())
                logWarn(TextDecoder.decode("mqbi6dO1gJTu5siBgrqG", "testflag"));
            fromBackground = false;
        }

        if (activity instanceof PlayCoreDialogWrapperActivity) {

            AnalyticsLogger.instance.incrementCountPair(activity, TextDecoder.decode("B3IVYxlfG2EaZQ==", "testflag"), TextDecoder.decode("NHAGYQZlNmMCbxRl", "testflag"), RateManager.entryName + TextDecoder.decode("Xw==", "testflag") + RateManager.source);
            if (StepUtils.isLogEnabled())
                Log.e(TextDecoder.decode("IWUCaRd3JGEAYQBlcg==", "testflag"), TextDecoder.decode("lobx6fGoga_q5v-fj6Ha6fqiVWVBdC1veQ==", "testflag"));
        }

        if (activity instanceof ProxyBillingActivity) {
            isBillingActive = false;
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    /**
     * isBillingActive is set before handleActivityResumed so that the billing check there already
     * sees it.
     */
    @Override
    public void onActivityResumed(Activity activity) {

        if (activity instanceof ProxyBillingActivity) {
            isBillingActive = true;
        }

        handleActivityResumed(activity);
    }

    /**
     * Decrements the started count, and reaching zero marks a trip to the background. Stops of
     * guide, sign-in and ad activities then clear the flag whatever the count, so closing an ad or
     * finishing sign-in does not lead to a new interstitial.
     */
    @Override
    public void onActivityStopped(Activity activity) {

        if (StepUtils.isLogEnabled()) {
            logInfo(TextDecoder.decode("HG41YwZpH2kaeTR0CXAfZQM6IA==", "testflag") + activity.getClass().getSimpleName());
        }

        startedActivityCount--;
        if (startedActivityCount == 0) {
            fromBackground = true;

            if (StepUtils.isLogEnabled())
                logWarn(TextDecoder.decode("lKbP5c6AjLr65_OogrrpICA=", "testflag") + activity.getClass().getSimpleName());
        }

        if (activity instanceof AppGuideActivity ||
                activity instanceof GuideProfileActivity ||
                activity instanceof SignInHubActivity ||
                activity instanceof AdActivity ||
                activity instanceof AudienceNetworkActivity
        ) {
            fromBackground = false;
        }

        // Also cleared on stop, so a billing screen left in the background does not keep
        // suppressing ads.
        if (activity instanceof ProxyBillingActivity) {
            isBillingActive = false;
        }
    }

}
