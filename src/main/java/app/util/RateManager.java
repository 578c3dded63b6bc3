/*
 * Decides whether and when to show an in-app rating dialog, shows it, and acts on the user's
 * answer. Callers go through one of the tryShowRate methods, which check canShowRate and then call
 * showRatePrompt. That method allows one dialog per session through showCount and attaches a
 * RateListener. The listener stores the rating, logs analytics, and for a rating of 5 or more
 * starts the Play In-App Review flow, with the store page as the fallback. Static fields carry
 * state between prompt and listener, and cachedResult and cachedCount hold computed values until
 * they are cleared.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.Arrays;

import app.dialog.BlockChecker;
import app.dialog.RateCallback;
import app.dialog.RateDialog;
import app.featureflag.DateUtils;
import app.lifecycle.TextDecoder;
import app.prefs.AdPlacement;
import app.prefs.AdSlot;
import app.prefs.ShowOnceTracker;
import app.region.ExpiryChecker;
import app.workout2.FeatureChecks;
import app.workout2.ThemeUtils;
import config.FlagKey;
import flags.FeatureFlags;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewException;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import pedometer.stepcounter.calorieburner.pedometerforwalking.activity.LowRateInstructionActivity;
import pedometer.stepcounter.calorieburner.pedometerforwalking.activity.MainActivity;

/**
 * 评分逻辑
 */
public class RateManager {

    private static final String eventName = TextDecoder.decode("lZbE5dCegILu6Mi3j4DU6NmR", "testflag");

    /**
     * Both keys are logged through EventLogger by the listener: rateKey only from onRated,
     * cancelKey from both onRated and onFeedback.
     */
    public static final String rateKey = TextDecoder.decode("lILN5fW7XOb2n46i9-bDoQ==", "testflag");
    public static final String cancelKey = TextDecoder.decode("lYnn5fqGj6zP5vKw", "testflag");

    /**
     * pendingCount is set to 0 by onFeedback, and by onRated when it equals 1. showCount counts
     * dialogs shown in this session, and only resetSession sets it back to 0.
     */
    public static int pendingCount = 0, showCount = 0;
    /**
     * Set to false by onFeedback and onRated. onDismissed reads it to tell a dismissal without any
     * answer, which it logs as rating -1, and then sets it back to true for the next dialog.
     */
    private static boolean promptEnabled = true;
    /**
     * Written by showRatePrompt and read later by the listener callbacks, so a newer prompt
     * overwrites the tags of an older one. source stays null until the first prompt, and
     * logRateEvent logs nothing while it is null or empty.
     */
    public static String entryName = "", source;

    public static String keyLaunchTag = TextDecoder.decode("Fm0bdBtvB2Fs", "testflag"),
            keyLaunchCount = TextDecoder.decode("B3IVaW4=", "testflag"),
            keyInstallTime = TextDecoder.decode("EnNr", "testflag"),
            keyLastShown = TextDecoder.decode("B2kZZQ==", "testflag"),
            keyRateState = TextDecoder.decode("F2UWdWc=", "testflag");

    private static final String[] excludedRegions = {
            TextDecoder.decode("JlM=", "testflag"), TextDecoder.decode("JU4=", "testflag"), TextDecoder.decode("J1c=", "testflag")
    };
    /**
     * The allow-list used by canPromptRate, compared against the two-letter code from
     * CountryHelper.getCountry2.
     */
    private static final String[] regionCodes = {
            TextDecoder.decode("OVA=", "testflag"), TextDecoder.decode("OFI=", "testflag"), TextDecoder.decode("NVI=", "testflag"),
            TextDecoder.decode("N0U=", "testflag"), TextDecoder.decode("NlM=", "testflag")
    };

    /**
     * A value of -1 means nothing has been loaded yet, so getLaunchCount reads the preference.
     * initLaunchCount fills this field and resetSession returns it to -1.
     */
    private static int cachedCount = -1;
    /**
     * When true, the next review-flow completion does not open the store. It is cleared after
     * every completion, so it affects only one completion.
     */
    public static boolean skipNext = false;

