/*
 * Holds one workout in progress as a process-wide singleton: running totals for distance, time,
 * motion and stepTotal, each split across seven segments, plus the recorded track with its lazily
 * built polyline and bounding range. Location fixes enter through onLocation, which measures each
 * against a reference fix and parks inaccurate fixes in a small cache. After enough of them it
 * picks and blends the best cached fix before adding distance, smoothing speed and optionally
 * recording a point. While fixes are skipped, fillDummySpeed supplies an estimated speed through
 * getSpeed. getSnapshot packs the state into a reusable Workout2, and restoreFrom rebuilds the
 * singleton from one.
 */
package app.workout2;

import android.content.Context;
import android.location.Location;

import app.track.AngleRange;
import app.track.GeoPoint;
import app.track.Workout2;
import app.util.StepUtils;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import logging.Logger;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

public class WorkoutSession {
    public interface SegmentListener {
        int currentBucket();

        int indexOf(int bucket);

        void onSnapshot(Workout2 snapshot);
    }
  /**
   * Monitor for every creation or replacement of the singleton in getOrCreateInstance, restoreFrom
   * and clearInstance.
   */
  private static final byte[] lock = new byte[0];
  private static WorkoutSession instance;
  private static boolean active;
  private float distance;
  private float speed;
  private float timeTotal;
  private float motion;
  private float bearing;
  private float stepTotal;
  private float maxSpeed;
  private AngleRange bounds;
  private int kind;
  private int mode;
  private String name;
  /**
   * Recorded track; addPoint appends to it and also keeps the polyline and bounds in step with it.
   */
  private ArrayList<GeoPoint> points = new ArrayList<>();
  /**
   * Stays null until getPolyline first builds it from points; after that addPoint appends each new
   * point to it.
   */
  private PolylineOptions polyline = null;
  private boolean paused;
  /**
   * Seven segments per total; a segment index comes from the caller or from listener.indexOf, and
   * getters fall back to the total for any other index.
   */
  public float[] distanceSegments = new float[7];
  public float[] stepSegments = new float[7];
  public float[] timeSegments = new float[7];
  public float[] motionSegments = new float[7];
  private Location lastLocation = null;
  /**
   * Shares the Location object held in lastLocation, which setLastLocation overwrites in place, so
   * readers see later fixes without reassignment.
   */
  private static Location globalLocation;
  /**
   * Set by setLastLocation and addPoint, cleared only by consumeNewLocation(true).
   */
  private boolean hasNewLocation = false;
  private boolean enabled = true;
  private Workout2 snapshot = null;
  private WorkoutSession.SegmentListener listener;
  private Object tag;
  /**
   * Fix that distance, time gap and bearing are measured from; the first valid fix in onLocation
   * sets it, and filterByAccuracy dereferences it, so it must be set first.
   */
  private Location referenceLocation = null;
  /**
   * push adds at the head, so peek and iterator() give newest first while descendingIterator()
   * gives oldest first.
   */
  private Deque<Location> recentLocations = new ArrayDeque<>();
  /**
   * Inaccurate fixes counted since the cache was last tried; never above the cache size.
   */
  private int dropCount = 0;
  private Comparator<Location> timeOrder = new Comparator<Location>() {
      @Override
      public int compare(Location location, Location other) {
          return (int) (location.getTime() - other.getTime());
      }
  };
  /**
   * Keyed by raw style resource id, so each style file is parsed at most once per process.
   */
  private static HashMap<Integer, MapStyleOptions> mapStyleCache = new HashMap<>();
  /**
   * When true, getSpeed reports dummySpeed instead of speed; fillDummySpeed sets it, while
   * onLocation and reset clear it.
   */
  private boolean dummy = false;
  private float dummySpeed = 0.0F;
  private int dummyCount = 0;

  // Negative indices count from the end; out of range gives null.
  public static <T> T safeElementAt(List<T> list, int i) {
    int length;
    length = list.size();
    if (length <= 0) return null;
    // With three elements, i = -1 becomes 2 (the last), i = -4 becomes -1 and gives null, and i =
    // 3 gives null; an empty list also gives null.
    if (i < 0) {
      i += length;
    }
    if (i < 0) return null;
    if (i >= length) return null;
    return list.get(i);
  }

