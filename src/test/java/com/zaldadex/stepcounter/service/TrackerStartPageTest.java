/*
 * Builds NewTrainingActivity with a type extra of 3 and runs only create and then destroy. The
 * test asserts nothing, so it passes as long as neither step throws.
 */
package com.zaldadex.stepcounter.service;

import android.content.Intent;

import com.zaldadex.stepcounter.activity.NewTrainingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The tracker's start page, opened with a type it does not know, closes without a crash. */
@RunWith(RobolectricTestRunner.class)
public class TrackerStartPageTest {

    @Test
    public void startPageOfAnUnknownTypeClosesCleanly() {
        // Neither the start (1) nor the history (2) page: the screen finishes in onCreate, then is destroyed.
        Intent opened = new Intent(RuntimeEnvironment.getApplication(), NewTrainingActivity.class).putExtra("type", 3);
        // setup() is not used. Only create and destroy run, the path an activity takes when it
        // finishes inside onCreate.
        Robolectric.buildActivity(NewTrainingActivity.class, opened).create().destroy();
    }
}
