/*
 * Decides whether the previous year's step report is offered, loads its data and resources, and
 * formats its figures for display. State lives in static fields: year numbers and day-number
 * bounds cached lazily from Calendar, a date format, a day count from the step database, and a
 * loading guard. isReportAvailable combines a shown check, the January-to-June window and that day
 * count. startLoading then runs LoadDataTask on a new thread, which fills the shared
 * AnnualReportStats and saves it as JSON under keyStore. checkAndMarkStored reads that JSON back
 * and, once it is ready, records the previous year under keyVersion, which checkAlreadyShown later
 * compares with.
 */
package app.report;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import app.config3.FeatureFlags;
import app.featureflag.DateUtils;
import app.featureflag.StepRecordDao;
import app.lifecycle.TextDecoder;
import app.steps2.DailySteps;
import app.util.AlarmScheduler;
import app.util.LocaleUtils;
import app.util.StepUtils;
import app.util3.DateTimeUtils;
import app.yearreport.ReportItem;
import app.yearreport.YearReportLoader;

import com.zaldadex.stepcounter.activity.AnnualReportActivity;

import kotlin.Lazy;
import kotlin.LazyKt;

import kotlin.collections.CollectionsKt;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import kotlin.concurrent.ThreadsKt;

import pedometer.stepcounter.calorieburner.pedometerforwalking.activity.DebugAnnualReportActivity;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import kotlin.jvm.internal.Intrinsics;

public final class AnnualReportManager {

    /**
     * Set true by LoadDataTask when it starts and false in its finally block; startLoading starts
     * no task while it is true.
     */
    private static boolean loading;

    /**
     * Filled by ensureDateFormat on first need and replaced by init; formatDate and
     * formatDateRange read it.
     */
    private static SimpleDateFormat dateFormat;

    /**
     * Zero means not yet computed; getPreviousYear and getPreviousYearText both fill and share it.
     */
    private static int previousYear;

    private static int currentYear;

    /**
     * Day numbers from DateUtils.toDateNumber, compared with today's day number in LoadDataTask;
     * zero means not yet computed, as for lastYearEnd.
     */
    private static long lastYearStart;

    private static long lastYearEnd;

    public static final String TAG = TextDecoder.decode("KmUVciBlGW8cdDJ0D2w=", "testflag");

    private static final String keyFlagMain = TextDecoder.decode("AGgbdxdkNnkcXwlvEmkJaQRhRWldbg==", "testflag");

    private static final String keyCount = TextDecoder.decode("AGgbdxdkNnkcXxdhAWUwYwh1X3Q=", "testflag");

    private static final String keyFlagB = TextDecoder.decode("AGgbdxdkNnkcXxdhAWU=", "testflag");

    /**
     * Joined with a year number by setFlag to form one boolean preference key per year.
     */
    private static final String keyFlagPrefix = TextDecoder.decode("EGwRYQBlDV8XcjhlCHQdeV8=", "testflag");

    /**
     * Joined with a year number by getTimeOrDefault to form one long preference key per year.
     */
    private static final String keyTimeBase = TextDecoder.decode("Fm4AcgtfCnILYRNlOWQOdAJfSHJf", "testflag");

    /**
     * Holds the year whose stored report data was last found ready; checkAndMarkStored writes it,
     * and checkAlreadyShown and forceEnable read it.
     */
    private static final String keyVersion = TextDecoder.decode("H2EHdC1zAW8ZZQNfH3IweQJhcg==", "testflag");

    private static final String keyFlagI = TextDecoder.decode("G2EHXxFsAGMFZQNfBWwAcwJpUm9cXyZy", "testflag");

    /**
     * Shared timestamp slot: clearFlag writes 0, getStoredLong reads it, and getOrSetLong fills it
     * only while it is 0.
     */
    private static final String keyTimeStamp = TextDecoder.decode("HW8AaRR5NmMCZQZyOWQOdAJfSHI=", "testflag");

    /**
     * Actions sent through LocalBroadcastManager. This class sends the update, refresh and sync
     * actions itself; the others are only declared public.
     */
    public static final String actionUpdate = TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rQiFPNUQxQTpUMVk1XzNQK0EzRW5FfFQNWQ==", "testflag");

    public static final String actionRefresh = TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rQiFPNUQxQTpUMVk1XyVMKkE1X3ROZlJZ", "testflag");

    public static final String actionOpen = TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rQiFPNUQxQTpUMVMvTzFfNlI4Tn5Ue0ZZ", "testflag");

    public static final String actionSync = TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rQiFPNUQxQTpUMVMzQTRUP0EgRW5DYEUeVDFE", "testflag");

    public static final String actionQuery = TextDecoder.decode("MkMgST1ONkI8TyZEJUE8VDhZY19oSQ9fJ1UmRSBT", "testflag");

    public static final String actionReset = TextDecoder.decode("MkMgST1ONkI8TyZEJUE8VDhZY19oSQ9fMkEsTDZE", "testflag");

