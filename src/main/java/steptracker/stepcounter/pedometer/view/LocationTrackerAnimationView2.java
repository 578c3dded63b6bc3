/*
 * Replays the recorded workout route on a Google map as a polyline that grows over a few seconds,
 * while the camera follows the newest drawn point. onMapReady centers the map on the route bounds
 * and starts a worker thread that measures each segment. The first applyCameraUpdate call that
 * finds both a map and a measured size fixes the zoom, records the camera and posts message 1;
 * that call comes either from the thread's message 5 or from onDraw. Message 1 runs advanceRoute,
 * which appends a batch of points and reposts itself until all points are drawn, then posts the
 * end marker. segmentLengths is the one field written from the worker thread.
 */
package steptracker.stepcounter.pedometer.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import app.track.AngleRange;
import app.track.GeoPoint;
import app.workout2.WorkoutSession;

import java.util.ArrayList;
import java.util.List;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.RoundCap;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

import app.handler.ReceiverHolder;
import app.handler.WeakHandler;

public class LocationTrackerAnimationView2 extends MapView implements WeakHandler.HandlerCallback,
        OnMapReadyCallback,
        GoogleMap.OnCameraMoveStartedListener,
        GoogleMap.OnCameraMoveCanceledListener,
        GoogleMap.OnCameraIdleListener,
        ReceiverHolder.ReceiverCallback {

    float strokeWidth = 6;
    float routeMarkerScale = 6.5f;
    float routeAlpha = 4;

    GoogleMap map = null;
    private View centerButton;
    int mapWidth = 0;
    int mapHeight = 0;
    int mapType = 1;

    AngleRange lastLocation;

    int colorTrail = Color.parseColor("#33DF93");
    int colorTrailLight = Color.parseColor("#88FFB0");
    int colorProgress = Color.parseColor("#0BD14E");
    int colorWarning = Color.parseColor("#FFAAB6");
    int colorAlert = Color.parseColor("#FF0025");
    int frameCount = 0;
    /**
     * Set once by applyCameraUpdate. Until then, showing the view does not start advanceRoute, and
     * addEndMarker and animateCameraTo do nothing.
     */
    boolean mapReady = false;

    /**
     * Set when the user starts a gesture. While it is set, animateCameraTo does not follow the
     * route.
     */
    protected boolean animating = false;
    /**
     * Camera recorded by applyCameraUpdate; null and -1 mean it has not been recorded yet.
     */
    LatLng savedTarget = null;
    float savedZoom = -1;
    float savedBearing = -1;
    float savedTilt = -1;

    float density;
    protected float transparency = 1f;

    Polyline routePolyline;
    PolylineOptions polylineOptions;
    Marker startMarker;
    Marker endMarker;

    /**
     * Index in routePoints of the next point to draw, which is also the number of points already
     * drawn.
     */
    int frameIndex = 0;
    /**
     * frameDuration and stepsPerFrame hold the planned pace set on the first advanceRoute call;
     * stepDelay and stepsPerTick start equal to them and change only on ticks that run late.
     */
    long frameDuration = 0;
    long lastFrameTime;
    long stepDelay = 0;
    int stepsPerFrame= 1;
    int stepsPerTick = 1;
    int framesPerSecond = 60;
    /**
     * Integer division, so 1000 / 60 gives 16 ms and minIntervalMs becomes 50.
     */
    int frameIntervalMs = 1000 / framesPerSecond;
    int minIntervalMs = Math.max(frameIntervalMs, 50);
    int speedFactor = 5;
    LatLng lastRoutePoint = null;
    private final int pointCountLow = 1000;
    /**
     * Point budget for interpolateRoute; the real total is close to it but shifts with per-segment
     * rounding.
     */
    private final int pointCountTarget = 8000;
    private List<GeoPoint> routePoints;
    /**
     * One entry per pair of consecutive session points, filled by the worker thread in
     * loadRouteDistances.
     */
    private double[] segmentLengths;

    private static final byte[] LOCK = new byte[0];

    WeakHandler<LocationTrackerAnimationView2> handler;

    private OnMapTouchListener touchListener;

    /**
     * Listener notified when the map is touched
     */
    public interface OnMapTouchListener {
        /**
         * Called on touch down and touch up
         */
        void onTouch();
    }

    public LocationTrackerAnimationView2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LocationTrackerAnimationView2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        handler = new WeakHandler<>(this);
        density = context.getResources().getDisplayMetrics().density;
        getMapAsync(this);
        setWillNotDraw(false);
    }

    // Zoom that fits the route bounds into 70% of the view; short routes are not zoomed out below 13
    private float getZoomLevel() {
        // Used until onDraw has recorded a size and onMapReady has found route bounds.
        float zoomLevel = 17;
        if (mapHeight != 0 && mapWidth != 0 && lastLocation != null) {
            // At zoom z the world is 256·2^z dp wide, so z is log2 of the usable pixels over the
            // span's dp size at zoom 0. Example: width 1080, density 2.75, arcLength 0.01 gives
            // 756·360 / 7.04 ≈ 38659, about zoom 15.2. The smaller axis wins so both spans fit.
            double bx = mapWidth * 0.7 * 360d / (lastLocation.arcLength() * 256d * density);
            double by = mapHeight * 0.7 * 180d / (lastLocation.latitudeSpan() * 256d * density);
            double minPositive = Math.min(bx, by);
            zoomLevel = (float) (Math.log(minPositive) / Math.log(2));
        }

        if (segmentLengths != null && segmentLengths.length > 0) {
            int routeLength = segmentLengths.length;
            // The segment count is one less than the point count, so this covers routes of 4 to
            // 500 points.
            if (routeLength < 500 && routeLength > 2 && zoomLevel < 13) {
                zoomLevel = 13;
            }
        }

        return zoomLevel;
    }

    private CameraUpdate buildCameraUpdate(double lat, double lon) {
        float zoomLevel = getZoomLevel();
        return CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lon), zoomLevel);
    }

    /**
     * Only the first call that gets past the guards does the work. Without a map or a measured
     * size it requests a redraw, so onDraw calls it again.
     */
    private void applyCameraUpdate() {
        if (mapReady) {
            return;
        }

        if (map == null || mapWidth == 0 || mapHeight == 0) {
            postInvalidate();
            return;
        }

        float zoomLevel = getZoomLevel();
        // zoomTo keeps the target that onMapReady chose and only corrects the zoom now that the
        // real view size is known.
        CameraUpdate cameraUpdate = CameraUpdateFactory.zoomTo(zoomLevel);
        map.moveCamera(cameraUpdate);

        // The captured position is what onCameraIdle compares against and resetCamera restores.
        CameraPosition position = map.getCameraPosition();
        savedZoom = position.zoom;
        savedBearing = position.bearing;
        savedTilt = position.tilt;
        savedTarget = position.target;

        handler.sendEmptyMessage(1);
        mapReady = true;
    }

    @Override
    public void onReceive(Context context, String action, Intent intent) {
    }

    /**
     * A camera move with reason 1 marks the map as being moved by the user
     */
    @Override
    public void onCameraMoveStarted(int i) {
        if (i == 1) {
            // Reason 1 is the gesture reason in the Maps API. The flag outlives the gesture:
            // onCameraIdle leaves it set, and only onCameraMoveCanceled or hiding the view clears
            // it.
            animating = true;
        }
    }

    /**
     * Clears the flag set when the user moved the map
     */
    @Override
    public void onCameraMoveCanceled() {
        animating = false;
    }

    /**
     * 1 advances the route, 2 animates the camera, 3 adds the end marker, 5 sets the initial camera
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                advanceRoute();
                break;
            case 2:
                // The LatLng payload is posted by advanceRoute.
                if (msg.obj instanceof LatLng) {
                    animateCameraTo((LatLng) msg.obj);
                }
                break;
            case 3:
                addEndMarker();
                break;
            case 5:
                applyCameraUpdate();
                break;
        }
    }

    // Spreads 8000 points over the route, each segment getting a share proportional to its length
    private List<GeoPoint> interpolateRoute(int pointCount) {
        List<GeoPoint> list = new ArrayList<>(pointCountTarget);
        double coveredDistance = 0;
        if (segmentLengths != null && segmentLengths.length > 0) {
            for (double d : segmentLengths) {
                coveredDistance += d;
            }
        }
        // Fallback when no lengths can be used: equal shares, for example 8000 / 4 = 2000 points
        // per segment. This local hides the field of the same name.
        int frameCount = pointCountTarget / pointCount;
        for (int i = 0; i < pointCount; i++) {
            // The final point starts no segment, and each segment stops just short of its end
            // point, so the route's last recorded point is never added.
            if (i != pointCount - 1) {
                GeoPoint locA = routePoints.get(i);
                GeoPoint locB = routePoints.get(i + 1);
                if (segmentLengths != null && segmentLengths.length > 0 && coveredDistance != 0) {
                    // Example: lengths 1 and 3 give 2000 and 6000 points. A zero-length segment
                    // gets 0 and adds nothing.
                    frameCount = (int) Math.round((segmentLengths[i] / coveredDistance) * pointCountTarget);
                }
                for (int j = 0; j < frameCount; j++) {
                    // Linear blend: j = 0 gives locA exactly, and each later j moves 1/frameCount
                    // of the way toward locB.
                    double interpolatedLat = (locA.latitude * (frameCount - j)) / frameCount + (locB.latitude * j) / frameCount;
                    double interpolatedLon = (locA.longitude * (frameCount - j)) / frameCount + (locB.longitude * j) / frameCount;
                    GeoPoint newLocation = new GeoPoint(interpolatedLat, interpolatedLon);
                    list.add(newLocation);
                }
            }
        }
        return list;
    }

    /**
     * Measures the segments off the UI thread and posts message 5 when done. An empty or
     * single-point session yields an empty array.
     */
    private void loadRouteDistances() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                List<GeoPoint> list = WorkoutSession.getInstance().getPoints();

                int listSize = list.size();
                segmentLengths = new double[Math.max(listSize - 1, 0)];

                for (int i = 0; i < listSize; i++) {
                    if (i != listSize - 1) {
                        GeoPoint nextLocation;
                        GeoPoint currentLocation;

                        nextLocation = list.get(i);
                        currentLocation = list.get(i + 1);

                        // Absolute degree differences scaled by 1024 give a straight line in
                        // degree space, not metres. Order within the pair does not matter.
                        // interpolateRoute uses only each length's share of the total, so the
                        // scale cancels out.
                        double latDiff = Math.abs(nextLocation.latitude - currentLocation.latitude) * 1024;
                        double lonDiff = Math.abs(nextLocation.longitude - currentLocation.longitude) * 1024;

                        double latPow = Math.pow(latDiff, 2);
                        double lonPow = Math.pow(lonDiff, 2);

                        double sqrt = Math.sqrt(latPow + lonPow);

                        segmentLengths[i] = sqrt;
                    }
                }
                handler.sendEmptyMessage(5);
            }
        }).start();
    }

    /**
     * Hides the center button while the camera is at the saved position, shows it otherwise
     */
    @Override
    public void onCameraIdle() {
        if (map == null || centerButton == null) {
            return;
        }

        // Exact float and target equality, so any camera change shows the button. advanceRoute
        // also changes savedTilt, which affects this test. Before setup savedTarget is null, so
        // the button shows.
        CameraPosition position = map.getCameraPosition();
        if (position.zoom == savedZoom && position.target.equals(savedTarget)
                && position.bearing == savedBearing && position.tilt == savedTilt) {
            centerButton.setVisibility(INVISIBLE);
        } else {
            centerButton.setVisibility(VISIBLE);
        }
    }

    /**
     * Configures the map once it is ready and starts loading the route
     */
    @Override
    public void onMapReady(GoogleMap map) {
        this.map = map;
        // Move the camera to the route's center if available
        AngleRange location = WorkoutSession.getInstance().getBounds();
        lastLocation = location;
        if (lastLocation != null) {
            // Arguments are latitude, then longitude. If onDraw has not recorded a size yet, this
            // uses zoom 17, and applyCameraUpdate corrects it later.
            CameraUpdate cameraUpdate = buildCameraUpdate(lastLocation.centerY(), lastLocation.center());
            map.moveCamera(cameraUpdate);
        }

        MapStyleOptions mapStyleOptions = WorkoutSession.getMapStyle(getContext());
        if (mapStyleOptions != null) {
            map.setMapStyle(mapStyleOptions);
        }

        map.setOnCameraMoveStartedListener(this);
        map.setOnCameraMoveCanceledListener(this);
        map.setOnCameraIdleListener(this);

        UiSettings settings = map.getUiSettings();
        settings.setMapToolbarEnabled(false);
        settings.setMyLocationButtonEnabled(false);
        map.setMapType(mapType);

        // Started only once map is set, because message 5 leads to applyCameraUpdate, which needs
        // the map.
        loadRouteDistances();
    }

    /**
     * On touch events, echo to listener
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (touchListener != null) {
                    touchListener.onTouch();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (touchListener != null) {
                    touchListener.onTouch();
                }
                break;
        }
        // The listener fires on both down and up, and the event still reaches the map so its
        // gestures keep working.
        return super.dispatchTouchEvent(e);
    }

    public void resetCamera() {
        if (map != null) {
            // Restores the position captured at setup, except that savedTilt holds whatever
            // advanceRoute last set.
            CameraPosition cameraPosition =  new CameraPosition.Builder().target(savedTarget).bearing(savedBearing).tilt(savedTilt).zoom(savedZoom).build();
            map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }
    }

    protected void addEndMarker() {
        if (!mapReady) {
            return;
        }
        if (getVisibility() != VISIBLE) {
            return;
        }

        // Added only once, at the last point the polyline holds. After a full run, that is the
        // last point advanceRoute drew.
        if (endMarker == null && routePolyline != null) {
            Context context = getContext();
            List<LatLng> list = routePolyline.getPoints();
            int listSize = list.size();
            if (listSize > 0) {
                LatLng latLng = list.get(listSize - 1);
                MarkerOptions markerOptions = WorkoutSession.createMarkerOptions(context, R.drawable.ic_wp_route_end);
                markerOptions.position(latLng);
                endMarker = map.addMarker(markerOptions);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Dropping pending messages stops the self-reposting advanceRoute loop and any queued
        // camera moves.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mapWidth = canvas.getWidth();
        mapHeight = canvas.getHeight();
        // Runs on every draw; after the first success it returns at once.
        applyCameraUpdate();
    }

    /**
     * Restarts the route updates when shown, clears the user-moving flag when hidden
     */
    @Override
    protected void onVisibilityChanged(View changedView, int v) {
        super.onVisibilityChanged(changedView, v);
        // Removing message 1 first keeps a second drawing loop from starting. Drawing resumes from
        // frameIndex because polylineOptions keeps its points.
        handler.removeMessages(1);

        if (v == VISIBLE) {
            if (mapReady) {
                handler.sendEmptyMessage(1);
            }
        } else {
            animating = false;
        }
    }

    /**
     * Animates the camera to the given location unless the user is moving the map
     * @param location The location to animate to
     */
    public void animateCameraTo(LatLng location) {
        if (mapReady && !animating) {
            float zoomLevel = getZoomLevel();
            // Takes the tilt from savedTilt, which advanceRoute lowers as drawing progresses, and
            // animates over 500 ms.
            CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(location).zoom(zoomLevel).tilt(savedTilt).build());
            map.animateCamera(cameraUpdate, 500, null);
        }
    }

    public void setCenterBtn(View centerButton) {
        this.centerButton = centerButton;
    }

    public void setMapOnTouchListener(OnMapTouchListener listener) {
        touchListener = listener;
    }

    /**
     * Sets the transparency value
     * @param alpha The transparency
     */
    public void setTransparency(float alpha) {
        transparency = alpha;
    }

    // Draws the next part of the route and schedules the following step
    protected void advanceRoute() {
        // Loaded on the first call. Routes of 3 to 999 points are interpolated to about 8000
        // points; shorter or longer ones are drawn as recorded.
        if (routePoints == null || routePoints.size() <= 0) {
            routePoints = WorkoutSession.getInstance().getPoints();
            int i = routePoints.size();
            if (i < 1000 && i > 2) {
                routePoints = interpolateRoute(i);
            }
        }

        if (routePoints == null || routePoints.size() <= 0) {
            return;
        }

        int size = routePoints.size();
        long elapsedRealtime = SystemClock.elapsedRealtime();
        // Runs once: it creates the polyline and derives the pace from the point count.
        // lastFrameTime becomes the start time for pace checks.
        if (polylineOptions == null) {
            polylineOptions = new PolylineOptions();
            if (routePolyline == null) {
                polylineOptions.width(strokeWidth * density)
                        .zIndex(1)
                        .color(colorTrail)
                        .endCap(new RoundCap());
                routePolyline = map.addPolyline(polylineOptions);
            }
            lastFrameTime = elapsedRealtime;
            frameIndex = 0;
            // Worked pace: 8000 points gives speedRatio 1, so 16 points every 16 ms, about 8 s.
            // 3000 points gives 0 here, then 3000 / 300 = 10 points every 16 ms, about 4.8 s.
            // Under 300 points it falls back to 1 point every 50 ms.
            int speedRatio = size / (speedFactor * 1000);
            if (speedRatio > 0) {
                frameDuration = frameIntervalMs;
                stepsPerFrame = (int) (speedRatio * frameDuration);
            } else {
                int framesPerMillisecond = size / (framesPerSecond * speedFactor);
                if (framesPerMillisecond <= 0) {
                    frameDuration = minIntervalMs;
                    stepsPerFrame = 1;
                } else {
                    frameDuration = frameIntervalMs;
                    stepsPerFrame = framesPerMillisecond;
                }
            }
            stepsPerTick = stepsPerFrame;
            stepDelay = frameDuration;
        }

        // Catch up when drawing falls behind the planned pace
        if (elapsedRealtime > lastFrameTime) {
            // Ratio of the real elapsed time to the time the plan allows for frameIndex points.
            // Example: 16 points per 16 ms with 1600 drawn allows 1600 ms, so 2000 ms elapsed
            // gives 1.25.
            float angleMeasure = (((float) (elapsedRealtime - lastFrameTime)) * 1f) / ((frameIndex * frameDuration) / stepsPerFrame);
            if (angleMeasure > 1.01f) {
                // The delay is shortened first. If it would drop under 16 ms, the delay stays at
                // 16 and each tick draws more points instead. Continuing the example: 16 / 1.25 =
                // 12 ms, so the delay stays 16 and stepsPerTick becomes 16·1.25 = 20, then 21
                // after the increment.
                long decrement = (long) (frameDuration / angleMeasure);
                stepDelay = decrement;
                if (decrement < frameIntervalMs) {
                    stepDelay = frameIntervalMs;
                    stepsPerTick = (int) ((stepsPerFrame * angleMeasure) / ((frameDuration * 1f) / frameIntervalMs));
                }
                stepsPerTick++;
            }
        }

        int index = frameIndex;
        // All points drawn. Queue the end marker, move the camera to the center of the route
        // bounds, and set tilt 15, which resetCamera and onCameraIdle also use. No message 1 is
        // posted, so the loop ends.
        if (index >= size) {
            handler.sendEmptyMessage(3);
            AngleRange location = WorkoutSession.getInstance().getBounds();
            lastRoutePoint = new LatLng(location.centerY(), location.center());
            // Queued follow moves are removed so that this move is the last one.
            handler.removeMessages(2);
            Message message = handler.obtainMessage(2, lastRoutePoint);
            handler.sendMessage(message);
            savedTilt = 15;
        } else {
            // Adds at most stepsPerTick points, stopping at the end of the route. The whole list
            // is handed to the polyline on every tick.
            for (; index < size && index < frameIndex + stepsPerTick; index++) {
                GeoPoint loc = routePoints.get(index);
                lastRoutePoint = new LatLng(loc.latitude, loc.longitude);
                polylineOptions.add(lastRoutePoint);
            }

            routePolyline.setPoints(polylineOptions.getPoints());
            frameIndex = index;
            handler.sendEmptyMessageDelayed(1, stepDelay);

            // At most one follow move is queued at a time. Tilt falls from 45 at the start to 15
            // at the end; for example, it is 30 when half the points are drawn.
            if (lastRoutePoint != null && !handler.hasMessages(2)) {
                Message message = handler.obtainMessage(2, lastRoutePoint);
                handler.sendMessageDelayed(message, 50);
                savedTilt = 45 - ((30f * frameIndex) / size);
            }
        }

        // Placed once, at the polyline's first point, as soon as a point exists.
        if (startMarker == null) {
            List<LatLng> points = routePolyline.getPoints();
            if (points.size() > 0) {
                LatLng startLatLng = points.get(0);
                MarkerOptions markerOptions = WorkoutSession.createMarkerOptions(getContext(), R.drawable.ic_wp_route_start);
                markerOptions.position(startLatLng);
                startMarker = map.addMarker(markerOptions);
            }
        }
    }
}
