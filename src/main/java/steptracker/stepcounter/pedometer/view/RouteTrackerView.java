/*
 * Shows a workout route as a fixed-size map that ignores touch gestures. The map is prepared
 * asynchronously. setMapRouteInfo, onMapReady, onAttachedToWindow and a size change each post
 * message 1, which fits the camera to the route bounds and starts a background RoutePathThread
 * that projects every GeoPoint into view pixels. The thread writes its Path and end points into
 * the Workout2 object and posts message 2, which hands them to the RouteOverlay added on top of
 * the map. A placeholder image covers the map until the map reports it has loaded.
 */
package steptracker.stepcounter.pedometer.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Point;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.lang.ref.WeakReference;
import java.util.List;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.MapStyleOptions;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

import app.lifecycle.TextDecoder;

import app.track.GeoPoint;
import app.track.Workout2;

import workout2.PointProjector;

import app.handler.WeakHandler;

import route.RouteOverlay;

public class RouteTrackerView extends MapView implements
    WeakHandler.HandlerCallback,
    OnMapReadyCallback,
    GoogleMap.OnMapLoadedCallback
{
    /**
     * In dp; multiplied by density when the overlay line style is set.
     */
    float lineWidth = 2;
    GoogleMap googleMap = null;
    /**
     * Camera of the last build, compared by reference to decide whether the cached path can be
     * reused.
     */
    CameraPosition lastCameraPosition = null;
    int viewWidth = 0;
    int viewHeight = 0;
    int mapType = 1;
    int lineColor = Color.parseColor(TextDecoder.decode("UERCRjY0NQ==", "testflag"));
    int backgroundColor = Color.parseColor(TextDecoder.decode("UDZCMEMwXjBG", "testflag"));
    LatLngBounds routeBounds = null;
    float bestZoom = -1;
    /**
     * Weak reference, so the caller must keep the Workout2 reachable for the route to be drawn.
     */
    WeakReference<Workout2> mapInfoRef;
    /**
     * Written by the UI thread and by the worker, and read by the worker to check that it is still
     * the newest build.
     */
    volatile RoutePathThread pathThread;
    WeakHandler<RouteTrackerView> handler = new WeakHandler<>(this);

    ImageView placeholderView;
    RouteOverlay routeOverlay;
    boolean mapLoaded;
    float density;
    /**
     * mapRealSize is the side of the square view; mapShowSize is the part of it meant to be
     * visible.
     */
    int mapRealSize;
    int mapShowSize;

    public RouteTrackerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RouteTrackerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        density = context.getResources().getDisplayMetrics().density;
        placeholderView = new ImageView(context);
        placeholderView.setImageResource(R.drawable.route_default);
        routeOverlay = new RouteOverlay(context);
        routeOverlay.setMarkerIcons(context,
            R.drawable.ic_wp_route_start_small,
            R.drawable.ic_wp_route_end_small,
           0);
        Resources res = context.getResources();
        mapRealSize = res.getDimensionPixelSize(R.dimen.map_real_size);
        mapShowSize = res.getDimensionPixelSize(R.dimen.map_show_size);
        // The callback arrives in onMapReady.
        getMapAsync(this); // 启动地图初始化.
    }

    /**
     * Message 2 handler: does nothing if no route was set or the route has been collected;
     * otherwise passes the path and its start and end points to the overlay.
     */
    private void updateOverlay() {
        if (mapInfoRef != null) {
            Workout2 mapInfo = mapInfoRef.get();
            if (mapInfo != null) {
                routeOverlay.setRoute(
                        mapInfo.path,
                        mapInfo.pathX,
                        mapInfo.pathY,
                        null
                );
            }
        }
    }

    /**
     * Message 1 starts a build and message 2 refreshes the overlay; a message already pending is
     * not queued again, so bursts of layout and data changes lead to one build.
     */
    private void scheduleMessage(int msg) {
        if (!handler.hasMessages(msg)) {
            handler.sendEmptyMessage(msg);
        }
    }

    /**
     * Returns until the map is ready, the view is measured and a route is present; each of those
     * events posts message 1 again, so the build runs once the last one arrives.
     */
    private void startPathBuild() {
        if (googleMap == null ||
            viewWidth == 0 || viewHeight == 0 ||
            mapInfoRef == null || mapInfoRef.get() == null
        )
            return;
        Workout2 info = mapInfoRef.get();
        // newLatLngBounds with width, height and padding fits the bounds into a pad-by-pad box at
        // the map's center with no extra padding; mapShowSize 200 px gives a 160 px box, leaving a
        // margin inside the visible part.
        final int pad = (int) (mapShowSize * 0.8f);
        googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(routeBounds, pad, pad,0));
        CameraPosition mapStatus = googleMap.getCameraPosition();
        // The thread stores the width and height it projected for in info.pointCount and
        // info.elapsedSeconds; if the camera object and both sizes match and a path exists, the
        // old path is shown again.
        if (     mapStatus == lastCameraPosition &&
            viewWidth == info.pointCount &&
            viewHeight == info.elapsedSeconds &&
            info.path != null)
        {
            //没什么变化就回显
            updateOverlay();
            return;
        }
        lastCameraPosition = mapStatus;
        Projection projection = googleMap.getProjection();
        {
            // Projecting the four bound corners here gives PointProjector enough to map any
            // GeoPoint to pixels on the worker thread.
            LatLngBounds bounds = routeBounds;
            LatLng southwest = bounds.southwest;
            LatLng northeast = bounds.northeast;
            LatLng northwest = new LatLng(northeast.latitude, southwest.longitude);
            LatLng southeast = new LatLng(southwest.latitude, northeast.longitude);
            Point swPoint = projection.toScreenLocation(southwest);
            Point nwPoint = projection.toScreenLocation(northwest);
            Point nePoint = projection.toScreenLocation(northeast);
            Point sePoint = projection.toScreenLocation(southeast);
            PointProjector pointProjector = new PointProjector(
                    new GeoPoint(southwest), new GeoPoint(northwest),
                    new GeoPoint(northeast), new GeoPoint(southeast),
                    swPoint, nwPoint,
                    nePoint, sePoint);
            // Replacing pathThread makes any older thread that is still running discard its
            // result.
            pathThread = new RoutePathThread(this, info, pointProjector, viewWidth, viewHeight);
        }
        pathThread.start();
    }

    @Override
    public void handleMessage(Message msg) {
        switch(msg.what) {
            case 1:
                startPathBuild();
                break;
            case 2:
                updateOverlay();
                break;
        }
    }

    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;
        googleMap.setMapStyle(new MapStyleOptions(TextDecoder.decode("KHtWZhdhHXUcZTN5FmVNOkVyXmFWInMiEWwAbRZuAFQKcBEiSCIFYQxlC3NIaQxvCSIdIkF0JmwRchYiSVsPIgVpB2kQaQVpGnlFOkRvCWZFfWx9Hnt9ZhFhEXUBZSB5A2VWOlB0G2EAcw50RCxNcxN5XWVAc306L3tHdhpzHWIabB10CyJTIgFmASIbXRJd", "testflag")));
        googleMap.setOnMapLoadedCallback(this);
        UiSettings uiSettings = googleMap.getUiSettings();
        uiSettings.setMapToolbarEnabled(false);
        uiSettings.setCompassEnabled(false);
        googleMap.setMapType(mapType);
        scheduleMessage(1);
    }

    @Override
    public void onMapLoaded() {
        mapLoaded = true;
        // The placeholder stays until the map has drawn, then is hidden.
        if (placeholderView.getVisibility() != INVISIBLE)
            placeholderView.setVisibility(INVISIBLE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        scheduleMessage(1);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops pending builds and overlay refreshes so none run while the view is detached.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both dimensions are forced to mapRealSize while keeping the caller's mode; a change in
        // measured size triggers a rebuild because the projected pixels depend on it.
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(mapRealSize, MeasureSpec.getMode(widthMeasureSpec));
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(mapRealSize, MeasureSpec.getMode(heightMeasureSpec));
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int oldWidth = viewWidth;
        int oldHeight = viewHeight;
        int newWidth = getMeasuredWidth();
        int newHeight = getMeasuredHeight();
        if (oldWidth != newWidth || oldHeight != newHeight) {
            viewWidth = newWidth;
            viewHeight = newHeight;
            scheduleMessage(1);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Turns each touch delivered to this view into a click, and returns false so the view does
        // not claim the gesture.
        performClick();
        return false;
    }

    @Override
    public boolean performClick() {
        super.performClick();
        return false;
    }

    /**
     * Adds each child at most once. The placeholder is skipped once the map has loaded, and its
     * padding centers the visible area: a real size of 300 and a show size of 200 give 50 px on
     * every side.
     */
    public void attachOverlays() {
        if (placeholderView.getParent() != this && !mapLoaded) {
            int pad = (mapRealSize - mapShowSize) / 2;
            placeholderView.setPadding(pad, pad, pad, pad);
            addView(placeholderView, mapRealSize, mapRealSize);
        }
        if (routeOverlay.getParent() != this) {
            routeOverlay.setBackgroundColor(backgroundColor);
            routeOverlay.setLineStyle(
                    lineColor,
                    lineWidth * density
            );
            addView(routeOverlay, mapRealSize, mapRealSize);
        }
    }

    public void setMapRouteInfo(Workout2 info) {
        mapInfoRef = new WeakReference<>(info);
        attachOverlays();
        // bottom and left become the southwest corner, top and right the northeast, so info.bounds
        // holds latitudes in top and bottom and longitudes in left and right.
        routeBounds = new LatLngBounds(
                new LatLng(info.bounds.bottom, info.bounds.left),
                new LatLng(info.bounds.top, info.bounds.right)
        );
        scheduleMessage(1);
    }

    /**
     * Holds the view and route weakly so a running build does not keep them alive.
     */
    static class RoutePathThread extends Thread {
        final WeakReference<RouteTrackerView> viewRef;
        final WeakReference<Workout2> mapInfoRef;
        final PointProjector projection;
        final int width;
        final int height;

        public RoutePathThread(
                RouteTrackerView view,
                Workout2 info,
                PointProjector projector,
                int width, int height) {
            super();
            viewRef = new WeakReference<>(view);
            mapInfoRef = new WeakReference<>(info);
            projection = projector;
            this.width = width;
            this.height = height;
        }

        @Override
        public void run() {
            Workout2 info = mapInfoRef.get();
            if (info == null)
                return;
            List<GeoPoint> points = info.points;
            if (points == null) {
                return;
            }
            final int count = points.size();
            Path path = new Path();
            float[] sv, ev;
            sv = ev = null;
            // Zero points give an empty path and null end points; a single point serves as both
            // start and end.
            if (count > 0) {
                float[] firstXY = projection.project(info.points.get(0));
                sv = firstXY;
                path.moveTo(firstXY[0], firstXY[1]);
                if (count == 1) {
                    ev = firstXY;
                }
            }
            for (int index = 1; index < count; index++) {
              float[] nextXY = projection.project(info.points.get(index));
                path.lineTo(nextXY[0], nextXY[1]);
                if (index == count - 1) {
                    ev = nextXY;
                }
            }
            RouteTrackerView view = viewRef.get();
            if (view == null) {
                return;
            }
            // 只有最新的线程才更新路径
            if (view.pathThread != currentThread()) {
                return;
            }
            // Results go into the shared Workout2, where startPathBuild's reuse check and
            // updateOverlay read them.
            info.path = path;
            info.pointCount = width;
            info.elapsedSeconds = height;
            info.pathX = sv;
            info.pathY = ev;
            view.scheduleMessage(2);
            // Clearing the field marks that no build is in progress.
            view.pathThread = null;
        }
    }
}