    /**
     * Cache key for the stats JSON that LoadDataTask writes and readStoredData parses.
     */
    public static final String keyStore = TextDecoder.decode("CnIrYxNjAWUxZAZ0YQ==", "testflag");

    public static final AnnualReportManager INSTANCE = new AnnualReportManager();

    /**
     * -1 means the step-day count has not been read yet; isReportAvailable fills it once and init
     * always reloads it. Volatile makes a write on one thread visible to reads on others.
     */
    private static volatile int dataStatus = -1;

    /**
     * Lets checkAlreadyShown do its work once. After the first call it stays false until
     * resetCache, run from init, sets it back to true.
     */
    private static boolean canRun = true;

    /**
     * One AnnualReportStats, built by StoreFactory on first access. The UI side and LoadDataTask
     * read and write this same object.
     */
    private static final Lazy lazyStore = LazyKt.lazy(StoreFactory.instance);

    private AnnualReportManager() {
    }

    /** The report is offered from January 1st to June 1st of the current year. */
    private final boolean isInReportPeriod(Context context) {
        Calendar calendar = Calendar.getInstance();
        // The window test compares these values as plain longs, so it relies on calendarToDateInt
        // growing with the date.
        long today = DateTimeUtils.calendarToDateInt(calendar);
        Calendar calendar2 = Calendar.getInstance();
        // Calendar months are zero-based, so 0 is January here and 5 below is June. Both bounds
        // count as inside: March returns past this test, July returns false.
        calendar2.set(calendar.get(Calendar.YEAR), 0, 1);
        long periodStart = DateTimeUtils.calendarToDateInt(calendar2);
        Calendar calendar3 = Calendar.getInstance();
        calendar3.set(calendar.get(Calendar.YEAR), 5, 1);
        long periodEnd = DateTimeUtils.calendarToDateInt(calendar3);
        boolean withinRange = periodStart <= today && today <= periodEnd;
        if (!withinRange) {
            if (StepUtils.isDebugMode()) {
                Log.e(TAG, TextDecoder.decode("HW8AIBtuSXIPbgBlIA==", "testflag") + periodStart + TextDecoder.decode("XyA=", "testflag") + periodEnd);
            }
            return false;
        }
        // If the flag for the previous year is already set, the report counts as done and is not
        // offered again.
        if (setFlag(context, null, getPreviousYear())) {
            if (StepUtils.isDebugMode()) {
                Log.e(TAG, TextDecoder.decode("G2EHQx5lCHILZCJuEnIWISA=", "testflag"));
            }
            return false;
        }
        return true;
    }

    /**
     * A true result means the report must be hidden: isReportAvailable then returns false. The
     * false branches leave the decision to the window and day-count tests.
     */
    private final boolean checkAlreadyShown(Context context) {
        if (!canRun) {
            return false;
        }
        canRun = false;
        int version = StepUtils.accessIntPref(context, keyVersion, null, 0);
        // Zero means no year has been stored yet, so there is nothing to hide.
        if (version == 0) {
            if (StepUtils.isDebugMode()) {
                Log.d(TAG, TextDecoder.decode("A3IRQxplCmsvbgNTA3QqeBdpQ2VWUjpzEXRfMFPkzYuWifnozZiPnMTl1pWBpNXo2IfUuYbm1aU=", "testflag"));
            }
            return false;
        }
        // Reads, without changing it, the per-year flag of the stored year.
        boolean flag = setFlag(context, null, version);
        int year = getPreviousYear();
        if (StepUtils.isDebugMode()) {
            Log.d(TAG, TextDecoder.decode("A3IRQxplCmsvbgNTA3QqeBdpQ2VWUjpzEXRfIB9hB3QqZRVyO24dPQ==", "testflag") + year + TextDecoder.decode("XyAYYQF0OmgBdwJkP2UOcj0=", "testflag") + version);
        }
        if (flag) {
            // Flag set for a stored year equal to the previous year: the notify flags are switched
            // on and the report is hidden. A set flag for an older year falls through to
            // resetReportState.
            if (year == version) {
                markReportShown(context);
                if (StepUtils.isDebugMode()) {
                    Log.d(TAG, TextDecoder.decode("A3IRQxplCmsvbgNTA3QqeBdpQ2VWUjpzEXRfMVPlyZOWifnlxbKBv-nm-5-JvOPk343Usafn-7qRudHm-aU=", "testflag"));
                }
                return true;
            }
            if (StepUtils.isDebugMode()) {
                Log.d(TAG, TextDecoder.decode("A3IRQxplCmsvbgNTA3QqeBdpQ2VWUjpzEXRfMlMo", "testflag") + version + TextDecoder.decode("WujLh5Sc9uTThoO46-b3r4O7u-WLtLC8-OXjjZqH-efOrp2A6Of2pYuS6-XjpYqPxOatuta8mg==", "testflag"));
            }
        } else {
            // Per-year stored time; computeNextCheck returns 0 when it is missing.
            long timeOrDefault = getTimeOrDefault(context, null, version);
            long currentTimeMillis = System.currentTimeMillis();
            long nextCheck = computeNextCheck(context, version);
            // Exits early unless the three-day check is due or the clock is earlier than the
            // stored time. Example: stored Monday 10:30 gives a check on Thursday at 10:00, so on
            // Tuesday this returns false and on Friday it continues. With no stored time both
            // values are 0 and this always returns false.
            if (!(1L <= nextCheck && nextCheck <= currentTimeMillis) && currentTimeMillis >= timeOrDefault) {
                return false;
            }
            if (StepUtils.isDebugMode()) {
                Log.d(TAG, TextDecoder.decode("A3IRQxplCmsvbgNTA3QqeBdpQ2VWUjpzEXRfM1Pm47aal8DoxIWBv-nm34WBkOnm8LbYl4bj34GRiOLl-7Ccv_Tl-ruWuu8gh4Pa58iXh7_g5q2f", "testflag"));
            }
            // Sets the stored year's flag so later calls take the branch above.
            setFlag(context, Boolean.TRUE, version);
            if (year == version) {
                if (StepUtils.isDebugMode()) {
                    Log.d(TAG, TextDecoder.decode("A3IRQxplCmsvbgNTA3QqeBdpQ2VWUjpzEXRfM1PlyZOWucDozYePnPHv24yAiuXp55rWn5fl2qWRj8bp8L2Stvvo9JeUjok=", "testflag"));
                }
                markReportShown(context);
                return true;
            }
            if (StepUtils.isDebugMode()) {
                Log.d(TAG, TextDecoder.decode("A3IRQxplCmsvbgNTA3QqeBdpQ2VWUjpzEXRfM1Poy4eVnOvkz4aPmMHk342AmMDk3IrUuYbv44yRhe3o3b6Tvd3kzLqav-7m8p-IvOrl6Y2Oh7znj662gO7n-qWWkvjl9qWRj9Hm9bqKvJo=", "testflag"));
            }
        }
        // Reached when the stored year is not the previous year. Flags are cleared and alarms
        // updated so the new year's report can be offered.
        resetReportState(context);
        return false;
    }