    /**
     * Holds the result of evaluateRateEligibility. null means not computed yet, and calling with
     * clear set to true sets it back to null.
     */
    private static Boolean cachedResult = null;

    /**
     * Uses List.contains, which compares with equals. So an exact match is needed, and a null or
     * unlisted country gives false.
     */
    public static boolean canPromptRate(Context application) {
        final String region = CountryHelper.getCountry2(application);
        return Arrays.asList(regionCodes).contains(region);
    }

    /**
     * Returns the stored decision if there is one, and computes it only on the first call or after
     * a clear.
     */
    public static boolean isRateEligible(Context context) {
        return evaluateRateEligibility(context, false);
    }

    /**
     * With clear set to true, the stored result is dropped, so the result is computed again from
     * current preferences. onDismissed does this after each dialog so that preference changes made
     * by the callbacks are picked up.
     */
    public static boolean evaluateRateEligibility(Context context, boolean clear) {
        if (clear) {
            cachedResult = null;
            if (StepUtils.isLogEnabled()) {
                Log.e(TextDecoder.decode("IWUCaRd3JGEAYQBlcg==", "testflag"), TextDecoder.decode("Xi1ZLV8tRC1DLUotSy2KiNDmp7DUmPDl5KaAj9zkz6WWuuDn5qiBr-rm_5-Bitnm54EcLR8tci1ZLUgtXi1ZLQ==", "testflag"));
            }
        }
        // This early return means preference changes made after the first evaluation are ignored
        // until a caller passes clear as true.
        if (cachedResult != null) {
            return cachedResult;
        }
        // Needs API 21 or later and a zero result from GoogleApiAvailability.isGooglePlayServicesAvailable. Because of short-circuiting,
        // that call is never made on older devices. After that, any one of the four signals is
        // enough.
        boolean fm = Build.VERSION.SDK_INT >= 21 && GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == 0
                && ((1 == StepUtils.accessVersionPref(context, TextDecoder.decode("GGUNXwN1DHIXXwFlA2QNYQRr", "testflag"), null, 0)) || (1 == StepUtils.accessEmotionalFlag(context, null)) || (getLaunchCount(context) != 0 || StepUtils.getOpenTimes(context) >= 3) || StepUtils.getBooleanDefaultFalse(context, TextDecoder.decode("GGUNXxFvBHACZRNlOXIKbQh2VF9TZCxfB2gKdxZkK3ISdGU=", "testflag")));
        // This block only writes logs. It repeats each check on its own, including the Play
        // services call, so turning logging on adds calls but never changes the returned value.
        if (StepUtils.isLogEnabled()) {
            Log.e(TextDecoder.decode("IWUCaRd3JGEAYQBlcg==", "testflag"), TextDecoder.decode("EGEaUxpvHlILdg5lEU0ObgZnVEddbzhsETog", "testflag") + fm + TextDecoder.decode("X2kHRx1vDmwLUAthH1MKchFpUmVBQSlhHWwEYh9lTiA=", "testflag") + (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == 0));
            Log.e(TextDecoder.decode("IWUCaRd3JGEAYQBlcg==", "testflag"), TextDecoder.decode("EGEaUxpvHlILdg5lEU0ObgZnVEddbzhsESCBuMjl_qial9ro3aKMh9To2IdcIA==", "testflag") + (1 == StepUtils.accessVersionPref(context, TextDecoder.decode("GGUNXwN1DHIXXwFlA2QNYQRr", "testflag"), null, 0)));
            Log.e(TextDecoder.decode("IWUCaRd3JGEAYQBlcg==",
                "testflag"), TextDecoder.decode("EGEaUxpvHlILdg5lEU0ObgZnVEddbzhsESCDg_bm8J-al9ro3aKMh9To2IdcIA==", "testflag") + (1 == StepUtils.accessEmotionalFlag(context, null)));
            Log.e(TextDecoder.decode("IWUCaRd3JGEAYQBlcg==", "testflag"), TextDecoder.decode("EGEaUxpvHlILdg5lEU0ObgZnVEddbzhsESCMne3p0paVrNXo3YSPmPE6IA==","testflag") + (getLaunchCount(context) != 0 || StepUtils.getOpenTimes(context) >= 3));
            Log.e(TextDecoder.decode("IWUCaRd3JGEAYQBlcg==", "testflag"), TextDecoder.decode("EGEaUxpvHlILdg5lEU0ObgZnVEddbzhsESCAjsjlzb-Wkf7l1oSBr-rm_5-Dh9Xo2IcLIA==", "testflag") + (StepUtils.getBooleanDefaultFalse(context, TextDecoder.decode("GGUNXxFvBHACZRNlOXIKbQh2VF9TZCxfB2gKdxZkK3ISdGU=", "testflag"))));
            Log.e(TextDecoder.decode("IWUCaRd3JGEAYQBlcg==", "testflag"), TextDecoder.decode("EGEaUxpvHlILdg5lEU0ObgZnVEddbzhsESAibxxnGGWbr_Dm6p-Bv_Lnz4uDvO_l4rMLIA==", "testflag") + (FeatureFlags.loadFlag(context, true)));
            Log.e(TextDecoder.decode("IWUCaRd3JGEAYQBlcg==", "testflag"), TextDecoder.decode("EGEaUxpvHlILdg5lEU0ObgZnVEddbzhsESCBuP7lxZWUpM7ly7-MkeQ6IA==", "testflag") + (ExpiryChecker.isValid(context)));
        }
        // Storing the result makes the next call without clear return at the early return above.
        cachedResult = fm;
        if (StepUtils.isLogEnabled()) {
            // The logged value also requires ExpiryChecker.isValid to be false and
            // FeatureFlags.loadFlag to be true, but the returned value is fm alone.
            // startReviewFlow adds its own extra conditions.
            Log.e(TextDecoder.decode("IWUCaRd3JGEAYQBlcg==", "testflag"), TextDecoder.decode("EGEaUxpvHlILdg5lEU0ObgZnVEddbzhsETog", "testflag") + (cachedResult && (!ExpiryChecker.isValid(context)) && FeatureFlags.loadFlag(context, true)));
        }
        return cachedResult;
    }

