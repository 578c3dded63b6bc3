/*
 * Stores and reads one row per day of step data through the provider at contentUri. Each row keeps
 * a "date" day-start number and an "info" column holding a DailySteps written as a JSON array.
 * Writes go through saveStepRecord, which updates the day's row or inserts one; recordSteps loads
 * a day, adds steps and calories to it, and saves it through that method. Reads rebuild DailySteps
 * from cursor rows, and several counting methods walk rows newest first, stop early, and fall back
 * to StepUtils' live today count or its loaded service record when today's row has no steps. The
 * only mutable shared state is the timestamp that throttles the disk-full event.
 */
package app.featureflag;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import app.util.EventLogger;
import app.util.StepUtils;

import java.util.ArrayList;

import org.json.JSONArray;

import pedometer.stepcounter.calorieburner.pedometerforwalking.provider.PedometerProvider;

import app.workout2.FreeStorage;

import app.steps2.DailySteps;

import app.report.AnnualReportManager;

/**
 * 写入存取步数记录
 */
public class StepRecordDao {
    /**
     * Every query, update, insert and delete in this class targets this one URI.
     */
    private static final Uri contentUri = PedometerProvider.CONTENT_URI;
    /**
     * Milliseconds of the last logged disk-full event. It is shared by all calls and is not
     * synchronized, so saveStepRecord sends that event about once per hour at most.
     */
    private static long lastFullWarningTime = 0;

    /**
     * 保存一天的步数信息
     * 已经存在改天的就全部覆盖
     */
    public static boolean saveStepRecord(Context context, DailySteps dailySteps) {
        try {
            ContentResolver cr = context.getContentResolver();

            ContentValues values = new ContentValues();
            values.put("date", dailySteps.dayStart);

            // A null JSON string means the record cannot be written, so the method returns false
            // before any provider call.
            String si = dailySteps.toJsonString();
            if (si != null) {
                values.put("info", si);
            } else {
                return false;
            }

            // The where clause is built by concatenating the long day start, so only rows whose
            // date equals it exactly are touched.
            String sql = "date=" + dailySteps.dayStart;
            // update returns how many rows matched. With exactly one row it is overwritten and the
            // method returns true; with zero rows control falls through to the insert.
            int nRows = cr.update(contentUri, values, sql, null);
            // When several rows share this date (say nRows is 3), all are deleted. Because nRows
            // is not 1, the insert below then leaves a single fresh row for the day.
            if (nRows > 1) {
                cr.delete(contentUri, sql, null);
            }
            if (nRows == 1) {
                return true;
            }
            Uri addDailySteps = cr.insert(contentUri, values);
            // insert returns a null Uri on failure, which becomes false.
            return addDailySteps != null;
        } catch (Exception e) {
            String eMsg = e.getMessage();
            if (eMsg != null) {
                // Only a disk-full message adds the extra device and free-space event; the generic
                // exception log below runs for every failure.
                if (eMsg.contains("database or disk is full")) {
                    long now = System.currentTimeMillis();
                    // 60 * 60 * 1000 is 3,600,000 ms, so a second disk-full event within one hour
                    // of the last one is not sent.
                    if (now > (lastFullWarningTime + 60 * 60 * 1000)) {
                        // Free space in MB is cast to int for the event value.
                        int freeSpace = (int) new FreeStorage().getFreeStorageMb();
                        EventLogger.logEventWithValues(context, "空间不足", Build.MANUFACTURER + "|" + Build.DEVICE + "|" + Build.MODEL, "," + Build.VERSION.SDK_INT + "," + freeSpace);
                        lastFullWarningTime = now;
                    }
                }
            }
            EventLogger.logException(context, "addStepInfo", e, false);
            return false;
        }
    }

