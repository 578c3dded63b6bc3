package app.billing2;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.TestStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicBoolean;

import app.config2.ServerConfig;
import app.util.StepUtils;

/**
 * Job 33: the store's owned purchases are restored at start; a remove-ads purchase that fails the
 * signature check (the store stand-in cannot sign) leaves ads on.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoveAdsTest {

    @After
    public void forgetPurchases() {
        TestStore.reset();
    }

    @Test
    public void unsignedRemoveAdsPurchaseKeepsAdsOn() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TestStore.own(new Purchase("{\"productId\":\"" + ServerConfig.allUrls[0] + "\",\"purchaseToken\":\"token\"}", "unsigned"));
        AtomicBoolean refreshed = new AtomicBoolean();

        PurchaseManager manager = new PurchaseManager(activity);
        manager.setCallback(new PurchaseManager.EmptyCallback() {
            @Override
            public void onRefreshed() {
                refreshed.set(true);
            }
        });
        for (int i = 0; i < 500 && !refreshed.get(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        assertTrue(refreshed.get());
        assertFalse(StepUtils.isAdsRemoved(activity));
    }
}
