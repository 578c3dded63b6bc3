/*
 * Shows the live workout route from WorkoutSession on a Google map in one of two ways: as map
 * polylines with start and current-position markers, or as screen points handed to a
 * RouteOverlayView child drawn over the map. A local location-update broadcast drives
 * refreshRoute, which appends only the points past pointIndex. Camera, marker, follow, overlay and
 * log work is queued as messages on a WeakHandler and dispatched in handleMessage. The camera is
 * set up once, after onMapReady has run and onDraw has supplied a non-zero size; auto-follow then
 * recentres on each update until a user gesture turns it off. Log lines are buffered and flushed
 * to FileLogger by size, by time or on detach.
 */
package steptracker.stepcounter.pedometer.view;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import app.util.FileLogger;

import app.handler.WeakHandler;
import app.handler.ReceiverHolder;

import java.util.ArrayList;
import java.util.List;

import app.track.GeoPoint;
import app.track.AngleRange;

import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.Polyline;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.UiSettings;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

import app.workout2.WorkoutSession;

import debug.DebugLog;

import widget.RouteOverlayView;

public class LocationLiveTrackerView extends MapView implements
        WeakHandler.HandlerCallback, OnMapReadyCallback, GoogleMap.OnCameraIdleListener,
        GoogleMap.OnCameraMoveStartedListener, GoogleMap.OnCameraMoveCanceledListener,
        ReceiverHolder.ReceiverCallback, GoogleMap.OnCameraMoveListener {
    /**
     * Broadcasts with this action are routed through onReceive to refreshRoute.
     */
    private static final String BROADCAST_ACTION_LOCATION_UPDATE =
            "pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_LOCATION_UPDATE";

    WeakHandler<LocationLiveTrackerView> handler;
    RouteOverlayView routeOverlay;
    /**
     * Route bounds from WorkoutSession.getBounds(); they give the initial centre and zoom, and
     * without them getZoomLevel falls back to 16.
     */
    AngleRange mapInfo;
    GoogleMap map = null;
    int viewWidth = 0, viewHeight = 0;
    float markerSizeDp = 6.5f, minimalDp = 4;
    private float routeWidthDp = 6;
    private float density;
    /**
     * cameraInitialized is set only in updateCamera after the map check, so code gated on it may
     * use map; it gates updateMarkers and the immediate branch of followLocation.
     */
    boolean cameraInitialized = false, zoomChanged, shouldSkipDraw;
    public boolean autoFollow = true;

    /**
     * trackingMode is passed straight to GoogleMap.setMapType: 1 is MAP_TYPE_NORMAL and 4 is
     * MAP_TYPE_HYBRID.
     */
    int trackingMode = 1, routeColor = Color.parseColor("#33DF93");
    double lastLatitude = 0, lastLongitude = 0;
    LatLng cameraTarget = null;
    float cameraZoom = -1, cameraBearing = -1, cameraTilt = -1;
    /**
     * Screen point and LatLng of the last overlay point as projected when the overlay points were
     * set; moveOverlayToLocation reprojects the LatLng to find how far the map has moved.
     */
    private Point markerPoint;
    private LatLng markerLatLng;
    Marker startMarker, currentMarker, endMarker;

    /**
     * Once the live polyline holds more than this many points it is archived into segments and a
     * new one is started.
     */
    final int maxSegmentPoints = 100;
    private Polyline currentSegment;
    private List<Polyline> segments = new ArrayList<>();
    /**
     * Points not yet archived into segments; currentSegment is created from, or updated to, these
     * points in updateMarkers.
     */
    private PolylineOptions polylineOptions = new PolylineOptions();
    /**
     * Count of WorkoutSession points already added, so refreshRoute appends only newer ones.
     */
    public int pointIndex = 0;
    ReceiverHolder<LocationLiveTrackerView> broadcastReceiver = null;

    public LocationLiveTrackerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LocationLiveTrackerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        handler = new WeakHandler<>(this);
        density = context.getResources().getDisplayMetrics().density;
        broadcastReceiver = new ReceiverHolder<>(this);
        IntentFilter filter = new IntentFilter(BROADCAST_ACTION_LOCATION_UPDATE);
        LocalBroadcastManager.getInstance(context).registerReceiver(broadcastReceiver, filter);
        // Map setup continues asynchronously in onMapReady.
        getMapAsync(this);
        // Needed so onDraw runs, since that is where the view size is captured and updateCamera is
        // retried.
        setWillNotDraw(false);
    }

    private void moveOverlayToLocation() {
        if (routeOverlay == null || routeOverlay.getVisibility() != View.VISIBLE
                || markerLatLng == null || markerPoint == null || map == null) {
            return;
        }
        int x, y;
        Projection projection = map.getProjection();
        // The offset is the current screen position of the anchor minus where it was projected;
        // for example, (300, 500) now at (320, 480) shifts the route by (20, -20).
        Point newPoint = projection.toScreenLocation(markerLatLng);
        x = newPoint.x - markerPoint.x;
        y = newPoint.y - markerPoint.y;
        routeOverlay.offsetRoute(x, y);
    }

    private void updateMarker(Marker markerWrapper, double lat, double lng, float bearing) {
        if (markerWrapper == null) return;
        LatLng target = markerWrapper.getPosition();
        // Position is set only when it changed, but rotation is always updated.
        if (target == null || target.latitude != lat || target.longitude != lng) {
            markerWrapper.setPosition(new LatLng(lat, lng));
        }
        markerWrapper.setRotation(bearing);
    }

    private float getZoomLevel() {
        float zoom = 17;
        if (viewHeight == 0 || viewWidth == 0) {
            zoom = 16;
        } else if (mapInfo != null) {
            // zoom at which the route span fills 80% of the view
            double d1 = 0.8 * viewWidth;
            d1 *= 360;
            d1 /= 256 * mapInfo.arcLength() * 1.0 * density;
            double d2 = 0.8 * viewHeight;
            d2 *= 180;
            d2 /= 256 * mapInfo.latitudeSpan() * 1.0 * density;
            zoom = (float) (Math.log(Math.min(d1, d2)) / Math.log(2.0));
            if (zoom > 17) zoom = 17;
        } else {
            zoom = 16;
        }
        zoomChanged = false;
        return zoom;
    }

    public static void appendLine(StringBuilder sb, String line) {
        // An empty buffer also gets a leading newline, so every appended line starts on its own
        // line.
        if (sb.length() == 0 || sb.charAt(sb.length() - 1) != '\n')
            sb.append('\n');
        sb.append(line);
    }

    long lastFlushTime = 0;
    StringBuilder logBuffer = new StringBuilder(1024 * 4);

    private synchronized void flushLog(boolean force, StringBuilder sb) {
        long now = SystemClock.elapsedRealtime();
        int length = sb.length();
        // Writes out the buffer when forced, when it exceeds 4096 chars, or when over 5 s have
        // passed since the last flush. Otherwise it schedules one MESSAGE_LOG 5 s later, which
        // returns here once the time condition holds.
        if ((force || length > 4096 || lastFlushTime + 5000 < now)) {
            lastFlushTime = now;
            if (length > 0 && getContext() != null) {
                FileLogger.getInstance().appendSecondary(getContext(), sb.toString());
            }
            // Cleared even when nothing could be written because the context is null.
            sb.setLength(0);
        } else if (length > 0) {
            if (sb.charAt(length - 1) != '\n') sb.append('\n');
            if (!handler.hasMessages(MESSAGE_LOG))
                handler.sendEmptyMessageDelayed(MESSAGE_LOG, 5000);
        }
    }


    private void hideMarkers() {
        // Runs only while both this view and the overlay are visible, so the map drawings are
        // hidden only when the overlay replaces them.
        if (getVisibility() != View.VISIBLE) {
            return;
        }
        if (routeOverlay == null || routeOverlay.getVisibility() != View.VISIBLE) {
            return;
        }
        if (endMarker != null) {
            endMarker.setVisible(false);
        }
        if (currentMarker != null) {
            currentMarker.setVisible(false);
        }
        if (startMarker != null) {
            // The start marker is removed rather than hidden, so updateMarkers recreates it from
            // the first route point.
            startMarker.remove();
            startMarker = null;
        }
        if (segments != null) {
            for (Polyline w : segments) {
                if (w != null) {
                    w.setVisible(false);
                }
            }
        }
        if (currentSegment != null) {
            currentSegment.setVisible(false);
        }
    }

    private CameraUpdate buildCameraUpdate(double lat, double lng) {
        float zoom = getZoomLevel();
        return CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), zoom);
    }

    private void updateCamera() {
        // Runs once. Until the map and size are known, postInvalidate forces another onDraw, which
        // calls this again.
        if (cameraInitialized) return;
        if (map == null || viewWidth == 0 || viewHeight == 0) {
            postInvalidate();
            return;
        }
        float zoom = getZoomLevel();
        // zoomTo keeps the centre that onMapReady set and changes only the zoom.
        map.moveCamera(CameraUpdateFactory.zoomTo(zoom));
        CameraPosition cameraPosition = map.getCameraPosition();
        cameraZoom = cameraPosition.zoom;
        cameraBearing = cameraPosition.bearing;
        cameraTilt = cameraPosition.tilt;
        cameraTarget = cameraPosition.target;
        // updateMarkers returns early unless cameraInitialized, so the flag must already be true
        // when this message is handled.
        handler.sendEmptyMessage(MESSAGE_CAMERA);
        cameraInitialized = true;
    }

    public void setLocationMode(boolean follow) {
        this.trackingMode = follow ? 4 : 1;
        if (map != null) {
            map.setMapType(this.trackingMode);
        }
    }

    @Override
    public void onReceive(Context context, String action, Intent intent) {
        if (BROADCAST_ACTION_LOCATION_UPDATE.equals(action)) {
            refreshRoute();
        }
    }

    public void refreshRoute() {
        List<GeoPoint> list = WorkoutSession.getInstance().getPoints();
        DebugLog.log("LocationUpdate", "updateView " + list + ", pos " + pointIndex);
        if (list == null || pointIndex >= list.size()) {
            // With no new points, a diagnostic is logged at most once every 30 s.
            if (getContext() != null && (0 == lastDebugTime || SystemClock.elapsedRealtime() - lastDebugTime >= 30_000)) {
                lastDebugTime = SystemClock.elapsedRealtime();
                debugLog.setLength(0);
                debugLog.append("map not update o:");
                debugLog.append(pointIndex);
                lastListSize = list == null ? -1 : list.size();
                debugLog.append(" n:").append(lastListSize);
                postLog(debugLog.toString());
            }
            return;
        }
        int newSize = list.size();
        boolean showOverlay = false;
        Projection projection = null;
        if (map != null && routeOverlay != null && routeOverlay.getVisibility() == View.VISIBLE) {
            showOverlay = true;
            projection = map.getProjection();
        }
        // For example, pointIndex 5 and list size 8 append indices 5 to 7 and leave pointIndex at
        // 8; if the list shrinks below pointIndex, nothing is added until it grows past it again.
        for (int i = pointIndex; i < newSize; i++) {
            GeoPoint locationPoint = list.get(i);
            LatLng point = new LatLng(locationPoint.latitude, locationPoint.longitude);
            polylineOptions.add(point);
            if (showOverlay) {
                Point p = projection.toScreenLocation(point);
                float bearing = WorkoutSession.getInstance().getBearing();
                // Overlay points are still added while shouldSkipDraw is set, but without drawing.
                routeOverlay.addPoint(p, bearing, !shouldSkipDraw);
            }
        }
        pointIndex = newSize;
        if (!shouldSkipDraw) {
            if (!showOverlay) {
                // When the overlay is showing, the map polylines stay hidden and only the overlay
                // receives the points.
                handler.sendEmptyMessage(MESSAGE_CAMERA);
            }
            followLocation(false);
        }
    }

    private static final int MESSAGE_CAMERA = 1;
    private static final int MESSAGE_CAMERA_FOLLOW = 2;
    private static final int MESSAGE_OVERLAY_POINTS = 4;
    private static final int MESSAGE_OVERLAY_POINTS_MANUAL = 5;
    private static final int MESSAGE_LOG = 6;


    @Override
    public void onCameraMoveCanceled() {
    }

    @Override
    public void onCameraMoveStarted(int reason) {
        // 1 is GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE: a user drag stops auto-follow
        // until enableAutoFollow runs again.
        if (reason == 1) {
            autoFollow = false;
        }
    }

    @Override
    public void onCameraIdle() {
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MESSAGE_CAMERA:
                updateMarkers();
                break;
            case MESSAGE_CAMERA_FOLLOW:
                followLocation(false);
                break;
            case MESSAGE_LOG: {
                Object obj = msg.obj;
                if (obj instanceof String) {
                    appendLine(logBuffer, String.valueOf(obj));
                }
                flushLog(false, logBuffer);
                break;
            }
            case MESSAGE_OVERLAY_POINTS: {
                if (routeOverlay == null) {
                    break;
                }
                Object obj = msg.obj;
                // The payload is Object[]{List<Point>, LatLng or null}, as built by getLinePoint.
                if (obj instanceof Object[] && ((Object[]) obj).length >= 2 && ((Object[]) obj)[0] instanceof List) {
                    Object[] objects = (Object[]) obj;
                    List<Point> listPoints = (List<Point>) objects[0];
                    WorkoutSession locationService = WorkoutSession.getInstance();
                    int length = listPoints.size();
                    if (length > 0) {
                        int x = 0, y = 0;
                        // The camera may have moved between projection and handling; reprojecting
                        // the last LatLng gives the shift to apply to all points.
                        if (objects[1] instanceof LatLng && map != null) {
                            LatLng latLng = (LatLng) objects[1];
                            Point point = map.getProjection().toScreenLocation(latLng);
                            Point last = listPoints.get(length - 1);
                            x = point.x - last.x;
                            y = point.y - last.y;
                        }
                        routeOverlay.setPoints(listPoints, locationService.getBearing(), x, y);
                    } else {
                        // An empty route still places the overlay's current point at the last
                        // location, and that location becomes the anchor used by
                        // moveOverlayToLocation.
                        Location l = locationService.getLastLocation();
                        if (l != null && map != null && getVisibility() == View.VISIBLE) {
                            Projection projection = map.getProjection();
                            LatLng latLng = new LatLng(l.getLatitude(), l.getLongitude());
                            Point point = projection.toScreenLocation(latLng);
                            routeOverlay.setCurrentPoint(point, locationService.getBearing());
                            markerPoint = point;
                            markerLatLng = latLng;
                        }
                    }
                }
                break;
            }
            case MESSAGE_OVERLAY_POINTS_MANUAL: {
                if (routeOverlay != null && routeOverlay.getVisibility() == View.VISIBLE) {
                    getLinePoint();
                }
                break;
            }
        }
    }

    public void getLinePoint() {
        List<Point> listPoints = new ArrayList<>();
        if (map == null) {
            handler.obtainMessage(MESSAGE_OVERLAY_POINTS, new Object[]{listPoints, null}).sendToTarget();
            return;
        }
        Projection mapProjection = map.getProjection();
        List<LatLng> point = new ArrayList<>();
        // Archived segments come first, then the pending points, so the order follows the route;
        // the two points carried over at each split appear twice.
        for (Polyline segment : segments) {
            if (segment == null) continue;
            point.addAll(segment.getPoints());
        }
        point.addAll(polylineOptions.getPoints());
        // The anchor is cleared first, so the overlay does not move on camera changes until a new
        // anchor is projected.
        markerPoint = null;
        markerLatLng = null;
        hideMarkers();
        // project the route to screen points on the calling (main) thread
        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();
                Point screenPoint;
                LatLng lastPoint = null;
                for (int i = 0; i < point.size(); i++) {
                    lastPoint = point.get(i);
                    if (lastPoint != null) {
                        screenPoint = mapProjection.toScreenLocation(lastPoint);
                        markerPoint = screenPoint;
                        markerLatLng = lastPoint;
                        listPoints.add(screenPoint);
                    }
                }
                handler.obtainMessage(MESSAGE_OVERLAY_POINTS, new Object[]{listPoints, lastPoint}).sendToTarget();
            }
        };
        // run() is called directly, not start(), so the loop finishes before this method returns
        // and the result is delivered through MESSAGE_OVERLAY_POINTS.
        thread.run();
    }

    int lastListSize = -1;

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        mapInfo = WorkoutSession.getInstance().getBounds();
        // With known bounds the camera is centred on them at the fitted zoom; otherwise follow
        // mode keeps retrying until a location arrives.
        if (this.mapInfo != null) {
            // centerY() is passed as the latitude and center() as the longitude.
            map.moveCamera(buildCameraUpdate(mapInfo.centerY(), mapInfo.center()));
        } else {
            enableAutoFollow();
        }
        MapStyleOptions mapStyleOptionsWrapper = WorkoutSession.getMapStyle(getContext());
        if (mapStyleOptionsWrapper != null) {
            map.setMapStyle(mapStyleOptionsWrapper);
        }
        map.setOnCameraIdleListener(this);
        map.setOnCameraMoveStartedListener(this);
        map.setOnCameraMoveListener(this);
        map.setOnCameraMoveCanceledListener(this);
        UiSettings ui = map.getUiSettings();
        ui.setIndoorLevelPickerEnabled(false);
        ui.setMyLocationButtonEnabled(false);
        ui.setRotateGesturesEnabled(false);
        ui.setMapToolbarEnabled(false);
        ui.setCompassEnabled(false);
        map.setMapType(trackingMode);
        // May still be deferred if onDraw has not yet supplied a size.
        updateCamera();
    }

    protected StringBuilder debugLog = new StringBuilder(80);
    private long lastDebugTime = 0;

    public GoogleMap getMap() {
        return map;
    }

    public void postLog(String msg) {
        if (msg == null || msg.length() == 0) return;
        // Each line gets a FileLogger stamp and is handed to the handler, which buffers it and
        // flushes it in flushLog.
        msg = FileLogger.getInstance().uniqueStamp() + "->" + msg;
        Message.obtain(handler, MESSAGE_LOG, msg).sendToTarget();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pending lines are written before the handler's queued messages, including a scheduled
        // log flush, are dropped.
        flushLog(true, logBuffer);
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The size is captured on every draw so that updateCamera can proceed; once initialised,
        // that call returns at once.
        viewWidth = canvas.getWidth();
        viewHeight = canvas.getHeight();
        updateCamera();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Removing first keeps at most one reprojection queued, however many measure passes occur.
        handler.removeMessages(MESSAGE_OVERLAY_POINTS_MANUAL);
        handler.sendEmptyMessage(MESSAGE_OVERLAY_POINTS_MANUAL);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        handler.removeMessages(MESSAGE_CAMERA);
        // On becoming visible with a ready camera, markers are rebuilt and following resumes; any
        // previously queued camera message is discarded.
        if (visibility == View.VISIBLE && cameraInitialized) {
            handler.sendEmptyMessage(MESSAGE_CAMERA);
            enableAutoFollow();
        }
    }

    public void updateMarkers() {
        System.currentTimeMillis();
        if (!cameraInitialized) {
            return;
        }
        if (getVisibility() != View.VISIBLE) {
            return;
        }
        // While the overlay is visible, the route is drawn only there, so no polylines or markers
        // are touched.
        if (routeOverlay != null && routeOverlay.getVisibility() == View.VISIBLE) {
            return;
        }
        if (endMarker != null) {
            endMarker.remove();
            endMarker = null;
        }
        WorkoutSession locationService = WorkoutSession.getInstance();
        if (segments != null) {
            for (Polyline w : segments) {
                if (w != null && !w.isVisible()) {
                    w.setVisible(true);
                }
            }
        }
        if (currentSegment != null && !currentSegment.isVisible()) {
            currentSegment.setVisible(true);
        }

        // Creates the live polyline once, then only refreshes its points; route width is given in
        // dp and scaled by density.
        if (currentSegment == null) {
            polylineOptions.width(routeWidthDp * density).zIndex(1).color(routeColor);
            currentSegment = map.addPolyline(polylineOptions);
        } else {
            currentSegment.setPoints(polylineOptions.getPoints());
        }
        // start a new segment, keeping the last two points so the line stays connected
        if (currentSegment.getPoints().size() > maxSegmentPoints) {
            segments.add(currentSegment);
            polylineOptions.getPoints().clear();
            polylineOptions.add(currentSegment.getPoints().get(currentSegment.getPoints().size() - 2));
            polylineOptions.add(currentSegment.getPoints().get(currentSegment.getPoints().size() - 1));
            currentSegment = null;
        }
        if (startMarker == null) {
            // The start marker uses the first point of the oldest segment, or the pending points
            // if nothing has been archived yet.
            List<LatLng> latLngList = segments.size() > 0 ? segments.get(0).getPoints() : polylineOptions.getPoints();
            MarkerOptions options = WorkoutSession.createMarkerAt(getContext(),
                    latLngList, 0, R.drawable.ic_wp_route_start_workout);
            if (options != null) {
                startMarker = map.addMarker(options);
            }
        } else if (!startMarker.isVisible()) {
            startMarker.setVisible(true);
        }
        if (currentMarker == null) {
            Context context = getContext();
            MarkerOptions options = WorkoutSession.createMarkerAt(context, polylineOptions.getPoints(), -1, R.drawable.ic_wp_route_running);
            // Falls back to the last known location when the route has no point to place the
            // marker on.
            if (options == null) {
                Location location = locationService.getLastLocation();
                if (location != null) {
                    options = WorkoutSession.createMarkerOptions(context, R.drawable.ic_wp_route_running);
                    options.position(new LatLng(location.getLatitude(), location.getLongitude()));
                    options.rotation(location.getBearing());
                }
            }
            if (options != null) {
                // zIndex 100 keeps the runner marker above the polylines at zIndex 1.
                options.zIndex(1.0f * 100);
                currentMarker = map.addMarker(options);
            }
        } else {
            if (!currentMarker.isVisible()) currentMarker.setVisible(true);
            double lat0;
            double lng0;
            // The marker follows the last route point, or the last known location when there are
            // no pending points; with neither it stays where it is.
            LatLng latLng = WorkoutSession.safeElementAt(polylineOptions.getPoints(), -1);
            if (latLng == null) {
                Location location = locationService.getLastLocation();
                if (location == null) return;
                lat0 = location.getLatitude();
                lng0 = location.getLongitude();
            } else {
                lat0 = latLng.latitude;
                lng0 = latLng.longitude;
            }
            updateMarker(currentMarker, lat0, lng0, locationService.getBearing());
        }
    }

    public void hideOverlay() {
        if (routeOverlay != null) {
            if (routeOverlay.getVisibility() != INVISIBLE) {
                routeOverlay.setVisibility(INVISIBLE);
                handler.removeMessages(MESSAGE_OVERLAY_POINTS_MANUAL);
                // After the overlay is hidden, updateMarkers no longer returns early and restores
                // the map-drawn route.
                routeOverlay.reset();
            }
        }
        updateMarkers();
    }

    @Override
    public void onCameraMove() {
        moveOverlayToLocation();
    }

    public void setShouldSkipDraw(boolean shouldSkipDraw) {
        this.shouldSkipDraw = shouldSkipDraw;
    }

    public void addOverlay(Context context) {
        routeOverlay = new RouteOverlayView(context);
        routeOverlay.setBackgroundColor(0xB2000000);
        // -1 is MATCH_PARENT for both sides; 0xB2000000 is black at about 70% alpha, dimming the
        // map under the overlay.
        addView(routeOverlay, -1, -1);
        List<GeoPoint> list = WorkoutSession.getInstance().getPoints();
        if (list != null && list.size() > 0) {
            for (GeoPoint locationPoint : list) {
                polylineOptions.add(new LatLng(locationPoint.latitude, locationPoint.longitude));
            }
            // The loaded points count as consumed, so refreshRoute will not add them a second
            // time.
            pointIndex = list.size();
            handler.sendEmptyMessage(MESSAGE_CAMERA);
            handler.sendEmptyMessage(MESSAGE_CAMERA_FOLLOW);
        }
    }

    public void enableAutoFollow() {
        autoFollow = true;
        // force lets a retry be scheduled even after camera set-up when no location is known yet.
        followLocation(true);
    }
    public void followLocation(boolean force) {
        WorkoutSession locationTracker = WorkoutSession.getInstance();
        Location location = locationTracker.getLastLocation();
        if (!autoFollow) {
            return;
        }
        CameraUpdate cameraUpdate;
        if (location != null && cameraInitialized) {
            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
            float zoom = map.getCameraPosition().zoom;
            // Keeps the user's zoom but never below 16: zoom 14.2 becomes 16, and 17.5 is kept.
            if (zoom < 16) {
                zoom = 16;
            }
            cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, zoom);
            map.moveCamera(cameraUpdate);
            moveOverlayToLocation();
        } else if ((!cameraInitialized || force) && !handler.hasMessages(MESSAGE_CAMERA_FOLLOW)) {
            handler.sendEmptyMessageDelayed(MESSAGE_CAMERA_FOLLOW, 1000);
        }
    }

    public void refreshOverlay() {
        // While the overlay has an anchor, redrawing it is enough; otherwise the map markers are
        // rebuilt.
        if (map != null && markerLatLng != null && routeOverlay != null && routeOverlay.getVisibility() == VISIBLE) {
            routeOverlay.invalidate();
        } else {
            handler.sendEmptyMessage(MESSAGE_CAMERA);
        }
        handler.sendEmptyMessage(MESSAGE_CAMERA_FOLLOW);
    }

    public void showOverlay() {
        if (routeOverlay != null && routeOverlay.getVisibility() != VISIBLE) {
            routeOverlay.setVisibility(VISIBLE);
            routeOverlay.reset();
            // The reprojection runs through getLinePoint, which also hides the map polylines and
            // markers.
            handler.sendEmptyMessage(MESSAGE_OVERLAY_POINTS_MANUAL);
        }
    }


}