  public static boolean getActive() {
    return active;
  }

  public static WorkoutSession getInstance() {
    return instance;
  }

  public static MarkerOptions createMarkerOptions(Context context0, int i) {
    MarkerOptions p1;
    p1 = new MarkerOptions();
    // Flat, centred on its position and drawn at zIndex 1.5, with the icon bitmap loaded from
    // resource id i.
    p1.flat(true).zIndex(1.5F).anchor(0.5F, 0.5F);
    p1.icon(BitmapDescriptorFactory.fromBitmap(app.web.BitmapCache.loadResourceBitmap(context0, i)));
    return p1;
  }

  public static void setActive(boolean state) {
    active = state;
  }

  // Inaccurate fixes are cached; returns -1 to skip, 1 to try the cache, 0 for an accurate fix.
  private int filterByAccuracy(Location loc, StringBuilder debug) {
    // An accurate fix empties the cache and restarts the drop count, so cached fixes are only ever
    // ones that arrived after the last accurate fix.
    if(loc.getAccuracy() <= 40.0f) {
        recentLocations.clear();
        dropCount = 0;
        return 0x0;
    }
    // A copy is cached, so later changes to the caller's Location do not alter it.
    recentLocations.push(new Location(loc));
    int cacheSize = recentLocations.size();
    debug.append(", cache ");
    debug.append(cacheSize);
    debug.append(", drop ");
    debug.append(dropCount);
    // Walks oldest first and removes entries more than 40 s older than the reference, stopping at
    // the first one inside the window.
    Iterator<Location> cached = recentLocations.descendingIterator();
    while(cached.hasNext()) {
        if(referenceLocation.getTime() - cached.next().getTime() <= 40000L) {
            break;
        }
        cached.remove();
    }
    int newDropCount = dropCount + 1;
    dropCount = newDropCount;
    int remaining = recentLocations.size();
    // Capping at the cache size means pruning also shortens the wait: with only one cached fix
    // left, the count drops back to 1.
    if(newDropCount > remaining) {
        dropCount = remaining;
        debug.append(", new cache ");
        debug.append(remaining);
    }
    // Example: three inaccurate fixes within 40 s give counts 1 (skip), 2 (skip), then 3, which
    // resets the count and asks the caller to try the cache.
    if(dropCount < 3) {
        debug.append(", skip");
        return -1;
    }
    dropCount = 0;
    debug.append(", try");
    return 1;
  }