    /**
     * Deletes every row, since the selection is null. It returns the provider's deleted-row count,
     * or -1 if the delete threw.
     */
    public static int clearAll(Context context) {
        int num = -1;
        try {
            num = context.getContentResolver().delete(contentUri, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return num;
    }

    /**
     * Counts rows through the SQL count(date) projection, whether or not the day has steps. It
     * returns 0 when the query fails or yields no cursor.
     */
    public static int countStepDays(Context context) {
        int count = 0;
        Cursor cursor = null;
        try {
            ContentResolver cr = context.getContentResolver();
            String[] projection = new String[]{"count (date)"};
            cursor = cr.query(contentUri, projection, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return count;
    }

    /**
     * 读出所有集合
     */
    public static ArrayList<DailySteps> getStepRecords(Context context, boolean descOrder) {
        // The list is never null. It is empty when there are no rows or the query fails before any
        // row is kept.
        ArrayList<DailySteps> stepRecords = new ArrayList<>();
        Cursor cursor = null;
        try {
            ContentResolver cr = context.getContentResolver();
            // Sorts by date, newest first when descOrder is true and oldest first otherwise.
            cursor = cr.query(contentUri, null, null, null, "date" + (descOrder ? " desc" : " asc"));
            if (cursor != null && cursor.moveToFirst()) {
                int colID = cursor.getColumnIndex("_id");
                int colDate = cursor.getColumnIndex("date");
                int colInfo = cursor.getColumnIndex("info");
                do {
                    int id = cursor.getInt(colID);
                    long date = cursor.getLong(colDate);
                    String info = cursor.getString(colInfo);
                    JSONArray jInfo = null;
                    // An empty or literal "null" info leaves jInfo null. Malformed JSON throws,
                    // which the catch below absorbs, so the list then holds only the rows read
                    // before that one.
                    if (info != null && !info.equals("") && !info.equals("null")) {
                        jInfo = new JSONArray(info);
                    }
                    DailySteps sc = new DailySteps(context, id, date, jInfo);
                    // A day is kept when any of these shows data; a row that is zero or false on
                    // all five checks is dropped.
                    if (sc.getTotalSteps() != 0 || sc.getResetTime() != 0 || sc.isHasActivity() || sc.getTotalSegmentSteps() > 0 || sc.getLatestSegmentEnd() != 0) {
                        stepRecords.add(sc);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return stepRecords;
    }

    /**
     * 按照日期条件获取记录
     *
     * @param timeBegin 左闭合
     * @param timeEnd   右闭合
     */
    public static DailySteps[] getStepRecordsBetween(Context context, long timeBegin, long timeEnd) {
        Cursor cursor = null;
        // This stays null when no row matches or the query fails, so callers must check for null
        // rather than an empty array.
        DailySteps[] stepRecords = null;
        try {
            ContentResolver cr = context.getContentResolver();
            // Both bounds are inclusive. For example, begin 100 and end 200 match dates 100, 150
            // and 200.
            String sql = "date >= " + timeBegin + " and date <= " + timeEnd;
            cursor = cr.query(contentUri, null, sql, null, "date desc");
            if (cursor != null && cursor.moveToFirst()) {
                // The array is sized from the row count, one slot per row. If a later row's JSON
                // fails to parse, the catch returns the array with its remaining slots still null.
                stepRecords = new DailySteps[cursor.getCount()];
                int idx = 0;
                int colID = cursor.getColumnIndex("_id");
                int colDate = cursor.getColumnIndex("date");
                int colInfo = cursor.getColumnIndex("info");
                do {
                    int id = cursor.getInt(colID);
                    long date = cursor.getLong(colDate);
                    String info = cursor.getString(colInfo);
                    JSONArray jInfo = null;
                    if (info != null && !info.equals("") && !info.equals("null")) {
                        jInfo = new JSONArray(info);
                    }
                    DailySteps sc = new DailySteps(context, id, date, jInfo);
                    stepRecords[idx++] = sc;
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return stepRecords;
    }

    /**
     * Returns the dayStart of the oldest row whose total steps are above zero, or 0 when there is
     * none or an error occurs. It is synchronized on the class, so it never overlaps
     * hasStepsInYear.
     */
    public static synchronized long getFirstDateWithSteps(Context context) {
        Cursor cursor = null;
        long firstWithSteps = 0;
        try {
            // Uses the application context for the query and for building every DailySteps.
            context = context.getApplicationContext();
            ContentResolver cr = context.getContentResolver();
            String selection = "info != ? AND info != ? AND info != ? ";
            // The selection drops rows whose info is exactly "", "[]" or "null" in SQL, so fewer
            // rows are parsed here.
            cursor = cr.query(contentUri, null, selection, new String[]{"", "[]", "null"}, "date asc");
            if (cursor != null && cursor.moveToFirst()) {
                int colID = cursor.getColumnIndex("_id");
                int colDate = cursor.getColumnIndex("date");
                int colInfo = cursor.getColumnIndex("info");
                do {
                    int id = cursor.getInt(colID);
                    long date = cursor.getLong(colDate);
                    String info = cursor.getString(colInfo);
                    JSONArray jInfo = null;
                    if (info != null && !info.equals("") && !info.equals("null")) {
                        jInfo = new JSONArray(info);
                    }
                    DailySteps sc = new DailySteps(context, id, date, jInfo);
                    // Rows come in ascending date order, so the first day with steps is the
                    // earliest one and the loop ends there.
                    if (sc.getTotalSteps() > 0) {
                        firstWithSteps = sc.dayStart;
                        break;
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return firstWithSteps;
    }

    /**
     * Counts days with steps, newest first, and stops reading once the count reaches 14. When
     * includePast is true, today counts only through its stored row; the live and cached values
     * are not used.
     */
    public static int getStepDaysCount(Context context, boolean includePast) {
        int count = 0;
        Cursor cursor = null;
        try {
            ContentResolver cr = context.getContentResolver();
            // todayStart is compared with the stored dates, so it must use the same day-start
            // numbering as saveStepRecord writes.
            long todayStart = DateUtils.getTodayDateNumber();

            String selection = "info != ? AND info != ? AND info != ?";
            cursor = cr.query(contentUri, null, selection, new String[]{"", "[]", "null"}, "date desc");
            if (cursor != null && cursor.moveToFirst()) {
                boolean gotToday = false;
                int colID = cursor.getColumnIndex("_id");
                int colDate = cursor.getColumnIndex("date");
                int colInfo = cursor.getColumnIndex("info");
                do {
                    int id = cursor.getInt(colID);
                    long date = cursor.getLong(colDate);
                    String info = cursor.getString(colInfo);
                    JSONArray jInfo = null;
                    if (info != null && !info.equals("") && !info.equals("null")) {
                        jInfo = new JSONArray(info);
                    }
                    DailySteps sc = new DailySteps(context, id, date, jInfo);

                    // Only the newest row dated at or before today takes this branch. It decides
                    // whether today counts, using the stored row, the live StepUtils.sTodaySteps, or the
                    // cached today record. The live and cached values are used only when
                    // includePast is false.
                    if (date <= todayStart && !gotToday) {
                        // The stored row is today's own row.
                        if (date == todayStart) {
                            if (sc.getTotalSteps() > 0) {
                                count++;
                            } else if (sc.getTotalSteps() == 0) {
                                if (StepUtils.sTodaySteps > 0 && !includePast) {
                                    count++;
                                } else if (StepUtils.sTodaySteps == 0 && !includePast) {
                                    DailySteps todaySteps = StepUtils.loadServiceSteps(context, null);
                                    if (todaySteps != null && todaySteps.getTotalSteps() > 0) {
                                        count++;
                                    }
                                }
                            }
                        } else {
                            // The newest row at or before today is an earlier day, so today has no
                            // non-empty stored row and can count only through the live or cached
                            // value. The earlier row itself is still counted below.
                            if (StepUtils.sTodaySteps > 0 && !includePast) {
                                count++;
                            } else if (StepUtils.sTodaySteps == 0 && !includePast) {
                                DailySteps todaySteps = StepUtils.loadServiceSteps(context, null);
                                if (todaySteps != null && todaySteps.getTotalSteps() > 0) {
                                    count++;
                                }
                            }
                        }
                        // This makes the today decision happen only once per call.
                        gotToday = true;
                    }

                    // Today's row is left out here because the branch above already decided it.
                    // Example with includePast false: rows for today (0 steps) and yesterday (500
                    // steps), and sTodaySteps 120, give 1 for today plus 1 for yesterday, so the
                    // result is 2.
                    if (sc.getTotalSteps() > 0 && date != todayStart) {
                        count++;
                    }
                } while (cursor.moveToNext() && count < 14);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (StepUtils.isDebugMode()) {
            Log.d("getHasStepsDayCount", ": " + count);
        }
        return count;
    }


    /**
     * Uses the same today and past-day rules as getStepDaysCount, with isLastStep in the role of
     * includePast. It stops reading once the count reaches 2, so the result tells callers whether
     * there are none, one, or at least two days with steps.
     */
    public static int countRealStepDays(Context context, boolean isLastStep) {
        if (StepUtils.isDebugMode()) {
            Log.d("getRealStepsDaysMt2", "START");
        }
        int count = 0;
        Cursor cursor = null;
        try {
            ContentResolver cr = context.getContentResolver();
            long todayStart = DateUtils.getTodayDateNumber();

            String selection = "info != ? AND info != ? AND info != ?";
            cursor = cr.query(contentUri, null, selection, new String[]{"", "[]", "null"}, "date desc");
            if (cursor != null && cursor.moveToFirst()) {
                boolean gotToday = false;
                int colID = cursor.getColumnIndex("_id");
                int colDate = cursor.getColumnIndex("date");
                int colInfo = cursor.getColumnIndex("info");
                do {
                    int id = cursor.getInt(colID);
                    long date = cursor.getLong(colDate);
                    String info = cursor.getString(colInfo);
                    JSONArray jInfo = null;
                    if (info != null && !info.equals("") && !info.equals("null")) {
                        jInfo = new JSONArray(info);
                    }
                    DailySteps sc = new DailySteps(context, id, date, jInfo);
                    if (StepUtils.isDebugMode()) {
                        Log.d("getRealStepsDaysMt2", "date: " + date + ",getTotalSteps: " + sc.getTotalSteps());
                    }

                    if (date <= todayStart && !gotToday) {
                        if (StepUtils.isDebugMode()) {
                            Log.d("getRealStepsDaysMt2", "date: " + date + ",today: " + todayStart + ",STEPS: " + StepUtils.sTodaySteps + ",getTotalSteps: " + sc.getTotalSteps());
                        }
                        if (date == todayStart) {
                            if (sc.getTotalSteps() > 0) {
                                count++;
                            } else if (sc.getTotalSteps() == 0) {
                                if (StepUtils.sTodaySteps > 0 && !isLastStep) {
                                    count++;
                                } else if (StepUtils.sTodaySteps == 0 && !isLastStep) {
                                    // With the live counter at zero, the record loaded by
                                    // StepUtils.loadServiceSteps can still make today count when
                                    // its total is above zero.
                                    DailySteps todaySteps = StepUtils.loadServiceSteps(context, null);
                                    if (todaySteps != null && todaySteps.getTotalSteps() > 0) {
                                        if (StepUtils.isDebugMode()) {
                                            Log.d("getRealStepsDaysMt2", "今天的读sp有值步数>0 ");
                                        }
                                        count++;
                                    }
                                }
                            }
                        } else {
                            if (StepUtils.sTodaySteps > 0 && !isLastStep) {
                                count++;
                            } else if (StepUtils.sTodaySteps == 0 && !isLastStep) {
                                DailySteps todaySteps = StepUtils.loadServiceSteps(context, null);
                                if (todaySteps != null && todaySteps.getTotalSteps() > 0) {
                                    if (StepUtils.isDebugMode()) {
                                        Log.d("getRealStepsDaysMt2", "今天的读sp有值步数>0 ");
                                    }
                                    count++;
                                }
                            }
                        }
                        gotToday = true;
                    }

                    // Days other than today count once each when they have steps, as in
                    // getStepDaysCount.
                    if (sc.getTotalSteps() > 0 && date != todayStart) {
                        count++;
                    }
                } while (cursor.moveToNext() && count < 2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (StepUtils.isDebugMode()) {
            Log.d("getRealStepsDaysMt2", "END: " + count);
        }
        return count;
    }

    /**
     * 获取一天的数据，没有则返回null。
     */
    public static DailySteps getStepRecord(Context context, long dayStart) {
        // Same lookup with no trace buffer.
        return queryStepRecord(context, dayStart, null);
    }

    /**
     * Returns the first row whose date equals dayStart, or null when none matches or the read
     * fails. When sb is given, it receives the query date, the raw info string and any error
     * message.
     */
    public static DailySteps queryStepRecord(Context context, long dayStart, StringBuilder sb) {
        if (sb != null) {
            sb.append(",query date:");
            sb.append(dayStart);
        }
        DailySteps sc = null;
        Cursor cursor = null;
        try {
            ContentResolver cr = context.getContentResolver();
            String sql = "date = " + dayStart;
            cursor = cr.query(contentUri, null, sql, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                // Column indexes are looked up here because only one row is read.
                int id = cursor.getInt(cursor.getColumnIndex("_id"));
                String info = cursor.getString(cursor.getColumnIndex("info"));
                if (sb != null) {
                    sb.append(",info:");
                    sb.append(info);
                }
                JSONArray jInfo = null;
                if (info != null && !info.equals("") && !info.equals("null")) {
                    jInfo = new JSONArray(info);
                }
                // The record takes the requested dayStart and does not read the stored date
                // column, which is equal to it by the selection.
                sc = new DailySteps(context, id, dayStart, jInfo);
            }
        } catch (Exception e) {
            if (sb != null) {
                sb.append(",error:");
                sb.append(e.getMessage());
            }
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return sc;
    }


    /**
     * Returns 1 when any day between AnnualReportManager's last-year start and end, both
     * inclusive, has steps, and 0 otherwise. It is synchronized on the class, like
     * getFirstDateWithSteps.
     */
    public synchronized static int hasStepsInYear(Context context) {
        if (StepUtils.isDebugMode()) {
            Log.d("yearReportHasStepsDay", "START");
        }
        int count = 0;
        Cursor cursor = null;
        try {
            ContentResolver cr = context.getContentResolver();
            String selection = "info != ? AND info != ? AND info != ? AND date >= ? AND date <= ?";
            String dateStart = String.valueOf(AnnualReportManager.getLastYearStart());
            String dateEnd = String.valueOf(AnnualReportManager.getLastYearEnd());
            // The range bounds go in as selection arguments after the three info exclusions, so
            // the order of the five arguments must match the placeholders.
            cursor = cr.query(contentUri, null, selection, new String[]{"", "[]", "null", dateStart, dateEnd}, "date desc");

            if (cursor != null && cursor.moveToFirst()) {
                int colID = cursor.getColumnIndex("_id");
                int colDate = cursor.getColumnIndex("date");
                int colInfo = cursor.getColumnIndex("info");
                do {
                    int id = cursor.getInt(colID);
                    long date = cursor.getLong(colDate);
                    String info = cursor.getString(colInfo);
                    JSONArray jInfo = null;
                    if (info != null && !info.equals("") && !info.equals("null")) {
                        jInfo = new JSONArray(info);
                    }
                    DailySteps sc = new DailySteps(context, id, date, jInfo);

                    if (StepUtils.isDebugMode()) {
                        Log.d("yearReportHasStepsDay", "date: " + date + ",getTotalSteps: " + sc.getTotalSteps());
                    }

                    // One day with steps is enough, so the scan ends at the first one found.
                    if (sc.getTotalSteps() > 0) {
                        count++;
                        break;
                    }
                } while (cursor.moveToNext() && count < 1);
            }

            // When the database has no such day, the record from StepUtils.loadServiceSteps
            // counts, but only if its dayStart falls inside the same range and its total steps are
            // above zero.
            if (count == 0) {
                DailySteps todaySteps = StepUtils.loadServiceSteps(context, null);
                if (todaySteps != null && todaySteps.getTotalSteps() > 0
                        && todaySteps.dayStart >= AnnualReportManager.getLastYearStart()
                        && todaySteps.dayStart <= AnnualReportManager.getLastYearEnd()
                ) {
                    count++;
                    if (StepUtils.isDebugMode()) {
                        Log.d("yearReportHasStepsDay", "数据库中没查到，缓存中查到了");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (StepUtils.isDebugMode()) {
            Log.d("yearReportHasStepsDay", "END: " + count);
        }
        return count;
    }


    /**
     * 记录步数
     *
     * @param context 应用context
     * @param time    记录时间
     * @param steps   步数
     * @return 如果写入数据库成功就返回那一天的步数信息，否则返回null
     */
    public static DailySteps recordSteps(Context context, long time, int steps, int calories) {
        // time is used as the day key for an exact date match. A value that differs from the
        // stored day start finds no row, so a new record is started and saved as a separate date.
        DailySteps dailySteps = getStepRecord(context, time);
        if (dailySteps == null) {
            // The id -1 marks a record with no stored row; saveStepRecord keys on dayStart and
            // ignores the id.
            dailySteps = new DailySteps(context, -1L, time, null);
        }
        // The steps and calories are added to the loaded or new record before it is saved.
        dailySteps.addHourSteps(context, steps, calories);
        boolean saved = saveStepRecord(context, dailySteps);
        // On a failed save this returns null, even though the in-memory record was already
        // changed.
        return saved ? dailySteps : null;
    }

}
