/*
 * Gathers step days, config rules and workouts into one object that can be written to a gzip JSON
 * file and read back. load fills it from StepRecordDao, StepUtils and WorkoutDbUtils. save writes
 * the three lists plus a version number, and fromFile reads a file in version 0 or 1 form. verify
 * reads a file and writes its contents back into those stores. ensureLists makes all three lists
 * non-null, which save needs and which fromFile guarantees before verify iterates them.
 */
package app.steps2;

import android.content.Context;

import app.util.CacheFiles;
import app.util.EventLogger;
import app.util.FileLogger;
import app.util.StepUtils;
import app.featureflag.StepRecordDao;
import app.workout2.WorkoutDbUtils;
import app.track.Workout;
import app.lifecycle.TextDecoder;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class TrackStore {
    /**
     * Keys of the top-level JSON object, shared by save and fromFile so both use the same names.
     */
    private static final String keyVersion = TextDecoder.decode("BWUGcxtvbg==", "testflag");
    private static final String keyItems = TextDecoder.decode("AHQRcHM=", "testflag");
    private static final String keyRules = TextDecoder.decode("EG8aZhtncw==", "testflag");
    private static final String keyReminders = TextDecoder.decode("BG8Gax11HXM=", "testflag");

    /**
     * Written into the file by save; fromFile understands only 0 and 1.
     */
    public int version = 1;
    public ArrayList<DailySteps> items;
    public ArrayList<ConfigItem> rules;
    public ArrayList<Workout> reminders;
    /**
     * True after fromFile parsed a version 0 object or array, or read the rules array of a version
     * 1 file. verify writes rules back only when this is true.
     */
    private boolean rulesLoaded;

    public TrackStore() {
        version = 1;
    }

    /**
     * An unreadable entry is logged and stops the loop, keeping the rules parsed before it. Items
     * for which ConfigItem.fromJson gives null are skipped, and a null array gives an empty list.
     */
    private static ArrayList<ConfigItem> parseRules(Context context, JSONArray ra) {
        ArrayList<ConfigItem> ret = new ArrayList<ConfigItem>();
        if (ra == null) { return ret; }
        try {
            int count = ra.length();
            for (int i = 0; i < count; i++) {
                JSONObject json = ra.getJSONObject(i);
                ConfigItem item = ConfigItem.fromJson(json);
                if (item != null) {
                    ret.add(item);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            EventLogger.logException(context, TextDecoder.decode("FGUAQx1uD2kJcw==", "testflag"), e, false);
        }
        return ret;
    }

    /**
     * Builds the store from the live stores rather than from a file; version stays 1.
     */
    public static TrackStore load(Context context) {
        TrackStore store = new TrackStore();
        store.items = StepRecordDao.getStepRecords(context, true);
        store.rules = StepUtils.getConfigList(context);
        store.reminders = WorkoutDbUtils.loadAllWorkouts(context);
        return store;
    }

    /**
     * Each element must be an object holding a day number and an encoded day string, under the
     * same keys save writes. A bad key or value in one element is logged and that element skipped.
     * A non-object element ends the loop through the outer catch, keeping what was read.
     */
    private static ArrayList<DailySteps> parseItems(Context context, JSONArray ja) {
        ArrayList<DailySteps> ret = new ArrayList<DailySteps>();
        if (ja == null) { return ret; }
        try {
            int count = ja.length();
            for (int i = 0; i < count; i++) {
                JSONObject json = ja.getJSONObject(i);
                try {
                    long dayStart = json.getLong(TextDecoder.decode("F2EAZQ==", "testflag"));
                    DailySteps day = DailySteps.decodeFromString(context, json.getString(TextDecoder.decode("F2EAYQ==", "testflag")), dayStart);
                    if (day != null) {
                        ret.add(day);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    EventLogger.logException(context, TextDecoder.decode("FGUAUwZlGXNDMQ==", "testflag"), e, false);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            EventLogger.logException(context, TextDecoder.decode("FGUAUwZlGXNDMg==", "testflag"), e, false);
        }
        return ret;
    }

    /**
     * Follows parseRules: the first non-object element ends the loop, and null results are
     * dropped.
     */
    private static ArrayList<Workout> parseReminders(Context context, JSONArray oa) {
        ArrayList<Workout> ret = new ArrayList<Workout>();
        if (oa == null) {
            return ret;
        }
        try {
            int count = oa.length();
            for (int i = 0; i < count; i++) {
                JSONObject json = oa.getJSONObject(i);
                Workout wo = Workout.fromJson(json);
                if (wo != null) {
                    ret.add(wo);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            EventLogger.logException(context, TextDecoder.decode("FGUAVx1yAm8bdHM=", "testflag"), e, false);
        }
        return ret;
    }

    public static TrackStore fromFile(Context context, String filePath) {
        TrackStore trackStore = new TrackStore();
        File f = new File(filePath);
        // A missing file is not an error: the store comes back with three empty lists.
        if (!f.exists()) {
            trackStore.ensureLists();
            return trackStore;
        }
        String json = CacheFiles.readGzipFile(filePath);
        // Falls back to reading the file as plain text when the gzip read yields nothing.
        if (json.length() == 0) { json = CacheFiles.readTextFile(filePath); }
        try {
            Object jobj = new JSONTokener(json).nextValue();
            JSONObject jo = null;
            if (jobj instanceof  JSONObject) {
                jo = (JSONObject) jobj;
            } else  if (jobj instanceof  JSONArray) {
                jo = new JSONObject();
                jo.put(keyItems, jobj);
                jo.put(keyVersion, 0);
            }
            int version = 0;
            if (jo != null) {
                // A missing version key gives -1, which matches no case, so nothing is loaded.
                version = jo.optInt(keyVersion, -1);
            }
            switch (version) {
                // Version 0 carries only days. jo is null when the text was neither an object nor
                // an array, and then rulesLoaded stays false.
                case 0:
                    if (jo != null) {
                        JSONArray ja = jo.getJSONArray(keyItems);
                        trackStore.items = parseItems(context, ja);
                    }
                    trackStore.rules = new ArrayList<ConfigItem>();
                    trackStore.rulesLoaded = jo != null;
                    break;
                case 1:
                    // Items and rules are required and reminders optional. A missing required
                    // array throws, leaving the later lists null until ensureLists replaces them
                    // with empty ones.
                    JSONArray ja = jo.getJSONArray(keyItems);
                    trackStore.items = parseItems(context, ja);
                    ja = jo.getJSONArray(keyRules);
                    trackStore.rules = parseRules(context, ja);
                    trackStore.rulesLoaded = true;
                    ja = jo.optJSONArray(keyReminders);
                    trackStore.reminders = parseReminders(context, ja);
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            FileLogger.getInstance().appendSecondary(context, TextDecoder.decode("AWUVZDRpBWVOZRVyCXJVIA==", "testflag") + e.getMessage());
            EventLogger.logException(context, TextDecoder.decode("AWUVZDRpBWU=", "testflag"), e, false);
        }
        trackStore.ensureLists();
        return trackStore;
    }

    /**
     * Writes days first, then workouts, then rules, and stops with false at the first failure;
     * anything written before that stays written. It returns true only when rules were loaded and
     * saved too, so a file without usable rules reports false even when every day and workout was
     * stored.
     */
    public static boolean verify(Context context, String filePath) {
        TrackStore ts = fromFile(context, filePath);
        for (DailySteps day :  ts.items) {
            if (!StepRecordDao.saveStepRecord(context, day)) {
                EventLogger.logEventWithTimestamp(context, TextDecoder.decode("FG8bZx5lDXIHdmU=", "testflag"), TextDecoder.decode("lZvA5uSwj5zC5fuw", "testflag"), TextDecoder.decode("lpD85cu2ga7P5sqlg6Te6NOl", "testflag"), null);
                FileLogger.getInstance().appendSecondary(context, TextDecoder.decode("FWEdbFJ3AWUAIAZkAiA=", "testflag") + day.dayStart + "\n" + day.toJsonString());
                return false;
            }
        }
        for (Workout wo : ts.reminders) {
            if (!WorkoutDbUtils.saveWorkout(context, wo)) {
                EventLogger.logEventWithTimestamp(context, TextDecoder.decode("FG8bZx5lDXIHdmU=", "testflag"), TextDecoder.decode("lZvA5uSwj5zC5fuw", "testflag"), TextDecoder.decode("lpD85cu2gJTV5-W8g6Te6NOl", "testflag"), null);
                FileLogger logger = FileLogger.getInstance();
                StringBuilder builder = new StringBuilder();
                builder.append(TextDecoder.decode("FWEdbFJ3AWUAIAZkAiA=", "testflag"));
                builder.append(wo.getTimestamp());
                builder.append(TextDecoder.decode("LA==", "testflag"));
                builder.append(wo.getWorkoutTarget());
                builder.append(TextDecoder.decode("LA==", "testflag"));
                builder.append(wo.getTypeValue());
                builder.append(TextDecoder.decode("LA==", "testflag"));
                builder.append(wo.getGoalMillis());
                builder.append("\n");
                builder.append(wo.getInfoJson());
                String content = builder.toString();
                logger.appendSecondary(context, content);
                return false;
            }
        }
        boolean saved = false;
        if (ts.rulesLoaded) {
            saved = StepUtils.setConfigList(context, ts.rules);
        }
        if (!saved) {
            EventLogger.logEventWithTimestamp(context, TextDecoder.decode("FG8bZx5lDXIHdmU=", "testflag"), TextDecoder.decode("lZvA5uSwj5zC5fuw", "testflag"), TextDecoder.decode("lpD85cu2gIXj59qug6Te6NOl", "testflag"), null);
        }
        return saved;
    }

    public void ensureLists() {
        if (items == null) {
            items = new ArrayList<DailySteps>();
        }
        if (rules == null) {
            rules = new ArrayList<ConfigItem>();
        }
        if (reminders == null) {
            reminders = new ArrayList<Workout>();
        }
    }

    /**
     * Needs items, rules and reminders to be non-null. Each day is stored as an object with its
     * date number and encoded string, under the keys parseItems reads. Rules and workouts whose
     * toJson gives null are left out.
     */
    public void save(Context context, String filePath) {
        JSONArray ja = new JSONArray();
        StringBuilder debugInfo = new StringBuilder(300);
        debugInfo.append(TextDecoder.decode("BnAQYQZlSXMXbgQgAmEbYQo=", "testflag"));
        for (DailySteps ds : items) {
            JSONObject jo = new JSONObject();
            try {
                jo.put(TextDecoder.decode("F2EAZQ==", "testflag"), ds.dayStart);
                jo.put(TextDecoder.decode("F2EAYQ==", "testflag"), ds.encodeToString());
                ja.put(jo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            debugInfo.append(ds.toDebugString()).append("\n");
        }
        JSONArray ra = new JSONArray();
        for (ConfigItem ba: rules) {
            JSONObject jo = ba.toJson();
            if (jo != null) {
                ra.put(jo);
            }
        }
        JSONArray oa = new JSONArray();
        for (Workout wo : reminders) {
            JSONObject jo = wo.toJson();
            if (jo != null) {
                oa.put(jo);
            }
        }
        JSONObject jo = new JSONObject();
        try {
            jo.put(keyItems, ja);
            jo.put(keyRules, ra);
            jo.put(keyReminders, oa);
            jo.put(keyVersion, this.version);
        } catch (JSONException e) {
            e.printStackTrace();
            EventLogger.logException(context, TextDecoder.decode("BHIddBdGAGxl", "testflag"), e,false);
        }
        // Written as gzip, which fromFile tries first; the debug summary of the days is logged
        // only after the write.
        CacheFiles.writeGzipFile(filePath, jo.toString());
        FileLogger.getInstance().appendSecondary(context, debugInfo.toString());
    }
}