  // A valid index sets that segment and returns the sum of all segments; otherwise the
  // change from the old total is applied to the segments in order, carrying any deficit forward.
  private static float updateSegment(float[] segments, int index, float value, float delta) {
    if(index < 0 || index >= 7) {
        // Here value is the old total and delta the new one. Example: segments [5, 3, 0…], old 8,
        // new 2: remainder -6; segment 0 becomes 0 (running -1), segment 1 becomes 2, so the sum
        // is 2. A rise from 8 to 10 adds the whole 2 to segment 0.
        float remainder = delta - value;
        try {
            // A deficit larger than every segment zeroes them all yet still returns the new total;
            // an array shorter than seven stops the walk at its end.
            for(int k = 0; k < 7; k++) {
                remainder += segments[k];
                if(remainder >= 0.0F) {
                    segments[k] = remainder;
                    return delta;
                }
                segments[k] = 0.0F;
            }
        }
        catch(IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        return delta;
    }
    try {
        // The segment is replaced with delta, not increased by it. Example: [5, 3, 0…] with index
        // 1 and 4 gives [5, 4, 0…] and returns 9.
        segments[index] = delta;
    }
    catch(IndexOutOfBoundsException e) {
        e.printStackTrace();
        // An index beyond a shorter array leaves the total unchanged.
        return value;
    }
    float sum = 0.0F;
    for(float segment : segments) {
        sum += segment;
    }
    return sum;
  }

  public static void clearInstance() {
    synchronized(lock) {
      instance = null;
    }
  }

  public static WorkoutSession restoreFrom(Workout2 data) {
    synchronized(lock){
      // The new session is published to instance before its fields are filled, all under the lock.
      instance = new WorkoutSession();
      List<GeoPoint> savedPoints = data.points;
      if(savedPoints != null) {
        for (GeoPoint point : savedPoints) {
            // Re-adding each point through addPoint with no Location rebuilds the bounds and sets
            // hasNewLocation.
            instance.addPoint(point, null);
        }
      }
      instance.distance = data.distance;
      instance.timeTotal = data.timeSeconds;
      instance.motion = data.motionSeconds;
      instance.maxSpeed = data.maxSpeed;
      // Field pairing matches the one getSnapshot writes when it updates an existing Workout2:
      // kcal to stepTotal, note to name, done to paused, steps to kind and feel to mode.
      instance.stepTotal = data.kcal;
      instance.name = data.note;
      instance.paused = data.done;
      instance.kind = data.steps;
      instance.mode = data.feel;
      instance.enabled = data.summaryComputed;
      // Non-null split arrays are adopted as they are, so the session and the Workout2 share them;
      // a null one keeps the fresh zeroed array.
      if(data.distSplits != null) {
        instance.distanceSegments = data.distSplits;
      }
      if(data.timeSplits != null) {
        instance.timeSegments = data.timeSplits;
      }
      if(data.motionSplits != null) {
        instance.motionSegments = data.motionSplits;
      }
      if(data.kcalSplits != null) {
        instance.stepSegments = data.kcalSplits;
      }
      return instance;
    }
  }

  // Fills in a computed speed when the fix has none (or zero); returns the distance travelled.
  private float applySpeed(Location location, long timedelta, StringBuilder debug) {
    float distance = ClickCallback.computeDistance(referenceLocation, location);
    float speed = ClickCallback.computeSpeed(distance, timedelta);
    if(!location.hasSpeed()) {
        debug.append(", - -> ");
        debug.append(speed);
        location.setSpeed(speed);
        return distance;
    }
    // A positive reported speed is kept; the computed distance is returned in every branch.
    if(location.getSpeed() > 0) {
        debug.append(", ?-> ");
        debug.append(speed);
        return distance;
    }
    debug.append(", 0 -> ");
    debug.append(speed);
    location.setSpeed(speed);
    return distance;
  }

  private float elementOrDefault(float[] array, int index, float defaultValue) {
      // Only indices within the array read a segment. Every other index, including -1, returns
      // the total.
      if (index >= 0 && index < array.length) {
          return array[index];
      }
      return defaultValue;
  }

  public static WorkoutSession getOrCreateInstance() {
    // The first call creates the session; later calls return it until clearInstance or restoreFrom
    // replace it.
    if(instance == null) {
        synchronized(lock) {
            if(instance == null) {
                instance = new WorkoutSession();
            }
        }
    }
    return instance;
  }

  public static Location getGlobalLocation() {
    return globalLocation;
  }

  public static String describeLocation(Location location) {
    // Only the fractional parts from WorkoutUtils.fractionalPart are printed, and the English
    // locale keeps '.' as the decimal point on any device.
    double fLat = WorkoutUtils.fractionalPart(location.getLatitude());
    double fLng = WorkoutUtils.fractionalPart(location.getLongitude());
    String format = "getLocationInfoH-> %s: (%f, %f, %.0f, %.0f, %.2f)";
    Locale locale = Locale.ENGLISH;
    return String.format(locale, format, location.getProvider(), fLat, fLng, location.getAccuracy(), location.getAltitude(), location.getSpeed());
  }

  private void extendBounds(GeoPoint point) {
    // The first point opens the range at itself; each later one extends it, with longitude passed
    // before latitude.
    if (bounds != null) {
        bounds.extend(point.longitude, point.latitude);
        return;
    }
    bounds = new AngleRange();
    bounds.reset(point.longitude, point.latitude);
  }

  public static MapStyleOptions getMapStyle(Context context) {
    int id = R.raw.map_style_light;
    MapStyleOptions mapStyle = null;
    try {
      if (ThemeUtils.Companion.isDarkMode(context)) {
          id = R.raw.map_style_night;
      }
      // Dark mode switches to the night style; any exception makes this return null.
      mapStyle = mapStyleCache.get(id);
      if (mapStyle == null) {
          mapStyle = MapStyleOptions.loadRawResourceStyle(context, id);
          mapStyleCache.put(id, mapStyle);
      }
    } catch(Exception e2) {
      e2.printStackTrace();
    }
    return mapStyle;
  }

  public static <T> MarkerOptions createMarkerAt(Context context, List<T> list, int i, int i2) {
      // Indices follow safeElementAt, so -1 places the marker on the last element; an out-of-range
      // index or an element that is neither a GeoPoint nor a LatLng gives null.
      T safe = safeElementAt(list, i);
      if (safe == null) {
          return null;
      }
      MarkerOptions markerOpts = createMarkerOptions(context, i2);
      if (safe instanceof GeoPoint) {
          GeoPoint geoPoint = (GeoPoint) safe;
          markerOpts.position(new LatLng(geoPoint.latitude, geoPoint.longitude));
          return markerOpts;
      } else if (!(safe instanceof LatLng)) {
          return null;
      } else {
          markerOpts.position((LatLng) safe);
          return markerOpts;
      }
  }

  public Object getTag() {
    return tag;
  }

  public synchronized PolylineOptions getPolyline() {
    // Synchronized with addPoint, so a build and an incremental append never interleave or add a
    // point twice.
    if (polyline == null) {
        polyline = new PolylineOptions();
        for (GeoPoint gp : points) {
            polyline.add(new LatLng(gp.latitude, gp.longitude));
        }
    }
    return polyline;
  }

  public AngleRange getBounds() {
    return bounds;
  }

  public WorkoutSession.SegmentListener getListener() {
    return listener;
  }

  public float getSpeed() {
      if (!dummy) {
          return speed;
      }
      return dummySpeed;
  }

  public int getKind() {
    return kind;
  }

  public float getTime() {
    return getTimeAt(-1);
  }

  public float getTimeAt(int index) {
    return elementOrDefault(timeSegments, index, timeTotal);
  }

  public Workout2 getSnapshot() {
    // The first call creates the Workout2; later calls refresh that same object and call
    // summarize, so callers keep receiving one shared instance.
    if (snapshot == null) {
        snapshot = Workout2.create(distance, (int) timeTotal, (int) motion, maxSpeed, stepTotal, distanceSegments, timeSegments, motionSegments, stepSegments, name, mode, paused, kind, points);
    } else {
        Workout2 snap = snapshot;
        snap.distance = distance;
        snap.timeSeconds = (int) timeTotal;
        snap.motionSeconds = (int) motion;
        snap.maxSpeed = maxSpeed;
        snap.kcal = stepTotal;
        snap.distSplits = distanceSegments;
        snap.timeSplits = timeSegments;
        snap.motionSplits = motionSegments;
        snap.kcalSplits = stepSegments;
        snap.note = name;
        snap.feel = mode;
        snap.done = paused;
        snap.steps = kind;
        snap.points = points;
        snap.summarize();
    }
    return snapshot;
  }

  public synchronized boolean consumeNewLocation(boolean consume) {
    // Passing false only peeks at the flag.
    boolean hadNew = hasNewLocation;
    if (consume) {
        hasNewLocation = false;
    }
    if (StepUtils.isLogEnabled()) {
        Logger.log("LocationUpdate", "has new location " + hadNew);
    }
    return hadNew;
  }

  public boolean isEnabled() {
    return enabled;
  }

  public void addDistance(int i, float f) {
    // With a valid segment index f becomes that segment's value; otherwise f is the new total and
    // the change is spread by updateSegment.
    distance = updateSegment(distanceSegments, i, distance, f);
  }

  public void setPaused(boolean paused) {
    this.paused = paused;
  }

  public void setMode(int i) {
    mode = i;
  }

  public void addSteps(int i, float f) {
    stepTotal = updateSegment(stepSegments, i, stepTotal, f);
  }

  public void addMotion(int i, float f) {
      float previous = motion;
      // The segments are captured before the update so the log line shows the array as it was.
      String segmentsBefore = Arrays.toString(motionSegments);
      StringBuilder debug = new StringBuilder();
      motion = updateSegment(motionSegments, i, motion, f);
      if(StepUtils.isLogEnabled()) {
        debug.append("from ");
        debug.append(previous);
        debug.append(" -> ");
        debug.append(motion);
        debug.append(", by motion ");
        debug.append(f);
        debug.append(" and array ");
        debug.append(segmentsBefore);
        Logger.log("WorkoutSession", debug.toString());
      }
  }

  public void setName(String text) {
    this.name = text;
  }

  public void setLastLocation(Location location) {
    if(location == null) {
        return;
    }
    // Later fixes are copied into the same Location, which keeps globalLocation pointing at the
    // current fix.
    if(lastLocation == null) {
        lastLocation = new Location(location);
    } else {
        lastLocation.set(location);
    }
    globalLocation = lastLocation;
    hasNewLocation = true;
    // The session's smoothed speed is offered as a maximum, not the new fix's own speed.
    updateMaxSpeed(speed);
  }

  public void setTag(Object tag) {
    this.tag = tag;
  }

  public void setListener(WorkoutSession.SegmentListener listener) {
      this.listener = listener;
      if (listener == null) {
          return;
      }
      // A new listener receives the current snapshot straight away.
      listener.onSnapshot(getSnapshot());
  }

  public void setKind(int kind) {
    this.kind = kind;
  }

  public synchronized void addPoint(GeoPoint point, Location location) {
    if (location != null) {
        setLastLocation(location);
        // The fix's bearing is written to point.accuracy and kept as the session bearing.
        if (location.hasBearing()) {
            point.accuracy = location.getBearing();
            bearing = point.accuracy;
        }
    }
    points.add(point);
    if (polyline != null) {
        polyline.add(new LatLng(point.latitude, point.longitude));
    }
    extendBounds(point);
    hasNewLocation = true;
  }

  public synchronized void reset() {
    // Clears the cache, estimated speed and current speed; totals, points and the reference fix
    // are kept.
    recentLocations.clear();
    dummy = false;
    speed = 0.0f;
  }

  // Processes a new fix; returns 1 when distance and speed were updated, otherwise 0 or a negative skip code.
  public synchronized int onLocation(Location location, boolean record, StringBuilder debug) {
    if(!ClickCallback.isValid(location)) {
        debug.append(", D");
        return 0;
    }
    dummy = false;
    // The first valid fix only becomes the reference; no distance is added for it.
    if(referenceLocation == null) {
        debug.append(", FR");
        setLastLocation(location);
        referenceLocation = location;
        return 0;
    }
    Location processed = location;
    boolean evaluate = false;
    int filter = filterByAccuracy(location, debug);
    if(filter < 0) {
        return filter;
    }
    if(filter > 0) {
        Location candidate;
        int idx;
        // The newest cached fix is the default candidate; walking from newest to older, each step
        // back must beat it on accuracy by 2 m more, e.g. 55 m one step back replaces 60 m because
        // 55 + 2 < 60. The walk stops at the entry equal to the current reference.
        candidate = recentLocations.peek();
        idx = 0;
        for(Location i : recentLocations) {
            if(referenceLocation.getTime() == i.getTime()) {
                if(referenceLocation.getLatitude() == i.getLatitude()) {
                    if(referenceLocation.getLongitude() == i.getLongitude()) {
                        break;
                    }
                }
            }
            ++idx;
            if(i.hasAccuracy() && candidate != null && candidate.hasAccuracy()) {
                if(i.getAccuracy() + (idx * 2) < candidate.getAccuracy()) {
                    candidate = i;
                }
            }
        }
        if(candidate != null) {
            referenceLocation = candidate;
        }
        // Blend the new fix with the reference, weighted by their accuracies.
        if(referenceLocation.hasAccuracy() && location.hasAccuracy()) {
            float refAcc = referenceLocation.getAccuracy();
            // Each position is weighted by the other fix's accuracy. Example: reference 10 m, new
            // 50 m gives w1 = 10 / 60 ≈ 0.17, so the result is about 1/6 new fix and 5/6
            // reference.
            float w1 = refAcc / (location.getAccuracy() + refAcc);
            processed = new Location(location);
            processed.setLatitude(w1 * processed.getLatitude() + (1.0f - w1) * referenceLocation.getLatitude());
            processed.setLongitude(w1 * processed.getLongitude() + (1.0f - w1) * referenceLocation.getLongitude());
            String fmt = ", to (%.4f, %.4f)";
            debug.append(String.format(Locale.ENGLISH, fmt, WorkoutUtils.fractionalPart(processed.getLatitude()), WorkoutUtils.fractionalPart(processed.getLongitude())));
        }
        debug.append(", ");
        debug.append(idx);
        debug.append(" AL");
        evaluate = true;
    }
    debug.append(", ? ");
    debug.append(record ? 1 : 0);
    // A gap of 0 to 499 ms changes nothing and returns 0.
    long dt = processed.getTime() - referenceLocation.getTime();
    debug.append(", dt ");
    debug.append(dt / 1000);
    if(dt >= 500) {
        float dist = applySpeed(processed, dt, debug);
        // A fix that moved no distance still updates speed but is not recorded as a point.
        if (dist == 0.0f) {
            record = false;
        }
        if (!processed.hasBearing()) {
            processed.setBearing(referenceLocation.bearingTo(processed));
        }
        // Distance is added directly to the listener's current segment and to the total, bypassing
        // updateSegment; a negative index updates only the total.
        if (listener != null) {
            int seg = listener.indexOf(listener.currentBucket());
            if (seg >= 0) {
                distanceSegments[seg] += dist;
            }
        }
        distance += dist;
        // Example: previous 2.0 and new 3.0 give 0.9 × 3.0 + 0.1 × 2.0 = 2.9; if either is zero
        // the new speed is taken as is.
        if (processed.getSpeed() != 0.0f && speed != 0.0f) {
            speed = 0.9f * processed.getSpeed() + 0.1f * speed;
            debug.append(", BS -> ");
            debug.append(speed);
        } else {
            speed = processed.getSpeed();
        }
        // After a cache pick the reference stays on the chosen cached fix instead of moving to the
        // blended one.
        if (!evaluate) {
            referenceLocation = processed;
        }
        if (record) {
            addPoint(new GeoPoint(processed.getLatitude(), processed.getLongitude()), processed);
        } else {
            setLastLocation(processed);
        }
        return 1;
    } else if(dt < 0) {
        Location clone = processed;
        float dist = referenceLocation.distanceTo(clone);
        if (listener != null) {
            int seg = listener.indexOf(listener.currentBucket());
            if (seg >= 0) {
                distanceSegments[seg] += dist;
            }
        }
        distance += dist;
        if (!clone.hasBearing()) {
            clone.setBearing(referenceLocation.bearingTo(clone));
        }
        speed = clone.getSpeed();
        if (!evaluate) {
            referenceLocation = clone;
        }
        recentLocations.clear();
        if (record) {
            addPoint(new GeoPoint(clone.getLatitude(), clone.getLongitude()), clone);
        } else {
            setLastLocation(clone);
        }
    }
    return 0;
  }

  public void addTime(int i, float f) {
      float previous = timeTotal;
      String segmentsBefore = Arrays.toString(timeSegments);
      StringBuilder debug = new StringBuilder();
      // Same scheme as addMotion, applied to timeTotal and timeSegments.
      timeTotal = updateSegment(timeSegments, i, timeTotal, f);
      if(StepUtils.isLogEnabled()) {
        debug.append("from ");
        debug.append(previous);
        debug.append(" -> ");
        debug.append(timeTotal);
        debug.append(", by time ");
        debug.append(f);
        debug.append(" and array ");
        debug.append(segmentsBefore);
        Logger.log("WorkoutSession", debug.toString());
      }
  }

  // While fixes are being skipped, reports an estimated speed from the cached locations.
  public void fillDummySpeed(StringBuilder debug) {
    if(referenceLocation == null) {
        dummy = false;
        return;
    }
    if(recentLocations.size() == 0) {
        dummy = false;
        return;
    }
    // From here getSpeed reports dummySpeed until onLocation or reset clears the flag.
    dummy = true;
    Location candidate = recentLocations.peek();
    if(candidate == null) {
        return;
    }

    // Candidate choice matches onLocation's: newest first, 2 m more accuracy required per step
    // back, stopping at the reference.
    int cursor = 0;
    Iterator<Location> cached = recentLocations.iterator();
    while(cached.hasNext()) {
        Location previous = cached.next();
        if(previous.getLatitude() == this.referenceLocation.getLatitude()) {
            if(previous.getLongitude() == this.referenceLocation.getLongitude()) {
                if(previous.getTime() == this.referenceLocation.getTime()) {
                    break;
                }
            }
        }

        ++cursor;
        if(candidate.getAccuracy() > previous.getAccuracy() + cursor * 2) {
            candidate = previous;
        }
    }

    if(candidate.getLatitude() == this.referenceLocation.getLatitude()) {
        if(candidate.getLongitude() == this.referenceLocation.getLongitude()) {
            if (candidate.getTime() == referenceLocation.getTime()) {
                Random rand = new Random();
                // When no cached fix beats the reference, speed is jittered by up to ±0.5%: speed
                // 2.0 gives a value in [1.99, 2.01).
                dummySpeed = speed + (float) (speed * 0.01f * (rand.nextFloat() - 0.5f));
                dummyCount += 1;
                debug.append(",random ");
                debug.append(dummyCount);
                debug.append(", dummy speed ");
                debug.append(dummySpeed);
                // Once dummyCount exceeds three, the reference's own speed is adopted and the
                // cache is emptied.
                if (dummyCount > 3) {
                    speed = candidate.getSpeed();
                    recentLocations.clear();
                }
                return;
            }
        }
    }

    Location refLoc = referenceLocation;
    long dt = candidate.getTime() - refLoc.getTime();
    // Speed is computed on a copy so the cached fix is left unchanged; the chosen fix then becomes
    // the reference.
    Location clone = new Location(candidate);
    applySpeed(clone, dt, debug);
    dummySpeed = clone.getSpeed();
    referenceLocation = candidate;
    debug.append(", ");
    debug.append(cursor);
    debug.append(" as last");
    debug.append(", dummy speed ");
    debug.append(dummySpeed);
  }

  // -1 when moving too slowly, 1 when too fast, 0 otherwise.
  public int classifyJump(Location location, StringBuilder debug) {
    Integer reason = null;
    if(referenceLocation != null && referenceLocation.getTime() != location.getTime()) {
        double dist = referenceLocation.distanceTo(location);
        float ts = (float)(location.getTime() - referenceLocation.getTime()) / 1000.0f;
        debug.append(String.format(Locale.ENGLISH, ", DD %.1f, DT %.1f", dist, ts));
        // Distance in metres over seconds gives m/s: 10 m in 60 s is about 0.17 and returns -1,
        // while 600 m in 10 s is 60 and returns 1.
        double v = dist / ts;
        if(v < 0.33000001311302185) {
            reason = -1;
        } else if(v > 50.0) {
            reason = 1;
        }
    }

    // Used when there is no usable reference or the measured speed fell between 0.33 and 50, e.g.
    // a fix reporting 60 m/s still returns 1.
    if(reason == null && location.hasSpeed()) {
        if(location.getSpeed() < 0.33f) {
            reason = -1;
        } else if(location.getSpeed() > 50.0f) {
            reason = 1;
        }
    }

    return (reason == null) ? 0 : reason;
  }

  public synchronized void setReference(Location location) {
    referenceLocation = location;
  }

  public void updateMaxSpeed(float f) {
    // Only ever raises the maximum.
    if(maxSpeed < f) {
        maxSpeed = f;
    }
  }

  public float getDistance() {
    return getDistanceAt(-1);
  }

  public float getDistanceAt(int index) {
    return elementOrDefault(distanceSegments, index, distance);
  }

  public int getMode() {
    return mode;
  }

  public float getStepAt(int index) {
    return elementOrDefault(stepSegments, index, stepTotal);
  }

  public List<GeoPoint> getPoints() {
    // Returns the live list that addPoint appends to.
    return points;
  }

  public GeoPoint getPoint(int index) {
    return safeElementAt(points, index);
  }

  public MarkerOptions createMarkerAtIndex(Context context,final int i, final int markerIndex) {
    List<GeoPoint> items = points;
    return createMarkerAt(context, items, i, markerIndex);
  }

  public float getMaxSpeed() {
      // Folds in the current speed, including an estimated one, so reading can raise the stored
      // maximum.
      float current = getSpeed();
      if (maxSpeed < current) {
          maxSpeed = current;
      }
      return maxSpeed;
  }

  public float getMotionAt(int index) {
    return elementOrDefault(motionSegments, index, motion);
  }

  public String getName() {
    return name;
  }

  public float getBearing() {
    return bearing;
  }

  public Location getLastLocation() {
    return lastLocation;
  }

  public float getMotionTotal() {
    return motion;
  }
}