    /**
     * Works out a day index in which the day of first use counts as day 1. Example: first used 3
     * days ago, daysBetween gives 3, and the stored extra is "4". The index is passed to
     * ShowOnceTracker as a string.
     */
    public static void saveLaunchCount(Context context) {
        int delta = DateUtils.daysBetween(StepUtils.getFirstUsedDate(context), DateUtils.getTodayDateNumber());
        delta++;
        ShowOnceTracker.markOnceWithExtra(context, TextDecoder.decode("B3IVYxlfG2EaZQ==", "testflag"), TextDecoder.decode("Bm4GYQZlNnUdZXI=", "testflag"), String.valueOf(delta));
        AnalyticsLogger.instance.recordOnce(context, TextDecoder.decode("B3IVYxlfG2EaZQ==", "testflag"), TextDecoder.decode("Bm4GYQZlNnUdZRVfCHVt", "testflag"));
    }

    /**
     * Returns false with no side effects once a dialog has been shown in this session. Otherwise
     * it stores the tags, shows the dialog, logs it and returns true.
     */
    private static boolean showRatePrompt(Activity context, String s, String m) {
        if (!canShowThisSession()) return false;

        entryName = s;
        source = m;

        boolean darkMode = ThemeUtils.Companion.isDarkMode(context);
        final RateDialog rd = new RateDialog(context, true, darkMode);
        // Back presses and outside touches cannot close the dialog, so every outcome arrives
        // through RateListener callbacks.
        rd.setCancelable(false);
        rd.show(context, new RateListener(context));
        MainActivity.onRateDialogShow(context);

        // The source counter is bumped only when a source was given. The entry counter below is
        // bumped every time.
        if (!TextUtils.isEmpty(source)) {
            AnalyticsLogger.instance.incrementCountPair(context, TextDecoder.decode("B3IVYxlfG2EaZQ==", "testflag"), TextDecoder.decode("AWEAZS1zAW8ZXxNpC2U=", "testflag"), m);
        }
        AnalyticsLogger.instance.incrementCountPair(context, TextDecoder.decode("B3IVYxlfG2EaZQ==", "testflag"), TextDecoder.decode("AWEAZS1zAW93", "testflag"), entryName);

        // Raising showCount to 1 makes canShowThisSession false until resetSession runs.
        showCount++;
        // On first use this stores today's day number. After that getLaunchCount reads non-zero
        // from the preference, which meets one of the signals in evaluateRateEligibility.
        initLaunchCount(context);
        AnalyticsLogger.instance.incrementCount(context, TextDecoder.decode("B3IVYxlfG2EaZQ==", "testflag"), TextDecoder.decode("AWEAZS1zAW8ZXxd2", "testflag"));
        AnalyticsLogger.instance.recordOnce(context, TextDecoder.decode("B3IVYxlfG2EaZQ==", "testflag"), TextDecoder.decode("AWEAZS1zAW8ZXxJ2", "testflag"));
        return true;
    }

