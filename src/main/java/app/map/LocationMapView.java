/*
 * Shows a Google map with rounded corners that follows the current workout location with a single
 * marker. Map setup arrives asynchronously in onMapReady and the size arrives in onMeasure;
 * ensureMapReady, retried from onDraw, starts following only once both exist. The location is read
 * from WorkoutSession.getGlobalLocation when a local location-update broadcast arrives and when
 * the weak handler delivers message 2, which is re-sent every second while no size is available.
 * Camera moves computed before the tiles finish loading are stored and animated in onMapLoaded.
 */
package app.map;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.location.Location;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;

import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

import app.workout2.WorkoutSession;

import app.handler.ReceiverHolder;
import app.handler.WeakHandler;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class LocationMapView extends MapView implements WeakHandler.HandlerCallback, OnMapReadyCallback, GoogleMap.OnMapLoadedCallback, ReceiverHolder.ReceiverCallback {
    float density;
    float strokeWidth = 2;
    GoogleMap googleMap = null;
    CameraPosition cameraPosition = null;

    int viewWidth = 0;
    int viewHeight = 0;

    int mapType = 1;

    RectF viewRect = new RectF();

    /**
     * Set once the map and a non-zero size both exist and never reset, so it gates every later
     * camera update.
     */
    boolean dimensionsReady = false;
    /**
     * Public so callers can stop following; updateCameraToLocation returns early while false, and
     * startLocationFollow sets it back to true.
     */
    public boolean followEnabled = true;
    Path clipPath = new Path();
    /**
     * In dp; onMeasure multiplies by density, so 10 at density 3 gives a 30 px corner radius.
     */
    float cornerRadius = 10;

    /**
     * Latest camera target computed before onMapLoaded; only the most recent one is kept.
     */
    private CameraUpdate pendingCameraUpdate = null;
    WeakHandler<LocationMapView> handler = new WeakHandler<>(this);
    ReceiverHolder<LocationMapView> localReceiver;
    IntentFilter intentFilter;
    Marker marker;
    /**
     * True after onMapLoaded; until then camera moves go to pendingCameraUpdate instead of the
     * map.
     */
    boolean mapReady;

    public LocationMapView(Context context) {
        this(context, null);
    }

    public LocationMapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LocationMapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.density = context.getResources().getDisplayMetrics().density;
        context.getResources();
        this.localReceiver = new ReceiverHolder<>(this);
        this.intentFilter = new IntentFilter("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_LOCATION_UPDATE");
        // Map setup is asynchronous, so googleMap stays null until onMapReady runs.
        this.getMapAsync(this);
        // Needed so onDraw runs, which applies the rounded clip and retries ensureMapReady.
        this.setWillNotDraw(false);
    }

    private void ensureMapReady() {
        if (this.dimensionsReady) {
            return;
        }

        // Until both the map and a measured size exist, request another draw so onDraw calls this
        // again.
        if (this.googleMap == null || this.viewWidth == 0 || this.viewHeight == 0) {
            this.postInvalidate();
            return;
        }

        this.dimensionsReady = true;
        this.startLocationFollow();
    }

    /**
     * Skips sending when the same message id is already queued, avoiding duplicate polls.
     */
    private void sendMessageOnce(int msgId) {
        if (!handler.hasMessages(msgId)) {
            handler.sendEmptyMessage(msgId);
        }
    }

    private void onPendingCameraApplied() {

    }

    @Override
    public void handleMessage(Message msg) {
        // Only message 2 does work; message 1, sent on attach, has no effect here.
        if (msg.what == 2) {
            this.updateCameraToLocation(false);
        }
    }

    @Override
    public void onMapReady(GoogleMap map) {
        this.googleMap = map;
        MapStyleOptions style = WorkoutSession.getMapStyle(this.getContext());
        if (style != null) {
            this.googleMap.setMapStyle(style);
        }
        this.googleMap.setOnMapLoadedCallback(this);
        UiSettings uiSettings = this.googleMap.getUiSettings();
        uiSettings.setMapToolbarEnabled(false);
        uiSettings.setCompassEnabled(false);
        this.googleMap.setMapType(this.mapType);
        // Starts fully zoomed out; updateCameraToLocation later raises the zoom to at least 17.
        this.googleMap.moveCamera(CameraUpdateFactory.zoomTo(0.0F));
        this.ensureMapReady();
    }

    @Override
    public void onMapLoaded() {
        this.mapReady = true;

        // Animates over 2000 ms to the last target stored while tiles were loading.
        if (this.pendingCameraUpdate != null) {
            this.googleMap.animateCamera(this.pendingCameraUpdate, 2000, null);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.sendMessageOnce(1);
        if (this.intentFilter != null && this.localReceiver != null) {
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this.getContext());
            localBroadcastManager.registerReceiver(this.localReceiver, this.intentFilter);
            // Polls the location right after attaching, alongside the broadcast registration.
            this.sendMessageOnce(2);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops queued polls so retries stop once the view leaves the window.
        this.handler.removeCallbacksAndMessages(null);
        if (this.localReceiver != null) {
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this.getContext());
            localBroadcastManager.unregisterReceiver(this.localReceiver);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Clips to the rounded rectangle built in onMeasure before the map draws itself.
        canvas.clipPath(this.clipPath);
        super.onDraw(canvas);
        this.ensureMapReady();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int currentWidth = this.getMeasuredWidth();
        int currentHeight = this.getMeasuredHeight();
        // Rebuilds the clip path only when the measured size changes, not on every measure pass.
        if (this.viewWidth != currentWidth || this.viewHeight != currentHeight) {
            this.viewWidth = currentWidth;
            this.viewHeight = currentHeight;
            this.clipPath.reset();
            float radius = this.cornerRadius * this.density;
            this.viewRect.set(0, 0, this.viewWidth, this.viewHeight);
            this.clipPath.addRoundRect(this.viewRect, radius, radius, Path.Direction.CW);
            this.clipPath.close();
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Cancels any queued poll; on becoming visible (0) with the size ready, it polls again and
        // resumes following.
        this.handler.removeMessages(2);
        if (visibility == 0 && this.dimensionsReady) {
            this.handler.sendEmptyMessage(2);
            this.startLocationFollow();
        }
    }

    public void startLocationFollow() {
        this.followEnabled = true;
        this.updateCameraToLocation(true);
    }

    public void updateCameraToLocation(boolean force) {
        Location location = WorkoutSession.getGlobalLocation();
        if (!this.followEnabled) {
            return;
        }
        // Without a fix or size, a call that is not forced gives up once the size is ready;
        // otherwise a retry is queued 1000 ms later unless one is already pending. Example: size
        // ready but no fix, a forced call from startLocationFollow schedules one retry, and that
        // retry comes through handleMessage with false and stops.
        if (location == null || !this.dimensionsReady) {
            if (this.dimensionsReady && !force) {
                return;
            }
            if (!this.handler.hasMessages(2)) {
                this.handler.sendEmptyMessageDelayed(2, 1000);
            }
            return;
        }

        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
        // googleMap is non-null here because dimensionsReady is only set after onMapReady; a
        // closer user zoom is kept, anything below 17 becomes 17.
        float zoom = this.googleMap.getCameraPosition().zoom;
        if (zoom < 17.0f) {
            zoom = 17.0f;
        }
        // The marker is created on the first fix and only moved afterwards.
        if (this.marker == null) {
            MarkerOptions markerOptions = WorkoutSession.createMarkerOptions(this.getContext(), R.drawable.ic_wp_route_start);
            markerOptions.position(latLng);
            this.marker = this.googleMap.addMarker(markerOptions);
        } else {
            this.marker.setPosition(latLng);
        }

        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, zoom);
        // Before the tiles load, the move is deferred to onMapLoaded, which animates it instead of
        // jumping.
        if (this.mapReady) {
            this.googleMap.moveCamera(cameraUpdate);
            this.onPendingCameraApplied();
        } else {
            this.pendingCameraUpdate = cameraUpdate;
        }
    }

    @Override
    public void onReceive(Context context, String action, Intent intent) {
        // Any location update turns following back on, even if a caller had switched it off.
        if ("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_LOCATION_UPDATE".equals(action)) {
            this.startLocationFollow();
        }
    }

}
