/*
 * Shows the workout route live on a Google map. It redraws the route whenever a local
 * location-update broadcast arrives, and keeps the camera on the latest location until the user
 * drags the map. The constructor registers the receiver and requests the map. onMapReady styles
 * the map and centers it on the route bounds or starts following. applyCameraUpdate, run from
 * onMapReady or onDraw once the size is known, records the camera, sets mapReady and posts message
 * 1. Message 1 redraws the dimming tile overlay, the polyline and the markers from the
 * WorkoutSession singleton; message 2 moves the camera.
 */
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

import app.track.AngleRange;
import app.track.GeoPoint;
import app.workout2.WorkoutSession;

import java.io.ByteArrayOutputStream;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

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
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.TileProvider;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

import app.handler.ReceiverHolder;
import app.handler.WeakHandler;

public class LocationTrackerView extends MapView implements WeakHandler.HandlerCallback,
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

    // Route bounds used to compute the initial zoom level
    AngleRange lastLocation;

    int colorTrail = Color.parseColor("#33DF93");
    int colorTrailLight = Color.parseColor("#88FFB0");
    int colorProgress = Color.parseColor("#0BD14E");
    int colorWarning = Color.parseColor("#FFAAB6");
    int colorAlert = Color.parseColor("#FF0025");
    int pendingRedraws = 0;
    boolean mapReady = false;
    /**
     * While true, no start marker is added, and the end marker uses the running icon and falls
     * back to the last GPS fix.
     */
    boolean inWorkout = false;
    /**
     * Cleared when the user drags the map; centerOnLocation does nothing while it is false.
     */
    private boolean followLocation = true;
    /**
     * One tile shared by every instance, created lazily under LOCK.
     */
    private static Tile cachedTile;

    protected boolean animating = false;
    /**
     * Camera recorded by applyCameraUpdate; null and -1 until then.
     */
    LatLng lastTarget = null;
    float savedZoom = -1;
    float savedBearing = -1;
    float savedTilt = -1;

    float density;
    /**
     * Registered in the constructor, unregistered and nulled in onDetachedFromWindow.
     */
    ReceiverHolder<LocationTrackerView> broadcastReceiver = null;
    /**
     * Passed to the tile overlay. In the Maps API, 1 is fully transparent, so the default leaves
     * the map undimmed and lower values darken it.
     */
    protected float transparency = 1f;

    Polyline routePolyline;
    TileOverlay tileOverlay;
    Marker startMarker;
    Marker endMarker;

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
        broadcastReceiver = new ReceiverHolder<>(this);
        IntentFilter intent = new IntentFilter("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_LOCATION_UPDATE");
        LocalBroadcastManager.getInstance(context).registerReceiver(broadcastReceiver, intent);
        getMapAsync(this);
        setWillNotDraw(false);
    }

    // Zoom that fits the route bounds into 80% of the view
    private float getZoomLevel() {
        float zoomLevel = 17;
        if (mapHeight != 0 && mapWidth != 0 && lastLocation != null) {
            // At zoom z the world is 256·2^z dp wide. z is log2 of 80% of the view over the span's
            // dp size at zoom 0, and the smaller axis result wins. Until onDraw records a size,
            // the zoom stays 17.
            double bx = mapWidth * 0.8 * 360d / (lastLocation.arcLength() * 256d * density);
            double by = mapHeight * 0.8 * 180d / (lastLocation.latitudeSpan() * 256d * density);
            double minPositive = Math.min(bx, by);
            zoomLevel = (float) (Math.log(minPositive) / Math.log(2));
        }

        return zoomLevel;
    }

    private CameraUpdate buildCameraUpdate(double lat, double lon) {
        float zoomLevel = getZoomLevel();
        return CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lon), zoomLevel);
    }

    /**
     * Only the first call that gets past the guards does the work. Without the map or a measured
     * size it requests a redraw, so onDraw retries.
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
        CameraUpdate cameraUpdate = CameraUpdateFactory.zoomTo(zoomLevel);
        map.moveCamera(cameraUpdate);

        // Captured once. onCameraIdle compares against it and restoreCameraPosition returns to it.
        CameraPosition position = map.getCameraPosition();
        savedZoom = position.zoom;
        savedBearing = position.bearing;
        savedTilt = position.tilt;
        lastTarget = position.target;

        // First draw of the route overlays. Setting mapReady then lets refreshRouteOverlays and
        // centerOnLocation act.
        handler.sendEmptyMessage(1);
        mapReady = true;
    }

    /**
     * Ignores a null marker. Moves it only when the coordinates differ exactly, and rotates it
     * only for a non-zero bearing, so a bearing of exactly 0 keeps the previous rotation.
     */
    private void updateMarker(Marker markerOptions, double lat, double lon, float bearing) {
        if (markerOptions != null) {
            LatLng marker = markerOptions.getPosition();
            if (marker == null || marker.latitude != lat || marker.longitude != lon) {
                marker = new LatLng(lat, lon);
                markerOptions.setPosition(marker);
            }
            if (bearing != 0.0f) {
                markerOptions.setRotation(bearing);
            }
        }
    }

    /**
     * On a location update broadcast, refresh the route overlays and center on the location
     */
    @Override
    public void onReceive(Context context, String action, Intent intent) {
        if ("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_LOCATION_UPDATE".equals(action)) {
            // Before mapReady, message 1 returns at once and message 2 schedules a retry. While
            // following is off, message 2 does nothing.
            handler.sendEmptyMessage(1);
            handler.sendEmptyMessage(2);
        }
    }

    /**
     * A camera move with reason 1 marks the map as being moved by the user and stops following
     */
    @Override
    public void onCameraMoveStarted(int i) {
        if (i == 1) {
            animating = true;
            // Reason 1 is the gesture reason in the Maps API. Following stays off until
            // enableFollowing or setInWorkout turns it back on.
            followLocation = false;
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
     * 1 refreshes the route overlays, 2 centers on the current location
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                refreshRouteOverlays();
                break;
            case 2:
                centerOnLocation(false);
                break;
        }
    }

    /**
     * Hides the center button while the camera is at the saved position, shows it otherwise
     */
    @Override
    public void onCameraIdle() {
        if (map == null || centerButton == null) {
            return;
        }
        CameraPosition position = map.getCameraPosition();
        // Exact float and target comparison, so any difference from the recorded camera shows the
        // button. Before setup lastTarget is null, so the button shows.
        if (position.zoom == savedZoom && position.target.equals(lastTarget)
                && position.bearing == savedBearing && position.tilt == savedTilt) {
            centerButton.setVisibility(INVISIBLE);
        } else {
            centerButton.setVisibility(VISIBLE);
        }
    }

    /**
     * Configures the map once it is ready
     */
    @Override
    public void onMapReady(GoogleMap map) {
        this.map = map;
        MapStyleOptions mapStyleOptions = WorkoutSession.getMapStyle(getContext());
        if (mapStyleOptions != null) {
            map.setMapStyle(mapStyleOptions);
        }
        // Move the camera to the route's center if available, follow the current location if not
        AngleRange location = WorkoutSession.getInstance().getBounds();
        lastLocation = location;
        // If onDraw has not recorded a size yet, this uses zoom 17.
        if (lastLocation != null) {
            CameraUpdate cameraUpdate = buildCameraUpdate(lastLocation.centerY(), lastLocation.center());
            map.moveCamera(cameraUpdate);
        } else {
            // With no route bounds yet, follow the last location. If there is none,
            // centerOnLocation schedules a retry after a second. It keeps retrying each second
            // only while mapReady is still false.
            enableFollowing();
        }

        map.setOnCameraMoveStartedListener(this);
        map.setOnCameraMoveCanceledListener(this);
        map.setOnCameraIdleListener(this);

        UiSettings settings = map.getUiSettings();
        settings.setMapToolbarEnabled(false);
        settings.setMyLocationButtonEnabled(false);
        map.setMapType(mapType);

        // If the view has no size yet, this only requests a redraw, and onDraw finishes the setup.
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
        // The listener fires on both down and up, and the event still reaches the map so its
        // gestures keep working.
        return super.dispatchTouchEvent(e);
    }

    public void restoreCameraPosition() {
        if (map != null) {
            // savedTilt is not changed after setup in this view, so this animates back to the
            // recorded camera.
            CameraPosition cameraPosition =  new CameraPosition.Builder()
                    .target(lastTarget).bearing(savedBearing)
                    .tilt(savedTilt).zoom(savedZoom).build();
            map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeCallbacksAndMessages(null);
        // Set to null so a second detach does not unregister again. Removing messages above also
        // cancels a pending one-second retry.
        if (broadcastReceiver != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
        }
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
     * Refreshes and follows the location when shown, clears the user-moving flag when hidden
     */
    @Override
    protected void onVisibilityChanged(View changedView, int v) {
        super.onVisibilityChanged(changedView, v);
        // Removing message 1 first keeps showing the view from queuing a duplicate refresh.
        handler.removeMessages(1);

        if (v == VISIBLE) {
            if (mapReady) {
                handler.sendEmptyMessage(1);
                // Showing the view turns following back on, even after the user dragged the map.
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
        WorkoutSession loc = WorkoutSession.getInstance();
        // Black tiles cover the map at the current transparency. A later setTransparency takes
        // effect only on the next refresh.
        if (tileOverlay == null) {
            TileOverlayOptions option = new TileOverlayOptions();
            option.fadeIn(false).transparency(transparency).tileProvider(new BlankTileProvider()).zIndex(0.5f);
            tileOverlay = map.addTileOverlay(option);
        } else {
            tileOverlay.setTransparency(transparency);
        }

        // Width, z-index and color are applied only when the polyline is first added; later calls
        // copy just the points.
        PolylineOptions option = loc.getPolyline();
        if (routePolyline == null) {
            option.width(strokeWidth * density).zIndex(1)
                    .color(colorTrail);
            routePolyline = map.addPolyline(option);
        } else {
            routePolyline.setPoints(option.getPoints());
        }

        // The start marker, at index 0, is added only outside a workout and only once.
        if (!inWorkout && startMarker == null) {
            MarkerOptions startOptions = loc.createMarkerAtIndex(getContext(), 0, R.drawable.ic_wp_route_start);
            if (startOptions != null) {
                startMarker = map.addMarker(startOptions);
            }
        }

        MarkerOptions markerOptions;
        // The icon is chosen only when the end marker is created, so changing inWorkout later does
        // not swap it.
        if (endMarker == null) {
            int iconRes = inWorkout ? R.drawable.ic_wp_route_running : R.drawable.ic_wp_route_end;
            Context context = getContext();
            markerOptions = loc.createMarkerAtIndex(context, -1, iconRes);
            // In a workout with no route point yet, the marker goes to the last GPS fix, rotated
            // to its bearing.
            if (inWorkout && markerOptions == null) {
                Location location = loc.getLastLocation();
                if (location != null) {
                    markerOptions = WorkoutSession.createMarkerOptions(context, iconRes);
                    markerOptions.position(new LatLng(location.getLatitude(), location.getLongitude()));
                    markerOptions.rotation(location.getBearing());
                }
            }
            if (markerOptions != null) {
                endMarker = map.addMarker(markerOptions);
            }
        } else {
            // For an existing marker, move it to the session point at index -1 with the session
            // bearing. During a workout with no such point, move it to the last GPS fix instead.
            GeoPoint p = loc.getPoint(-1);
            if (p == null) {
                if (inWorkout) {
                    Location location = loc.getLastLocation();
                    if (location != null) {
                        updateMarker(endMarker, location.getLatitude(), location.getLongitude(), location.getBearing());
                    }
                }
            } else {
                updateMarker(endMarker, p.latitude, p.longitude, loc.getBearing());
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
        // Turns following back on without moving the camera; the next message 2 or enableFollowing
        // does that.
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
        Location location = WorkoutSession.getInstance().getLastLocation();
        if (!followLocation) {
            return;
        }
        // The zoom never drops below 17, but a closer user zoom is kept: 15 becomes 17, and 18
        // stays 18.
        if (location != null && mapReady) {
            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
            CameraPosition cameraPosition = map.getCameraPosition();
            float zoom = cameraPosition.zoom;
            if (zoom < 17) {
                zoom = 17;
            }
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, zoom);
            map.animateCamera(cameraUpdate);
        } else if (!mapReady || force) {
            if (!handler.hasMessages(2)) {
                handler.sendEmptyMessageDelayed(2, 1000);
            }
        }
    }

    // Supplies one cached 16x16 opaque black tile for every request
    static class BlankTileProvider implements TileProvider {
        @Override
        public Tile getTile(int x, int y, int z) {
            // Double-checked creation under the static LOCK, so concurrent tile requests build the
            // tile only once.
            if (cachedTile == null) {
                synchronized (LOCK) {
                    if (cachedTile == null) {
                        final int tileSize = 16;
                        Bitmap tileBitmap = Bitmap.createBitmap(tileSize, tileSize, Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(tileBitmap);
                        canvas.drawColor(Color.BLACK);

                        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                        // PNG bytes of the bitmap, declared to the Tile as 16 by 16 to match.
                        tileBitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                        cachedTile = new Tile(tileSize, tileSize, outputStream.toByteArray());
                    }
                }
            }
            return cachedTile;
        }
    }
}