    /**
     * Before initLaunchCount runs in this process, the value is read straight from the preference,
     * which is 0 if it was never written. After that the cached value is returned.
     */
    public static int getLaunchCount(Context context) {
        if (-1 == cachedCount) {
            return StepUtils.accessVersionPref(context, TextDecoder.decode("FWkGcwZSCHQLUw9vEUQOdGU=", "testflag"), null, 0);
        }
        return cachedCount;
    }

    /**
     * Allows one prompt per session: showCount 0 gives true, and 1 or more gives false.
     */
    public static boolean canShowThisSession() {
        return showCount < 1;
    }

    /**
     * Shows the prompt only when canShowRate passes. The result is false if the gate or the
     * per-session limit stops it.
     */
    public static boolean tryShowRate(Activity m, String entryName, String source) {
        return canShowRate(m) ? showRatePrompt(m, entryName, source) : false;
    }

    /**
     * Uses the same gate and prompt path as tryShowRate.
     */
    public static boolean tryShowRateOnce(Activity m, String entryName, String source) {
        return canShowRate(m) ? showRatePrompt(m, entryName, source) : false;
    }

    /**
     * Builds a new BlockChecker on every call, so the block state is read fresh each time.
     */
    private static boolean checkBlocked(Context context) {
        return new BlockChecker().isBlocked(context);
    }

    /**
     * Also returns false once StepUtils.hasRatePoint reports a stored rating point. onFeedback and
     * onRated write that point through accessRatePoint, so after any answer this entry point stops
     * prompting.
     */
    public static boolean tryShowRateIfNotBlocked(Activity m, String entryName, String source) {
        return canShowRate(m) ? (StepUtils.hasRatePoint(m) ? false : showRatePrompt(m, entryName, source)) : false;
    }

    private static boolean isNewUser(Context context) { return StepUtils.shouldShowRate(context); }

    /**
     * StepUtils.shouldShowRate must be true and BlockChecker must report not blocked.
     */
    public static boolean canShowRate(Context context) {
        return isNewUser(context) && !checkBlocked(context);
    }

    /**
     * Holds the activity only through a WeakReference, so an open dialog or a pending review task
     * does not keep a finished activity alive. Each callback checks get() for null before using
     * it.
     */
    static class RateListener implements RateCallback {
        final WeakReference<Activity> activityRef;

        public RateListener(Activity a) { activityRef = new WeakReference<>(a); }

