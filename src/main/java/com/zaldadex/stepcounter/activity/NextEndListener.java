/*
 * Animation-end handler for the next arrow. It keeps the activity and two flags fixed when the
 * animation was set up, and on end hides or shows the arrow. isReplaced is the shared test that
 * the tap-bounce subclass also uses.
 */
package com.zaldadex.stepcounter.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.view.View;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

/**
 * Ends the next arrow's slide in the year report: the arrow is gone once the page's share bar
 * (share button page) or the intro's start button (back on the first page) takes its place.
 */
public class NextEndListener extends AnimatorListenerAdapter {
    /**
     * Set once in the constructor, so they describe the page the animation was heading to.
     */
    protected final boolean arriveAtShareButtonPage;
    protected final boolean arriveAtLastPage;
    protected final Activity activity;

    public NextEndListener(boolean arriveAtShareButtonPage, boolean arriveAtLastPage, Activity activity) {
        this.arriveAtShareButtonPage = arriveAtShareButtonPage;
        this.arriveAtLastPage = arriveAtLastPage;
        this.activity = activity;
    }

    protected boolean isReplaced() {
        // Either flag is enough: the arrow goes if the share bar or the start button is about to
        // show.
        return arriveAtShareButtonPage || arriveAtLastPage;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // The animation can end after the activity has closed; returning early avoids touching its
        // views.
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        // Uses GONE rather than INVISIBLE, so the hidden arrow also gives up its layout space.
        activity.findViewById(R.id.iv_next).setVisibility(isReplaced() ? View.GONE : View.VISIBLE);
    }
}
