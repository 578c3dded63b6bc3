/*
 * Keeps the insight feature's stored state and in-memory flags, formats numbers and hours for
 * display, and rebuilds insight caches from the step provider. Every preference access goes
 * through getPreferences. StepUtils.sPendingCount, set by refreshCount, gates several sync and
 * display decisions through isLimitReached and canShow. fetchInsightsAsync and scheduleCheck each
 * start a coroutine guarded by its own in-memory flag. That coroutine reads daily rows from
 * PedometerProvider, feeds them to StepInsightManager instances, saves their caches and sends
 * local broadcasts. The entrance path can then call applyPendingAction, which runs syncCache and
 * syncSettings and records same-day markers through notifyForState, so later calls that day report
 * no change.
 */
package insight.settings

import app.achievements.TodayFragment
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.util.Log
import androidx.core.content.ContextCompat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import app.featureflag.DateUtils
import app.featureflag.StepRecordDao
import fitness.CompositeData
import fitness.ModelHolder
import fitness.StepInsightManager
import insight.InsightTips
import insight.ThemeIds
import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import app.lifecycle.TextDecoder
import org.json.JSONObject
import pedometer.stepcounter.calorieburner.pedometerforwalking.MyApp
import pedometer.stepcounter.calorieburner.pedometerforwalking.R
import pedometer.stepcounter.calorieburner.pedometerforwalking.insight.ui.InsightActivity
import app.steps2.DailySteps
import app.util.FileLogger
import app.util.LocaleUtils
import app.util.SpeedCalculator
import app.util.StepUtils
import app.util.AnalyticsLogger
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.logging.Logger
import kotlinx.coroutines.delay
import org.json.JSONArray
import org.json.JSONException
import pedometer.stepcounter.calorieburner.pedometerforwalking.provider.PedometerProvider

/**
 * Insight 配置与状态工具类
 *
 * 管理 Insight 相关的 SharedPreferences 存取、每日统计数据计算及状态标记。
 */
