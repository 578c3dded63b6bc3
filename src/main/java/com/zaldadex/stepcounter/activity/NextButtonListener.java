/*
 * Animation-end handler that leaves visibility alone, unlike its parent, and only toggles whether
 * the next arrow accepts taps. It uses the parent's isReplaced test to decide.
 */
package com.zaldadex.stepcounter.activity;

import android.animation.Animator;
import android.app.Activity;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

/**
 * Ends the next arrow's tap bounce in the year report: the arrow takes taps again unless the
 * share bar or the intro's start button is about to replace it.
 */
public class NextButtonListener extends NextEndListener {

    public NextButtonListener(boolean arriveAtShareButtonPage, boolean arriveAtLastPage, Activity activity) {
        super(arriveAtShareButtonPage, arriveAtLastPage, activity);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Skips a finishing or destroyed activity, so no views are changed once it is going away.
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        // Not clickable while a replacement is coming, so taps during the hand-over do nothing.
        activity.findViewById(R.id.iv_next).setClickable(!isReplaced());
    }
}
