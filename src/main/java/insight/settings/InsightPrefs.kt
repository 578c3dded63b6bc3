package insight.settings

import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.featureflag.DateUtils
import app.lifecycle.TextDecoder
import app.logging.Logger
import app.steps2.DailySteps
import app.util.StepUtils
import fitness.StepInsightManager
import kotlinx.coroutines.delay
import org.json.JSONArray
import org.json.JSONException
import pedometer.stepcounter.calorieburner.pedometerforwalking.provider.PedometerProvider
import java.util.Calendar

internal class InsightPrefs {
    companion object InsightPrefsCompanion {

        // 最佳章节协程：完成后必须 setSyncRequested(false)
        // 更新最佳数据缓存与十四天数据缓存，并发送本地广播。
        suspend fun updateInsightDataBest(context: Context) {
            var cursor: android.database.Cursor? = null
            try {
                // 构造日期范围
                val now = Calendar.getInstance().apply { timeInMillis = System.currentTimeMillis() }

                // 将时间往前推13天，连同今天共14天
                now.add(Calendar.DAY_OF_YEAR, -13)

                // 把新的时间点转换为日期编号
                val entranceStartDate = DateUtils.toDateNumber(now)

                val todayDate = DateUtils.getTodayDateNumber()
                val sortOrder = TextDecoder.decode("F2EAZVJkDHNj", "testflag")
                cursor = context.contentResolver.query(
                    PedometerProvider.DAILY_STEPS_URI,
                    null,
                    TextDecoder.decode("Gm4Sb1IhVCBRICZOIiAGbgFvESEPIGAgNU4hIBpuEm9TIUkgTSAoTiogA2ESZU88WiA_", "testflag"),
                    arrayOf("", TextDecoder.decode("KF0=", "testflag"), TextDecoder.decode("HXUYbA==", "testflag"), todayDate.toString()),
                    sortOrder
                )
                // mgr receives every past day that has steps. thresholdManager receives only the
                // days inside the 14-day window.
                val mgr = StepInsightManager()
                val thresholdManager = StepInsightManager()
                if (StepUtils.isLogEnabled()) logDebug(TextDecoder.decode("BnAQYQZlIG4daQBoEkQOdAZCVHNGIAxUNVIxIA==", "testflag"))
                // This one-element list is passed as a single object, so every accumulateBest call
                // in this run shares the same flag.
                val stateFlags = arrayListOf(false)
                // 到达十四天起始日或最后一条数据时，只更新一次十四天缓存
                var isForceEnd = false
                var cursorIndex = 0
                if (cursor != null) {
                    if (StepUtils.isLogEnabled()) logDebug(TextDecoder.decode("BnAQYQZlIG4daQBoEkQOdAZCVHNGIDx1BnMKcjBvAW4HICw=", "testflag") + cursor.count)
                    if (cursor.count == 0) {
                        // An empty result is queried once more after 50 ms. If the retry returns
                        // null, the empty cursor is kept, and the loop below does nothing.
                        delay(50)
                        val retryCursor = context.contentResolver.query(
                            PedometerProvider.DAILY_STEPS_URI,
                            null,
                            TextDecoder.decode("Gm4Sb1IhVCBRICZOIiAGbgFvESEPIGAgNU4hIBpuEm9TIUkgTSAoTiogA2ESZU88WiA_", "testflag"),
                            arrayOf("", TextDecoder.decode("KF0=", "testflag"), TextDecoder.decode("HXUYbA==", "testflag"), todayDate.toString()),
                            sortOrder
                        )
                        if (retryCursor != null) {
                            if (StepUtils.isLogEnabled()) logDebug(TextDecoder.decode("BnAQYQZlIG4daQBoEkQOdAZCVHNGIDx1BnMKckFDG3UddFRSN1Q7WU4s", "testflag") + retryCursor.count)
                            // The empty cursor is closed before it is replaced. The finally block
                            // closes only the cursor it still refers to.
                            cursor.close()
                            cursor = retryCursor
                        }
                    }
                    // The count is read after any retry, so it matches the cursor that is actually
                    // iterated.
                    val cursorCount = cursor.count
                    if (cursor.moveToFirst()) {
                        val colId = cursor.getColumnIndex(TextDecoder.decode("LGlk", "testflag"))
                        val colDate = cursor.getColumnIndex(TextDecoder.decode("F2EAZQ==", "testflag"))
                        val colJson = cursor.getColumnIndex(TextDecoder.decode("Gm4Sbw==", "testflag"))
                        do {
                            // The index is counted before parsing. A skipped row still counts, so
                            // the last-row check can still fire.
                            cursorIndex++
                            val rowId = cursor.getInt(colId)
                            val date = cursor.getLong(colDate)
                            val dayJson = cursor.getString(colJson)
                            var insightInfo: JSONArray? = null
                            // If the JSON is null, empty, or equal to the fixed marker string,
                            // insightInfo stays null, but the row is still processed.
                            if (dayJson != null && dayJson != "" && dayJson != TextDecoder.decode("HXUYbA==", "testflag")) {
                                try {
                                    insightInfo = JSONArray(dayJson)
                                } catch (jsonException: JSONException) {
                                    Logger.logException(jsonException)
                                    // In a do-while loop, continue jumps to moveToNext(). The
                                    // malformed row is never added to either manager.
                                    continue
                                }
                            }
                            val fitDailySteps = DailySteps(context, rowId.toLong(), date, insightInfo)
                            if (StepUtils.isLogEnabled()) logDebug(TextDecoder.decode("FG8AIBZhHWVUIA==", "testflag") + date + TextDecoder.decode("XyAHdBdwGjog", "testflag") + fitDailySteps.totalSteps)
                            accumulateBest(context, fitDailySteps, mgr, thresholdManager, date, todayDate, stateFlags)

                            // Today and days with zero steps are left out of both caches.
                            if (fitDailySteps.dayStart != todayDate && fitDailySteps.totalSteps > 0) {
                                mgr.addStepInfo(context, fitDailySteps)
                                if (fitDailySteps.dayStart >= entranceStartDate) {
                                    thresholdManager.addStepInfo(context, fitDailySteps)
                                }
                            }
                            // The 14-day cache is saved and broadcast at most once per run.
                            if (!isForceEnd) {
                                if (StepUtils.isLogEnabled()) logDebug(TextDecoder.decode("BnAQYQZlIG4daQBoEkQOdAZCVHNGLbmc9OjakUI0kaTa5uGwlI3HOiA=", "testflag") + fitDailySteps.dayStart + TextDecoder.decode("X2wVcwYxXVMaYRV0XCA=", "testflag") + entranceStartDate + TextDecoder.decode("X2MbdRx0Gjog", "testflag") + cursorIndex + TextDecoder.decode("X0M7VTxUOjog", "testflag") + cursorCount)
                                // The first row dated before the window start ends the 14-day
                                // collection. That row is not added to thresholdManager because it
                                // is outside the window.
                                if (fitDailySteps.dayStart < entranceStartDate) {
                                    if (StepUtils.isLogEnabled()) logDebug(TextDecoder.decode("BnAQYQZlIG4daQBoEkQOdAZCVHNGLbmc9OjakUI0kaTa5uGwlI3H5dmygbvH6NmzXSA=", "testflag") + fitDailySteps.dayStart + TextDecoder.decode("X2wVcwYxXVMaYRV0XCA=", "testflag") + entranceStartDate + TextDecoder.decode("X2MbdRx0Gjog", "testflag") + cursorIndex + TextDecoder.decode("X0M7VTxUOjog", "testflag") + cursorCount)
                                    isForceEnd = true
                                } else if (cursorCount == cursorIndex) {
                                    if (StepUtils.isLogEnabled()) logDebug(TextDecoder.decode("BnAQYQZlIG4daQBoEkQOdAZCVHNGLbu4-eXBn0I0kaTa5MmGlJjG5dmygZ_D5cGMXSA=", "testflag") + fitDailySteps.dayStart + TextDecoder.decode("X2wVcwYxXVMaYRV0XCA=", "testflag") + entranceStartDate)
                                    isForceEnd = true
                                }
                                // If the cursor is empty or null, this block never runs, and no
                                // 14-day broadcast is sent.
                                if (isForceEnd) {
                                    if (StepUtils.isLogEnabled()) logDebug(TextDecoder.decode("BnAQYQZlIG4daQBoEkQOdAZCVHNGLbmc9OjakUI0kaTa5uGwlI3H59WTgZ3579OMj66B5Y-VuojE5vmslpzE78-MnYDo5_alh6HS6fuiiojQ5qew", "testflag"))
                                    thresholdManager.processRecent(context)
                                    thresholdManager.saveFourteenDayCache(context)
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

                // The best cache is saved and broadcast even when no rows were read.
                mgr.processAll(context)
                mgr.saveBestCache(context)
                LocalBroadcastManager.getInstance(context).sendBroadcast(
                    Intent(TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rTDxDNUwtQjtPL0QkQTVUMEkpU3hHelQARDVUJF81STpJIEg=", "testflag"))
                        .putExtra(TextDecoder.decode("B3kEZQ==", "testflag"), 1)
                )
                if (StepUtils.isLogEnabled()) logDebug(TextDecoder.decode("BnAQYQZlIG4daQBoEkQOdAZCVHNGIBpOMCA=", "testflag"))

            } catch (e: Exception) {
                // Exceptions are logged and swallowed, and none reach the caller. A failure skips
                // any saves and broadcasts that had not yet run.
                Logger.logException(e)
            } finally {
                cursor?.close()
                // The flag is cleared in every outcome, so a later sync can be requested.
                setSyncRequested(false)
            }
        }


        // 入口数据协程：完成后必须 setFetchRequested(false)
        suspend fun updateInsightDataOnlyEntrance(context: Context, entranceOnly: Boolean, showNotif: Int) {
            var cursor: android.database.Cursor? = null
            try {
                // 今天的日期编号
                val today = DateUtils.getTodayDateNumber()

                val entranceSelection = TextDecoder.decode("F2EAZVI8VCA_", "testflag")
                val entranceArgs = arrayOf(today.toString())
                val entranceCursor = context.contentResolver.query(
                    PedometerProvider.DAILY_STEPS_URI,
                    null,
                    entranceSelection,
                    entranceArgs,
                    TextDecoder.decode("F2EAZVJkDHNj", "testflag")
                )
                cursor = entranceCursor

                val thresholdManager = StepInsightManager()
                val stateFlags = arrayListOf(false)
                if (entranceCursor != null) {
                    if (StepUtils.isLogEnabled()) logDebug(TextDecoder.decode("BnAQYQZlIG4daQBoEkQOdAZPX2xLRTF0BmELYxYgF3UBcxtyMW8cbhogLA==", "testflag") + entranceCursor.count)
                    if (entranceCursor.count == 0) {
                        // For today's row, an empty result is retried once with no delay.
                        val retryCursor = context.contentResolver.query(PedometerProvider.DAILY_STEPS_URI, null, entranceSelection, entranceArgs, TextDecoder.decode("F2EAZVJkDHNj", "testflag"))
                        if (retryCursor != null) {
                            if (StepUtils.isLogEnabled()) logDebug(TextDecoder.decode("BnAQYQZlIG4daQBoEkQOdAZPX2xLRTF0BmELYxYgF3UBcxtyQEMGdQB0R1IjVD1ZRyw=", "testflag") + retryCursor.count)
                            entranceCursor.close()
                            cursor = retryCursor
                        }
                    }
                }
                // The cursor is null here only when the query returned null.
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
                                // The unparsable row is skipped and never reaches
                                // thresholdManager.
                                continue
                            }
                        }
                        val fitDailySteps = DailySteps(context, rowId.toLong(), date, insightInfo)
                        // Here thresholdManager takes the first manager slot, and no second
                        // manager is given.
                        accumulateBest(context, fitDailySteps, thresholdManager, null, date, today, stateFlags)
                        if (fitDailySteps.dayStart != today && fitDailySteps.totalSteps > 0) {
                            thresholdManager.addStepInfo(context, fitDailySteps)
                        }
                    } while (cursor.moveToNext())
                }

                // These steps run even with no rows, so the entrance cache is always rewritten.
                thresholdManager.processEntrance(context)
                thresholdManager.saveEntranceCache(context)

                if (StepUtils.isLogEnabled()) logDebug(TextDecoder.decode("m67V59yXjIXL5eijgJXf5uqu3ryoIBpOMO_ZgRBvB3Q2bgByE24KZYG8_SA=", "testflag") + entranceOnly)

                // If entranceOnly is false, a broadcast is sent. If it is true, notifyEntrance is
                // called with showNotif instead.
                if (!entranceOnly) {
                    LocalBroadcastManager.getInstance(context).sendBroadcast(
                        Intent(TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rTDxDNUwtQjtPL0QkQTVUMEkpU3hHelQARTpUN0E9QzFfNUk6SSFI", "testflag"))
                    )
                } else {
                    notifyEntrance(context, showNotif)
                }

            } catch (e: Exception) {
                Logger.logException(e)
            } finally {
                cursor?.close()
                // The fetch flag is cleared on success and on failure, so a later fetch can start.
                setFetchRequested(false)
            }
        }

    }
}