    private final void ensureDateFormat(Context context) {
        if (dateFormat == null) {
            SimpleDateFormat format = DateTimeUtils.getDateFormat(context);
            Intrinsics.checkNotNullExpressionValue(format, TextDecoder.decode("FGUARh1yBGEaWSpETmMAbhNlSXQp", "testflag"));
            dateFormat = format;
        }
    }

    /**
     * Mirror of markReportShown, with both notify flags false, plus clearing the shared timestamp.
     * Notification 28 is cancelled and alarms 101 and 100 are updated, in that order, as in
     * markReportShown.
     */
    private final void resetReportState(Context context) {
        Boolean disabled = Boolean.FALSE;
        setNotifyFlagC(context, disabled);
        setNotifyFlagI(context, disabled);
        cancelNotification(context);
        sendReminder101(context);
        sendReminder100(context);
        clearFlag(context);
    }

    private final void clearFlag(Context context) {
        // Writes 0, which getOrSetLong treats as unset, so the next call with a value stores it.
        StepUtils.accessLongPref(context, keyTimeStamp, 0L, 0L);
    }

    private final void markReportShown(Context context) {
        Boolean enabled = Boolean.TRUE;
        setNotifyFlagC(context, enabled);
        setNotifyFlagI(context, enabled);
        cancelNotification(context);
        sendReminder101(context);
        sendReminder100(context);
    }

    /**
     * Zeroing must come before the getters, because each getter recomputes only while its cache is
     * 0 or less. The four getter calls then recache values for today's date. It also re-arms the
     * once-only check in checkAlreadyShown.
     */
    private final void resetCache() {
        previousYear = 0;
        currentYear = 0;
        lastYearStart = 0L;
        lastYearEnd = 0L;
        canRun = true;
        getPreviousYearText();
        getCurrentYearText();
        getLastYearStart();
        getLastYearEnd();
    }

    private final void sendReminder100(Context context) {
        AlarmScheduler.update(context, 100);
    }

    private final void sendReminder101(Context context) {
        AlarmScheduler.update(context, 101);
    }

