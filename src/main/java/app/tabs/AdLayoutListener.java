package app.tabs;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;
import pedometer.stepcounter.calorieburner.pedometerforwalking.activity.MainActivity;

import app.lifecycle.TextDecoder;

/**
 * Records the bottom container's height on each layout and sends an intent, limited to one
 * package, through q0.a_2 every time that container lays out.
 */
public class AdLayoutListener implements View.OnLayoutChangeListener {

    private int containerHeight;
    private boolean laidOut = false;

    /**
     * Gives the ad height to exactly one of the two holders and sets the other to 0, so only one
     * holder takes space. A non-positive adHeight changes nothing and leaves the earlier heights
     * in place.
     */
    public static void applyAdHeight(MainActivity context, View root, int adHeight) {
        if (context == null || root == null) {
            return;
        }
        if (adHeight > 0) {
            boolean isOnlineAd = context.useSecondAdHolder();
            View adContainer = root.findViewById(R.id.v_ad_holder);
            View adContainer1 = root.findViewById(R.id.v_ad_holder1);
            if (isOnlineAd) {
                if (adContainer != null) {
                    ViewGroup.LayoutParams layoutParams = adContainer.getLayoutParams();
                    if (layoutParams != null) {
                        layoutParams.height = 0;
                        adContainer.setLayoutParams(layoutParams);
                    }
                }

                if (adContainer1 != null) {
                    ViewGroup.LayoutParams layoutParams = adContainer1.getLayoutParams();
                    // This return is the last step of the branch; any step added after it would be
                    // skipped when the params are null.
                    if (layoutParams == null) {
                        return;
                    }
                    layoutParams.height = adHeight;
                    adContainer1.setLayoutParams(layoutParams);
                }
            } else {
                if (adContainer != null) {
                    ViewGroup.LayoutParams layoutParams = adContainer.getLayoutParams();
                    if (layoutParams != null) {
                        layoutParams.height = adHeight;
                        adContainer.setLayoutParams(layoutParams);
                    }
                }

                if (adContainer1 != null) {
                    ViewGroup.LayoutParams layoutParams = adContainer1.getLayoutParams();
                    if (layoutParams == null) {
                        return;
                    }
                    layoutParams.height = 0;
                    adContainer1.setLayoutParams(layoutParams);
                }
            }
        }
    }

    /**
     * Only v_ad_holder is collapsed; v_ad_holder1 keeps whatever height it had.
     */
    public static void collapseAdHolder(View root) {
        if (root == null) {
            return;
        }
        View adHolder = root.findViewById(R.id.v_ad_holder);
        if (adHolder != null) {
            ViewGroup.LayoutParams params = adHolder.getLayoutParams();
            if (params != null) {
                params.height = 0;
                adHolder.setLayoutParams(params);
            }
        }
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Layout changes of any view other than the bottom container are ignored.
        if (v.getId() == R.id.ll_bottom_container) {
            // Height in px from the new bounds, e.g. top 1800 and bottom 1960 give 160.
            containerHeight = bottom - top;
            laidOut = true;
            Intent intent = new Intent(TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rQiFPNUQxQTpUMUEjXy5FJkcvVG5DekERRzFE", "testflag"));
            intent.setPackage(app.lifecycle.TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuZw==", "testflag"));
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(v.getContext()).sendBroadcast(intent);
        }
    }

    /**
     * Returns 0 until the first layout of the bottom container, so a caller cannot tell "not
     * measured yet" from a zero-height container.
     */
    public int getContainerHeight() {
        return laidOut ? containerHeight : 0;
    }

}