        /**
         * Handles a rating given through the feedback path. It marks the dialog as answered,
         * stores r as the rating point, opens LowRateInstructionActivity with r, and logs. Only r
         * from 1 to 4 gets its own counter; any other value gets only the entry counter at the
         * end.
         */
        @Override
        public void onFeedback(int r) {
            promptEnabled = false;
            pendingCount = 0;
            Context context = activityRef.get();
            if (context != null) {
                EventLogger.logEvent(context, cancelKey);
                // Setting the open-times counter to 8 meets the getOpenTimes of 3 or more signal
                // used by evaluateRateEligibility.
                StepUtils.setOpenTimes(context, 8);
                StepUtils.accessRatePoint(context, r);
                LowRateInstructionActivity.start(context, TextDecoder.decode("AWEAaRxn", "testflag"), r);
                logRateEvent(context, r);
            }

            if (r == 1) {
                AnalyticsLogger.instance.incrementCount(context, TextDecoder.decode("B3IVYxlfG2EaZQ==", "testflag"), TextDecoder.decode("AWEAZS0xGnQPcjhwdg==", "testflag"));
            } else if (r == 2) {
                AnalyticsLogger.instance.incrementCount(context, TextDecoder.decode("B3IVYxlfG2EaZQ==", "testflag"), TextDecoder.decode("AWEAZS0yGnQPcjhwdg==", "testflag"));
            } else if (r == 3) {
                AnalyticsLogger.instance.incrementCount(context, TextDecoder.decode("B3IVYxlfG2EaZQ==", "testflag"), TextDecoder.decode("AWEAZS0zGnQPcjhwdg==", "testflag"));
            } else if (r == 4) {
                AnalyticsLogger.instance.incrementCount(context, TextDecoder.decode("B3IVYxlfG2EaZQ==", "testflag"), TextDecoder.decode("AWEAZS00GnQPcjhwdg==", "testflag"));
            }

            // The counter key is a fixed prefix followed by entryName, so counts are split by
            // entry point.
            AnalyticsLogger.instance.incrementCount(context, TextDecoder.decode("B3IVYxlfG2EaZQ==", "testflag"), TextDecoder.decode("AWEAZS1sBncddAZyXw==", "testflag") + entryName);
        }

