// Stand-in for Play Billing (com.android.billingclient:billing), which no registry here serves.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The store client. With no network and no store account it connects, lists no products, starts
 * no purchase flow (ITEM_UNAVAILABLE) and reports as owned only what a test put in TestStore.
 */
public final class BillingClient {
    /** Response codes. */
    public interface BillingResponseCode {
        int OK = 0;
        int SERVICE_DISCONNECTED = -1;
        int ITEM_UNAVAILABLE = 4;
        int ITEM_NOT_OWNED = 8;
    }

    /** Product types. */
    public interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient() {
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Always reports OK on the main looper in this stub, while Play Billing can finish setup with
     * an error.
     */
    public void startConnection(BillingClientStateListener listener) {
        MAIN.post(() -> {
            ready = true;
            listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
        });
    }

    public void endConnection() {
        ready = false;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        MAIN.post(() -> listener.onProductDetailsResponse(result(), Collections.emptyList()));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        MAIN.post(() -> listener.onQueryPurchasesResponse(result(), ready ? new ArrayList<>(TestStore.OWNED) : Collections.emptyList()));
    }

    /** Removes the owned purchase with this token; ITEM_NOT_OWNED when none has it. */
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        MAIN.post(() -> {
            BillingResult res = result();
            if (ready) {
                Purchase owned = null;
                for (Purchase p : TestStore.OWNED) {
                    if (p.getPurchaseToken().equals(params.getPurchaseToken())) owned = p;
                }
                if (owned != null) TestStore.OWNED.remove(owned);
                else res = new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Not owned.");
            }
            listener.onConsumeResponse(res, params.getPurchaseToken());
        });
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        return ready ? new BillingResult(BillingResponseCode.ITEM_UNAVAILABLE, "The store lists no such product.") : result();
    }

    private BillingResult result() {
        return ready ? new BillingResult(BillingResponseCode.OK, "")
                : new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected.");
    }

    /** Sets up a client. */
    public static final class Builder {
        /**
         * The listener is dropped here, so purchase updates never reach it, unlike Play Billing,
         * which delivers them through it.
         */
        public Builder setListener(PurchasesUpdatedListener listener) {
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Builds without checking for a listener, whereas Play Billing's build throws when none
         * was set.
         */
        public BillingClient build() {
            return new BillingClient();
        }
    }
}
