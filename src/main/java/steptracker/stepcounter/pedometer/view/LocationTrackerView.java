package steptracker.stepcounter.pedometer.view;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Location;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import model.LocationPoint;
import model.MapProjectionInfo;

import tracker.LocationTracker;

import java.io.ByteArrayOutputStream;

import m9.c_2;
import m9.d_2;
import m9.f_2;

import o9.e_2;
import o9.g_2;
import o9.i_2;
import o9.j_2;
import o9.m_2;
import o9.n_2;
import o9.o_2;
import o9.p_2;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

import util.WeakHandler;
import util.WeakReceiver;

/**
 * Live route view. It redraws the route and moves the end marker on each location update
 * broadcast, and it follows the current location until the user moves the map.
 */
public class LocationTrackerView extends d_2 implements WeakHandler.HandlerCallback,
        f_2,
        c_2.b_2,
        c_2.e_2,
        c_2.c_3,
        WeakReceiver.ReceiverCallback {

    float strokeWidth = 6;
    float routeMarkerScale = 6.5f;
    float routeAlpha = 4;

    c_2 map = null;
    private View centerButton;
    int mapWidth = 0;
    int mapHeight = 0;
    int mapType = 1;

    // Route bounds used to compute the initial zoom level
    MapProjectionInfo lastLocation;

    int colorTrail = Color.parseColor("#33DF93");
    int colorTrailLight = Color.parseColor("#88FFB0");
    int colorProgress = Color.parseColor("#0BD14E");
    int colorWarning = Color.parseColor("#FFAAB6");
    int colorAlert = Color.parseColor("#FF0025");
    int pendingRedraws = 0;
    boolean mapReady = false;
    boolean inWorkout = false;
    private boolean followLocation = true;
    /**
     * Static, so one tile is shared by every instance and every tile request.
     */
    private static m_2 cachedTile;

    protected boolean animating = false;
    LatLng lastTarget = null;
    float savedBearing = -1;
    float savedTilt = -1;
    float savedZoom = -1;

    float density;
    WeakReceiver<LocationTrackerView> broadcastReceiver = null;
    protected float transparency = 1f;

    i_2 routePolyline;
    n_2 tileOverlay;
    o9.f_2 startMarker;
    o9.f_2 endMarker;

    private static final byte[] LOCK = new byte[0];

    WeakHandler<LocationTrackerView> handler = new WeakHandler<>(this);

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

    public LocationTrackerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LocationTrackerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        density = context.getResources().getDisplayMetrics().density;
        broadcastReceiver = new WeakReceiver<>(this);
        // Registered once here and unregistered in onDetachedFromWindow.
        IntentFilter intent = new IntentFilter("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_LOCATION_UPDATE");
        p0.a_2.b(context).c(broadcastReceiver, intent);
        c(this);
        setWillNotDraw(false);
    }

    // Zoom that fits the route bounds into 80% of the view
    private float getZoomLevel() {
        float zoomLevel = 17;
        if (mapHeight != 0 && mapWidth != 0 && lastLocation != null) {
            // Same fit as the animated view, but with an 80% margin. Example: 1080 px at density 3
            // over 0.01° gives 1080*0.8*360/(0.01*256*3) = 40500, so zoom ≈ 15.3.
            double bx = mapWidth * 0.8 * 360d / (lastLocation.getLongitudeSpan() * 256d * density);
            double by = mapHeight * 0.8 * 180d / (lastLocation.getLatitudeSpan() * 256d * density);
            double minPositive = Math.min(bx, by);
            zoomLevel = (float) (Math.log(minPositive) / Math.log(2));
        }

        return zoomLevel;
    }

    private m9.a_2 buildCameraUpdate(double lat, double lon) {
        float zoomLevel = getZoomLevel();
        return m9.b_2.c(new LatLng(lat, lon), zoomLevel);
    }

    private void applyCameraUpdate() {
        if (mapReady) {
            return;
        }

        // Until the map and the size are known, this requests another draw and onDraw calls back
        // here.
        if (map == null || mapWidth == 0 || mapHeight == 0) {
            postInvalidate();
            return;
        }

        float zoomLevel = getZoomLevel();
        m9.a_2 cameraUpdate = m9.b_2.d(zoomLevel);
        map.i(cameraUpdate);

        // Captured once. a1 compares against it and restoreCameraPosition returns to it.
        CameraPosition position = map.f();
        savedBearing = position.b;
        savedTilt = position.d;
        savedZoom = position.c;
        lastTarget = position.a;

        // First refresh of the overlays.
        handler.sendEmptyMessage(1);
        mapReady = true;
    }

    private void updateMarker(o9.f_2 markerOptions, double lat, double lon, float bearing) {
        if (markerOptions != null) {
            LatLng marker = markerOptions.a();
            // Moves the marker only when the position differs by exact comparison.
            if (marker == null || marker.a != lat || marker.b != lon) {
                marker = new LatLng(lat, lon);
                markerOptions.d(marker);
            }
            // A bearing of exactly 0 is treated as absent and leaves the rotation unchanged.
            if (bearing != 0.0f) {
                markerOptions.e(bearing);
            }
        }
    }

    /**
     * On a location update broadcast, refresh the route overlays and center on the location
     */
    @Override
    public void onReceive(Context context, String action, Intent intent) {
        if ("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_LOCATION_UPDATE".equals(action)) {
            // Every update both redraws and re-centers. Centering still obeys followLocation.
            handler.sendEmptyMessage(1);
            handler.sendEmptyMessage(2);
        }
    }

    /**
     * A camera move with reason 1 marks the map as being moved by the user and stops following
     */
    @Override
    public void G0(int i) {
        if (i == 1) {
            animating = true;
            // Following stays off until enableFollowing or setInWorkout turns it back on.
            followLocation = false;
        }
    }

    /**
     * Clears the flag set when the user moved the map
     */
    @Override
    public void X0() {
        animating = false;
    }

    /**
     * 1 refreshes the route overlays, 2 centers on the current location
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                refreshRouteOverlays();
                break;
            case 2:
                // Passing false means a queued retry reschedules only while the map is not ready.
                centerOnLocation(false);
                break;
        }
    }

    /**
     * Hides the center button while the camera is at the saved position, shows it otherwise
     */
    @Override
    public void a1() {
        if (map == null || centerButton == null) {
            return;
        }
        CameraPosition position = map.f();
        if (position.b == savedBearing && position.a.equals(lastTarget)
                && position.d == savedTilt && position.c == savedZoom) {
            centerButton.setVisibility(INVISIBLE);
        } else {
            centerButton.setVisibility(VISIBLE);
        }
    }

    /**
     * Configures the map once it is ready
     */
    @Override
    public void b(c_2 map) {
        this.map = map;
        e_2 mapStyleOptions = LocationTracker.getMapStyle(getContext());
        if (mapStyleOptions != null) {
            map.j(mapStyleOptions);
        }
        // Move the camera to the route's center if available, follow the current location if not
        MapProjectionInfo location = LocationTracker.getInstance().getRouteBounds();
        lastLocation = location;
        if (lastLocation != null) {
            m9.a_2 cameraUpdate = buildCameraUpdate(lastLocation.getLatitude(), lastLocation.getLongitude());
            map.i(cameraUpdate);
        } else {
            // Centering waits for the map; centerOnLocation retries every second until mapReady.
            enableFollowing();
        }

        map.l(this);
        map.o(this);
        map.m(this);

        m9.i_2 settings = map.h();
        settings.c(false);
        settings.b(false);
        map.k(mapType);

        // Immediate attempt. If the view has not been drawn yet, it requests a draw and onDraw
        // retries.
        applyCameraUpdate();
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
        return super.dispatchTouchEvent(e);
    }

    public void restoreCameraPosition() {
        if (map != null) {
            CameraPosition cameraPosition =  new CameraPosition.a_2()
                    .c(lastTarget).a(savedTilt)
                    .d(savedZoom).e(savedBearing).b();
            map.d(m9.b_2.a(cameraPosition));
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeCallbacksAndMessages(null);
        if (broadcastReceiver != null) {
            // Nulled so a second detach does not unregister again.
            p0.a_2.b(getContext()).e(broadcastReceiver);
            broadcastReceiver = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mapWidth = canvas.getWidth();
        mapHeight = canvas.getHeight();
        applyCameraUpdate();
    }

    /**
     * Refreshes and follows the location when shown, clears the user-moving flag when hidden
     */
    @Override
    protected void onVisibilityChanged(View changedView, int v) {
        super.onVisibilityChanged(changedView, v);
        // Drops pending refreshes so one refresh runs each time the view is shown.
        handler.removeMessages(1);

        if (v == VISIBLE) {
            if (mapReady) {
                handler.sendEmptyMessage(1);
                // Showing the view resumes following even after the user moved the map.
                enableFollowing();
            }
        } else {
            animating = false;
        }
    }

    protected void refreshRouteOverlays() {
        if (!mapReady) {
            return;
        }
        if (getVisibility() != VISIBLE) {
            return;
        }
        LocationTracker loc = LocationTracker.getInstance();
        // Created once; later calls only update its transparency.
        if (tileOverlay == null) {
            o_2 option = new o_2();
            option.P(false).Z(transparency).Y(new BlankTileProvider()).a0(0.5f);
            tileOverlay = map.c(option);
        } else {
            tileOverlay.a(transparency);
        }

        j_2 option = loc.getRoutePolylineOptions();
        // Styled once; later calls replace only the points.
        if (routePolyline == null) {
            option.h0(strokeWidth * density).i0(1)
                    .S(colorTrail);
            routePolyline = map.b(option);
        } else {
            routePolyline.c(option.a0());
        }

        // No start marker during a workout. Once added, it stays even if inWorkout changes.
        if (!inWorkout && startMarker == null) {
            g_2 startOptions = loc.getRouteMarkerOptions(getContext(), 0, R.drawable.ic_wp_route_start);
            if (startOptions != null) {
                startMarker = map.a(startOptions);
            }
        }

        g_2 markerOptions;
        if (endMarker == null) {
            // The icon is fixed at creation, so changing inWorkout later does not swap it.
            int iconRes = inWorkout ? R.drawable.ic_wp_route_running : R.drawable.ic_wp_route_end;
            Context context = getContext();
            markerOptions = loc.getRouteMarkerOptions(context, -1, iconRes);
            // During a workout with no route point yet, falls back to the last device location and
            // its bearing.
            if (inWorkout && markerOptions == null) {
                Location location = loc.getLastLocation();
                if (location != null) {
                    markerOptions = LocationTracker.createMarkerOptions(context, iconRes);
                    markerOptions.j0(new LatLng(location.getLatitude(), location.getLongitude()));
                    markerOptions.k0(location.getBearing());
                }
            }
            if (markerOptions != null) {
                endMarker = map.a(markerOptions);
            }
        } else {
            // Prefers the route point. The device location is used only during a workout.
            LocationPoint p = loc.getRoutePoint(-1);
            if (p == null) {
                if (inWorkout) {
                    Location location = loc.getLastLocation();
                    if (location != null) {
                        updateMarker(endMarker, location.getLatitude(), location.getLongitude(), location.getBearing());
                    }
                }
            } else {
                updateMarker(endMarker, p.latitude, p.longitude, p.bearing);
            }
        }
    }

    public void enableFollowing() {
        followLocation = true;
        centerOnLocation(true);
    }

    public void setCenterBtn(View centerButton) {
        this.centerButton = centerButton;
    }

    public void setInWorkout(boolean inWorkout) {
        this.inWorkout = inWorkout;
        followLocation = true;
    }

    public void setMapOnTouchListener(OnMapTouchListener listener) {
        touchListener = listener;
    }

    /**
     * Sets the transparency used for the tile overlay
     * @param alpha The transparency
     */
    public void setTransparency(float alpha) {
        transparency = alpha;
    }

    // Moves the camera to the last location, or retries after a second when it is not available yet
    public void centerOnLocation(boolean force) {
        Location location = LocationTracker.getInstance().getLastLocation();
        if (!followLocation) {
            return;
        }
        if (location != null && mapReady) {
            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
            CameraPosition cameraPosition = map.f();
            float zoom = cameraPosition.b;
            // Raises the value taken from the current position to at least 17 before using it as
            // the zoom.
            if (zoom < 17) {
                zoom = 17;
            }
            m9.a_2 cameraUpdate = m9.b_2.c(latLng, zoom);
            map.d(cameraUpdate);
        } else if (!mapReady || force) {
            if (!handler.hasMessages(2)) {
                handler.sendEmptyMessageDelayed(2, 1000);
            }
        }
    }

    // Supplies one cached 16x16 opaque black tile for every request
    static class BlankTileProvider implements p_2 {
        @Override
        public m_2 r0(int x, int y, int z) {
            if (cachedTile == null) {
                // Only the first thread builds the tile. Once it is set, later calls return
                // without locking.
                synchronized (LOCK) {
                    if (cachedTile == null) {
                        final int tileSize = 16;
                        Bitmap tileBitmap = Bitmap.createBitmap(tileSize, tileSize, Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(tileBitmap);
                        canvas.drawColor(Color.BLACK);

                        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                        // PNG is lossless, so the quality 100 has no effect.
                        tileBitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                        cachedTile = new m_2(tileSize, tileSize, outputStream.toByteArray());
                    }
                }
            }
            return cachedTile;
        }
    }
}