        /**
         * Handles a rating from the positive path. For r of 5 or more it first starts the review
         * flow, then runs the bookkeeping below for any r, as long as the activity and its
         * application context still exist.
         */
        @Override
        public void onRated(int r) {
            promptEnabled = false;
            final Activity a = activityRef.get();
            if (a != null) {
                final Context v = a.getApplicationContext();
                if (v != null) {
                    // Only a rating of 5 or more reaches the Play review or the store. For
                    // example, r of 4 skips straight to the bookkeeping.
                    if (r >= 5) { startReviewFlow(a); }
                    StepUtils.setOpenTimes(v, 8);
                    EventLogger.logEvent(v, rateKey);
                    EventLogger.logEvent(v, cancelKey);
                    EventLogger.logEventWithValues(v, TextDecoder.decode("F2EdbAtfGnQPdA5jcw==", "testflag"), TextDecoder.decode("lILN5fW7ga_qNYGYnw==", "testflag"), "");

                    // Chooses which AdSlot is marked for the RATED placement, based on
                    // FeatureFlags.isAlwaysAllowedP.
                    if (FeatureFlags.isAlwaysAllowedP(v)) {
                        ShowOnceTracker.markOnce(v, AdPlacement.RATED, AdSlot.ALLOWED);
                    } else {
                        ShowOnceTracker.markOnce(v, AdPlacement.RATED, AdSlot.STANDARD);
                    }

                    // Stores 5 no matter what r was. After this, hasRatePoint blocks
                    // tryShowRateIfNotBlocked.
                    StepUtils.accessRatePoint(v, 5);
                    boolean isOldUser = FeatureChecks.isOldUser(v);
                    if (isOldUser) {
                        EventLogger.logEventWithValues(v, TextDecoder.decode("lZbE5dCegILu6Mi3j4DU6NmR", "testflag"), TextDecoder.decode("lZbE5uS5j6Hm5_OogIjY5-W51IeJNbmY6-bJoZWVsA==", "testflag"), "");
                    } else {
                        EventLogger.logEventWithValues(v, TextDecoder.decode("lZbE5dCegILu6Mi3j4DU6NmR", "testflag"), TextDecoder.decode("m4D15uS5j6Hm5_OogIjY5-W51IeJNbmY6-bJoZWVsA==", "testflag"), "");
                    }

                    // Fires only when pendingCount is exactly 1. Setting it to 0 first stops the
                    // event from firing twice.
                    if (pendingCount == 1) {
                        pendingCount = 0;
                        EventLogger.logEventWithValues(v, TextDecoder.decode("BGUYbC1yCHQLXwl1bQ==", "testflag"), "", "");
                    }

                    // The open-times counter was just set to 8, so in practice this depends on at
                    // least 5 days since first use and the SECOND_PROMPT flag. Example: day 4 logs
                    // nothing.
                    if (StepUtils.getOpenTimes(v) >= 3 && StepUtils.getDaysSinceFirstUse(v) >= 5) {
                        if (FeatureFlags.getCachedFlag(v, FlagKey.SECOND_PROMPT)) {
                            // isFlagDEnabled picks which of two event names is logged.
                            boolean isInstalledAny = FeatureFlags.isFlagDEnabled(v);
                            EventLogger.logEventWithValues(v, TextDecoder.decode(isInstalledAny ? "Ml9BcwZyCHIxbhJtIA==" : "MV9BcwZyCHIxbhJtIA==", "testflag"), "", "");
                        }
                    }
                    EventLogger.logEventWithValue(v, TextDecoder.decode("AWEAZS01GnQPchRfCHVt", "testflag"), entryName);
                    logRateEvent(v, r);
                    AnalyticsLogger.instance.incrementCount(v, TextDecoder.decode("B3IVYxlfG2EaZQ==", "testflag"), TextDecoder.decode("AWEAZS01GnQPcjhwdg==", "testflag"));
                    AnalyticsLogger.instance.incrementCount(v, TextDecoder.decode("B3IVYxlfG2EaZQ==", "testflag"), TextDecoder.decode("AWEAZS01GnQPchRf", "testflag") + entryName);
                }
            }
        }

        /**
         * Starts the in-app review only when evaluateRateEligibility passes, ExpiryChecker.isValid
         * is false and FeatureFlags.isFlagKDefault is true. Otherwise it opens the store page
         * directly. An exception while creating the manager or sending the request also falls back
         * to the store.
         */
        private void startReviewFlow(Activity a) {
            if (a == null) { return; }
            final Context context = a.getApplicationContext();
            final boolean canPrompt = isRateEligible(context) && !ExpiryChecker.isValid(context) && FeatureFlags.isFlagKDefault(context);

            if (canPrompt) {
                try {
                    ReviewManager manager = ReviewManagerFactory.create(a);
                    final Task<ReviewInfo> mgr = manager.requestReviewFlow();
                    final long start = System.currentTimeMillis();
                    // The result arrives on a later callback. The start time is captured so
                    // handleReviewTask can log how long the request took.
                    mgr.addOnCompleteListener(task -> handleReviewTask(start, manager, a, context, task));
                } catch (Exception e) {
                    CrashReporter.getInstance().logMessage(context, e.getMessage());
                    openStore(context);
                }
            } else {
                if (StepUtils.isLogEnabled()) {
                    Log.d(TextDecoder.decode("IWUCaRd3JGEAYQBlcg==","testflag"), TextDecoder.decode("l7j55smhgbbd5d2UgZTH5eGF2a-25sefkp3E5Mi2m7z_5--0lI7M5eC7grjk5fO6","testflag"));
                }
                openStore(context);
            }
        }

