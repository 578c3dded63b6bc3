/*
 * Reads and writes workout rows (level, week, day, date, a JSON record and a temp1 marker) through
 * the workout content provider, and turns them into Workout objects. Most methods are
 * self-contained queries or upserts. Several static caches are shared between calls: the last
 * workout loaded by date, the parsed default-plan JSON, per-level plan lists, and a
 * background-loaded list of all workouts. Methods that change stored rows clear the relevant
 * caches, and clearing loadThread tells any running loader to stop. Rows whose temp1 is "1" are
 * left out of counts, the level map and date-range queries.
 */
package app.workout2;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;
import android.util.Log;
import android.util.TimingLogger;

import app.logging.Logger;
import app.track.GeoPoint;
import app.track.Workout;
import app.track.Workout2;
import app.timing.SelectionItem;
import app.util.EventLogger;
import app.util.FileLogger;
import app.util.StepUtils;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import workout.PathSimplifier;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import steptracker.stepcounter.pedometer.provider.WorkOutProvider;

public class WorkoutDbUtils {

    /**
     * Every query, update and delete in this class goes against this single provider URI.
     */
    private final static Uri workoutUri = WorkOutProvider.CONTENT_URI;

    /**
     * Parsed contents of the "data2" asset, read once and reused by loadDefaultWorkouts for every
     * level key.
     */
    private static JSONObject cachedJson = null;
    /**
     * Last workout returned by loadWorkoutByDate, held weakly so it can be reclaimed; a matching
     * timestamp is served from here without a query.
     */
    private static WeakReference<Workout> cachedWorkout = null;
    /**
     * Plan lists keyed by level key (for example 12, 22, 32, 42), built once from the asset and
     * then reset and refilled on each loadWorkoutMap call, so callers share and see these same
     * mutable lists.
     */
    private static HashMap<Integer, ArrayList<Workout>> workoutsByLevel;

    /**
     * Identity of the current background loader; setting it to null or replacing it makes a
     * running loader stop reading rows and skip its post-processing.
     */
    private static Thread loadThread = null;

    /**
     * Serialises loader bodies, so a newly started loader waits until an older one finishes before
     * checking whether it is still current.
     */
    private static final byte[] threadLock = new byte[0];


