/*
 * Hosts a LocationTrackerView map with buttons that recentre the map or close the screen, and is
 * opened through Companion.start. onCreate inflates the layout, links the centre ImageView to the
 * map view and registers the click handlers. Every lifecycle callback after that forwards to the
 * same view, which as a Google Maps MapView must receive onCreate, onStart, onResume, onPause,
 * onStop, onDestroy, onLowMemory and onSaveInstanceState from its host. Each read of mapView or
 * centerMapView is null-checked, so a layout without either id fails with
 * UninitializedPropertyAccessException naming the property.
 */
package com.zaldadex.stepcounter.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import com.google.android.gms.maps.MapView;
import pedometer.stepcounter.calorieburner.pedometerforwalking.R;
import pedometer.stepcounter.calorieburner.pedometerforwalking.activity.BaseAdActivity;

import re.EdgeToEdgeHelper;
import steptracker.stepcounter.pedometer.view.LocationTrackerView;
import app.workout2.SystemBarUtils;

public final class ShareMapDetailActivity extends BaseAdActivity {

    /**
     * Static holder for start(), the entry point other screens use to open this activity.
     */
    public static final Companion Companion = new Companion(null);

    /**
     * Assigned in onCreate from location_tracker_view; every lifecycle override below dereferences
     * it, so none of them may run before onCreate has set it.
     */
    private LocationTrackerView mapView;
    private ImageView centerMapView;

    /**
     * Bound to the centre button in onCreate; asks the map view to move its camera back to its
     * stored position, and throws if mapView was never found.
     */
    private static final void onCenterClick(ShareMapDetailActivity shareMapDetailActivity, View view) {
        Intrinsics.checkNotNullParameter(shareMapDetailActivity, "this$0");
        LocationTrackerView locationTrackerView = shareMapDetailActivity.mapView;
        if (locationTrackerView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mapView");
            locationTrackerView = null;
        }
        locationTrackerView.restoreCameraPosition();
    }

    /**
     * The minimise and share-close handlers both just finish the activity, returning to whichever
     * screen started it.
     */
    private static final void onMinimizeClick(ShareMapDetailActivity shareMapDetailActivity, View view) {
        Intrinsics.checkNotNullParameter(shareMapDetailActivity, "this$0");
        shareMapDetailActivity.finish();
    }

    private static final void onShareCloseClick(ShareMapDetailActivity shareMapDetailActivity, View view) {
        Intrinsics.checkNotNullParameter(shareMapDetailActivity, "this$0");
        shareMapDetailActivity.finish();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        EdgeToEdgeHelper.apply(this);
        SystemBarUtils.applyBarColors(this);
        setContentView(R.layout.activity_share_map_detail);
        // Turns off the adEnabled flag inherited from BaseAdActivity for this screen.
        adEnabled = false;
        this.mapView = findViewById(R.id.location_tracker_view);
        this.centerMapView = findViewById(R.id.iv_center_map);
        LocationTrackerView mapView = this.mapView;
        ImageView centerMapIV = null;
        // throwUninitializedPropertyAccessException always throws, so the null assignment after it
        // is never reached; a missing view id aborts onCreate here.
        if (mapView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mapView");
            mapView = null;
        }
        ImageView centerMapIV2 = this.centerMapView;
        if (centerMapIV2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("centerMapIV");
            centerMapIV2 = null;
        }
        // Hands the centre ImageView to the map view; onDestroy passes null to drop this link
        // again.
        mapView.setCenterBtn(centerMapIV2);
        MapView baseMapView = this.mapView;
        if (baseMapView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mapView");
            baseMapView = null;
        }
        // MapView needs the saved bundle in its own onCreate to restore map state; each later
        // lifecycle callback is forwarded in the same way.
        baseMapView.onCreate(bundle);
        ImageView imageView = this.centerMapView;
        if (imageView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("centerMapIV");
        } else {
            centerMapIV = imageView;
        }
        // The anonymous listeners delegate to the static handlers above, passing this activity as
        // their this$0 argument.
        centerMapIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ShareMapDetailActivity.onCenterClick(ShareMapDetailActivity.this, view);
            }
        });
        View findViewById = findViewById(R.id.iv_map_minimize);
        // Fails here with a clear message if the layout lacks iv_map_minimize, rather than later
        // inside setOnClickListener.
        Intrinsics.checkNotNullExpressionValue(findViewById, "findViewById(...)");
        findViewById.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ShareMapDetailActivity.onMinimizeClick(ShareMapDetailActivity.this, view);
            }
        });
        View findViewById2 = findViewById(R.id.iv_share_close);
        Intrinsics.checkNotNullExpressionValue(findViewById2, "findViewById(...)");
        findViewById2.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ShareMapDetailActivity.onShareCloseClick(ShareMapDetailActivity.this, view);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The map view is destroyed after the activity's own onDestroy, and its reference to the
        // centre button is then cleared.
        super.onDestroy();
        MapView baseMapView = this.mapView;
        LocationTrackerView locationTrackerView = null;
        if (baseMapView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mapView");
            baseMapView = null;
        }
        baseMapView.onDestroy();
        LocationTrackerView locationTrackerView2 = this.mapView;
        if (locationTrackerView2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mapView");
        } else {
            locationTrackerView = locationTrackerView2;
        }
        locationTrackerView.setCenterBtn(null);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        MapView baseMapView = this.mapView;
        if (baseMapView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mapView");
            baseMapView = null;
        }
        // Passes the system's low-memory signal on to the map view.
        baseMapView.onLowMemory();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MapView baseMapView = this.mapView;
        if (baseMapView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mapView");
            baseMapView = null;
        }
        // Forwarded after the activity's own callback, as in onStart, onResume and onStop.
        baseMapView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MapView baseMapView = this.mapView;
        if (baseMapView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mapView");
            baseMapView = null;
        }
        baseMapView.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        // Rejects a null outState before the map writes its state into the same bundle the
        // activity saves.
        Intrinsics.checkNotNullParameter(bundle, "outState");
        super.onSaveInstanceState(bundle);
        MapView baseMapView = this.mapView;
        if (baseMapView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mapView");
            baseMapView = null;
        }
        baseMapView.onSaveInstanceState(bundle);
    }

    @Override
    protected void onStart() {
        super.onStart();
        MapView baseMapView = this.mapView;
        if (baseMapView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mapView");
            baseMapView = null;
        }
        baseMapView.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        MapView baseMapView = this.mapView;
        if (baseMapView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mapView");
            baseMapView = null;
        }
        baseMapView.onStop();
    }

    @Override
    public String getAdPlacement() {
        // Fixed placement name returned to BaseAdActivity for this screen.
        return "ShareMapDetail";
    }

    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * Checks context for null, then starts the activity with an explicit intent that carries
         * no extras.
         */
        public final void start(Context context) {
            Intrinsics.checkNotNullParameter(context, "context");
            context.startActivity(new Intent(context, ShareMapDetailActivity.class));
        }
    }
}