        /**
         * If the request succeeds, it launches the review flow and opens the store once that flow
         * completes, unless skipNext is set. A cancelled request does nothing more. Any other
         * failure logs the error code and opens the store.
         */
        private void handleReviewTask(long m_requestDuration, ReviewManager manager, Activity a, Context context, Task<ReviewInfo> task) {
            if (task.isSuccessful()) {
                ReviewInfo reviewInfo = task.getResult();
                if (StepUtils.isLogEnabled()) { logDebug(TextDecoder.decode("GnMndRFjDHMdZhJsXCA=", "testflag") + (System.currentTimeMillis() - m_requestDuration)); }

                manager.launchReviewFlow(a, reviewInfo).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (StepUtils.isLogEnabled()) {
                            logDebug(TextDecoder.decode("HG43bx9wBWUaZV0g", "testflag") + (System.currentTimeMillis() - m_requestDuration));
                        }
                        if (!skipNext) {
                            openStore(context);
                        }
                        skipNext = false;
                    }
                });
            } else {
                // When the task was cancelled, only the elapsed time is logged and the store is
                // not opened.
                if (task.isCanceled()) {
                    if (StepUtils.isLogEnabled()) {
                        logDebug(TextDecoder.decode("EGEaYxdsUyA=", "testflag") + (System.currentTimeMillis() - m_requestDuration));
                    }
                } else {
                    try {
                        // A ClassCastException from a non-ReviewException is swallowed by the
                        // empty catch, so openStore below still runs.
                        ReviewException s = (ReviewException) task.getException();
                        if (s != null) {
                            int code = s.getErrorCode();
                            if (StepUtils.isLogEnabled()) {
                                logDebug(TextDecoder.decode("FWEdbBdkUyA=", "testflag") + (System.currentTimeMillis() - m_requestDuration) + TextDecoder.decode("XyA=", "testflag") + code);
                            }
                        }
                    } catch (Exception e) { }
                    openStore(context);
                }
            }
        }

        /**
         * First tries the market intent limited to RateDialog.storePackage when that name is
         * non-empty. On any exception it tries again without the package and with
         * FLAG_ACTIVITY_NEW_TASK. That flag is needed because startReviewFlow passes an
         * application context, not an activity. A second failure is only printed.
         */
        public static void openStore(Context context) {
            final String url = TextDecoder.decode("G3QAcAE6Ri8ebAZ5SGcAbwBsVC5RbzIvB3QKchYvFXADc1tkF3QIaQJzWGkCPQ==", "testflag") + context.getPackageName();
            final String packageName = RateDialog.storePackage;
            try {
                Intent rateIntent = new Intent(TextDecoder.decode("Em4Qch1pDS4HbhNlCHRBYQR0WG9cLglJMVc=", "testflag"), Uri.parse(url));
                if (!TextUtils.isEmpty(packageName)) {
                    rateIntent.setPackage(packageName);
                }
                context.startActivity(rateIntent);
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    Intent rateIntent = new Intent(TextDecoder.decode("Em4Qch1pDS4HbhNlCHRBYQR0WG9cLglJMVc=", "testflag"), Uri.parse(url));
                    rateIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(rateIntent);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }

        /**
         * Writes debug lines through FileLogger under a fixed tag. The callers call it only when
         * StepUtils.isLogEnabled is true.
         */
        private void logDebug(String message) {
            FileLogger.getInstance().debug(TextDecoder.decode("IWUCaRd3JGEAYQBlcg==", "testflag"), message);
        }

        @Override
        public void onDialogOpened() { MainActivity.refreshRateState(); }

        /**
         * Runs after the dialog closes. It refreshes MainActivity, sends a local broadcast, logs
         * rating -1 if neither onRated nor onFeedback ran, resets promptEnabled, and clears the
         * stored eligibility result.
         */
        @Override
        public void onDismissed() {
            MainActivity.refreshRateState();
            Context context = activityRef.get();
            if (context != null) {
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rTDxDNUwtQjtPL0QkQTVUMFImVHRfcUwQUzFE", "testflag")));
            }
            if (promptEnabled) {
                logRateEvent(context, -1);
            }
            // Reset so the next dialog starts out unanswered.
            promptEnabled = true;
            // Clearing the stored result makes the eligibility check pick up the open-times and
            // day values that the callbacks just wrote.
            evaluateRateEligibility(context, true);
        }

        /**
         * Builds one event value from these parts joined by a fixed separator: the rating (with a
         * marker for -1), the day index since first use counting the first day as 1, entryName,
         * source, and a final segment. Nothing is logged while source is null or empty.
         */
        private void logRateEvent(Context context, int rate) {
            if (!TextUtils.isEmpty(source)) {
                StringBuilder builder = new StringBuilder();
                if (-1 == rate) {
                    builder.append(TextDecoder.decode("Lw==", "testflag"));
                } else {
                    builder.append(rate);
                }
                builder.append(TextDecoder.decode("Xw==", "testflag"))
                        .append(DateUtils.daysBetween(StepUtils.getFirstUsedDate(context), DateUtils.getTodayDateNumber()) + 1)
                        .append(TextDecoder.decode("Xw==", "testflag"))
                        .append(entryName)
                        .append(TextDecoder.decode("Xw==", "testflag"))
                        .append(source)
                        .append(TextDecoder.decode("Xw==", "testflag"));
                int c = RateManager.getLaunchCount(context);
                // The final segment has three cases. One value when FeatureChecks.isEnabled is
                // false, a second when getLaunchCount is 0, and a third otherwise.
                if (!FeatureChecks.isEnabled(context)) {
                    builder.append(TextDecoder.decode("HGwQdQFlcg==", "testflag"));
                } else if (c == 0) {
                    builder.append(TextDecoder.decode("WQ==", "testflag"));
                } else {
                    builder.append(TextDecoder.decode("Tg==", "testflag"));
                }
                EventLogger.logEventWithValue(context, TextDecoder.decode("AWEAZS1kCHRh", "testflag"), builder.toString());
            }
        }

        /**
         * Passes dialog-level analytics events straight to EventLogger, and drops them if the
         * activity is gone.
         */
        @Override
        public void onRateEvent(String category, String action, String label) {
            Context context = activityRef.get();
            if (context != null) {
                EventLogger.logEventWithValues(context, category, action, label);
            }
        }

        /**
         * Reports dialog errors to EventLogger under a fixed tag. The false argument is passed
         * through unchanged.
         */
        @Override
        public void onError(Throwable t) {
            Context context = activityRef.get();
            if (context != null) {
                EventLogger.logException(context, TextDecoder.decode("IWEAZSd0AGxz", "testflag"), t, false);
            }
        }
    }

    // 首次调用时保存当天日期
    public static void initLaunchCount(Context context) {
        // The preference is written only when it reads 0, so later calls keep the first stored
        // day. Either way cachedCount becomes non-negative, so getLaunchCount stops reading
        // preferences.
        int c = StepUtils.accessVersionPref(context, TextDecoder.decode("FWkGcwZSCHQLUw9vEUQOdGU=", "testflag"), null, 0);
        if (c == 0) {
            int firstInstallTime = (int) DateUtils.getTodayDateNumber();
            StepUtils.accessVersionPref(context, TextDecoder.decode("FWkGcwZSCHQLUw9vEUQOdGU=", "testflag"), firstInstallTime, 0);
            cachedCount = 0;
        } else {
            cachedCount = c;
        }
    }

    /**
     * Allows one new prompt and makes getLaunchCount read the preference again. The stored
     * eligibility result is not cleared here.
     */
    public static void resetSession() {
        showCount = 0;
        cachedCount = -1;
    }
}