    /**
     * Counts every row with a positive date, including rows marked reset in temp1; returns 0 when
     * the cursor is empty, null, or the query throws.
     */
    public static int countAllWorkouts(Context context) {
        Cursor cursor = null;
        try {

            ContentResolver resolver = context.getContentResolver();
            // The column list is a SQL expression, so the single result column holds the row
            // count.
            String[] cols = new String[]{"count (date)"};

            String where = "date > 0";
            cursor = resolver.query(workoutUri, cols,
                    where, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(0);
            } else {

                return 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }
        return 0;
    }

    /**
     * A null level counts across all levels, and a non-null exclude leaves out rows with that
     * exact date. Rows whose temp1 is "1" are never counted. When exclude is given, the "date > 0"
     * filter is replaced by "date != exclude" rather than combined with it.
     */
    public static int countWorkouts(Context context, Integer level, Long exclude) {
        Cursor cursor = null;
        try {

            ContentResolver resolver = context.getContentResolver();
            String where;
            String[] whereArgs;
            if (level == null) {
                if (exclude == null) {
                    where = "date > 0 and (temp1" + " != ? or temp1 is null)";
                    whereArgs = new String[]{"1"};
                } else {
                    where = "date!=? and (temp1" + " != ? or temp1 is null)";
                    whereArgs = new String[]{String.valueOf(exclude), "1"};
                }
            } else {
                if (exclude == null) {
                    where = "workout_level=? and date > 0 and (temp1" + " != ? or temp1 is null)";
                    whereArgs = new String[]{String.valueOf(level), "1"};
                } else {
                    where = "workout_level=? and date!=? and (temp1" + " != ? or temp1 is null)";
                    whereArgs = new String[]{String.valueOf(level), String.valueOf(exclude), "1"};
                }
            }
            String[] cols = new String[]{"count (date)"};
            cursor = resolver.query(workoutUri, cols,
                    where, whereArgs, null);

            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(0);
            } else {

                return 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }
        return 0;
    }


    /**
     * Returns the cached workout when its timestamp equals ts; otherwise it queries the row with
     * that date. It returns null when no row exists or the query fails, and caches any workout it
     * builds.
     */
    public static Workout loadWorkoutByDate(Context context, long ts) {

        Workout workout;
        if (cachedWorkout != null) {

            workout = cachedWorkout.get();
            if (workout != null) {
                if (workout.getTimestamp() == ts) {

                    return workout;
                } else {

                    // A cached workout with another date is dropped, so the cache holds at most
                    // the most recently requested workout.
                    cachedWorkout = null;
                    workout = null;
                }
            }
        } else {
            workout = null;
        }
        Cursor cursor = null;
        try {

            ContentResolver resolver = context.getContentResolver();
            String[] cols = new String[]{
                    "workout_level",
                    "workout_week",
                    "workout_day",
                    "record",
                    "temp1"};
            String where = "date=?";
            String[] whereArgs = new String[]{String.valueOf(ts)};
            cursor = resolver.query(workoutUri, cols,
                    where, whereArgs, null);

            // Only the first matching row is used when several rows share the date.
            if (cursor != null && cursor.moveToFirst()) {

                int idx_lvl = cursor.getColumnIndex("workout_level");
                int idx_week = cursor.getColumnIndex("workout_week");
                int idx_day = cursor.getColumnIndex("workout_day");
                int idx_record = cursor.getColumnIndex("record");
                int idx_temp1 = cursor.getColumnIndex("temp1");
                String flagged = null;
                if (!cursor.isNull(idx_temp1)) {
                    flagged = cursor.getString(idx_temp1);
                }
                int level = cursor.getInt(idx_lvl);
                int week = cursor.getInt(idx_week);
                int day = cursor.getInt(idx_day);
                String record = cursor.getString(idx_record);
                workout = Workout.createFromValues(level, week, day);
                workout.setDate(ts);
                // Only the exact string "1" in temp1 sets the flag; null or any other value leaves
                // it false.
                workout.flagged = "1".equals(flagged);
                try {
                    // A bad JSON record is logged with its text, but the workout is still returned
                    // and cached, with only level, week, day, date and flag set.
                    workout.setInfoFromJson(record, false);
                } catch (JSONException e) {
                    FileLogger.getInstance().appendSecondary(context, e.getMessage() + "\n" + record);
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            Log.e("WorkOutUtils", String.format(Locale.getDefault(), "load workout error %d", ts));
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }

        if (workout != null) {
            cachedWorkout = new WeakReference<Workout>(workout);
        }
        return workout;
    }

    /**
     * Drops the list loader and its weakly held list, so the next getWorkoutList call starts a
     * fresh load. The single-workout cache is not touched.
     */
    public static void resetCache() {
        loadThread = null;
        cachedWorkoutList = null;
    }

    /**
     * Clears the completion mark and date on every plan entry with steps, so marks from an earlier
     * loadWorkoutMap call don't linger before the rows are reapplied.
     */
    private static void resetWorkouts(List<Workout> list) {
        for (Workout workout : list) {
            if (workout.getTotalSteps() > 0) {
                workout.flagged = false;

                workout.setDate(0);
            }
        }
    }

    /**
     * Builds the four plan lists for one level variant from the asset, then marks entries as done
     * using stored rows. progress[0] moves from 0 to 15 once the lists exist, to 25 after the
     * query, proportionally to 100 across the rows, and ends at 100. A caller-supplied array of
     * length at least 1 can therefore be polled from another thread. A null or empty array is
     * replaced by a local one.
     */
    public static HashMap<Integer, ArrayList<Workout>> loadWorkoutMap(Context context, Set<Integer> ids, int flags, int[] progress) {
        if (progress == null || progress.length < 1) progress = new int[1];
        progress[0] = 0;
        TimingLogger logger = new TimingLogger("Timing", "getAllWorkOut");
        if (workoutsByLevel == null) {
            workoutsByLevel = new HashMap<Integer, ArrayList<Workout>>(4);
        }
        // Only the last decimal digit selects the variant; values outside 1..3 fall back to 1. For
        // example, flags 12 gives 2 and keys 12, 22, 32, 42, while flags 7 or a negative value
        // gives keys 11, 21, 31, 41.
        int tmp = flags % 10;
        int lvl;
        if (tmp > 3 || tmp < 1) {
            lvl = 1;
        } else {
            lvl = tmp;
        }
        List<Integer> requires = new ArrayList<Integer>(4);
        for (int i = 1; i <= 4; ++i) {
            int key = i * 10 + lvl;
            requires.add(key);
            List<Workout> list = workoutsByLevel.get(key);
            if (list == null) {
                // The first request for a key parses the asset; later requests reuse the list and
                // only reset it.
                workoutsByLevel.put(key, loadDefaultWorkouts(context, key));
            } else {
                resetWorkouts(list);
            }
        }
        progress[0] = 15;
        Cursor cursor = null;
        try {
            if (StepUtils.isLogEnabled()) {
                Logger.log("WorkOutDbUtils", "getAllWorkOut start to query");
            }
            ContentResolver resolver = context.getContentResolver();
            String[] cols = new String[]{
                    "workout_level",
                    "workout_week",
                    "workout_day",
                    "record",
                    "date"
            };

            // The temp1 argument "1" comes first in whereArgs, followed by the four level keys in
            // the same order as the placeholders.
            String where = "date > 0 and (temp1" + " != ? or temp1 is null) and workout_level in (" + placeholders(requires) + ")";
            String[] whereArgs = appendToArgs(new String[]{"1"}, requires);
            cursor = resolver.query(workoutUri, cols,
                    where, whereArgs, null);

            logger.addSplit("query all workout");
            progress[0] = 25;
            if (StepUtils.isLogEnabled()) {
                Logger.log("WorkOutDbUtils", "getAllWorkOut query cursor:" + cursor);
            }
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int count = cursor.getCount();
                    int idx_lvl = cursor.getColumnIndex("workout_level");
                    int idx_week = cursor.getColumnIndex("workout_week");
                    int idx_day = cursor.getColumnIndex("workout_day");
                    int idx_record = cursor.getColumnIndex("record");
                    int idx_ts = cursor.getColumnIndex("date");
                    if (StepUtils.isLogEnabled()) {
                        Logger.log("WorkOutDbUtils", "getAllWorkOut query got:" + count);
                    }
                    int ds = 0;
                    do {
                        int level = cursor.getInt(idx_lvl);
                        int week = cursor.getInt(idx_week);
                        int day = cursor.getInt(idx_day);
                        String record = cursor.getString(idx_record);
                        long ts = cursor.getLong(idx_ts);
                        if (StepUtils.isLogEnabled()) {
                            Logger.log("WorkOutDbUtils", "getAllWorkOut data:" + ds + ", (" + level + "," + week + "," + day + "," + ts + ")");
                        }

                        // Only records that parse and report done mark a plan entry; other rows
                        // just advance the progress counter.
                        Workout2 info = Workout2.fromJson(record, true);
                        if (info != null && info.done) {
                            SelectionItem si = Workout.obtainCached(level, week, day);
                            List<Workout> list = workoutsByLevel.get(level);
                            // The lists are sorted in loadDefaultWorkouts, which lets binarySearch
                            // find the plan entry with the same level, week and day through the
                            // cached SelectionItem key.
                            int idx = Collections.binarySearch(list, si);
                            if (StepUtils.isLogEnabled()) {
                                Logger.log("WorkOutDbUtils", "getAllWorkOut binarySearch got:" + idx);
                            }
                            if (idx >= 0 && list != null) {

                                Workout workout = list.get(idx);
                                if (!workout.flagged) {
                                    workout.flagged = true;
                                }

                                // When several done rows match one entry, the entry ends up with
                                // the latest date, whatever order the rows arrive in.
                                if (workout.getTimestamp() < ts) {
                                    workout.setDate(ts);
                                }
                            }
                        }
                        ds++;
                        // Spreads the remaining 75 percent over the rows. For example, with 4 rows
                        // progress reads 43, 62, 81 and then 100 after the last one.
                        progress[0] = ds * 75 / count + 25;
                    } while (cursor.moveToNext());
                } else {
                    if (StepUtils.isLogEnabled()) {
                        Logger.log("WorkOutDbUtils", "getAllWorkOut query curor move failed count:" + cursor.getCount());
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            Logger.log("WorkOutDbUtils", e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        progress[0] = 100;


        logger.dumpToLog();
        if (StepUtils.isLogEnabled()) {
            Logger.log("WorkOutDbUtils", "WorkoutMap keys:" + workoutsByLevel.keySet() + ", req:" + Arrays.toString(requires.toArray()));
        }
        // When the shared map holds only the four required keys it is returned directly. Otherwise
        // a new map with just those keys is returned, holding the same list objects.
        if (workoutsByLevel.size() == requires.size()) return workoutsByLevel;
        HashMap<Integer, ArrayList<Workout>> map = new HashMap<>(4);
        for (Integer key : requires) {
            map.put(key, workoutsByLevel.get(key));
        }
        return map;


    }

    /**
     * Deletes the row that matches all four key columns and returns true if the provider call does
     * not throw, even when no row matched. Caches are cleared first so later reads requery.
     */
    public static boolean deleteWorkout(Context context, int level, int week, int day, long timestamp) {

        loadThread = null;
        cachedWorkout = null;
        cachedWorkoutList = null;

        try {

            ContentResolver updater = context.getContentResolver();
            String where = "workout_level=? and "
                    + "workout_week=? and "
                    + "workout_day=? and "
                    + "date=?";
            String[] whereArgs = {String.valueOf(level), String.valueOf(week), String.valueOf(day),String.valueOf(timestamp)};

            updater.delete(workoutUri, where, whereArgs);

            return true;
        } catch (Exception e) {
            EventLogger.logException(context, "updateWorkoutStatus", e, false);
        }

        return false;
    }

    /**
     * Reads the JSON array for this level key from the asset. Element i becomes week i/7+1 and day
     * i%7+1, so element 9 is week 2, day 3. After sorting, entries with steps get override indexes
     * 1, 2, 3 in order, and entries without steps are skipped in that count. A missing key ends
     * parsing and returns whatever was built so far.
     */
    private static ArrayList<Workout> loadDefaultWorkouts(Context context, int level) {

        ArrayList<Workout> workouts = new ArrayList<>();
        try {
            JSONObject json = cachedJson;
            if (json == null) {
                String content = AssetReader.readText(context.getAssets(), "data2");
                json = new JSONObject(content);
                cachedJson = json;

            }
            JSONArray levels = json.getJSONArray(String.valueOf(level));

            int len = levels.length();
            for (int i = 0; i < len; i++) {

                JSONObject obj = levels.getJSONObject(i);
                int week = i / 7;
                int day = i - week * 7;
                Workout item = obj != null ? Workout.fromItemsJson(obj, level, week + 1, day + 1) : null;

                workouts.add(item);
            }
            Collections.sort(workouts);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        int idx = 1;
        for (Workout workout : workouts) {
            if (workout.getTotalSteps() > 0) workout.setOverrideIndex(idx++);

        }
        return workouts;
    }

    /**
     * Looks up the row matching level, week, day and date. It never returns null: when no row
     * exists or the query fails, it returns a workout with an empty Workout2 (zeros, nulls and an
     * empty point list) and the requested date.
     */
    public static Workout loadWorkout(Context context, int level, int week, int day, long date) {
        Cursor cursor = null;
        Workout item = null;
        try {


            ContentResolver resolver = context.getContentResolver();
            String[] cols = new String[]{
                    "record",
                    "temp1"};
            String where = "workout_level=?"
                    + " and " + "workout_week=?"
                    + " and " + "workout_day=?"
                    + " and " + "date=?";
            String[] whereArgs = new String[]{String.valueOf(level),
                    String.valueOf(week),
                    String.valueOf(day),
                    String.valueOf(date)};
            cursor = resolver.query(workoutUri, cols,
                    where, whereArgs, null);

            if (cursor != null && cursor.moveToFirst()) {
                int idx_record = cursor.getColumnIndex("record");
                int idx_temp1 = cursor.getColumnIndex("temp1");
                String flagged = null;
                if (!cursor.isNull(idx_temp1)) {
                    flagged = cursor.getString(idx_temp1);
                }
                String record = cursor.getString(idx_record);
                try {
                    item = Workout.createFromValues(level, week, day);
                    item.setDate(date);
                    // The record is parsed before the flag is set, so a JSON error leaves the item
                    // with its date but with the flag at its default.
                    item.setInfoFromJson(record, false);
                    item.flagged = "1".equals(flagged);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            if (StepUtils.isLogEnabled()) {
                Log.e("WorkOutUtils", String.format(Locale.getDefault(), "load workout error %d,%d,%d,%d", level, week, day, date));
            }
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        if (item == null) {
            item = Workout.createFromValues(level, week, day);
            item.setDate(date);
            item.setInfo(Workout2.create(0f, 0, 0, 0f, 0f, null, null, null,
                    null, null, 0, false, 0, new ArrayList<GeoPoint>()));
        }
        return item;
    }


    /**
     * Loads every dated row, newest first, including rows marked reset; rows whose record fails to
     * parse are skipped. It returns an empty list when the cursor is null or the query throws.
     */
    public static ArrayList<Workout> loadAllWorkouts(Context context) {
        Cursor cursor = null;
        ArrayList<Workout> list = new ArrayList<>();

        try {

            ContentResolver resolver = context.getContentResolver();
            String where = "date > 0";
            cursor = resolver.query(workoutUri, null,
                    where, null, "date desc");
            if (cursor == null) return list;
            list.ensureCapacity(cursor.getCount());
            if (cursor.moveToFirst()) {

                int idx_week = cursor.getColumnIndex("workout_week");
                int idx_day = cursor.getColumnIndex("workout_day");
                int idx_ts = cursor.getColumnIndex("date");
                int idx_record = cursor.getColumnIndex("record");
                int idx_lvl = cursor.getColumnIndex("workout_level");
                int idx_temp1 = cursor.getColumnIndex("temp1");
                do {
                    int row_week = cursor.getInt(idx_week);
                    int row_day = cursor.getInt(idx_day);
                    long row_ts = cursor.getLong(idx_ts);
                    String row_record = cursor.getString(idx_record);
                    int row_level = cursor.getInt(idx_lvl);
                    String flagged = null;
                    if (!cursor.isNull(idx_temp1)) {
                        flagged = cursor.getString(idx_temp1);
                    }

                    try {
                        Workout item = Workout.createFromValues(row_level, row_week, row_day);
                        item.setDate(row_ts);
                        item.setInfoFromJson(row_record, false);
                        item.flagged = "1".equals(flagged);
                        list.add(item);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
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
        return list;
    }

    /**
     * Upserts one workout keyed by level, week, day and date, taken from getWorkoutTarget,
     * getTypeValue, getGoalMillis and getTimestamp. temp1 becomes "1" when the workout is cleared
     * and an empty string otherwise. One updated row means success. With zero matches a row is
     * inserted, and with several matches all of them are deleted and a single new row is inserted.
     * This method does not clear any cache.
     */
    public static boolean saveWorkout(Context context, Workout workout) {
        try {

            int level = workout.getWorkoutTarget();
            int week = workout.getTypeValue();
            int day = workout.getGoalMillis();
            long ts = workout.getTimestamp();
            String json = workout.getInfoJson();
            String flag = "";
            if (workout.isCleared()) {
                flag = "1";
            }

            ContentResolver updater = context.getContentResolver();
            ContentValues values = new ContentValues();
            values.put("record", json);
            values.put("temp1", flag);
            String where = "workout_level=? and workout_week=? and "
                    + "workout_day=? and date=?";
            String[] whereArgs = {String.valueOf(level), String.valueOf(week), String.valueOf(day),
                    String.valueOf(ts)};
            int count = updater.update(workoutUri, values, where, whereArgs);
            // The delete plus the insert below collapse duplicate keys into one row. For example,
            // if the update hits 3 rows, all 3 are removed and 1 is inserted.
            if (count > 1) {
                updater.delete(workoutUri, where, whereArgs);
            }
            // The insert needs the key columns added, since the update values held only record and
            // temp1.
            if (count != 1) {
                values.put("workout_level", level);
                values.put("workout_week", week);
                values.put("workout_day", day);
                values.put("date", ts);
                Uri re = updater.insert(workoutUri, values);
                return re != null;
            } else {
                return true;
            }

        } catch (Exception e) {
            EventLogger.logException(context, "addWorkout", e, false);
            return false;
        }

    }


    /**
     * Clears the list and fills it with dated rows, newest first, optionally for one level,
     * including rows marked reset. Each add happens under listLock, so getWorkoutList can copy the
     * list while this runs on the loader thread. Rows that fail to parse are skipped.
     */
    public static void loadWorkoutList(final Context context, Integer level, ArrayList<Workout> list) {
        list.clear();
        TimingLogger logger = new TimingLogger("Timing", "getAllWorkOutList");

        Cursor cursor = null;
        try {

            ContentResolver resolver = context.getContentResolver();
            String where;
            String[] whereArgs;

            if (level == null) {
                where = "date > 0";
                whereArgs = null;
            } else {
                where = "workout_level=? and date > 0";
                whereArgs = new String[]{String.valueOf(level)};
            }
            cursor = resolver.query(workoutUri, new String[]{
                            "workout_level",
                            "workout_week",
                            "workout_day",
                            "date",
                            "record",
                            "temp1"
                    },
                    where, whereArgs, "date desc");
            if (cursor != null) {
                logger.addSplit("query got " + cursor.getCount());
                if (cursor.moveToFirst()) {

                    int idx_level = cursor.getColumnIndex("workout_level");
                    int idx_week = cursor.getColumnIndex("workout_week");
                    int idx_day = cursor.getColumnIndex("workout_day");
                    int idx_ts = cursor.getColumnIndex("date");
                    int idx_record = cursor.getColumnIndex("record");
                    int idx_temp1 = cursor.getColumnIndex("temp1");
                    do {
                        int levelOwn = cursor.getInt(idx_level);
                        int week = cursor.getInt(idx_week);
                        int day = cursor.getInt(idx_day);
                        long ts = cursor.getLong(idx_ts);
                        String record = cursor.getString(idx_record);
                        String flagged = null;
                        if (!cursor.isNull(idx_temp1)) {
                            flagged = cursor.getString(idx_temp1);
                        }


                        try {
                            Workout workout = Workout.createFromValues(levelOwn, week, day);
                            workout.setDate(ts);
                            // Unlike the other loaders, the record is parsed with true as the
                            // second argument.
                            workout.setInfoFromJson(record, true);
                            workout.flagged = "1".equals(flagged);
                            logger.addSplit("parse json");
                            synchronized (listLock) {
                                list.add(workout);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // stop reading once this thread is no longer the current loader
                    } while (loadThread == Thread.currentThread() && cursor.moveToNext());


                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        logger.dumpToLog();

    }

    /**
     * Marks every dated row of the given levels by setting temp1 to "1", which removes them from
     * countWorkouts, loadWorkoutMap and getWorkoutsBetween. It then sends the local reset
     * broadcast. It returns false only when the update or broadcast throws.
     */
    public static boolean markLevelsReset(Context context, List<Integer> levels) {


        try {

            ContentResolver updater = context.getContentResolver();
            ContentValues values = new ContentValues();
            values.put("temp1", "1");
            String where = "date > 0 and workout_level in (" + placeholders(levels) + ")";

            // With no leading arguments, whereArgs holds just the level values, matching one "?"
            // each in the IN list.
            String[] whereArgs = appendToArgs(null, levels);
            updater.update(workoutUri, values, where, whereArgs);

            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_WORKOUT_RESET"));
            return true;
        } catch (Exception e) {
            EventLogger.logException(context, "updateWorkoutStatus", e, false);
            return false;
        }


    }

    /**
     * Builds one "?" per item, separated by commas; three items give "?,?,?" and an empty list
     * gives an empty string.
     */
    public static <T> String placeholders(List<T> items) {
        StringBuilder builder = new StringBuilder();
        for (T item : items) {
            builder.append("?,");
        }
        if (builder.length() > 0) builder.setLength(builder.length() - 1);
        return builder.toString();
    }

    /**
     * Returns a new array with the given arguments first and then String.valueOf of each item. For
     * example, ["1"] with [12, 22] gives ["1", "12", "22"]. A null array counts as empty.
     */
    public static <T> String[] appendToArgs(String[] array, List<T> items) {
        final int count = array == null ? 0 : array.length;
        final String[] values = new String[count + items.size()];
        int idx;
        if (count != 0) {
            System.arraycopy(array, 0, values, 0, count);
            idx = count;
        } else {
            idx = 0;
        }
        for (T item : items) {
            values[idx++] = String.valueOf(item);
        }
        return values;
    }

    /**
     * List filled by the background loader, held weakly. Once no caller keeps a copy or the
     * original it can be reclaimed, and the next call then starts a new load.
     */
    private static WeakReference<ArrayList<Workout>> cachedWorkoutList = null;
    /**
     * Guards additions to the loader's list against the snapshot copy made in getWorkoutList.
     */
    private static final byte[] listLock = new byte[0];

    /**
     * Returns immediately and never blocks on the database. With no cached list and no loader
     * running, it starts a loader thread and returns an empty list; callers are told of progress
     * through the list-updated local broadcast. While a loader runs it returns a copy of the rows
     * read so far, and once loading has finished it returns the cached list itself. The level
     * argument is not used; the loader always reads every level.
     */
    public static ArrayList<Workout> getWorkoutList(final Context context, Integer level, boolean resetLoadThread) {

        if (resetLoadThread) {
            loadThread = null;
            cachedWorkoutList = null;
        }
        ArrayList<Workout> list = null;
        if (cachedWorkoutList != null) {
            list = cachedWorkoutList.get();
        }

        if (loadThread == null && list == null) {
            // Only the application context is kept, and weakly, so the thread does not hold on to
            // the caller's context.
            final WeakReference<Context> appRef = new WeakReference<>(context.getApplicationContext());
            loadThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    Context context = appRef.get();
                    if (context == null) return;
                    synchronized (WorkoutDbUtils.threadLock) {
                        // A loader that was replaced or cancelled before getting the lock exits
                        // without touching the cache.
                        if (loadThread != Thread.currentThread()) return;
                        long lastBroadcastTime = 0L;
                        ArrayList<Workout> list = new ArrayList<>();
                        // The cache is published before loading, so concurrent callers receive
                        // growing snapshots instead of starting another load.
                        cachedWorkoutList = new WeakReference<ArrayList<Workout>>(list);
                        loadWorkoutList(context, null, list);
                        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_WORKOUT_LIST_UPDATED"));
                        // The post-pass runs only if this loader is still current, since a
                        // cancelled load may have stopped partway through the rows.
                        if (loadThread == Thread.currentThread()) {
                            int deleteFlag = 0;
                            for (Workout workout : list) {
                                flushRecord(context, workout);
                                compactWorkoutRecord(context, workout);
                                deleteFlag++;
                                // During the post-pass a list-updated broadcast goes out after
                                // every eighth workout, but only if more than a second has passed
                                // since the previous one. For example, 20 workouts done quickly
                                // give at most two mid-pass broadcasts, at the 8th and 16th.
                                if (deleteFlag % 8 == 0 && SystemClock.elapsedRealtime() > 1000L + lastBroadcastTime) {
                                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_WORKOUT_LIST_UPDATED"));
                                    lastBroadcastTime = SystemClock.elapsedRealtime();
                                }
                            }
                            // A final broadcast follows the pass when the count isn't a multiple
                            // of eight or the clock has moved since the last mid-pass broadcast.
                            if (deleteFlag % 8 != 0 || lastBroadcastTime != SystemClock.elapsedRealtime()) {
                                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_WORKOUT_LIST_UPDATED"));
                            }

                            // Clearing the loader marks loading as finished, so later
                            // getWorkoutList calls return the cached list itself rather than
                            // copies.
                            loadThread = null;

                            FileLogger.getInstance().appendSecondary(context, "\n reqAllWorkoutList size =" + list.size());
                        }
                    }
                }
            });
            loadThread.start();
        }
        if (list != null) {
            synchronized (listLock) {
                if (loadThread == null) return list;
                return new ArrayList<>(list);
            }
        }

        return new ArrayList<>();

    }


    /**
     * Parses the route of an already loaded record in place. A JSON error is logged and otherwise
     * ignored, leaving the workout as it was.
     */
    public static void flushRecord(Context context, Workout workout) {
        try {
            workout.getInfo().parseRoute();
        } catch (JSONException e) {
            FileLogger.getInstance().appendSecondary(context, e.getMessage() + "\n");
            e.printStackTrace();
        }
    }

    /**
     * Rewrites records older than format version 4 to storage. Routes older than version 3 are
     * first simplified with tolerance 1.0, and that simplified route is what gets saved.
     * Afterwards, routes longer than 400 points with distance over 100 are simplified again at 2.0
     * in memory only. That second result replaces the route only if it keeps more than 3 points.
     */
    private static void compactWorkoutRecord(Context context, Workout workout) {
        Workout2 info = workout.getInfo();
        boolean dirty = false;
        if (info.formatVersion < 4) {
            dirty = true;
        }
        if (info.points != null && info.formatVersion < 3) {
            info.points = PathSimplifier.simplify(info.points, 1.0, info.bounds);
            dirty = true;
        }

        if (dirty) {
            String json = workout.getInfoJson();
            ContentValues values = new ContentValues();
            values.put("record", json);
            String where = "workout_level=? and workout_week=? and "
                    + "workout_day=? and date=?";
            String[] whereArgs = {String.valueOf(workout.getWorkoutTarget()), String.valueOf(workout.getTypeValue()), String.valueOf(workout.getGoalMillis()),
                    String.valueOf(workout.getTimestamp())};
            context.getContentResolver().update(workoutUri, values, where, whereArgs);
        }
        if (info.points != null && info.points.size() > 400 && info.distance > 100f) {
            List<GeoPoint> points = PathSimplifier.simplify(info.points, 2.0, info.bounds);
            if (points.size() > 3) {
                info.points = points;
            }
        }
    }

    /**
     * Same upsert rule as saveWorkout, but it writes only the record column and clears every cache
     * first, which also stops a running list loader.
     */
    public static boolean updateWorkoutRecord(Context context, int level, int week, int day, long ts, String json) {

        loadThread = null;
        cachedWorkout = null;
        cachedWorkoutList = null;

        try {

            ContentResolver updater = context.getContentResolver();
            ContentValues values = new ContentValues();
            values.put("record", json);
            String where = "workout_level=? and workout_week=? and "
                    + "workout_day=? and date=?";
            String[] whereArgs = {String.valueOf(level), String.valueOf(week), String.valueOf(day),
                    String.valueOf(ts)};
            int count = updater.update(workoutUri, values, where, whereArgs);
            if (count > 1) {
                updater.delete(workoutUri, where, whereArgs);
            }
            if (count != 1) {
                values.put("workout_level", level);
                values.put("workout_week", week);
                values.put("workout_day", day);
                values.put("date", ts);
                Uri re = updater.insert(workoutUri, values);
                return re != null;
            } else {
                return true;
            }

        } catch (Exception e) {
            EventLogger.logException(context, "updateWorkoutStatus", e, false);
            return false;
        }


    }

    /**
     * Deletes every row, including undated and reset ones. It returns the provider's deleted
     * count, or -1 when the call throws. No cache is cleared here.
     */
    public static int deleteAllWorkouts(Context context) {
        try {
            ContentResolver resolver = context.getContentResolver();

            int re = resolver.delete(workoutUri, null, null);
            return re;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Returns workouts dated from "from" inclusive to "to" exclusive, newest first. Rows marked
     * reset in temp1 are left out, and so are records that don't parse or are not done. Each item
     * carries the parsed Workout2 directly, and an empty list comes back on any failure.
     */
    public static ArrayList<Workout> getWorkoutsBetween(Context context, long from, long to) {
        ArrayList<Workout> workouts = new ArrayList<>();
        Cursor cursor = null;
        try {
            if (StepUtils.isLogEnabled()) {
                Logger.log("WorkOutDbUtils", "getWorkoutsBetween start to query");
            }
            ContentResolver resolver = context.getContentResolver();
            String[] cols = new String[]{
                    "workout_level",
                    "workout_week",
                    "workout_day",
                    "record",
                    "date"
            };


            // The half-open range lets back-to-back calls (for example one day and then the next)
            // cover each timestamp exactly once.
            String where = "date >= ? and date < ? and (temp1" + " != ? or temp1 is null)";
            String[] whereArgs = new String[]{String.valueOf(from), String.valueOf(to), "1"};
            cursor = resolver.query(workoutUri, cols,
                    where, whereArgs, "date desc");

            if (StepUtils.isLogEnabled()) {
                Logger.log("WorkOutDbUtils", "getWorkoutsBetween query cursor:" + cursor);
            }
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int count = cursor.getCount();
                    int idx_lvl = cursor.getColumnIndex("workout_level");
                    int idx_week = cursor.getColumnIndex("workout_week");
                    int idx_day = cursor.getColumnIndex("workout_day");
                    int idx_record = cursor.getColumnIndex("record");
                    int idx_ts = cursor.getColumnIndex("date");
                    if (StepUtils.isLogEnabled()) {
                        Logger.log("WorkOutDbUtils", "getWorkoutsBetween query got:" + count);
                    }
                    do {
                        int level = cursor.getInt(idx_lvl);
                        int week = cursor.getInt(idx_week);
                        int day = cursor.getInt(idx_day);
                        String record = cursor.getString(idx_record);
                        long ts = cursor.getLong(idx_ts);

                        Workout2 info = Workout2.fromJson(record, true);
                        if (info != null && info.done) {
                            Workout item = Workout.createFromValues(level, week, day);
                            item.setInfo(info);
                            item.setDate(ts);
                            workouts.add(item);
                        }
                    } while (cursor.moveToNext());
                } else {
                    if (StepUtils.isLogEnabled()) {
                        Logger.log("WorkOutDbUtils", "getWorkoutsBetween query curor move failed count:" + cursor.getCount());
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            Logger.log("WorkOutDbUtils", e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return workouts;
    }

}
