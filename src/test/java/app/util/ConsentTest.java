/*
 * Opens the consent form through GdprHelper on a bare activity and checks that a banner load fails
 * while the form waits. It presses the form's positive button, then checks that the form counts as
 * closed and the same banner load now succeeds. bannerFills is the probe: it loads one banner
 * through BannerAdProvider and reports whether onAdLoaded ran.
 */
package app.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.atomic.AtomicBoolean;

import admodel.AdConfig;
import admodel.AdError;
import admodel.AdInfo2;
import admodel.AdItem;
import ads2.AdsManager;
import ads2.BannerAdProvider;
import ng.AdListener;

/** Job: the consent form is asked for and shown, and ads fill only once the user consents. */
@RunWith(RobolectricTestRunner.class)
public class ConsentTest {

    @Test
    public void adsWaitForTheUsersConsent() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GdprHelper.INSTANCE.showForm(activity);
        // Runs the posted form request so the form is loaded before showFormIfLoaded asks for it.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(GdprHelper.INSTANCE.showFormIfLoaded(activity));
        assertFalse(bannerFills(activity));

        // The form is expected to be the most recent AlertDialog. Its positive button stands for
        // consent.
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(GdprHelper.INSTANCE.isFormOpened());
        assertTrue(bannerFills(activity));
    }

    /**
     * Returns false both when the load fails and when it has not reported by the end of the
     * idling.
     */
    private static boolean bannerFills(Activity activity) {
        // AtomicBoolean gives the anonymous callback a final holder it can write to.
        AtomicBoolean loaded = new AtomicBoolean();
        // The AdItem names AdsManager's banner provider class and uses banner-unit as the unit id.
        new BannerAdProvider().load(activity, new AdItem(AdsManager.bannerProviderClassName, "b", new AdConfig("banner-unit")),
                new AdListener.AdCallback() {
                    @Override
                    public void onAdLoaded(Context context, View view, AdInfo2 info) {
                        loaded.set(true);
                    }

                    @Override
                    public void onAdFailed(Context context, AdError error) {
                    }

                    @Override
                    public void onAdClicked(Context context, AdInfo2 info) {
                    }

                    @Override
                    public void onAdImpression(Context context, AdInfo2 info) {
                    }

                    @Override
                    public void onAdDismissed(Context context) {
                    }

                    @Override
                    public boolean keepPending() {
                        return false;
                    }
                });
        // Idles three times because each pass may post more work. A result still pending after
        // that counts as not loaded.
        for (int i = 0; i < 3; i++) shadowOf(Looper.getMainLooper()).idle();
        return loaded.get();
    }
}