class InsightPrefs {
    /**
     * All members sit on this companion, so Kotlin and Java callers reach them without an
     * instance. The three var flags declared further down live only in process memory: they start
     * false in each new process and are never written to preferences.
     */
    companion object InsightPrefsCompanion {
        /** The companion as Java callers name it (InsightPrefs.companion). */
        @JvmField
        val companion: InsightPrefsCompanion = this

        /** 日志 TAG */
        private val TAG = TextDecoder.decode("Gm4HaRVoHS07dA5scw==", "testflag")
        /** 错误日志 TAG */
        @JvmField
        val TAG_ERROR = TextDecoder.decode("Gm4HaRVodA==", "testflag")

        /**
         * These three keys name preference entries that hold JSON text: KEY_PLAN is parsed by
         * loadPlan, KEY_GOAL by loadRecord and KEY_PROFILE by loadJsonCache. All keys are decoded
         * once when the companion is initialised, so changing an encoded literal changes which
         * stored entry is read, and values saved under the old key are no longer found.
         */
        @JvmField
        val KEY_PLAN = TextDecoder.decode("EGEXaGU=", "testflag")
        @JvmField
        val KEY_GOAL = TextDecoder.decode("EGEXaBdfC2UddA==", "testflag")
        @JvmField
        val KEY_PROFILE = TextDecoder.decode("EGEXaBdfDG4acgZuBWU=", "testflag")
        /**
         * Private preference keys. Each key is written and read with one value type, for example
         * KEY_SNAPSHOT as Long and KEY_STATUS as Int. SharedPreferences throws ClassCastException
         * when a key is read with a different getter than it was stored with, so keep that pairing
         * when adding reads.
         */
        private val KEY_WEEKLY_MODE = TextDecoder.decode("H2EHdC1iDHMaXwNhEmU=", "testflag")
        private val KEY_STEP_INDEX = TextDecoder.decode("GGUNXx5hGnQxYgJzEl8cdAJw", "testflag")
        private val KEY_VERSION = TextDecoder.decode("H2EHdC1hH2cxZAZ0ZQ==", "testflag")
        private val KEY_GUIDE = TextDecoder.decode("EGEacxpvHl8CbwRrA2Q=", "testflag")
        private val KEY_STATUS = TextDecoder.decode("BWkRdxdkGWEJZQ==", "testflag")
        private val KEY_DAYS = TextDecoder.decode("RGQVeQFfCmwBcwJfAmEbZQ==", "testflag")
        private val KEY_SNAPSHOT = TextDecoder.decode("GGUNX0VkCHkdXwRvFXQwZAZ0ZQ==", "testflag")
        private val KEY_SHOWN_ONCE = TextDecoder.decode("EGEacxpvHl8bbgtvBWswdA5w", "testflag")
        private val KEY_SHOWN_DAY = TextDecoder.decode("EGEacxpvHl8bbgtvBWswdA5wbmRTdGU=", "testflag")
        private val KEY_PENDING = TextDecoder.decode("EGgdXwFvHHAxaQN4", "testflag")
        private val KEY_TYPE = TextDecoder.decode("EWUHdC1wG2UIaR9fD2R4", "testflag")
        private val KEY_THRESHOLD = TextDecoder.decode("EGgdXwFvHHAxbgh0A24IbA5zWV9bZHg=", "testflag")
        private val KEY_IMAGE_AB = TextDecoder.decode("GGUNXxFoAF8dbxJwOWQOdGU=", "testflag")

        /**
         * These four keys are not preference names here: they are field names looked up inside the
         * JSON object from loadCache. KEY_PACKAGE is read by syncSettings, KEY_HOUR by syncCache,
         * KEY_RANGE by getDailyGoal and KEY_LEVEL by getLevel.
         */
        @JvmField
        val KEY_PACKAGE = TextDecoder.decode("Fm4AchNuCmUxdBVlCGQwbgh3", "testflag")
        @JvmField
        val KEY_HOUR = TextDecoder.decode("Fm4AchNuCmUxYgJzEl8LYRNlbm5ddw==", "testflag")
        @JvmField
        val KEY_RANGE = TextDecoder.decode("Fm4AchNuCmUxYgJzEl8cdAJwQl9cb3c=", "testflag")
        @JvmField
        val KEY_LEVEL = TextDecoder.decode("Fm4AchNuCmUxdBVlCGQwcxNlQV9cb3c=", "testflag")
        private val KEY_RESERVED_FLAG = TextDecoder.decode("Fm4AchNuCmUxbAhjDWULXwRvQnQ=", "testflag")
        /**
         * Holds an Int flag where 1 means set; in this code it is written only through isFlagged,
         * which notifyForState type 8 calls with 1.
         */
        private val KEY_UPDATING = TextDecoder.decode("Fm4AchNuCmUxdQlsCWMEXwRvQnQ=", "testflag")
        /**
         * KEY_DISTANCE stores a String, not a number: syncCache compares it with the KEY_HOUR
         * field of the cache and rewrites it when the two differ. KEY_TODAY_RANGE stores the Int
         * day number of the last such change.
         */
        private val KEY_DISTANCE = TextDecoder.decode("Fm4AchNuCmUxYgJzEl8DYRR0", "testflag")
        private val KEY_TODAY_RANGE = TextDecoder.decode("Fm4AchNuCmUxYgJzEl8caAh3bmRTdGU=", "testflag")

        /**
         * KEY_LAST_ENTER is an Int 0/1 marker. syncCache resets it to 0 on a new change, and
         * markFirstRun sets it to 1, after which syncCache stops reporting changes for that day.
         * KEY_LAST_ENTER_DAY keeps the Long day number of markFirstRun for getLastRequestTime.
         */
        private val KEY_LAST_ENTER = TextDecoder.decode("Fm4AchNuCmUxYgJzEl8MbxR0", "testflag")
        private val KEY_LAST_ENTER_DAY = TextDecoder.decode("Fm4AchNuCmUxYgJzEl8MbxR0bmRTdGU=", "testflag")

        /**
         * Holds the last KEY_PACKAGE value accepted by syncSettings, or -1 after the cache
         * reported -1. syncSettings reads it back through a separately decoded literal with the
         * same encoded text.
         */
        private val KEY_FIRST = TextDecoder.decode("GGUNXxduHXIPbgRlOXQdZQlkbmxTc3Q=", "testflag")

        /**
         * Int day number on which syncSettings last accepted a new KEY_PACKAGE value; syncSettings
         * compares it with today to choose its same-day branch.
         */
        private val KEY_STEP_LAST = TextDecoder.decode("Fm4AchNuCmUxdBVlCGQwcw9vRl9WYStl", "testflag")

        /**
         * KEY_DETAIL is an Int 0/1 marker that syncSettings resets to 0 and markWeekly sets to 1.
         * KEY_DETAIL_LAST is the Long day number written by markWeekly and returned by
         * getStoredTime.
         */
        private val KEY_DETAIL = TextDecoder.decode("Fm4AchNuCmUxdBVlCGQwYwhzdA==", "testflag")
        private val KEY_DETAIL_LAST = TextDecoder.decode("Fm4AchNuCmUxdBVlCGQwYwhzRV9WYStl", "testflag")

        /**
         * There are two slots for each of modes 9, 10, 11 and 13. saveByModeB and
         * getSavedSecondary use KEY_TOTAL and the *_SET keys. saveByMode and getSavedInt use
         * KEY_THRESHOLD_SET and the *_LAST keys.
         */
        private val KEY_TOTAL = TextDecoder.decode("Fm4AchNuCmUxYgJzEl8baRNsVF9bZHg=", "testflag")
        private val KEY_THRESHOLD_SET = TextDecoder.decode("Fm4AchNuCmUxYgJzEl8LZRRjbmlWeA==", "testflag")
        private val KEY_STEP_RATE_SET = TextDecoder.decode("Fm4AchNuCmUxdBVlCGQwcAhzbnRbdDNlK2kBeA==", "testflag")
        private val KEY_STEP_RATE_LAST = TextDecoder.decode("Fm4AchNuCmUxdBVlCGQwcAhzbmRXczxfHWR4", "testflag")
        private val KEY_POSTURE_SET = TextDecoder.decode("Fm4AchNuCmUxdBVlCGQwZRZsbnRbdDNlK2kBeA==", "testflag")
        private val KEY_POSTURE_LAST = TextDecoder.decode("Fm4AchNuCmUxdBVlCGQwZRZsbmRXczxfHWR4", "testflag")
        private val KEY_ALARM_SET = TextDecoder.decode("Fm4AchNuCmUxdBVlCGQwbgJnbnRbdDNlK2kBeA==", "testflag")
        private val KEY_ALARM_LAST = TextDecoder.decode("Fm4AchNuCmUxdBVlCGQwbgJnbmRXczxfHWR4", "testflag")
        private val KEY_BACKUP_SET = TextDecoder.decode("Fm4AchNuCmUxdBVlCGQwNwNhSF9GaStsEV8MZHg=", "testflag")
        private val KEY_BACKUP_LAST = TextDecoder.decode("Fm4AchNuCmUxdBVlCGQwNwNhSF9WZSxjK2kBeA==", "testflag")

        /**
         * Set by syncSettings, syncCache and shouldResetWeekly through setUpdatingFlag, and read
         * by isEnabled. Because it is not persisted, a restarted process reports false until one
         * of those methods runs again.
         */
        private var updating = false
        /**
         * True while updateInsightDataBest is running. scheduleCheck uses it to avoid starting a
         * second run, and the coroutine clears it in its finally block.
         */
        private var syncRequested = false
        /**
         * The same guard for updateInsightDataOnlyEntrance: fetchInsightsAsync sets it before
         * launching, and the coroutine clears it in finally whether or not the run failed.
         */
        private var fetchRequested = false

        /**
         * Single entry point to the insight preference store. Every accessor in the companion goes
         * through it, and a null context is passed on to StepUtils.getInsightPrefs unchanged.
         */
        fun getPreferences(context: Context?): SharedPreferences {
            return StepUtils.getInsightPrefs(context)
        }

        /**
         * Puts type and mode under two decoded extra names, which the receiving activity has to
         * use to read them back. The activity is started through StepUtils.startActivitySafe
         * rather than by calling context.startActivity directly.
         */
        fun openInsightActivity(context: Context, type: Int, mode: Int) {
            val intent = Intent(context, InsightActivity::class.java)
                .putExtra(TextDecoder.decode("B3kEZQ==", "testflag"), type)
                .putExtra(TextDecoder.decode("FXIbbQ==", "testflag"), mode)
            StepUtils.startActivitySafe(context, intent)
        }

        /**
         * The flag stays off until the key is removed, because nothing in this code writes true
         * back.
         */
        fun disableGuide(context: Context) {
            getPreferences(context).edit().putBoolean(KEY_GUIDE, false).apply()
        }

        /**
         * The stored flag defaults to true when absent, but the result is false whenever
         * isLimitReached holds, whatever the stored value is.
         */
        fun isGuideEnabled(context: Context): Boolean {
            return canShow() && getPreferences(context).getBoolean(KEY_GUIDE, true)
        }

        /**
         * Returns the code stored by saveCode, or -1 when saveCode has never run.
         */
        fun getSavedValue(context: Context): Int {
            return getPreferences(context).getInt(TextDecoder.decode("H2EHdCFoBnc6eRdl", "testflag"), -1)
        }

        /**
         * Reflects only the in-memory updating flag, so its value is not restored across process
         * restarts.
         */
        fun isEnabled(): Boolean {
            return isUpdating()
        }

        /**
         * Returns the value written by saveSelector, or -1 if none has been written.
         */
        fun getStoredVersion(context: Context): Int {
            return getPreferences(context).getInt(KEY_VERSION, -1)
        }

        /**
         * Returns the day number that saveCode stored next to its code, or -1 before the first
         * saveCode.
         */
        fun getStoredFlag(context: Context): Int {
            return getPreferences(context).getInt(TextDecoder.decode("H2EHdCFoBncqYRNl", "testflag"), -1)
        }

        /**
         * Falls back to the application context and returns silently if both contexts are null.
         * isLimitReached compares the count stored in StepUtils.sPendingCount with 2, so calling
         * this can flip canShow and change the outcome of markShown, syncSettings, syncCache and
         * scheduleCheck. The log line is written even when StepUtils.isLogEnabled is false.
         */
        fun refreshCount(context: Context?, isClean: Boolean) {
            val ctx = context ?: MyApp.getAppContext() ?: return
            StepUtils.sPendingCount = StepRecordDao.countRealStepDays(ctx, isClean)
            Log.e(TAG, TextDecoder.decode("BnAQYQZlIWEdUxNlFkQOeSRvRG5Gc2Ug", "testflag") + StepUtils.sPendingCount)
        }

        /**
         * Returns false while the limit is not reached. Otherwise the first call sees the
         * once-flag at its default of true, clears it, stores today's day number and returns true.
         * Later calls return true only while today's number equals the stored one. Example: the
         * first call on day D gives true, further calls on D give true, and calls on D+1 give
         * false.
         */
        fun markShown(context: Context): Boolean {
            if (canShow()) return false
            val prefs = getPreferences(context)
            if (prefs.getBoolean(KEY_SHOWN_ONCE, true)) {
                clearShownOnce(context)
                prefs.edit().putLong(KEY_SHOWN_DAY, DateUtils.getTodayDateNumber()).apply()
                return true
            }
            return prefs.getLong(KEY_SHOWN_DAY, 0) == DateUtils.getTodayDateNumber()
        }

        /**
         * Decides from the JSON cache whether a new server value should be shown, and returns true
         * when it wrote a change. It does nothing and returns false while canShow is true or when
         * the cache cannot be parsed. Its state lives in three preferences: the accepted value
         * (same text as KEY_FIRST), the day it was accepted (KEY_STEP_LAST), and the 0/1 marker
         * (KEY_DETAIL) that markWeekly sets once the change has been handled.
         */
        fun syncSettings(context: Context): Boolean {
            if (canShow()) return false

            val todayNum = DateUtils.getTodayDateNumber().toInt()
            val prefs = getPreferences(context)
            
            val lastEnterDate = prefs.getInt(TextDecoder.decode("GGUNXxduHXIPbgRlOXQdZQlkbmxTc3Q=", "testflag"), -2)
            val cacheDate = prefs.getInt(TextDecoder.decode("Fm4AchNuCmUxdBVlCGQwcw9vRl9WYStl", "testflag"), 0)
            val requestTime = prefs.getInt(TextDecoder.decode("Fm4AchNuCmUxdBVlCGQwYwhzdA==", "testflag"), 0)

            val cache = loadCache(context) ?: return false
            if (StepUtils.isLogEnabled()) {
                logDebug(TextDecoder.decode("EGEaUxpvHkUAdBVhCGMKVBVlX2QSaixvGjog", "testflag") + cache)
            }

            // optInt yields 0 when the field is missing, so a cache without this field is treated
            // as the value 0, not as -1.
            val serverDay = cache.optInt(KEY_PACKAGE)

            var hasChange = false
            val editor = prefs.edit()

            // A value of -1 resets the accepted value to -1 unless today's marker is already 1,
            // and this branch never reports a change.
            if (serverDay == -1) {
                if (1 != requestTime) {
                    editor.putInt(KEY_FIRST, -1)
                }
            } else {
                // Same day as the last accepted change. Until markWeekly sets the marker, each
                // call clears the updating flag, rewrites the value and reports true again. Once
                // the marker is 1, the call changes nothing.
                if (cacheDate == todayNum) {
                    if (requestTime == 0) {
                        setUpdatingFlag(false)
                        editor.putInt(KEY_FIRST, serverDay)
                        hasChange = true
                    }
                } else {
                    // Different day: a change is reported only when the value differs from the
                    // accepted one and is non-negative. Example: accepted 3, cache 4, last
                    // acceptance yesterday. This writes today's number, marker 0 and value 4, sets
                    // updating and returns true. A second call the same day then takes the branch
                    // above and also returns true until markWeekly runs.
                    if (lastEnterDate != serverDay && serverDay >= 0) {
                        editor.putInt(KEY_STEP_LAST, todayNum)
                            .putInt(KEY_DETAIL, 0)
                            .putInt(KEY_FIRST, serverDay)
                        setUpdatingFlag(true)
                        hasChange = true
                    }
                }
            }
            // apply writes to disk asynchronously but updates the in-memory preferences at once,
            // so a following call in the same process sees these values.
            editor.apply()
            return hasChange
        }

        /**
         * Follows the same pattern as syncSettings, but for a string field. It compares the
         * cache's KEY_HOUR text with the stored KEY_DISTANCE text, keeps the day of the last
         * change in KEY_TODAY_RANGE, and keeps the handled marker in KEY_LAST_ENTER, which
         * markFirstRun sets to 1. It returns false while canShow is true or when the cache is
         * missing.
         */
        fun syncCache(context: Context): Boolean {
            if (canShow()) return false

            val prefs = getPreferences(context)
            val lastDate = prefs.getString(KEY_DISTANCE, "")
            val updatedDate = prefs.getInt(KEY_TODAY_RANGE, 0)
            val requestTime = prefs.getInt(KEY_LAST_ENTER, 0)
            // The cache is loaded before the null check so that the debug line below can print the
            // stored state even when the cache is missing.
            val cache = loadCache(context)
            val todayNum = DateUtils.getTodayDateNumber().toInt()

            if (StepUtils.isLogEnabled()) {
                logDebug(TextDecoder.decode("EGEaUxpvHkUAdBVhCGMKQgJzRTpeYSx0NmUWdCB0Bjo=", "testflag") +
                        "$lastDate" + TextDecoder.decode("UywHaB13LWEaZTo=", "testflag") + "$updatedDate" +
                        TextDecoder.decode("UywXbwF0Og==", "testflag") + "$requestTime" + TextDecoder.decode("UywAbxZhEDo=", "testflag") + "$todayNum")
            }

            if (cache == null) return false

            val editor = prefs.edit()
            // optString returns an empty string for a missing field, and that empty string counts
            // as different from any non-empty stored text.
            val newDate = cache.optString(KEY_HOUR)
            var hasChange = false

            // markFirstRun has already handled today's change, so nothing is rewritten until the
            // next day.
            if (1 == requestTime && updatedDate == todayNum) return false

            // Same day but not yet handled: each call rewrites the text, clears the updating flag
            // and reports true, until markFirstRun sets the marker.
            if (updatedDate == todayNum) {
                editor.putString(KEY_DISTANCE, newDate)
                setUpdatingFlag(false)
                hasChange = true
            } else {
                // New day: a change needs text that differs from the stored one and from one fixed
                // decoded value. When both hold, today's day number, marker 0 and the new text are
                // stored and the updating flag is set.
                if (!TextUtils.equals(lastDate, newDate) && TextDecoder.decode("MA==", "testflag") != newDate) {
                    editor.putInt(KEY_TODAY_RANGE, todayNum).putInt(KEY_LAST_ENTER, 0)
                        .putString(KEY_DISTANCE, newDate)
                    setUpdatingFlag(true)
                    hasChange = true
                }
            }
            editor.apply()
            return hasChange
        }

        /**
         * 当前状态值
         */
        fun getStatus(context: Context): Int {
            return getPreferences(context).getInt(KEY_STATUS, 0)
        }

        /**
         * Returns 0 both when the cache cannot be parsed and when the field is absent.
         * applyPendingAction treats values above 0 and exactly 0 differently and does nothing for
         * negative values.
         */
        fun getLevel(context: Context): Int {
            loadCache(context)?.let { return it.optInt(KEY_LEVEL) }
            return 0
        }

        /**
         * Only a missing or unparseable cache falls back to the live StepUtils.sTodaySteps; a
         * parsed cache without the KEY_RANGE field returns 0.
         */
        fun getDailyGoal(context: Context): Int {
            loadCache(context)?.let { return it.optInt(KEY_RANGE) }
            return StepUtils.sTodaySteps
        }

        /**
         * Reads the value that saveDistance writes; 0 when unset.
         */
        fun getStoredSteps(context: Context): Int {
            return getPreferences(context).getInt(KEY_STEP_INDEX, 0)
        }

        /**
         * Returns the Long day number written by markWeekly, or 0.
         */
        fun getStoredTime(context: Context): Long {
            return getPreferences(context).getLong(KEY_DETAIL_LAST, 0)
        }

        /**
         * Returns the Int day number written by markSnapshot, or 0; isWeeklyDue and
         * shouldResetWeekly compare it with today.
         */
        fun getStoredDays(context: Context): Int {
            return getPreferences(context).getInt(KEY_DAYS, 0)
        }

        /**
         * Reads the value that saveHour writes; 0 when unset.
         */
        fun getStoredMode(context: Context): Int {
            return getPreferences(context).getInt(KEY_WEEKLY_MODE, 0)
        }

        /**
         * Long day number recorded by saveLastCheckTime at the end of each shouldResetWeekly check
         * that gets past its early returns.
         */
        private fun getStoredTimestamp(context: Context): Long {
            return getPreferences(context).getLong(TextDecoder.decode("P2EHdCFoBncrbhNyB24MZVBEUHl2YStl", "testflag"), 0)
        }

        /**
         * Writes the value that getStoredVersion returns.
         */
        fun saveSelector(context: Context, type: Int) {
            val editor = getPreferences(context).edit()
            editor.putInt(KEY_VERSION, type)
            editor.apply()
        }

        /**
         * Writes the value that getStoredMode returns.
         */
        fun saveHour(context: Context, hour: Int) {
            val editor = getPreferences(context).edit()
            editor.putInt(KEY_WEEKLY_MODE, hour)
            editor.apply()
        }

        /**
         * Writes the value that getStoredSteps returns.
         */
        fun saveDistance(context: Context, steps: Int) {
            val editor = getPreferences(context).edit()
            editor.putInt(KEY_STEP_INDEX, steps)
            editor.apply()
        }

        /**
         * Stores the code and today's day number in one edit, so the values behind getSavedValue
         * and getStoredFlag are committed together.
         */
        fun saveCode(context: Context, code: Int) {
            getPreferences(context).edit()
                .putInt(TextDecoder.decode("H2EHdCFoBncqYRNl", "testflag"), DateUtils.getTodayDateNumber().toInt())
                .putInt(TextDecoder.decode("H2EHdCFoBnc6eRdl", "testflag"), code)
                .apply()
        }

        /**
         * Modes other than 9, 10, 11 and 13 are ignored without any error. Each branch opens its
         * own editor.
         */
        fun saveByModeB(context: Context, value: Int, mode: Int) {
            when (mode) {
                9 -> getPreferences(context).edit().putInt(KEY_TOTAL, value).apply()
                10 -> getPreferences(context).edit().putInt(KEY_STEP_RATE_SET, value).apply()
                11 -> getPreferences(context).edit().putInt(KEY_POSTURE_SET, value).apply()
                13 -> getPreferences(context).edit().putInt(KEY_BACKUP_SET, value).apply()
            }
        }

        /**
         * Returns -1 for a supported mode that was never saved and 0 for any other mode, so
         * callers cannot tell an unsupported mode from a stored 0.
         */
        fun getSavedSecondary(context: Context, mode: Int): Int {
            return when (mode) {
                9 -> getPreferences(context).getInt(KEY_TOTAL, -1)
                10 -> getPreferences(context).getInt(KEY_STEP_RATE_SET, -1)
                11 -> getPreferences(context).getInt(KEY_POSTURE_SET, -1)
                13 -> getPreferences(context).getInt(KEY_BACKUP_SET, -1)
                else -> 0
            }
        }

        /**
         * Counterpart of saveByModeB that writes the second slot for each mode; unsupported modes
         * are ignored.
         */
        fun saveByMode(context: Context, value: Int, mode: Int) {
            when (mode) {
                9 -> getPreferences(context).edit().putInt(KEY_THRESHOLD_SET, value).apply()
                10 -> getPreferences(context).edit().putInt(KEY_STEP_RATE_LAST, value).apply()
                11 -> getPreferences(context).edit().putInt(KEY_POSTURE_LAST, value).apply()
                13 -> getPreferences(context).edit().putInt(KEY_BACKUP_LAST, value).apply()
            }
        }

        /**
         * Reads the slot that saveByMode writes, with the same -1 and 0 defaults as
         * getSavedSecondary.
         */
        fun getSavedInt(context: Context, mode: Int): Int {
            return when (mode) {
                9 -> getPreferences(context).getInt(KEY_THRESHOLD_SET, -1)
                10 -> getPreferences(context).getInt(KEY_STEP_RATE_LAST, -1)
                11 -> getPreferences(context).getInt(KEY_POSTURE_LAST, -1)
                13 -> getPreferences(context).getInt(KEY_BACKUP_LAST, -1)
                else -> 0
            }
        }

        /**
         * A null value neither writes nor reports a change. Otherwise the value is stored, and the
         * result says whether it differs from the previous one. The default of -2 for a missing
         * entry means the first write of any value other than -2 returns true.
         */
        fun setLevel(context: Context, value: Int?): Boolean {
            val prefs = getPreferences(context)
            val saved = prefs.getInt(TextDecoder.decode("H2EHdCFoBnc6cgJuAlQWcGU=", "testflag"), -2)
            if (value != null) {
                prefs.edit().putInt(TextDecoder.decode("H2EHdCFoBnc6cgJuAlQWcGU=", "testflag"), value).apply()
                return saved != value
            }
            return false
        }

        /**
         * Writes today's day number only when none is stored yet, so the first recorded day is
         * kept. isWeeklyDue and shouldResetWeekly fall back to it when getStatus is 0.
         */
        fun markFirstDay(context: Context) {
            val prefs = getPreferences(context)
            if (prefs.getInt(TextDecoder.decode("NWkGcwZVB2wBYwxEB3Rl", "testflag"), 0) != 0) return
            prefs.edit().putInt(TextDecoder.decode("NWkGcwZVB2wBYwxEB3Rl", "testflag"), DateUtils.getTodayDateNumber().toInt()).apply()
        }

        /**
         * With no value it only reads, and returns true when the stored value is 1 (default -1).
         * With a value it stores it unconditionally and returns whether that value is 1.
         */
        fun setAccepted(context: Context, value: Int? = null): Boolean {
            val prefs = getPreferences(context)
            val old = prefs.getInt(TextDecoder.decode("AGgbdxdkO2kMYghu", "testflag"), -1)
            if (value == null) {
                if (old == 1) return true
            } else {
                prefs.edit().putInt(TextDecoder.decode("AGgbdxdkO2kMYghu", "testflag"), value).apply()
                if (value == 1) return true
            }
            return false
        }

        /**
         * shouldResetWeekly records this so that a second check on the same day clears the
         * updating flag instead of setting it.
         */
        private fun saveLastCheckTime(context: Context, time: Long) {
            getPreferences(context).edit().putLong(TextDecoder.decode("P2EHdCFoBncrbhNyB24MZVBEUHl2YStl", "testflag"), time).apply()
        }

        /**
         * Writes only when the new value differs from the stored one. The result says whether the
         * value in effect after the call is 1; the default is 0.
         */
        fun isFlagged(context: Context, value: Int? = null): Boolean {
            val prefs = getPreferences(context)
            val old = prefs.getInt(KEY_UPDATING, 0)
            if (value != null) {
                if (value != old) prefs.edit().putInt(KEY_UPDATING, value).apply()
                return value == 1
            }
            return old == 1
        }

        fun setUpdatingFlag(flag: Boolean) {
            setUpdating(flag)
        }

        /**
         * True once markPending has stored a non-zero day number.
         */
        fun isStatusSet(context: Context): Boolean {
            return getPreferences(context).getInt(KEY_STATUS, 0) != 0
        }

        /**
         * After this, markShown only compares the stored day with today.
         */
        fun clearShownOnce(context: Context) {
            getPreferences(context).edit().putBoolean(KEY_SHOWN_ONCE, false).apply()
        }

        /**
         * Passes flag as false, so type 13 goes to markPending.
         */
        fun notifyForState(context: Context, type: Int) {
            notifyForState(context, type, false)
        }

        fun passThroughA(value: Double): Double = value
        fun passThroughB(value: Double): Double = value

        /**
         * A null context returns 0 without touching preferences. Without isRandom the stored index
         * is returned unchanged. With isRandom the index is advanced by one, wrapped to 0 at
         * ThemeIds.THEME_IDS.size, then stored and returned. Example with five theme ids: a stored
         * 4 gives 5, which wraps to 0; a stored 7 also wraps to 0.
         */
        fun nextStep(context: Context?, isRandom: Boolean): Int {
            if (context == null) return 0
            val prefs = getPreferences(context)
            val current = prefs.getInt(KEY_TYPE, 0)

            if (!isRandom) {
                if (StepUtils.isLogEnabled()) {
                    Log.e(TAG_ERROR, TextDecoder.decode("EGgRYxlCDHMaUBVlAGkXQQlkZHBWYStlPWQdOiA=", "testflag") + current)
                }
                return current
            }

            var next = current + 1
            if (next >= ThemeIds.THEME_IDS.size) next = 0

            if (StepUtils.isLogEnabled()) {
                Log.e(TAG_ERROR, TextDecoder.decode("EGgRYxlCDHMaUBVlAGkXQQlkZHBWYStlPWQdIB1lAzog", "testflag") + next)
            }

            prefs.edit().putInt(KEY_TYPE, next).apply()
            return next
        }

        /**
         * Keeps two counters, one for English and one for other locales, but a single shared day
         * stamp, so at most one advance happens per day across both. On a day already stamped it
         * returns the stored index, or 0 if none is stored. Otherwise it advances the index and
         * wraps it at the size of the matching tip array. Example: an unset counter (-1) on a new
         * day becomes 0 and is stored with today's stamp; with three entries, a stored 2 becomes
         * 0.
         */
        fun nextIndex(context: Context?): Int {
            if (context == null) return 0

            val prefs = getPreferences(context)
            val isEn = LocaleUtils.isEnglish(context)
            val key = if (isEn) KEY_PENDING else KEY_THRESHOLD

            var index = prefs.getInt(key, -1)
            val today = DateUtils.getTodayDateNumber()
            val last = prefs.getLong(KEY_IMAGE_AB, 0)

            if (last == today) return if (-1 != index) index else 0

            index++
            val max = if (isEn) InsightTips.tipIconsA.size else InsightTips.tipTitles.size
            if (index >= max) index = 0

            if (StepUtils.isLogEnabled()) {
                Log.e(TAG_ERROR, TextDecoder.decode("GnMxbhVsAHMGOiA=", "testflag") + isEn + TextDecoder.decode("X2wVcwZJDXhTIA==", "testflag") + index)
            }

            prefs.edit().putInt(key, index).putLong(KEY_IMAGE_AB, today).apply()
            return index
        }

        @JvmStatic
        fun isUpdating(): Boolean = updating

        @JvmStatic
        fun setUpdating(value: Boolean) {
            updating = value
        }

        @JvmStatic
        fun isSyncRequested(): Boolean = syncRequested

        @JvmStatic
        fun setSyncRequested(value: Boolean) {
            syncRequested = value
        }

        @JvmStatic
        fun isFetchRequested(): Boolean = fetchRequested

        @JvmStatic
        fun setFetchRequested(value: Boolean) {
            fetchRequested = value
        }

        /**
         * 读取整数配置；传入新值且与已存值不同时写回
         */
        @JvmStatic
        fun getOrSaveInt(context: Context?, key: String?, value: Int?, defaultValue: Int): Int {
            val prefs = getPreferences(context)
            var result = prefs.getInt(key, defaultValue)
            if (value != null) {
                if (value != result) {
                    prefs.edit().putInt(key, value).apply()
                }
                result = value
            }
            return result
        }

        /**
         * 读取字符串配置；传入新值且与已存值不同时写回
         */
        @JvmStatic
        fun getOrSaveString(context: Context?, key: String?, value: String?, defaultValue: String?): String? {
            val prefs = getPreferences(context)
            val saved = prefs.getString(key, defaultValue)
            if (value == null) {
                return saved
            }
            if (value != saved) {
                prefs.edit().putString(key, value).apply()
            }
            return value
        }

        /**
         * An empty stored string gives a default ModelHolder, and so does text that
         * ModelHolder.fromJson turns into null.
         */
        fun loadRecord(context: Context?): ModelHolder {
            val str = getPreferences(context).getString(KEY_GOAL, "") ?: ""
            if (StepUtils.isLogEnabled()) {
                Log.i(TAG, TextDecoder.decode("H28VZDBlGnQtYQRoA0QOdAYgQ2FFVCd0TiA=", "testflag") + str)
            }
            return parseSummary(str)
        }

        private fun parseSummary(str: String): ModelHolder {
            return if (!TextUtils.isEmpty(str) && str.isNotEmpty()) ModelHolder.fromJson(str) ?: ModelHolder() else ModelHolder()
        }

        /**
         * Uses the same fallback as loadRecord, with CompositeData.fromJson2 and a default
         * CompositeData.
         */
        fun loadPlan(context: Context?): CompositeData {
            val str = getPreferences(context).getString(KEY_PLAN, "") ?: ""
            if (StepUtils.isLogEnabled()) {
                Log.i(TAG, TextDecoder.decode("H28VZEM0LWEXcyRhBWgKRAZ0UCBAYShUDHRfIA==", "testflag") + str)
            }
            return parseDetail(str)
        }

        private fun parseDetail(str: String): CompositeData {
            return if (!TextUtils.isEmpty(str) && str.isNotEmpty()) CompositeData.fromJson2(str) ?: CompositeData() else CompositeData()
        }

        /**
         * 加载 JSON 缓存数据
         */
        private fun loadJsonCache(context: Context?): JSONObject? {
            val str = getPreferences(context).getString(KEY_PROFILE, "") ?: ""
            try {
                if (StepUtils.isLogEnabled()) logDebug(TextDecoder.decode("H28VZDFhCmgLRAZ0B0UBdBVhX2NXOiA=", "testflag") + str)
                return JSONObject(str)
            } catch (e: Exception) {
                e.printStackTrace()
                return null
            }
        }

        /**
         * Public wrapper used by syncSettings, syncCache, getLevel and getDailyGoal; each call
         * parses the stored text again.
         */
        fun loadCache(context: Context): JSONObject? = loadJsonCache(context)

        /**
         * Recounts with isClean set to false.
         */
        fun refreshWith(context: Context?) {
            refreshCount(context, false)
        }

        /**
         * Stores today's day number in two entries: the Int KEY_STATUS, which is the weekly
         * baseline for isWeeklyDue, and the Long KEY_SNAPSHOT, which getLastPrompt returns.
         */
        fun markPending(context: Context) {
            getPreferences(context).edit()
                .putInt(KEY_STATUS, DateUtils.getTodayDateNumber().toInt())
                .putLong(KEY_SNAPSHOT, DateUtils.getTodayDateNumber())
                .apply()
        }

        /**
         * notifyForState type 13 uses this flag to choose between markSnapshot and markPending.
         */
        private fun updateByFlag(context: Context, isFlagged: Boolean) {
            if (isFlagged) markSnapshot(context) else markPending(context)
        }

        /**
         * Writing today into KEY_DAYS makes isWeeklyDue and shouldResetWeekly return false for the
         * rest of the day. KEY_SNAPSHOT is shared with markPending.
         */
        fun markSnapshot(context: Context) {
            getPreferences(context).edit()
                .putInt(KEY_DAYS, DateUtils.getTodayDateNumber().toInt())
                .putLong(KEY_SNAPSHOT, DateUtils.getTodayDateNumber())
                .apply()
        }

        /**
         * Sets the marker that stops syncSettings from reporting changes for the current day.
         */
        private fun markWeekly(context: Context) {
            getPreferences(context).edit()
                .putInt(KEY_DETAIL, 1)
                .putLong(KEY_DETAIL_LAST, DateUtils.getTodayDateNumber())
                .apply()
        }

        /**
         * Sets the marker that stops syncCache from reporting changes for the current day.
         */
        private fun markFirstRun(context: Context) {
            getPreferences(context).edit()
                .putInt(KEY_LAST_ENTER, 1)
                .putLong(KEY_LAST_ENTER_DAY, DateUtils.getTodayDateNumber())
                .apply()
        }

        fun getLastPrompt(context: Context): Long {
            return getPreferences(context).getLong(KEY_SNAPSHOT, 0)
        }

        fun getLastRequestTime(context: Context): Long {
            return getPreferences(context).getLong(KEY_LAST_ENTER_DAY, 0)
        }

        /**
         * 格式化距离
         */
        fun formatDistance(context: Context?, meters: Float, steps: Int): String {
            if (StepUtils.isLogEnabled()) {
                logDebug(TextDecoder.decode("FGUARBtzHWEAYwIgDW1VIA==", "testflag") + meters + TextDecoder.decode("Uy0g", "testflag") + steps)
            }
            var value = meters
            if (value == 0f) value = SpeedCalculator.getInstance(context).ticksToDistance(steps)
            if (StepUtils.getUnitType(context) != 0) {
                value = SpeedCalculator.kilometersToMiles(value)
                if (StepUtils.isLogEnabled()) logDebug(TextDecoder.decode("FGUARBtzHWEAYwIgAmkcdAZuUmUSSTJwGDog", "testflag") + value)
            }
            return BigDecimal(value.toDouble()).setScale(2, BigDecimal.ROUND_HALF_UP).toFloat().toString()
        }

        /**
         * 格式化带符号的距离文本
         */
        fun formatSignedValue(context: Context, meters: Float, steps: Int): SpannableString {
            if (StepUtils.isLogEnabled()) Log.i(TAG, TextDecoder.decode("FGUARBtzHWEAYwI6IA==", "testflag") + meters + TextDecoder.decode("Uy0g", "testflag") + steps)
            var value = meters
            if (value == 0f) {
                value = SpeedCalculator.getInstance(context).ticksToDistance(steps)
            }
            if (StepUtils.getUnitType(context) != 0) {
                value = SpeedCalculator.kilometersToMiles(value)
                if (StepUtils.isLogEnabled()) {
                    Log.i(TAG, TextDecoder.decode("FGUARBtzHWEAYwIyXCA=", "testflag") + value)
                }
            }
            val absValue = Math.abs(value)
            val valueStr = BigDecimal(absValue.toDouble()).setScale(2, BigDecimal.ROUND_HALF_UP).toFloat().toString()
            var colorId = R.color.insight_green
            val builder = StringBuilder()
            if (StepUtils.isLogEnabled()) Log.i(TAG, TextDecoder.decode("HHIdZxtuLWkddAZuBWVVIA==", "testflag") + value)
            if (value >= 0) {
                builder.append(TextDecoder.decode("Kw==", "testflag")).append(valueStr)
            } else {
                builder.append(TextDecoder.decode("LQ==", "testflag")).append(valueStr)
                colorId = R.color.insight_red
            }
            val result = SpannableString(builder.toString())
            result.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, colorId)), 0, result.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
            return result
        }

        /**
         * 格式化时间段
         */
        fun formatTimeRange(context: Context?, begin: Int, end: Int): CharSequence {
            val ctx = context ?: MyApp.getAppContext()
            val isAsian = LocaleUtils.isAsianLanguage(ctx)
            val builder = StringBuilder()
            val cal = Calendar.getInstance()
            return if (isAsian) {
                val sdf = SimpleDateFormat(TextDecoder.decode("O0hOMDA=", "testflag"), Locale.ENGLISH)
                cal.set(Calendar.HOUR_OF_DAY, begin)
                builder.append(sdf.format(cal.time)).append(TextDecoder.decode("Uy0g", "testflag"))
                cal.set(Calendar.HOUR_OF_DAY, end)
                builder.append(sdf.format(cal.time)).toString()
            } else {
                val sdf = SimpleDateFormat(TextDecoder.decode("GzpEMFJh", "testflag"), Locale.ENGLISH)
                cal.set(Calendar.HOUR_OF_DAY, begin)
                builder.append(sdf.format(cal.time))
                builder.append(TextDecoder.decode("Uy0g", "testflag"))
                cal.set(Calendar.HOUR_OF_DAY, end)
                builder.append(sdf.format(cal.time))
                
                val spannable = SpannableString(builder)
                val startIndex: Int
                val endIndex: Int
                // 起点取首个上下午标记，终点取最后一个
                if (begin < 12 || begin == 24) {
                    startIndex = builder.toString().indexOf(TextDecoder.decode("Mk0=", "testflag"))
                } else {
                    startIndex = builder.toString().indexOf(TextDecoder.decode("I00=", "testflag"))
                }
                
                if (end < 12 || end == 24) {
                    endIndex = builder.toString().lastIndexOf(TextDecoder.decode("Mk0=", "testflag"))
                } else {
                    endIndex = builder.toString().lastIndexOf(TextDecoder.decode("I00=", "testflag"))
                }
                
                spannable.setSpan(RelativeSizeSpan(0.7f), startIndex, startIndex + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                spannable.setSpan(RelativeSizeSpan(0.7f), endIndex, endIndex + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                spannable
            }
        }

        /**
         * 格式化小时
         */
        fun formatHour(context: Context?, hour: Int): CharSequence {
            val ctx = context ?: MyApp.getAppContext()
            val isAsian = LocaleUtils.isAsianLanguage(ctx)
            val builder = StringBuilder()
            val cal = Calendar.getInstance()
            cal.set(Calendar.HOUR_OF_DAY, hour)
            if (isAsian) {
                return SimpleDateFormat(TextDecoder.decode("O0hOMDA=", "testflag"), Locale.ENGLISH).format(cal.time)
            }
            builder.append(SimpleDateFormat(TextDecoder.decode("GzpEMFJh", "testflag"), Locale.ENGLISH).format(cal.time))
            val spannable = SpannableString(builder)
            val index: Int
            if (hour < 12 || hour == 24) {
                index = builder.toString().indexOf(TextDecoder.decode("Mk0=", "testflag"))
            } else {
                index = builder.toString().indexOf(TextDecoder.decode("I00=", "testflag"))
            }
            spannable.setSpan(RelativeSizeSpan(0.7f), index, index + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            return spannable
        }

        /**
         * 格式化一位小数
         */
        fun formatOneDecimal(value: Float): String {
            return BigDecimal(value.toDouble()).setScale(1, BigDecimal.ROUND_HALF_UP).toFloat().toString()
        }

        /**
         * 格式化带符号的一位小数
         */
        fun formatSignedOneDecimal(context: Context, value: Float): SpannableString {
            val builder = StringBuilder()
            var colorId = R.color.insight_green
            if (value >= 0) {
                builder.append(TextDecoder.decode("Kw==", "testflag"))
            } else {
                builder.append(TextDecoder.decode("LQ==", "testflag"))
                colorId = R.color.insight_red
            }
            builder.append(BigDecimal.valueOf(Math.abs(value).toDouble()).setScale(1, BigDecimal.ROUND_HALF_UP).toFloat().toString())
            val result = SpannableString(builder.toString())
            result.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, colorId)), 0, result.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
            return result
        }

        /**
         * 根据时长格式化时间文本
         */
        fun formatDuration(context: Context, seconds: Float, forceMinutes: Boolean): SpannableString {
            val absSeconds = Math.abs(seconds)
            val minutes = (absSeconds / 60).toInt()
            val remainingSeconds = (absSeconds - minutes * 60).toInt()
            val builder = StringBuilder()
            var colorId = R.color.insight_green
            if (seconds >= 0) builder.append(TextDecoder.decode("Kw==", "testflag"))
            else {
                builder.append(TextDecoder.decode("LQ==", "testflag"))
                colorId = R.color.insight_red
            }

            // A non-zero duration under one second would otherwise read 00:00; with forceMinutes,
            // a fixed decoded text is appended instead.
            if (minutes == 0 && remainingSeconds == 0 && seconds != 0f && forceMinutes) {
                builder.append(TextDecoder.decode("TzBEOkIx", "testflag"))
                return SpannableString(builder.toString()).apply {
                    setSpan(ForegroundColorSpan(ContextCompat.getColor(context, colorId)), 0, length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                }
            }

            val mStr = if (minutes < 10) "0$minutes" else "$minutes"
            val sStr = if (remainingSeconds < 10) "0$remainingSeconds" else "$remainingSeconds"
            builder.append(mStr).append(TextDecoder.decode("Og==", "testflag")).append(sStr)

            val result = SpannableString(builder.toString())
            result.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, colorId)), 0, result.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
            return result
        }

        /**
         * Passes -1 as the action type, so applyPendingAction never takes its type-1 branch on
         * this path; force becomes the entranceOnly argument.
         */
        fun startFetch(context: Context?, force: Boolean) {
            fetchInsightsAsync(context, force, -1)
        }

        /**
         * Writes unconditionally; callers check StepUtils.isLogEnabled themselves.
         */
        fun logDebug(msg: String) {
            FileLogger.getInstance().debug(TAG, msg)
        }

        /**
         * Acts only when the limit is reached. If a best-data run is already in progress, it sends
         * the type-14 local broadcast at once and returns. Otherwise it marks a run as requested
         * and launches updateInsightDataBest on Dispatchers.IO in a new scope. The coroutine gets
         * the application context, so it holds no Activity.
         */
        fun scheduleCheck(context: Context?) {
            if (context == null) return
            val ctx = context.applicationContext
            if (!canShow()) {
                if (isSyncRequested()) {
                    val intent = Intent(TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rTDxDNUwtQjtPL0QkQTVUMEkpU3hHelQARDVUJF81STpJIEg=", "testflag"))
                        .setPackage(TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuZw==", "testflag"))
                        .putExtra(TextDecoder.decode("B3kEZQ==", "testflag"), 14)
                    LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent)
                }
                if (isSyncRequested()) return
                setSyncRequested(true)
                CoroutineScope(Dispatchers.IO + SupervisorJob()).launch { updateInsightDataBest(ctx) }
            }
        }

        /**
         * The baseline is the markPending day, or the markFirstDay day when that is 0; with
         * neither, the result is false. A markSnapshot already recorded today also gives false.
         * Otherwise the result is true once DateUtils.daysBetween from the baseline to today
         * reaches 7.
         */
        fun isWeeklyDue(context: Context): Boolean {
            var last = getStatus(context).toLong()
            if (0L == last) {
                last = getPreferences(context).getInt(TextDecoder.decode("NWkGcwZVB2wBYwxEB3Rl", "testflag"), 0).toLong()
            }
            if (0L == last) return false
            val current = getStoredDays(context).toLong()
            val today = DateUtils.getTodayDateNumber()
            if (current == today) {
                if (StepUtils.isLogEnabled()) logDebug(TextDecoder.decode("RObjpZScw-bxpYCc7e_TjIO7u-WWqbia8OfnuZu_8-X8iZGPxeTThoG86-TejYqHug==", "testflag"))
                return false
            }
            return DateUtils.daysBetween(last, today) >= 7
        }

        /**
         * Runs the same checks as isWeeklyDue but with side effects. When the reset is due, the
         * updating flag is set on the first check of a day and cleared on later checks that day,
         * because saveLastCheckTime stores today after every check that passes the early returns.
         * Example: due on day D, the first call sets updating and returns true; a second call on D
         * clears updating and still returns true.
         */
        fun shouldResetWeekly(context: Context): Boolean {
            var last = getStatus(context).toLong()
            if (0L == last) {
                last = getPreferences(context).getInt(TextDecoder.decode("NWkGcwZVB2wBYwxEB3Rl", "testflag"), 0).toLong()
            }
            if (0L == last) return false
            val current = getStoredDays(context).toLong()
            val today = DateUtils.getTodayDateNumber()
            if (current == today) {
                if (StepUtils.isLogEnabled()) logDebug(TextDecoder.decode("RObjpZScw-bxpYCc7e_TjIO7u-WWqbia8OfnuZu_8-X8iZGPxeTThoG86-TejYqHug==", "testflag"))
                return false
            }
            val isWeekly = DateUtils.daysBetween(last, today) >= 7
            if (isWeekly) {
                if (today != getStoredTimestamp(context)) {
                    setUpdatingFlag(true)
                } else {
                    setUpdatingFlag(false)
                }
            }
            saveLastCheckTime(context, today)
            return isWeekly
        }

        /**
         * Example: a sPendingCount of 1 returns false, so canShow is true; 2 or more returns true.
         * The count is only as fresh as the last refreshCount.
         */
        fun isLimitReached(): Boolean {
            if (StepUtils.isLogEnabled()) Log.d(TAG, TextDecoder.decode("GnMhbh5vCmtOczVlB2w8dAJwQkRTeSxNADJfIA==", "testflag") + StepUtils.sPendingCount)
            return StepUtils.sPendingCount >= 2
        }

        fun canShow(): Boolean {
            return !isLimitReached()
        }

        /**
         * Builds one DailySteps for today from the live StepUtils counters and adds it to the
         * managers, at most once per pass. The caller shares isUpdated across rows, and its first
         * element becomes true on the first row dated no later than endTime. The callers' own
         * addStepInfo checks skip today's row, so this is the only way today's figures reach the
         * managers.
         */
        private fun calculateAndSaveStats(
            context: Context,
            realTodayStats: DailySteps,
            secondaryHelper: StepInsightManager,
            helper: StepInsightManager?,
            startTime: Long,
            endTime: Long,
            isUpdated: ArrayList<Boolean>
        ) {
            if (startTime <= endTime && !isUpdated[0]) {
                isUpdated[0] = true

                var steps = StepUtils.sTodaySteps
                var time = StepUtils.sTodaySeconds
                var distance = SpeedCalculator.getInstance(context).ticksToDistance(steps).toDouble()
                var speed = StepUtils.sNowSpeed
                var calories = StepUtils.sTodayCalorie.toFloat()

                if (StepUtils.isLogEnabled()) {
                    logDebug(TextDecoder.decode("A3IbYxdzGlQBZAZ5NXQKcC5uV28SUwtFJFNfIA==", "testflag") + steps +
                            TextDecoder.decode("U1MxQz1OLVNUIA==", "testflag") + time + TextDecoder.decode("U0M1TD1SIEU9OiA=", "testflag") + distance
                    )
                }

                var historyStats: DailySteps? = null
                // With no live steps, the best stored record for endTime is tried. Its totals
                // replace the live ones only when it has positive steps; otherwise nothing is
                // added.
                if (steps == 0) {
                    historyStats = loadBestRecord(context, endTime)
                    if (historyStats != null) {
                        if (StepUtils.isLogEnabled()) {
                            logDebug(TextDecoder.decode("A3IbYxdzGlQBZAZ5NXQKcC5uV28S6PC7kLvv5depk5r3cwTnzpOMrfY6IA==", "testflag") + historyStats.totalSteps)
                        }
                        if (historyStats.totalSteps > 0) {
                            steps = historyStats.totalSteps
                            time = historyStats.getTotalSeconds()
                            distance = historyStats.totalDistance
                            calories = historyStats.totalCalories.toFloat()
                        }
                    }
                }

                if (steps > 0) {
                    var todayStats: DailySteps
                    // When the triggering row is today's row, that row is cloned as the base.
                    // Otherwise the base is the best record or, if there is none, a new DailySteps
                    // for the current time.
                    if (startTime == endTime) {
                        todayStats = realTodayStats.clone()
                    } else {
                        if (historyStats == null) {
                            historyStats = loadBestRecord(context, endTime)
                        }
                        todayStats = historyStats?.clone() ?: DailySteps(context, System.currentTimeMillis())
                    }

                    if (StepUtils.isLogEnabled()) {
                        logDebug(TextDecoder.decode("B28QYQtTHWUec10g","testflag") + steps +
                                TextDecoder.decode("Uywg","testflag") + realTodayStats.totalSteps)
                    }
                    // When live steps exceed the row's total, the base switches to the best record
                    // if one exists. Any remaining gap is added as extra steps for now, with 600
                    // times the gap as the last argument. Example: live 5000 and base 4200 give a
                    // gap of 800 and a last argument of 480000.
                    if (steps > realTodayStats.totalSteps) {
                        if (historyStats == null) {
                            historyStats = loadBestRecord(context, endTime)
                        }
                        if (historyStats != null) {
                            todayStats = historyStats.clone()
                        }
                        if (steps > todayStats.totalSteps) {
                            val diff = steps - todayStats.totalSteps
                            if (StepUtils.isLogEnabled()) {
                                logDebug(TextDecoder.decode("lJX46e-ij5Xe5uqugr7y5-O21KSV5OWOB3CCvODl2ZiUmvDvzoyMiPfoyLSAmOHmyqXXlYLlw6iRj_3l_5abvP9zBOfOk4yt9ujYmICyzuXhmdSFl-_jm5GI_Ob5ipGJ2uTMi5Wa7ejPpYKF4-XnsIK9ouW7jbqw--bytkgg", "testflag") + diff)
                            }
                            todayStats.addStepsForDay(context, System.currentTimeMillis(), diff, 600L * diff)
                        }
                    }

                    // The live totals replace whatever the base held; the live speed is passed to
                    // setCaloriesPerHour.
                    todayStats.totalSteps = steps
                    todayStats.setTotalSeconds(time)
                    todayStats.totalDistance = distance
                    todayStats.setCaloriesPerHour(speed)
                    todayStats.setTotalCalories(calories.toDouble())

                    if (StepUtils.isLogEnabled()) {
                        logDebug(TextDecoder.decode("A3IbYxdzGlQBZAZ5NXQKcC5uV28SOn9zAGUVczo=", "testflag") + steps +
                                TextDecoder.decode("XyAfYxNsOg==", "testflag") + distance + TextDecoder.decode("XyAQaQF0CG4NZTo=", "testflag") + calories.toDouble())
                    }
                    // helper is null on the entrance path, where only one manager is used.
                    secondaryHelper.addStepInfo(context, todayStats)
                    helper?.addStepInfo(context, todayStats)
                }
            }
        }

        /**
         * 优先使用服务中的当日记录，必要时合并数据库中的小时记录
         */
        private fun loadBestRecord(context: Context, endTime: Long): DailySteps? {
            val serviceStats = StepUtils.loadServiceSteps(context, null)
            val dbStats = StepRecordDao.queryStepRecord(context, endTime, null)

            if (dbStats != null && StepUtils.isLogEnabled()) logDebug(TextDecoder.decode("N0Ig", "testflag") + dbStats.toDebugString())

            if (serviceStats != null) {
                val copy = serviceStats.clone()
                if (StepUtils.isLogEnabled()) logDebug(TextDecoder.decode("IFAg", "testflag") + copy.toDebugString())
                if (copy.dayStart == endTime && (dbStats == null || dbStats.getActiveHoursMask() != copy.getActiveHoursMask() ||
                            dbStats.getTotalSteps() < copy.getTotalSteps() && dbStats.getResetTime() <= copy.getResetTime())) {
                    if (dbStats != null) copy.mergeHourRecords(dbStats, endTime)
                    return copy
                }
            }
            return dbStats
        }

        /**
         * A null context does nothing. While an entrance run is in progress, further calls are
         * dropped rather than queued, so the force and activityType of a dropped call are lost.
         */
        fun fetchInsightsAsync(context: Context?, force: Boolean, activityType: Int) {
            if (context == null) return
            val ctx = context.applicationContext
            if (!isFetchRequested()) {
                if (StepUtils.isLogEnabled()) logDebug(TextDecoder.decode("m67V59yXjIXL5eijgJXf5uqu3ryoIAxUNVJU", "testflag"))
                setFetchRequested(true)
                CoroutineScope(Dispatchers.IO + SupervisorJob()).launch { updateInsightDataOnlyEntrance(ctx, force, activityType) }
            }
        }

        /**
         * 应用待处理的Action动作.
         * 
         * @param context 应用上下文
         * @param actionType 动作类型
         */
        private fun applyPendingAction(context: Context, actionType: Int) {
            // 更新缓存状态
            val cacheSynced = syncCache(context)
            // 记录缓存同步日志
            if (StepUtils.isLogEnabled()) {
                // syncCache runs before syncSettings. Each reported change immediately calls
                // notifyForState, which writes the same-day marker (type 9 through markFirstRun,
                // 10 or 11 through markWeekly), so the next pass reports no change for that day.
                logDebug(TextDecoder.decode("m67V59yXjIXL5eijgJXf5uqu1ruh5sKfF2ELQxxzAEIWcwDvzpog","testflag") + cacheSynced)
            }
            // 如果缓存状态发生变化，通知缓存更新
            if (cacheSynced) {
                // 记录缓存状态更新日志
                if (StepUtils.isLogEnabled()) {
                    logDebug(TextDecoder.decode("m67V59yXjIXL5eijgJXf5uqu1ruh5sKfm7zp5sWInIDk5uiAlr2z","testflag"))
                }
                // 通知缓存状态更新
                notifyForState(context, 9)
            }
            // 同步设置状态
            val settingsSynced = syncSettings(context)
            // 记录设置同步日志
            if (StepUtils.isLogEnabled()) {
                logDebug(TextDecoder.decode("m67V59yXjIXL5eijgJXf5uqu1ruh5sKfF2ELQxxzAFQBZRpknbzzIA==","testflag") + settingsSynced)
            }
            // 如果设置状态发生变化，根据等级通知状态
            if (settingsSynced) {
                // 获取等级
                val level = getLevel(context)
                // 如果等级大于0，通知状态更新
                if (level > 0) {
                    // 记录状态更新日志
                    if (StepUtils.isLogEnabled()) {
                        // Positive levels map to type 10 and level 0 to type 11, and both call
                        // markWeekly. A negative level leaves the marker unset, so syncSettings
                        // keeps reporting the change.
                        logDebug(TextDecoder.decode("m67V59yXjIXL5eijgJXf5uqu1ruh5sKfm7zp5sWInIDk5MyKl42H","testflag"))
                    }
                    // 通知状态更新
                    notifyForState(context, 10)
                } else if (level == 0) {
                    // 记录状态更新日志
                    if (StepUtils.isLogEnabled()) {
                        logDebug(TextDecoder.decode("m67V59yXjIXL5eijgJXf5uqu1ruh5sKfm7zp5sWInIDk5--4la2J","testflag"))
                    }
                    // 通知状态更新
                    notifyForState(context, 11)
                }
            }
            // 标记是否需要更新
            var shouldUpdate = false
            // 如果动作类型为1，判断是否需要更新
            if (actionType == 1) {
                // 获取最后单位
                val lastUnit = TodayFragment.lastLevel
                // 如果最后单位不为-1，判断是否需要更新
                if (-1 != lastUnit) {
                    // 如果最后单位为9，判断是否需要更新
                    if (lastUnit == 9 && cacheSynced) {
                        // The analytics count is incremented only for actionType 1, and only when
                        // TodayFragment.lastLevel matches what just changed: 9 needs a cache
                        // change, and 10 or 11 need a settings change. -1 and any other value
                        // never count.
                        shouldUpdate = true
                        // 记录更新日志
                        if (StepUtils.isLogEnabled()) {
                            logDebug(TextDecoder.decode("AWUEbwB0gb_15eKlibzjLVnmiqHatuzm6ICBvcDvyIyWj9vl_ZGAgO9lEWUIdA==","testflag"))
                        }
                    } else if (lastUnit == 11 || lastUnit == 10) {
                        // 如果最后单位为11或10，判断是否需要更新
                        if (settingsSynced) {
                            shouldUpdate = true
                            // 记录更新日志
                            if (StepUtils.isLogEnabled()) {
                                logDebug(TextDecoder.decode("AWUEbwB0gb_15eKlibzjLVnmiqHatuzowouAiszvyIyWj9vl_ZGAgO9lEWUIdA==","testflag"))
                            }
                        }
                    }
                    // 如果需要更新
                    if (shouldUpdate) {
                        // 增加使用次数
                        AnalyticsLogger.instance.incrementCount(context,
                            TextDecoder.decode("B3IVYxlfAG4daQBodA==", "testflag"),
                            TextDecoder.decode("HmEdbi1pB3MHZw90OXIKcAhyRWNeaTxr","testflag"))
                    }
                }
            }
        }

        /**
         * 按类型写入对应的状态标记
         */
        fun notifyForState(context: Context, type: Int, flag: Boolean) {
            // Types 10 and 11 write the same marker; types other than 8, 9, 10, 11 and 13 are
            // ignored.
            when (type) {
                8 -> isFlagged(context, 1)
                9 -> markFirstRun(context)
                10, 11 -> markWeekly(context)
                13 -> updateByFlag(context, flag)
            }
        }

        // 最佳章节协程：完成后必须 setSyncRequested(false)
        // 更新最佳数据缓存与十四天数据缓存，并发送本地广播。
        suspend fun updateInsightDataBest(context: Context) {
            // Declared outside try so that finally closes whichever cursor is current, including a
            // retry cursor swapped in below.
            var cursor: android.database.Cursor? = null
            try {
                // 构造日期范围
                val now = Calendar.getInstance().apply { timeInMillis = System.currentTimeMillis() }

                // 将时间往前推13天，连同今天共14天
                now.add(Calendar.DAY_OF_YEAR, -13)

                // 把新的时间点转换为日期编号
                val entranceStartDate = DateUtils.toDateNumber(now)

                // The start day is the day number from 13 days ago, so together with today the
                // window covers 14 days. Today's number is the last selection argument.
                val todayDate = DateUtils.getTodayDateNumber()
                val sortOrder = TextDecoder.decode("F2EAZVJkDHNj", "testflag")
                cursor = context.contentResolver.query(
                    PedometerProvider.CONTENT_URI,
                    null,
                    TextDecoder.decode("Gm4Sb1IhVCBRICZOIiAGbgFvESEPIGAgNU4hIBpuEm9TIUkgTSAoTiogA2ESZU88WiA_", "testflag"),
                    arrayOf("", TextDecoder.decode("KF0=", "testflag"), TextDecoder.decode("HXUYbA==", "testflag"), todayDate.toString()),
                    sortOrder
                )
                // mgr receives every past day that has steps and feeds the best cache.
                // thresholdManager receives only days from entranceStartDate onward and feeds the
                // fourteen-day cache. Both also receive today's built record from
                // calculateAndSaveStats when live or stored steps exist.
                val mgr = StepInsightManager()
                val thresholdManager = StepInsightManager()
                if (StepUtils.isLogEnabled()) logDebug(TextDecoder.decode("BnAQYQZlIG4daQBoEkQOdAZCVHNGIAxUNVIxIA==", "testflag"))
                // A one-element list passed by reference, so calculateAndSaveStats can record
                // across rows that it has already run.
                val stateFlags = arrayListOf(false)
                // 到达十四天起始日或最后一条数据时，只更新一次十四天缓存
                var isForceEnd = false
                var cursorIndex = 0
                if (cursor != null) {
                    if (StepUtils.isLogEnabled()) logDebug(TextDecoder.decode("BnAQYQZlIG4daQBoEkQOdAZCVHNGIDx1BnMKcjBvAW4HICw=", "testflag") + cursor.count)
                    // An empty first result is retried once after 50 ms. The retry cursor replaces
                    // the first one only if the query returned a cursor, and the first cursor is
                    // closed at that moment.
                    if (cursor.count == 0) {
                        delay(50)
                        val retryCursor = context.contentResolver.query(
                            PedometerProvider.CONTENT_URI,
                            null,
                            TextDecoder.decode("Gm4Sb1IhVCBRICZOIiAGbgFvESEPIGAgNU4hIBpuEm9TIUkgTSAoTiogA2ESZU88WiA_", "testflag"),
                            arrayOf("", TextDecoder.decode("KF0=", "testflag"), TextDecoder.decode("HXUYbA==", "testflag"), todayDate.toString()),
                            sortOrder
                        )
                        if (retryCursor != null) {
                            if (StepUtils.isLogEnabled()) logDebug(TextDecoder.decode("BnAQYQZlIG4daQBoEkQOdAZCVHNGIDx1BnMKckFDG3UddFRSN1Q7WU4s", "testflag") + retryCursor.count)
                            cursor.close()
                            cursor = retryCursor
                        }
                    }
                    // Read after any retry so that it matches the cursor being walked; the
                    // last-row check below compares it with cursorIndex.
                    val cursorCount = cursor.count
                    if (cursor.moveToFirst()) {
                        val colId = cursor.getColumnIndex(TextDecoder.decode("LGlk", "testflag"))
                        val colDate = cursor.getColumnIndex(TextDecoder.decode("F2EAZQ==", "testflag"))
                        val colJson = cursor.getColumnIndex(TextDecoder.decode("Gm4Sbw==", "testflag"))
                        do {
                            // Incremented before the JSON check, so skipped rows still count
                            // toward reaching cursorCount.
                            cursorIndex++
                            val rowId = cursor.getInt(colId)
                            val date = cursor.getLong(colDate)
                            val dayJson = cursor.getString(colJson)
                            var insightInfo: JSONArray? = null
                            // A null, empty or one fixed decoded text leaves insightInfo null, and
                            // the row is still used. Malformed JSON is logged and the row is
                            // skipped. In a do-while, continue jumps to the moveToNext condition,
                            // so the loop carries on.
                            if (dayJson != null && dayJson != "" && dayJson != TextDecoder.decode("HXUYbA==", "testflag")) {
                                try {
                                    insightInfo = JSONArray(dayJson)
                                } catch (jsonException: JSONException) {
                                    Logger.logException(jsonException)
                                    continue
                                }
                            }
                            val fitDailySteps = DailySteps(context, rowId.toLong(), date, insightInfo)
                            if (StepUtils.isLogEnabled()) logDebug(TextDecoder.decode("FG8AIBZhHWVUIA==", "testflag") + date + TextDecoder.decode("XyAHdBdwGjog", "testflag") + fitDailySteps.totalSteps)
                            calculateAndSaveStats(context, fitDailySteps, mgr, thresholdManager, date, todayDate, stateFlags)

                            // Today's row is left out here because calculateAndSaveStats supplies
                            // today's data; days with no steps are left out of both managers.
                            if (fitDailySteps.dayStart != todayDate && fitDailySteps.totalSteps > 0) {
                                mgr.addStepInfo(context, fitDailySteps)
                                if (fitDailySteps.dayStart >= entranceStartDate) {
                                    thresholdManager.addStepInfo(context, fitDailySteps)
                                }
                            }
                            // The fourteen-day cache is processed, saved and announced at most
                            // once per pass. This happens at the first row older than
                            // entranceStartDate, which was not added above, or at the last row
                            // when no older row appears.
                            if (!isForceEnd) {
                                if (StepUtils.isLogEnabled()) logDebug(TextDecoder.decode("BnAQYQZlIG4daQBoEkQOdAZCVHNGLbmc9OjakUI0kaTa5uGwlI3HOiA=", "testflag") + fitDailySteps.dayStart + TextDecoder.decode("X2wVcwYxXVMaYRV0XCA=", "testflag") + entranceStartDate + TextDecoder.decode("X2MbdRx0Gjog", "testflag") + cursorIndex + TextDecoder.decode("X0M7VTxUOjog", "testflag") + cursorCount)
                                if (fitDailySteps.dayStart < entranceStartDate) {
                                    if (StepUtils.isLogEnabled()) logDebug(TextDecoder.decode("BnAQYQZlIG4daQBoEkQOdAZCVHNGLbmc9OjakUI0kaTa5uGwlI3H5dmygbvH6NmzXSA=", "testflag") + fitDailySteps.dayStart + TextDecoder.decode("X2wVcwYxXVMaYRV0XCA=", "testflag") + entranceStartDate + TextDecoder.decode("X2MbdRx0Gjog", "testflag") + cursorIndex + TextDecoder.decode("X0M7VTxUOjog", "testflag") + cursorCount)
                                    isForceEnd = true
                                } else if (cursorCount == cursorIndex) {
                                    if (StepUtils.isLogEnabled()) logDebug(TextDecoder.decode("BnAQYQZlIG4daQBoEkQOdAZCVHNGLbu4-eXBn0I0kaTa5MmGlJjG5dmygZ_D5cGMXSA=", "testflag") + fitDailySteps.dayStart + TextDecoder.decode("X2wVcwYxXVMaYRV0XCA=", "testflag") + entranceStartDate)
                                    isForceEnd = true
                                }
                                if (isForceEnd) {
                                    if (StepUtils.isLogEnabled()) logDebug(TextDecoder.decode("BnAQYQZlIG4daQBoEkQOdAZCVHNGLbmc9OjakUI0kaTa5uGwlI3H59WTgZ3579OMj66B5Y-VuojE5vmslpzE78-MnYDo5_alh6HS6fuiiojQ5qew", "testflag"))
                                    thresholdManager.processRecent(context)
                                    thresholdManager.saveFourteenDayCache(context)
                                    // This broadcast is limited to one package with setPackage and
                                    // carries type 14. It is the same intent that scheduleCheck
                                    // sends when a run is already in progress.
                                    LocalBroadcastManager.getInstance(context).sendBroadcast(
                                        Intent(TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rTDxDNUwtQjtPL0QkQTVUMEkpU3hHelQARDVUJF81STpJIEg=", "testflag"))
                                            .setPackage(TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuZw==", "testflag"))
                                            .putExtra(TextDecoder.decode("B3kEZQ==", "testflag"), 14)
                                    )
                                }
                            }
                        } while (cursor.moveToNext())
                    }
                }

                // Runs even when the query returned no cursor or no rows, so the best cache is
                // saved from whatever mgr collected. This type-1 broadcast has no package set.
                mgr.processAll(context)
                mgr.saveBestCache(context)
                LocalBroadcastManager.getInstance(context).sendBroadcast(
                    Intent(TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rTDxDNUwtQjtPL0QkQTVUMEkpU3hHelQARDVUJF81STpJIEg=", "testflag"))
                        .putExtra(TextDecoder.decode("B3kEZQ==", "testflag"), 1)
                )
                if (StepUtils.isLogEnabled()) logDebug(TextDecoder.decode("BnAQYQZlIG4daQBoEkQOdAZCVHNGIBpOMCA=", "testflag"))

            } catch (e: Exception) {
                Logger.logException(e)
            } finally {
                cursor?.close()
                setSyncRequested(false)
            }
        }


        // 入口数据协程：完成后必须 setFetchRequested(false)
        suspend fun updateInsightDataOnlyEntrance(context: Context, entranceOnly: Boolean, showNotif: Int) {
            // Walks only the rows selected with today's day number and builds the entrance cache
            // in a single manager. It then either broadcasts (when entranceOnly is false) or runs
            // applyPendingAction with showNotif as the action type. fetchRequested is cleared in
            // finally on every exit.
            var cursor: android.database.Cursor? = null
            try {
                // 今天的日期编号
                val today = DateUtils.getTodayDateNumber()

                val entranceSelection = TextDecoder.decode("F2EAZVI8VCA_", "testflag")
                val entranceArgs = arrayOf(today.toString())
                val entranceCursor = context.contentResolver.query(
                    PedometerProvider.CONTENT_URI,
                    null,
                    entranceSelection,
                    entranceArgs,
                    TextDecoder.decode("F2EAZVJkDHNj", "testflag")
                )
                // cursor tracks the current cursor, so finally closes the retry cursor once it
                // replaces this one.
                cursor = entranceCursor

                val thresholdManager = StepInsightManager()
                val stateFlags = arrayListOf(false)
                if (entranceCursor != null) {
                    if (StepUtils.isLogEnabled()) logDebug(TextDecoder.decode("BnAQYQZlIG4daQBoEkQOdAZPX2xLRTF0BmELYxYgF3UBcxtyMW8cbhogLA==", "testflag") + entranceCursor.count)
                    // Unlike updateInsightDataBest, the retry here runs at once, without a delay.
                    if (entranceCursor.count == 0) {
                        val retryCursor = context.contentResolver.query(PedometerProvider.CONTENT_URI, null, entranceSelection, entranceArgs, TextDecoder.decode("F2EAZVJkDHNj", "testflag"))
                        if (retryCursor != null) {
                            if (StepUtils.isLogEnabled()) logDebug(TextDecoder.decode("BnAQYQZlIG4daQBoEkQOdAZPX2xLRTF0BmELYxYgF3UBcxtyQEMGdQB0R1IjVD1ZRyw=", "testflag") + retryCursor.count)
                            entranceCursor.close()
                            cursor = retryCursor
                        }
                    }
                }
                // A null query result leaves cursor null and skips the loop, but processEntrance
                // and saveEntranceCache still run.
                if (cursor != null && cursor.moveToFirst()) {
                    val colId = cursor.getColumnIndex(TextDecoder.decode("LGlk", "testflag"))
                    val colDate = cursor.getColumnIndex(TextDecoder.decode("F2EAZQ==", "testflag"))
                    val colJson = cursor.getColumnIndex(TextDecoder.decode("Gm4Sbw==", "testflag"))
                    do {
                        val rowId = cursor.getInt(colId)
                        val date = cursor.getLong(colDate)
                        val dayJson = cursor.getString(colJson)
                        var insightInfo: JSONArray? = null
                        if (dayJson != null && dayJson != "" && dayJson != TextDecoder.decode("HXUYbA==", "testflag")) {
                            try {
                                insightInfo = JSONArray(dayJson)
                            } catch (jsonException: JSONException) {
                                Logger.logException(jsonException)
                                continue
                            }
                        }
                        val fitDailySteps = DailySteps(context, rowId.toLong(), date, insightInfo)
                        // thresholdManager is the only manager here, so helper is null and today's
                        // built record is added once.
                        calculateAndSaveStats(context, fitDailySteps, thresholdManager, null, date, today, stateFlags)
                        if (fitDailySteps.dayStart != today && fitDailySteps.totalSteps > 0) {
                            thresholdManager.addStepInfo(context, fitDailySteps)
                        }
                    } while (cursor.moveToNext())
                }

                thresholdManager.processEntrance(context)
                thresholdManager.saveEntranceCache(context)

                if (StepUtils.isLogEnabled()) logDebug(TextDecoder.decode("m67V59yXjIXL5eijgJXf5uqu3ryoIBpOMO_ZgRBvB3Q2bgByE24KZYG8_SA=", "testflag") + entranceOnly)

                // With entranceOnly false, a broadcast is sent with an action different from the
                // best-data one. With entranceOnly true, no broadcast is sent; the sync and marker
                // logic in applyPendingAction runs instead.
                if (!entranceOnly) {
                    LocalBroadcastManager.getInstance(context).sendBroadcast(
                        Intent(TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rTDxDNUwtQjtPL0QkQTVUMEkpU3hHelQARTpUN0E9QzFfNUk6SSFI", "testflag"))
                    )
                } else {
                    applyPendingAction(context, showNotif)
                }

            } catch (e: Exception) {
                // Failures are handled the same way as in updateInsightDataBest.
                Logger.logException(e)
            } finally {
                cursor?.close()
                setFetchRequested(false)
            }
        }

    }
}
