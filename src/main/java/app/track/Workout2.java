/*
 * Holds one workout's totals, per-split arrays, route and bounding box, and converts the workout
 * to and from JSON. fromJson reads the totals, then falls through a version switch so that each
 * format also reads the fields of the older ones. It either decodes the route at once or leaves
 * the raw text for parseRoute. parseRoute turns the route text into GeoPoints according to the
 * format and rebuilds bounds. toJson always writes format 4, with the route encoded by RouteCodec.
 */
package app.track;

import android.graphics.Path;
import android.text.TextUtils;
import android.util.Log;

import app.util.ObjectHelper;
import app.util.StepUtils;
import app.workout2.RouteCodec;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Workout2 implements Cloneable {
    private static final int FORMAT_VERSION = 4;

    public long timeStamp;
    public int formatVersion;
    /**
     * Raw route text from JSON, kept until parseRoute decodes it into points and sets this field
     * to null.
     */
    public String routeData;
    public float pathX[], pathY[];
    public Path path;
    public int pointCount;
    public float distance;
    public int timeSeconds, motionSeconds;
    public float maxSpeed, kcal;
    public String note;
    public int feel;
    public boolean done;
    public int steps;
    public int elapsedSeconds;
    public List<GeoPoint> points;

    /**
     * Set only when summarize finds a nonzero split sum.
     */
    public boolean summaryComputed = false;
    /**
     * Each split array has seven slots by default. readSplits and create can swap in arrays of
     * another length, and addKcalSplit falls back to slot 3.
     */
    public float[] distSplits = new float[7];
    public float[] kcalSplits = new float[7];
    public float[] timeSplits = new float[7];
    public float[] motionSplits = new float[7];

    /**
     * Final, so reset and parseRoute change the box in place.
     */
    public final AngleRange bounds;

    public Workout2(long timestamp) {
        timeStamp = timestamp;
        bounds = new AngleRange();
    }

    /**
     * Reuses the existing points list when there is one, so anything else holding that list sees
     * it emptied.
     */
    public void reset(long t) {
        if (points == null) {
            points = new ArrayList<GeoPoint>();
        } else {
            points.clear();
        }
        this.timeStamp = t;
        Arrays.fill(distSplits, 0.0f);
        Arrays.fill(kcalSplits, 0.0f);
        Arrays.fill(timeSplits, 0.0f);
        Arrays.fill(motionSplits, 0.0f);
        bounds.reset(0, 0);
        distance = 0.0f;
        timeSeconds = 0;
        kcal = 0.0f;
        note = "";
        feel = 0;
        done = false;
        steps = 0;
        motionSeconds = 0;
        maxSpeed = 0;
    }

    @Override
    public Workout2 clone() {
        Workout2 copy = null;
        try {
            // super.clone copies fields shallowly. The points list and the four split arrays are
            // then copied so edits to one object do not reach the other, while bounds, path and
            // the point objects stay shared.
            copy = (Workout2) super.clone();
            copy.points = points != null ? new ArrayList<GeoPoint>(points) : null;
            copy.timeSplits = timeSplits.clone();
            copy.motionSplits = motionSplits.clone();
            copy.distSplits = distSplits.clone();
            copy.kcalSplits = kcalSplits.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return copy;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Workout2) {
            final Workout2 other = (Workout2) obj;
            // Compares the totals, timestamp and note, but not the points, splits or bounds.
            if (distance != other.distance
                    || this.timeSeconds != other.timeSeconds
                    || motionSeconds != other.motionSeconds
                    || maxSpeed != other.maxSpeed
                    || kcal != other.kcal
                    || feel != other.feel
                    || done != other.done
                    || steps != other.steps
                    || timeStamp != other.timeStamp
                    || !(ObjectHelper.equal(note, other.note))) {
                return false;
            }

            // routeData counts only as raw text: it matches when both are null or both hold equal
            // strings.
            if (this.routeData != null && other.routeData != null) {
                return this.routeData.equals(other.routeData);
            }
            if (this.routeData == null && other.routeData == null) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    public static Workout2 fromJson(String data, boolean lazyDecode) throws JSONException {
        JSONObject root;
        // Makes one retry after asking for garbage collection, and a second OutOfMemoryError
        // propagates.
        try {
            root = new JSONObject(data);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            System.gc();
            System.runFinalization();
            root = new JSONObject(data);
        }
        Workout2 w = new Workout2(0);
        w.distance = (float) root.getDouble("dist");
        w.timeSeconds = root.getInt("time");
        // A missing motion value defaults to the time, and a missing maxSpd to the average speed:
        // 1000 over 400 s gives 2.5.
        w.motionSeconds = root.optInt("motion", w.timeSeconds);
        float spd = w.timeSeconds > 0 ? w.distance / w.timeSeconds : 0.0f;
        w.maxSpeed = (float) root.optDouble("maxSpd", spd);
        if (StepUtils.isLogEnabled()) {
            Log.e("test-", "fromJson: " + w.distance + " - " + w.timeSeconds + " - " + w.motionSeconds + " - " + spd + " - " + w.maxSpeed);
        }
        // A stored maxSpd of 0 is also replaced by the average when the average is positive.
        if (spd > 0 && w.maxSpeed == 0.0f) {
            w.maxSpeed = spd;
        }
        // dist, time and kCal are required, and getDouble and getInt throw JSONException when one
        // of them is missing.
        w.kcal = (float) root.getDouble("kCal");
        w.note = root.optString("note", "");
        w.feel = root.optInt("feel", 0);
        w.done = root.optBoolean("done", false);
        w.steps = root.optInt("steps", 0);
        w.timeStamp = root.optLong("timeStamp");
        w.formatVersion = root.optInt("ver", 0);
        // newer versions also carry everything the older ones do
        switch (w.formatVersion) {
            // Version 4 adds the motion splits, 3 adds the route_txt text, 2 adds the other three
            // split arrays and a summarize call, and 1 stops there. Any other value, including 0
            // when ver is absent, reads route and returns early.
            case 4:
                readSplits(w, root, "motionA");
            case 3:
                w.routeData = root.optString("route_txt");
            case 2:
                readSplits(w, root, "kCalA");
                readSplits(w, root, "distA");
                readSplits(w, root, "timeA");
                w.summarize();
            case 1:
                break;
            default:
                w.routeData = root.optString("route");
                if (!lazyDecode) {
                    w.parseRoute();
                }
                return w;
        }
        // Versions 1 and 2 keep their route under the route key.
        if (w.formatVersion < 3) {
            w.routeData = root.optString("route");
        }
        // With lazyDecode, the raw text stays in routeData until parseRoute is called.
        if (!lazyDecode) {
            w.parseRoute();
        }
        return w;
    }

    public static Workout2 create(float distance, int timeSeconds, int motionSeconds, float maxSpeed,
                                  float kcal, float[] distSplits, float[] timeSplits, float[] motionSplits,
                                  float[] kcalSplits, String note, int feel, boolean done, int steps,
                                  ArrayList<GeoPoint> points) {
        // The given split arrays and the points list are stored by reference. Null splits keep the
        // zeroed defaults, and summarize then fills any zero total from the splits.
        Workout2 w = new Workout2(0);
        w.distance = distance;
        w.timeSeconds = timeSeconds;
        w.motionSeconds = motionSeconds;
        w.maxSpeed = maxSpeed;
        w.kcal = kcal;
        if (distSplits != null) {
            w.distSplits = distSplits;
        }
        if (timeSplits != null) {
            w.timeSplits = timeSplits;
        }
        if (motionSplits != null) {
            w.motionSplits = motionSplits;
        }
        if (kcalSplits != null) {
            w.kcalSplits = kcalSplits;
        }

        w.note = note;
        w.points = points;
        w.feel = feel;
        w.done = done;
        w.steps = steps;
        w.summarize();
        return w;
    }

    /**
     * A missing or empty array leaves the current splits; otherwise a new array of the JSON length
     * replaces them. Unknown names are ignored.
     */
    private static void readSplits(Workout2 w, JSONObject root, final String name) throws JSONException {
        final JSONArray array = root.optJSONArray(name);
        if (array != null && array.length() != 0) {
            final int n = array.length();
            float[] store = null;
            if ("distA".equals(name)) {
                store = w.distSplits = new float[n];
            } else if ("kCalA".equals(name)) {
                store = w.kcalSplits = new float[n];
            } else if ("timeA".equals(name)) {
                store = w.timeSplits = new float[n];
            } else if ("motionA".equals(name)) {
                store = w.motionSplits = new float[n];
            }
            if (store != null) {
                for (int i = 0; i < n; ++i) {
                    float v = (float) array.getDouble(i);
                    store[i] = v;
                }
            }
        }
    }

    private void writeSplits(JSONObject root, final String name) throws JSONException {
        float[] source = null;
        if ("distA".equals(name)) {
            source = distSplits;
        } else if ("kCalA".equals(name)) {
            source = kcalSplits;
        } else if ("timeA".equals(name)) {
            source = timeSplits;
        } else if ("motionA".equals(name)) {
            source = motionSplits;
        }
        if (source != null) {
            final JSONArray array = new JSONArray();
            for (int i = 0; i < source.length; ++i) {
                // Truncates toward zero at three decimals: 1.23456 becomes 1234 and then 1.234.
                array.put(((int) (source[i] * 1000)) / 1000.0f);
            }
            root.put(name, array);
        }
    }

    public String toJson() throws JSONException {
        JSONObject root = new JSONObject();
        root.put("dist", distance);
        root.put("time", timeSeconds);
        root.put("motion", motionSeconds);
        root.put("maxSpd", maxSpeed);
        root.put("kCal", kcal);
        root.put("note", note);
        root.put("feel", feel);
        root.put("done", done);
        root.put("steps", steps);
        root.put("timeStamp", timeStamp);

        // Only decoded points are written, so a workout that still holds raw routeData gets no
        // route_txt.
        if (points != null) {
            root.put("route_txt", RouteCodec.encodeRoute(points));
        }
        root.put("ver", FORMAT_VERSION);

        writeSplits(root, "kCalA");
        writeSplits(root, "timeA");
        writeSplits(root, "distA");
        writeSplits(root, "motionA");
        return root.toString();
    }

    public void parseRoute() throws JSONException {
        // Null or empty route text leaves the points and bounds untouched.
        if (!TextUtils.isEmpty(routeData)) {
            // Versions 1 and 2 store each point as a two-number array, and any version other than
            // 1 to 4 uses objects with lat and lon keys.
            if (formatVersion == 1 || formatVersion == 2) {  // old format
                final JSONArray points2 = new JSONArray(routeData);
                final int len = points2.length();
                points = new ArrayList<GeoPoint>(len);
                for (int i = 0; i < len; ++i) {
                    JSONArray point = points2.getJSONArray(i);
                    GeoPoint g = new GeoPoint(point.getDouble(0), point.getDouble(1));
                    this.points.add(g);
                }
            } else if (formatVersion == 3 || formatVersion == 4) {
                // Sets the list's starting capacity to half the text length, and decodeRoute fills
                // the list.
                points = new ArrayList<GeoPoint>(routeData.length() / 2);
                RouteCodec.decodeRoute(routeData, points);
            } else {
                final JSONArray points2 = new JSONArray(routeData);
                final int len = points2.length();
                points = new ArrayList<GeoPoint>(len);
                for (int i = 0; i < len; ++i) {
                    JSONObject point = points2.getJSONObject(i);
                    GeoPoint g = new GeoPoint(point.getDouble("lat"), point.getDouble("lon"));
                    this.points.add(g);
                }
            }
            // The text is dropped once decoded, so equals then sees routeData as null.
            routeData = null;

            // Compute bounds

            if (points != null) {
                // Bounds take longitude as x and latitude as y. With no points, reset is skipped,
                // so normalize pads whatever the bounds held before.
                final int count = points.size();
                if (count > 0) {
                    GeoPoint point = points.get(0);
                    bounds.reset(point.longitude, point.latitude);
                }
                for (int i = 1; i < count; ++i) {
                    GeoPoint p = points.get(i);
                    bounds.extend(p.longitude, p.latitude);
                }
                bounds.normalize();
            }
        }
    }

    public void addKcalSplit(int index, float kcal) {
        // kcal is a running total, and only a rise is counted, as the difference from the stored
        // total: going from 100 to 103 adds 3 to the split at index, or to slot 3 when index is
        // out of range. this.kcal itself is not changed here.
        final float diff = kcal - this.kcal;
        if (kcal > this.kcal) {
            if (index >= 0 && index < kcalSplits.length) {
                kcalSplits[index] += diff;
            } else {
                kcalSplits[3] += diff;
            }
        }
    }

    public void summarize() {
        // Null split arrays count as 0. A total is filled from its split sum only when the total
        // is 0 and some sum is nonzero, and the time and motion sums truncate, so 59.9 gives 59.
        float distSum = 0, timeSum = 0, kcalSum = 0, motionSum = 0;
        if (distSplits != null) {
            for (float f : distSplits) {
                distSum += f;
            }
        }
        if (timeSplits != null) {
            for (float f : timeSplits) {
                timeSum += f;
            }
        }
        if (motionSplits != null) {
            for (float f : motionSplits) {
                motionSum += f;
            }
        }
        if (kcalSplits != null) {
            for (float f : kcalSplits) {
                kcalSum += f;
            }
        }

        if (distSum != 0 || timeSum != 0 || kcalSum != 0 || motionSum != 0) {
            if (distance == 0) {
                distance = distSum;
            }
            if (timeSeconds == 0) {
                timeSeconds = (int) timeSum;
            }
            if (motionSeconds == 0) {
                motionSeconds = (int) motionSum;
            }
            if (kcal == 0) {
                kcal = kcalSum;
            }
            summaryComputed = true;
        }
    }
}