    public static final long getLastYearEnd() {
        if (lastYearEnd <= 0L) {
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.YEAR, -1);
            calendar.set(Calendar.MONTH, 11);
            // Month 11 is December, so the actual maximum is 31 and the result is the last day of
            // the previous year.
            calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
            lastYearEnd = DateUtils.toDateNumber(calendar);
            Log.d(TAG, TextDecoder.decode("FGUARRxkLWEaZTo=", "testflag") + lastYearEnd + " ");
        }
        return lastYearEnd;
    }

    public static final String getPreviousYearText() {
        // Shares its cache with getPreviousYear, so whichever runs first fixes the value until
        // resetCache.
        if (previousYear <= 0) {
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.YEAR, -1);
            previousYear = calendar.get(Calendar.YEAR);
            Log.d(TAG, TextDecoder.decode("FGUATBNzHVkLYRU6IA==", "testflag") + previousYear);
        }
        return String.valueOf(previousYear);
    }

    public static final int getPreviousYear() {
        if (previousYear <= 0) {
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.YEAR, -1);
            previousYear = calendar.get(Calendar.YEAR);
            Log.d(TAG, TextDecoder.decode("FGUATBNzHVkLYRVJCHRVIA==", "testflag") + previousYear);
        }
        return previousYear;
    }

    public static final long getLastYearStart() {
        if (lastYearStart <= 0L) {
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.YEAR, -1);
            // January 1st of the previous year; with getLastYearEnd this bounds the rows that
            // LoadDataTask loads.
            calendar.set(Calendar.MONTH, 0);
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            lastYearStart = DateUtils.toDateNumber(calendar);
            Log.d(TAG, TextDecoder.decode("FGUAUwZhG3QqYRNlXCA=", "testflag") + lastYearStart);
        }
        return lastYearStart;
    }

    public static final String getCurrentYearText() {
        if (currentYear <= 0) {
            // Field 1 is Calendar.YEAR.
            currentYear = Calendar.getInstance().get(1);
            Log.d(TAG, TextDecoder.decode("FGUAVBppGlkLYRU6IA==", "testflag") + currentYear);
        }
        return String.valueOf(currentYear);
    }

    public final AnnualReportStats getStepData() {
        // Returns the same instance on every call, created once by the lazy holder.
        return (AnnualReportStats) lazyStore.getValue();
    }

    /**
     * Callers in this class pass null to read and TRUE or FALSE to store; the boolean preference
     * defaults to false. setNotifyFlagC and setNotifyFlagE work the same way with their own keys.
     */
    public final boolean setNotifyFlagI(Context context, Boolean bl) {
        Intrinsics.checkNotNullParameter(context, TextDecoder.decode("EG8adBd4dA==", "testflag"));
        return StepUtils.accessBooleanPref(context, keyFlagI, bl, false);
    }

    public final boolean setNotifyFlagC(Context context, Boolean bl) {
        Intrinsics.checkNotNullParameter(context, TextDecoder.decode("EG8adBd4dA==", "testflag"));
        return StepUtils.accessBooleanPref(context, keyFlagMain, bl, false);
    }

    public final boolean setNotifyFlagE(Context context, Boolean bl) {
        Intrinsics.checkNotNullParameter(context, TextDecoder.decode("EG8adBd4dA==", "testflag"));
        return StepUtils.accessBooleanPref(context, keyFlagB, bl, false);
    }

    /**
     * Order matters. checkAlreadyShown runs first and uses up its once-only pass. The day count is
     * read from the database only while dataStatus is -1. DebugAnnualReportActivity.oldUserMode
     * bypasses the window and count tests, but not a true result from checkAlreadyShown.
     */
    public final boolean isReportAvailable(Context context) {
        Intrinsics.checkNotNullParameter(context, TextDecoder.decode("EG8adBd4dA==", "testflag"));
        ensureDateFormat(context);
        if (checkAlreadyShown(context)) {
            if (StepUtils.isDebugMode()) {
                Log.e(TAG, TextDecoder.decode("G2EHWRdhG1ILcAhyEjpP5NyK1LmG5ea0korA5cSyk7v85fGll4_K6NGHgZz55NWG", "testflag"));
            }
            return false;
        }
        if (-1 == dataStatus) {
            dataStatus = StepRecordDao.countStepDays(context.getApplicationContext());
        }
        return (isInReportPeriod(context) && dataStatus >= 1) || DebugAnnualReportActivity.oldUserMode;
    }

    public final boolean isReportReady(Context context) {
        Intrinsics.checkNotNullParameter(context, TextDecoder.decode("EG8adBd4dA==", "testflag"));
        // Ready only when report data is available and already stored as ready, and
        // YearReportLoader has finished its load.
        return checkAndMarkStored(context) && YearReportLoader.isReady();
    }

    public final void init(Context context) {
        Intrinsics.checkNotNullParameter(context, TextDecoder.decode("EG8adBd4dA==", "testflag"));
        Context applicationContext = context.getApplicationContext();
        SimpleDateFormat format = DateTimeUtils.getDateFormat(context);
        Intrinsics.checkNotNullExpressionValue(format, TextDecoder.decode("FGUARh1yBGEaWSpETmMAbhNlSXQp", "testflag"));
        dateFormat = format;
        // Clears the year caches and re-arms the once-only check before anything reads them.
        resetCache();
        dataStatus = StepRecordDao.countStepDays(applicationContext);
        long firstUseTime = StepUtils.getFirstUsedDate(applicationContext);
        AnnualReportStats stats;
        // No first-use date recorded: today's day number is used instead. LoadDataTask later
        // replaces this end time with the first date that has steps.
        if (firstUseTime <= 0L) {
            stats = getStepData();
            firstUseTime = DateUtils.getTodayDateNumber();
        } else {
            stats = getStepData();
        }
        stats.setEndTime(firstUseTime);
        if (StepUtils.isDebugMode()) {
            log(TextDecoder.decode("Gm4ddFJoCHM9dAJwFUQOeSRvRG5GPQ==", "testflag") + dataStatus
                    + TextDecoder.decode("XyAdbgF0CGwCRAZ0Az0=", "testflag") + getStepData().getEndTime());
        }
    }

    public final boolean needsEnglishNumbers(Locale locale) {
        Intrinsics.checkNotNullParameter(locale, TextDecoder.decode("H28XYR5l", "testflag"));
        // Compares only the language code. formatCount uses English digits when this matches.
        return locale.getLanguage().equals(TextDecoder.decode("EnI=", "testflag"));
    }

    public final void log(String message) {
        Intrinsics.checkNotNullParameter(message, TextDecoder.decode("cw==", "testflag"));
        // Writes the message at error level only while FeatureFlags.alwaysEnabled() is false.
        if (!FeatureFlags.alwaysEnabled()) {
            Log.e(TAG, String.valueOf(message));
        }
    }

    /**
     * Starts a load of three item groups through tryLoad without checking whether the report is
     * available. loadResources adds ReportStrings and uses startLoad instead.
     */
    public final void preloadResources(Context context) {
        Intrinsics.checkNotNullParameter(context, TextDecoder.decode("EG8adBd4dA==", "testflag"));
        if (StepUtils.isDebugMode()) {
            log(TextDecoder.decode("A3IRcBNyDEQBdwlsCWELUgJzEWxdYTtlEDog", "testflag") + YearReportLoader.isReady());
        }
        if (!YearReportLoader.isReady()) {
            YearReportLoader.setLocale(LocaleUtils.getCurrentLocale(context));
            ArrayList<ReportItem> list = new ArrayList<>();
            CollectionsKt.addAll(list, ShareBitmapHelper.values());
            CollectionsKt.addAll(list, BestDayArrays.values());
            CollectionsKt.addAll(list, MusicConfig.values());
            YearReportLoader.tryLoad(context.getApplicationContext(), list);
        }
    }

    public final void loadResources(Context context) {
        Intrinsics.checkNotNullParameter(context, TextDecoder.decode("EG8adBd4dA==", "testflag"));
        // isReportAvailable may use up the once-only shown check and read the day count as side
        // effects.
        if (isReportAvailable(context)) {
            YearReportLoader.setLocale(LocaleUtils.getCurrentLocale(context));
            ArrayList<ReportItem> list = new ArrayList<>();
            CollectionsKt.addAll(list, ShareBitmapHelper.values());
            CollectionsKt.addAll(list, BestDayArrays.values());
            CollectionsKt.addAll(list, MusicConfig.values());
            CollectionsKt.addAll(list, ReportStrings.values());
            YearReportLoader.startLoad(context.getApplicationContext(), list);
        }
    }

    /**
     * Skips the availability check and its side effects once the loader is ready.
     */
    public final void loadResourcesIfNeeded(Context context) {
        Intrinsics.checkNotNullParameter(context, TextDecoder.decode("EG8adBd4dA==", "testflag"));
        if (!YearReportLoader.isReady()) {
            loadResources(context);
        }
    }

    public final void sendRefreshBroadcast(Context context) {
        Intrinsics.checkNotNullParameter(context, TextDecoder.decode("EG8adBd4dA==", "testflag"));
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(actionRefresh));
    }

    public final void notifyUpdated(Context context) {
        Intrinsics.checkNotNullParameter(context, TextDecoder.decode("EG8adBd4dA==", "testflag"));
        broadcastUpdate(context);
    }

    public final void sendSyncBroadcast(Context context) {
        Intrinsics.checkNotNullParameter(context, TextDecoder.decode("EG8adBd4dA==", "testflag"));
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(actionSync));
    }

    /** Tells the report screen that its first page is laid out, so the screen starts its music and controls. */
    public final void broadcastMessage(Context context) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(
                "pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_BROADCAST_STARTPAGE_CREATED"));
    }

    public final void broadcastUpdate(Context context) {
        Intrinsics.checkNotNullParameter(context, TextDecoder.decode("EG8adBd4dA==", "testflag"));
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(actionUpdate));
    }

    /**
     * Turns the report flags on. If the stored year differs from the previous year, the stored
     * year's flag is set first. The previous year's flag is then set unless its three-day check is
     * still pending. Example: with no stored time for that year both values are 0, so it proceeds.
     * In every path that does not return early, it switches the notify flags on and sends a
     * refresh broadcast.
     */
    public final void forceEnable(Context context) {
        Intrinsics.checkNotNullParameter(context, TextDecoder.decode("EG8adBd4dA==", "testflag"));
        if (StepUtils.isDebugMode()) {
            log(TextDecoder.decode("lojE5uW2gJfa79uMhYD_5eKl1I-R49-RkqDi6N2wnKLY5syFlZDv5-S2gYCB", "testflag"));
        }
        int year = getPreviousYear();
        int version = StepUtils.accessIntPref(context, keyVersion, null, 0);
        if (year == version) {
            setFlag(context, Boolean.TRUE, version);
        } else {
            Boolean enabled = Boolean.TRUE;
            setFlag(context, enabled, version);
            long timeOrDefault = getTimeOrDefault(context, null, year);
            long currentTimeMillis = System.currentTimeMillis();
            if (currentTimeMillis < computeNextCheck(context, year) && currentTimeMillis >= timeOrDefault) {
                return;
            }
            setFlag(context, enabled, year);
        }
        markReportShown(context);
        sendRefreshBroadcast(context);
    }

    public final void setLoading(boolean value) {
        loading = value;
    }

    /**
     * Starts AnnualReportActivity with the source string as an extra, then sets two notify flags
     * and broadcasts an update so listeners redraw.
     */
    public final void openReport(Context context, String source) {
        Intrinsics.checkNotNullParameter(context, TextDecoder.decode("EG8adBd4dA==", "testflag"));
        Intrinsics.checkNotNullParameter(source, TextDecoder.decode("FXIbbQ==", "testflag"));
        StepUtils.startActivitySafe(context, new Intent(context, AnnualReportActivity.class).putExtra(TextDecoder.decode("FXIbbQ==", "testflag"), source));
        AnnualReportManager annualReportManager = INSTANCE;
        Boolean enabled = Boolean.TRUE;
        annualReportManager.setNotifyFlagE(context, enabled);
        annualReportManager.setNotifyFlagI(context, enabled);
        annualReportManager.broadcastUpdate(context);
    }

    public final void startLoading(Context context) {
        Intrinsics.checkNotNullParameter(context, TextDecoder.decode("EG8adBd4dA==", "testflag"));
        // Both checks happen here, but loading becomes true only inside the task, on the new
        // thread.
        if (isReportAvailable(context) && !loading) {
            if (StepUtils.isDebugMode()) {
                log(TextDecoder.decode("BnAQYQZlMGUPcjVlFm8ddCNhRWEScythBnQ=", "testflag"));
            }
            ArrayList<DailySteps> days = new ArrayList<>();
            Context applicationContext = context.getApplicationContext();
            // Marked not ready before the thread starts, so readers see unfinished data as not
            // ready until the task's finally block marks it ready.
            getStepData().markNotReady();
            // Kotlin's thread helper: started at once, not a daemon, default class loader and
            // name, and -1 leaves the priority unchanged.
            ThreadsKt.thread(true, false, null, null, -1, new LoadDataTask(applicationContext, days));
        }
    }

    public final void incrementCount(Context context) {
        Intrinsics.checkNotNullParameter(context, TextDecoder.decode("EG8adBd4dA==", "testflag"));
        String key = keyCount;
        // Reads the counter, defaulting to 0, and writes back one more.
        StepUtils.accessIntPref(context, key, StepUtils.accessIntPref(context, key, null, 0) + 1, 0);
    }

    /**
     * Besides the availability check and its side effects, a ready stored copy records the
     * previous year under keyVersion, which checkAlreadyShown later compares with.
     */
    public final boolean checkAndMarkStored(Context context) {
        Intrinsics.checkNotNullParameter(context, TextDecoder.decode("EG8adBd4dA==", "testflag"));
        if (!isReportAvailable(context)) {
            return false;
        }
        AnnualReportStats storedData = readStoredData(context);
        if (StepUtils.isDebugMode()) {
            log(TextDecoder.decode("EGEXaBcgJktUIA==", "testflag") + storedData.isReady());
        }
        boolean valid = storedData.isReady();
        if (valid) {
            StepUtils.accessIntPref(context, keyVersion, getPreviousYear(), 0);
        }
        return valid;
    }

    public final boolean setFlag(Context context, Boolean bl, Integer num) {
        Intrinsics.checkNotNullParameter(context, TextDecoder.decode("EG8adBd4dA==", "testflag"));
        // The key is the prefix followed by the year. A null year gives a key ending in "null"
        // through string concatenation.
        return StepUtils.accessBooleanPref(context, keyFlagPrefix + num, bl, false);
    }

    /**
     * A nonzero stored timestamp is returned as it is and never replaced; l is passed on only
     * while the slot holds 0.
     */
    public final long getOrSetLong(Context context, Long l) {
        Intrinsics.checkNotNullParameter(context, TextDecoder.decode("EG8adBd4dA==", "testflag"));
        long storedLong = getStoredLong(context);
        if (0L != storedLong) {
            return storedLong;
        }
        return StepUtils.accessLongPref(context, keyTimeStamp, l, 0L);
    }

    public final long getTimeOrDefault(Context context, Long l, Integer num) {
        Intrinsics.checkNotNullParameter(context, TextDecoder.decode("EG8adBd4dA==", "testflag"));
        String base = keyTimeBase;
        long stored = StepUtils.accessLongPref(context, base + num, null, 0L);
        if (StepUtils.isDebugMode()) {
            Log.e(TAG, TextDecoder.decode("EGgRYxlZO0McZQZ0A0QOdAJNWGxec2UgDWUEcj0=", "testflag") + num + TextDecoder.decode("XyAQPQ==", "testflag") + l);
        }
        // Same rule per year: an existing nonzero time wins over l.
        if (0L != stored) {
            return stored;
        }
        return StepUtils.accessLongPref(context, base + num, l, 0L);
    }

    public final void cancelNotification(Context context) {
        Intrinsics.checkNotNullParameter(context, TextDecoder.decode("EG8adBd4dA==", "testflag"));
        // The checked cast below fails if the service is missing, before the try block is reached.
        Object systemService = context.getSystemService(TextDecoder.decode("HW8AaRRpCmEaaQhu", "testflag"));
        Intrinsics.checkNotNull(systemService, TextDecoder.decode("HXUYbFJjCG4AbxMgBGVPYwZzRSBGb39uG25IbgZsGCAHeQRlUmEHZBxvDmRIYR9wSU5edFtmNmMVdAxvHU0VbhJnEXI=", "testflag"));
        NotificationManager manager = (NotificationManager) systemService;
        try {
            // Any exception from cancel is swallowed, so callers continue their flag and alarm
            // steps.
            manager.cancel(28);
        } catch (Exception ignored) {
        }
    }

    public final String formatDate(Context context, Long l) {
        Intrinsics.checkNotNullParameter(context, TextDecoder.decode("EG8adBd4dA==", "testflag"));
        // A null day number gives an empty string rather than an exception; formatDateRange does
        // the same when either bound is null.
        if (l == null) {
            return "";
        }
        Calendar calendar = DateUtils.parseDate(l);
        ensureDateFormat(context);
        SimpleDateFormat simpleDateFormat = dateFormat;
        if (simpleDateFormat == null) {
            Intrinsics.throwUninitializedPropertyAccessException(TextDecoder.decode("AGRm", "testflag"));
            simpleDateFormat = null;
        }
        String str = simpleDateFormat.format(calendar.getTime());
        Intrinsics.checkNotNullExpressionValue(str, TextDecoder.decode("AGQSLhRvG20PdE9zEmEddEl0WG1XKQ==", "testflag"));
        return str;
    }

    public final String formatDateRange(Context context, Long l, Long l2) {
        Intrinsics.checkNotNullParameter(context, TextDecoder.decode("EG8adBd4dA==", "testflag"));
        if (l == null || l2 == null) {
            return "";
        }
        Calendar calendarA = DateUtils.parseDate(l);
        Calendar calendarA2 = DateUtils.parseDate(l2);
        ensureDateFormat(context);
        StringBuilder sb = new StringBuilder();
        SimpleDateFormat simpleDateFormat = dateFormat;
        SimpleDateFormat simpleDateFormat2 = null;
        if (simpleDateFormat == null) {
            Intrinsics.throwUninitializedPropertyAccessException(TextDecoder.decode("AGRm", "testflag"));
            simpleDateFormat = null;
        }
        // Start and end are formatted with the same cached format and joined by a single hyphen.
        StringBuilder sb2 = sb.append(simpleDateFormat.format(calendarA.getTime())).append('-');
        SimpleDateFormat simpleDateFormat3 = dateFormat;
        if (simpleDateFormat3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException(TextDecoder.decode("AGRm", "testflag"));
        } else {
            simpleDateFormat2 = simpleDateFormat3;
        }
        return sb2.append(simpleDateFormat2.format(calendarA2.getTime())).toString();
    }

    public final String getMonthName(Context context, int value) {
        Intrinsics.checkNotNullParameter(context, TextDecoder.decode("EG8adBd4dA==", "testflag"));
        String text = DateTimeUtils.formatTimeRange(value);
        Intrinsics.checkNotNullExpressionValue(text, TextDecoder.decode("FGUASD9GBnIDYRMoDm8acik=", "testflag"));
        return text;
    }

    public final String formatDistance(Context context, double d) {
        Intrinsics.checkNotNullParameter(context, TextDecoder.decode("EG8adBd4dA==", "testflag"));
        DecimalFormat decimalFormat = new DecimalFormat(TextDecoder.decode("UCxXI0IuWTsj", "testflag"));
        // FLOOR truncates, so 1234.567 is shown with its extra digits cut off, never rounded up.
        decimalFormat.setRoundingMode(RoundingMode.FLOOR);
        int mode;
        double value;
        // Values over 10,000,000 are divided by 1000 and take the second unit string. Example:
        // 12,345,678 becomes 12345.678. Smaller values keep the first unit.
        if (d > 1E07) {
            mode = 1;
            value = d / 1000.0F;
        } else {
            value = d / 1.0F;
            mode = 0;
        }
        // Plain String.valueOf text is kept if formatting throws.
        String str = String.valueOf(value);
        try {
            String formatted = decimalFormat.format(value);
            Intrinsics.checkNotNullExpressionValue(formatted, TextDecoder.decode("F2YybB1hHTFAZghyC2EbKAFvQ21TdA1lEHUGZTBvKQ==", "testflag"));
            str = formatted;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mode != 0) {
            return str + context.getResources().getString(2131886433);
        }
        return str + context.getResources().getString(2131886359);
    }

    public final String formatCount(Locale locale, int i) {
        Intrinsics.checkNotNullParameter(locale, TextDecoder.decode("H28XYR5l", "testflag"));
        NumberFormat numberInstance = NumberFormat.getNumberInstance(needsEnglishNumbers(locale) ? Locale.ENGLISH : locale);
        int mode = 0;
        long count = i;
        long divisor = 1L;
        // Above 9,999,999 the count is divided by 1000 with integer division and suffixed with
        // "k". Example: 12,345,678 becomes 12345, shown as "12,345k" with English grouping.
        if (i > 9999999) {
            mode = 1;
            divisor = 1000L;
        }
        long value = count / divisor;
        String str;
        try {
            str = numberInstance.format(value);
            Intrinsics.checkNotNullExpressionValue(str, TextDecoder.decode("HXUZYhdyL28cbQZ0SGYAcgphRShUby1tFXQ2dBZwKQ==", "testflag"));
        } catch (Exception e) {
            e.printStackTrace();
            // A formatting failure gives an empty number part; the "k" is still added in the large
            // case.
            str = "";
        }
        return mode != 0 ? str + "k" : str;
    }

    /**
     * Builds a new stats object from the cached JSON on each call; it is not the shared instance
     * from getStepData.
     */
    public final AnnualReportStats readStoredData(Context context) {
        Intrinsics.checkNotNullParameter(context, TextDecoder.decode("EG8adBd4dA==", "testflag"));
        ensureDateFormat(context);
        String json = StepUtils.accessYrCacheString(context, keyStore, null, "");
        AnnualReportStats stats = new AnnualReportStats(false);
        stats.loadFromJson(json);
        if (StepUtils.isDebugMode()) {
            log(TextDecoder.decode("EGEXaBcgUyA=", "testflag") + json);
        }
        return stats;
    }

    /** Three days after the stored time, at the same hour. */
    public final long computeNextCheck(Context context, Integer num) {
        Intrinsics.checkNotNullParameter(context, TextDecoder.decode("EG8adBd4dA==", "testflag"));
        // Zero means no time is stored for that year; callers treat the result 0 as not scheduled.
        long timeOrDefault = getTimeOrDefault(context, null, num);
        if (0L == timeOrDefault) {
            return 0L;
        }
        Calendar base = Calendar.getInstance();
        base.setTimeInMillis(timeOrDefault);
        Object objClone = base.clone();
        Intrinsics.checkNotNull(objClone, TextDecoder.decode("HXUYbFJjCG4AbxMgBGVPYwZzRSBGb39uG25IbgZsGCAHeQRlUmoIdg8uEnQPbEFDBmxUblZhcg==", "testflag"));
        Calendar calendar = (Calendar) objClone;
        // Example: stored 10:30 on day D gives day D+3 at 10:00, with minutes, seconds and
        // milliseconds cleared.
        calendar.add(Calendar.DAY_OF_YEAR, 3);
        calendar.set(Calendar.HOUR_OF_DAY, base.get(Calendar.HOUR_OF_DAY));
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    public final long getStoredLong(Context context) {
        Intrinsics.checkNotNullParameter(context, TextDecoder.decode("EG8adBd4dA==", "testflag"));
        return StepUtils.accessLongPref(context, keyTimeStamp, null, 0L);
    }

    /** Next 18:00, today or tomorrow. */
    public final Calendar getReminderTime() {
        Calendar calendar = Calendar.getInstance();
        // At exactly 18:00 or later the target moves to tomorrow; at 17:59 it stays today.
        if (calendar.get(Calendar.HOUR_OF_DAY) >= 18) {
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }
        calendar.set(Calendar.HOUR_OF_DAY, 18);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        Intrinsics.checkNotNullExpressionValue(calendar, TextDecoder.decode("EGEYZRxkCHI=", "testflag"));
        return calendar;
    }

    /** 1 while a workout is being tracked, else 0: part of the report's tracking key. */
    public final int getWorkoutState(Context context) {
        return StepUtils.isServiceRunning(context, com.zaldadex.stepcounter.service.WorkOutService.class.getName()) ? 1 : 0;
    }

    public final int getCount(Context context) {
        Intrinsics.checkNotNullParameter(context, TextDecoder.decode("EG8adBd4dA==", "testflag"));
        return StepUtils.accessIntPref(context, keyCount, null, 0);
    }

    public final String modeLabel(boolean extended) {
        // Picks one of two fixed labels; LoadDataTask sends it with its event to record which
        // stats mode ran.
        return TextDecoder.decode(extended ? "HGxk" : "HWV3", "testflag");
    }
}
