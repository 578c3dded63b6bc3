package pedometer.stepcounter.calorieburner.pedometerforwalking.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

/**
 * Base of the app's pages: names the page for analytics and ads (getAdPlacement), keeps the
 * lifecycle flags that pages read, and after setContentView takes the layout's toolbar as the
 * action bar with the themed back arrow and finds the bottom ad bar.
 */
public abstract class BaseActivity extends BaseAdActivity {

    // Switches that pages turn off after setContentView when they style their own window.
    protected boolean baseFeatureEnabled = true;
    protected boolean baseSetupEnabled = true;
    protected boolean autoSetup = true;
    protected boolean applyBaseStyle = true;
    protected boolean animEnabled = true;
    protected boolean lightStatusBar = true;

    protected int pageStyle = 0;
    protected int statusBarConfig = 0;
    protected boolean metricUnitsSyncFlag = false;
    protected boolean skipFixTip = false;

    // Lifecycle state.
    protected boolean activityDestroyed = false;
    protected boolean destroyed = false;
    protected boolean stopped = false;
    protected boolean inBackground = false;
    protected boolean isPause = false;
    /** Cleared by the splash screen when it starts. */
    protected static boolean splashFinished = false;

    /** The bottom bar that holds the banner (R.id.ad_layout), when the layout has one. */
    protected View bottomBar;

    /** Page name for analytics; pages override this or one of its other names below. */
    public String getPageName() {
        return getScreenName();
    }

    public String getScreenName() {
        return getPageTitle();
    }

    public String getPageTitle() {
        return getClass().getSimpleName();
    }

    @Override
    public String getAdPlacement() {
        return getPageName();
    }

    /** Whether the layout's R.id.toolbar becomes the action bar. */
    protected boolean isToolbarVisible() {
        return true;
    }

    /** Home/up indicator of the action bar. */
    protected int getHomeIndicator() {
        return getBackArrowIcon();
    }

    protected boolean shouldApplyDefaults() {
        return true;
    }

    protected boolean isAdEnabled() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        adEnabled = isAdEnabled();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        bottomBar = findViewById(R.id.ad_layout);
        if (isToolbarVisible() && shouldApplyDefaults()) {
            View toolbar = findViewById(R.id.toolbar);
            if (toolbar instanceof Toolbar) {
                setSupportActionBar((Toolbar) toolbar);
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                    getSupportActionBar().setHomeAsUpIndicator(getHomeIndicator());
                }
            }
        }
    }

    @Override
    protected void onResume() {
        isPause = false;
        super.onResume();
    }

    @Override
    protected void onPause() {
        isPause = true;
        super.onPause();
    }

    @Override
    protected void onStart() {
        stopped = false;
        inBackground = false;
        super.onStart();
    }

    @Override
    protected void onStop() {
        stopped = true;
        inBackground = true;
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        activityDestroyed = true;
        destroyed = true;
        super.onDestroy();
    }
}
