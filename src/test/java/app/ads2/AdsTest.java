package app.ads2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 31: the bottom banner is built from the remote ad list, loaded through the ads SDK and placed. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Test
    public void bannerFromTheRemoteListIsPlacedInTheAdLayout() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // One AdMob banner entry in the banner placement's list, as the remote config stores it.
        activity.getSharedPreferences("remote_config", Activity.MODE_PRIVATE).edit()
                .putString("ad_list_banner", "[\"EmQZbxAtCy0=banner-unit\"]").commit();
        FrameLayout adLayout = new FrameLayout(activity);

        assertTrue(NativeBannerAdManager.getInstance().loadAd(activity, adLayout));
        for (int i = 0; i < 5; i++) shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, adLayout.getChildCount());
    }
}
