/*
 * Runs in-app product and subscription purchases on top of the shared BillingService and keeps the
 * resulting entitlement status and cached prices in PrefsStore. Construction starts a background
 * connection that loads purchase history into a PurchaseStore and, optionally, queries product
 * details; those listeners post message codes to a handler, and handle() then restores status,
 * caches subscription prices or caches one-time prices. startPurchaseFlow checks Play services,
 * queries details for the chosen product and launches the billing flow; a purchase counts only if
 * its signature verifies, after which storeStatus records it. Static getters read cached prices
 * back by catalog index or product id, with catalog defaults when nothing is cached. The activity
 * is held only weakly and the callback and product id fields are shared by every flow; release
 * drops pending messages and disconnects.
 */
package app.billing2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import app.analytics.Analytics;
import billing.BillingService;
import app.billing.DetailsListener;
import app.billing.HistoryListener;
import app.billing.QueryListener;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import app.config2.ServerConfig;
import app.config3.FeatureFlags;
import com.google.android.gms.common.GoogleApiAvailability;
import app.premium.PremiumChecker;
import app.storage.PrefsStore;
import app.strings.ObfuscatedStrings;
import app.lifecycle.TextDecoder;
import app.ui.WeakHandler;
import app.util.DialogHelper;
import app.util.EventLogger;
import app.util.FileLogger;
import app.util.StepUtils;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;

/**
 * 商品购买拼装
 */

public class PurchaseManager implements WeakHandler.MessageTarget {
    /**
     * Tag for logDebug/logError and the direct Log.d dumps; also used as the prefix of several
     * FileLogger entries in syncProducts.
     */
    private static final String LOG_TAG = TextDecoder.decode("Pnk9YRBIDGweZXI=", "testflag");


    /**
     * Event category for failures and for the steps of the purchase flow.
     */
    private static final String ERROR_TAG = TextDecoder.decode("OmEWSBdsGWUc6NOtgrmw", "testflag");

    /**
     * Event category for handler messages, restore results and history outcomes.
     */
    private static final String STATUS_TAG = TextDecoder.decode("OmEWSBdsGWUc5viljq-i", "testflag");

    /**
     * Event category for the outcome of a launched purchase flow.
     */
    private static final String WARN_TAG = TextDecoder.decode("OmEWSBdsGWUc6NOtgrnf59yT152f", "testflag");


    /**
     * Key that hasVerifiedPurchase passes to SignatureVerifier; initBilling decodes the same
     * encoded text inline instead of reading this field, so both must change together.
     */
    final String publicKey = TextDecoder.decode("Pkk9QjtqKE4sZwxxDmsGR153AUJzURpGNUEqQzJRTEE-ST1CMWciQy9RIkELUitFBlBdQmZIK0whaQRJNC8mUBlSFjQbUFpuDWFMOSlKPkcXZnVTBnAPU0ZrHEoxaQ5HKTQFbAJSKk4WeCp3Fm0XaihNUCtAcypsA3IRUUd6RVREThJ1A1kxeTpqElUhWQJOFVN2MmQzanclOARiCmUWZRBtIzcYOCVZFkMgOSdDJFIQbmM2QlIrcxxGFHUFUkErNW0nSQdzMzIMLyNICUtEaCV2fVl1NjcvHWtVNQAvN244RB83CnkCSl5zIG4vYjd0IU9yVHV4b0hBSiNvBlEcUEJRMVA9cANzXkNWcTRrB0IjakB4SjYbVBtkIXUZMRM2WGYzVBRnPlQsODNLD28DUjRHA251MzxjDDhXOEMxNXcCNCdDJFkPMCV0PTRVVT5EVWdDZ2dkDXICZSNjATY9UxxWBjQWZF1xH0ouMQFDDTAMY0hjZ2I8UUUxEEc8RBlOIlE9RDNRKEI=", "testflag");


    /**
     * Posted when purchase history holds a listed product; handle() then runs finishRestore.
     */
    private static final int MSG_FINISH = 1;

    /**
     * Posted when the history query fails; handle() only logs it.
     */
    private static final int MSG_FAILED = 2;

    /**
     * Posted after subscription details are stored in inventory; handle() then runs syncProducts
     * to cache their prices.
     */
    private static final int MSG_QUERY = 3;

    /**
     * Posted by either product-details query on error; handle() only logs it.
     */
    private static final int MSG_RESTORE_FAILED = 4;

    /**
     * Carries the one-time product details list in Message.obj; handle() passes it to
     * storeProductDetails.
     */
    private static final int MSG_PURCHASE_LIST = 5;

    /**
     * Application context used for prefs, logging and billing calls, so no activity is pinned by
     * these long-lived uses.
     */
    private Context appContext;

    /**
     * Created in init before the background connection starts, so every listener in initBilling
     * finds it non-null.
     */
    private WeakHandler<PurchaseManager> handler;

    /**
     * Read and written only through updateActivity; the referent can be collected at any time, so
     * every user null-checks the result.
     */
    private WeakReference<Activity> activityRef;

    /**
     * Set by startPurchaseFlow and read later by queryPurchases, startPurchase and the retry
     * button of showGoProDialog.
     */
    private String productId;

    /**
     * Product ids that history entries are matched against; filled from SkuCatalog.skuList by the
     * first initBilling if still empty.
     */
    private List<String> skuList;

    /**
     * Null until setCallback; every notification site checks it first.
     */
    private PurchaseCallback callback;

    /**
     * Replaced by each initBilling; holds verified purchases from history and subscription
     * details. Null before the first initBilling runs, which finishRestore and syncProducts check.
     */
    private PurchaseStore inventory;


    /**
     * Shows the same dialog as showGoProDialog; used by the failure path of startPurchase.
     */
    private void showErrorDialog(final Activity activity) {
        showGoProDialog(activity);
    }

    /**
     * Also just shows the go-pro dialog; used by the failure path of startPurchaseFlow.
     */
    private void showErrorDialogLater(final Activity activity) {
        showGoProDialog(activity);
    }

    /**
     * Writes only when the debug flag is on; null or empty messages are dropped because
     * TextUtils.isEmpty treats null as empty.
     */
    private void logDebug(String msg) {
        if (ObfuscatedStrings.debugEnabled) {
            if (TextUtils.isEmpty(msg)) {
                return;
            }
            Log.d(LOG_TAG, msg);
        }
    }

    /**
     * Error-level twin of logDebug with the same flag and empty-message rules.
     */
    private void logError(String msg) {
        if (ObfuscatedStrings.debugEnabled) {
            if (TextUtils.isEmpty(msg)) {
                return;
            }
            Log.e(LOG_TAG, msg);
        }
    }

    /**
     * Caches one-time product prices delivered through MSG_PURCHASE_LIST. For each non-null detail
     * whose type equals the decoded type constant that initBilling also passes for its
     * ServerConfig.allUrls query, the formatted price string goes under the bare product id and
     * the micros under the id plus suffix, via storeKey. Null or empty lists return at once;
     * entries of other types are skipped.
     */
    private void storeProductDetails(List<ProductDetails> details) {
        if (details == null || details.size() <= 0) {
            return;
        }
        for (int i = 0; i < details.size(); i++) {
            final ProductDetails detail = details.get(i);
            if (detail == null) {
                continue;
            }
            String productType = detail.getProductType();
            String productId = detail.getProductId();
            if (StepUtils.isLogEnabled()) {
                logError(TextDecoder.decode("AGECZTtuCHAeUBVpBWVVIBdyXmRHYytUDXAAPQ==", "testflag") + productType + TextDecoder.decode("U3AGbxZ1CnQnZD0=", "testflag") +
                        productId);
            }
            if (productType.equals(TextDecoder.decode("Gm4VcHA=", "testflag"))) {
                ProductDetails.OneTimePurchaseOfferDetails offerDetails = detail.getOneTimePurchaseOfferDetails();
                if (offerDetails != null) {
                    String formattedPrice = offerDetails.getFormattedPrice();
                    long priceMicros = offerDetails.getPriceAmountMicros();
                    String priceCurrencyCode = offerDetails.getPriceCurrencyCode();
                    // For a product id "p" this writes the price string under storeKey(false, "p")
                    // and the micros under storeKey(true, "p"); getStoredValueByKey reads the
                    // first back.
                    PrefsStore.getInstance(appContext).putString(storeKey(false, productId), formattedPrice);
                    PrefsStore.getInstance(appContext).putLong(storeKey(true, productId), priceMicros);
                    // For one specific product id a local broadcast follows the write, so
                    // in-process receivers learn that its price is now cached.
                    if (TextDecoder.decode("A2UQbx9lHWUcXxVlC28ZZThhVXM=", "testflag").equals(productId)) {
                        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(appContext).sendBroadcast(new Intent(TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rTDxDNUwtQjtPL0QkQTVUMFU3RHBUd18MRSBULE40XzhJIFQ=", "testflag")));
                    }
                    // Skips only the diagnostic dump below; the prefs writes and broadcast have
                    // already happened.
                    if (!ObfuscatedStrings.debugEnabled && FeatureFlags.alwaysEnabled()) {
                        continue;
                    }
                    Log.d(LOG_TAG, TextDecoder.decode("kZT44uaAi5Tu4vOAhJTv4vOAEUl8QQ9QVG8DZhZyMGUHYR1skJTp4vqAhZTm4vuAhZSx4qaAvZT04vGAkZT04ueAlpTy4v2AjJTn4vKAjZTn4qWA0JTf4uCAh5Tz4uCAkZT04uaAi5Tu4vOAhJTv4vOA05Sy4suAlpTl4ueAlpTz4uCA", "testflag"));
                    Log.d(LOG_TAG, TextDecoder.decode("kZT2IBVlHUYBcgphEnQKZDdyWGNXOg==", "testflag") + formattedPrice);
                    Log.d(LOG_TAG, TextDecoder.decode("kZT2IBVlHVAcaQRlJ20AdQl0fGlRcjBzOg==", "testflag") + priceMicros);
                    Log.d(LOG_TAG, TextDecoder.decode("kZT2IBVlHVAcaQRlJXUdcgJuUnlxbztlOg==", "testflag") + priceCurrencyCode);
                    Log.d(LOG_TAG, TextDecoder.decode("kZTg4uaAi5Tu4vOAhJTv4vOA05Sy4suAlpTl4ueAlpTz4uCAkJTp4vqAhZTm4vuAhZSx4qaAvZT04vGAkZT04ueAlpTy4v2AjJTn4vKAjZTn4qWA0JTf4uCAh5Tz4uCAkZT04uaAi5Tu4vOAhJTv4vOA05Sy4suAlpTl4ueAlpTz4uCAkJTp4vqAhZTm4vuAhZSx4qaAvZT04vGAkZT04ueAlpTy4v2A", "testflag"));
                }
            }
        }
    }

    /**
     * Copies subscription prices from inventory into prefs under index-based keys. It walks
     * SkuCatalog.skuList and uses extraSkus at the same index for both the log name and the key,
     * so the two arrays must line up index by index. Products with no details, a type other than
     * the decoded subscription constant, or no offers are skipped.
     */
    private void syncProducts() {
        if (inventory == null) {
            FileLogger.getInstance().appendSecondary(appContext, TextDecoder.decode("Pnk9YRBIDGweZRUgFWEZZTdyWGNXIBZuAmULdBxyDSBOIBp1Hmw=", "testflag"));
            return;
        }
        for (int i = 0; i < SkuCatalog.skuList.length; i++) {
            String productId = SkuCatalog.skuList[i];
            ProductDetails details = inventory.getSkuDetailsBySku(productId);
            String altProductId = SkuCatalog.extraSkus[i];
            if (details == null) {
                FileLogger.getInstance().appendSecondary(appContext, LOG_TAG + altProductId + TextDecoder.decode("Uz1JIBx1BWw=", "testflag"));
                continue;
            }
            String productType = details.getProductType();
            // Same decoded type constant that initBilling uses for its subscription details query.
            if (!productType.equals(TextDecoder.decode("AHUWcw==", "testflag"))) {
                continue;
            }
            List<ProductDetails.SubscriptionOfferDetails> offerDetailsList = details.getSubscriptionOfferDetails();
            if (offerDetailsList == null || offerDetailsList.size() <= 0) {
                continue;
            }

            for (ProductDetails.SubscriptionOfferDetails offerDetails : offerDetailsList) {
                List<ProductDetails.PricingPhase> pricingPhases = offerDetails.getPricingPhases().getPricingPhaseList();
                // Diagnostic dump of every offer and phase; it does not affect what is stored.
                if (ObfuscatedStrings.debugEnabled || !FeatureFlags.alwaysEnabled()) {
                    JSONArray offerTags = new JSONArray(offerDetails.getOfferTags());
                    Log.d(LOG_TAG, TextDecoder.decode("kZT44uaAi5Tu4vOAhJTv4vOA", "testflag") + offerTags + TextDecoder.decode("UyAbZhRlG0QLdAZpCuL7gIWUseKmgL2U9OLxgJGU9OLngJaU8uL9gIyU5-LygI2U5-KlgNCU3-LggIeU8-LggJGU9OLmgIuU7uLzgISU7-LzgNOUsuLLgJaU5eLngJaU8-LggJCU6eL6gIWUgA==", "testflag"));

                    int idx = 0;
                    for (ProductDetails.PricingPhase pricingPhase : pricingPhases) {
                        if (idx != 0) {
                            Log.d(LOG_TAG, TextDecoder.decode("kZT24uaAi5Tu4vOAhJTv4vOA05Sy4suAlpTl4ueAlpTz4uCAkJTp4vqAhZTm4vuAhZSx4qaAvZT04vGAkZT04ueAlpTy4v2AjJTn4vKAjZTn4qWA0JTf4uCAh5Tz4uCAkZT04uaAi5Tu4vOAhJTv4vOA05Sy4suAlpTl4ueAlpTz4uCAkJTp4vqAhZTm4vuAhZSx4qaA", "testflag"));
                        }
                        Log.d(LOG_TAG, TextDecoder.decode("kZT2IBVlHUIHbAtpCGcseQRsVENddTF0Og==", "testflag") + pricingPhase.getBillingCycleCount());
                        Log.d(LOG_TAG, TextDecoder.decode("kZT2IBVlHUIHbAtpCGc_ZRVpXmQ6", "testflag") + pricingPhase.getBillingPeriod());
                        Log.d(LOG_TAG, TextDecoder.decode("kZT2IBVlHUYBcgphEnQKZDdyWGNXOg==", "testflag") + pricingPhase.getFormattedPrice());
                        // Strips three decoded patterns from the formatted price for this log line
                        // only; the stored value is left unchanged.
                        Log.d(LOG_TAG, TextDecoder.decode("kZT2IAJyAGMLQwhkAzo=", "testflag") + pricingPhase.getFormattedPrice().replaceAll(TextDecoder.decode("L2Qr", "testflag"), "").replaceAll(TextDecoder.decode("Ly4=", "testflag"), "").replaceAll(TextDecoder.decode("LA==", "testflag"), ""));
                        Log.d(LOG_TAG, TextDecoder.decode("kZT2IBVlHVAcaQRlJ20AdQl0fGlRcjBzOg==", "testflag") + pricingPhase.getPriceAmountMicros());
                        Log.d(LOG_TAG, TextDecoder.decode("kZT2IBVlHVAcaQRlJXUdcgJuUnlxbztlOg==", "testflag") + pricingPhase.getPriceCurrencyCode());
                        Log.d(LOG_TAG, TextDecoder.decode("kZT2IBVlHVILYxJyFGUBYwJNXmRXOg==", "testflag") + pricingPhase.getRecurrenceMode());
                        idx++;
                    }
                    Log.d(LOG_TAG, TextDecoder.decode("kZTg4uaAi5Tu4vOAhJTv4vOA05Sy4suAlpTl4ueAlpTz4uCAkJTp4vqAhZTm4vuAhZSx4qaAvZT04vGAkZT04ueAlpTy4v2AjJTn4vKAjZTn4qWA0JTf4uCAh5Tz4uCAkZT04uaAi5Tu4vOAhJTv4vOA05Sy4suAlpTl4ueAlpTz4uCAkJTp4vqAhZTm4vuAhZSx4qaAvZT04vGAkZT04ueAlpTy4v2AjJTn4vKAjZTn4qWA0JTf4uCAh5Tz4uCAkZT04uaAi5Tu4vOAhJTv4vOA", "testflag"));
                }

                // Only offers with exactly one tag and one pricing phase are stored; an offer with
                // two phases is skipped. Because the key depends only on i, a later qualifying
                // offer of the same product overwrites an earlier one.
                if (offerDetails.getOfferTags().size() != 1 || pricingPhases.size() != 1) {
                    continue;
                }
                final String token = offerDetails.getOfferTags().get(0);
                final ProductDetails.PricingPhase pricingPhase = pricingPhases.get(0);

                String formattedPrice = pricingPhase.getFormattedPrice();
                final long priceMicros = pricingPhase.getPriceAmountMicros();

                FileLogger.getInstance().appendSecondary(appContext, LOG_TAG + altProductId + TextDecoder.decode("I3IdYxc9", "testflag") + formattedPrice + altProductId + TextDecoder.decode("PmkXch1zPQ==", "testflag") + priceMicros);

                // For i = 2 this writes the price string under keyFor(2, false) and the micros
                // under keyFor(2, true), the keys getStoredString and getStoredTime read.
                PrefsStore.getInstance(appContext).putString(keyFor(i, false), formattedPrice);
                PrefsStore.getInstance(appContext).putLong(keyFor(i, true), priceMicros);
            }

        }
    }

    /**
     * Persists the status, forwards it to PremiumChecker and, for any nonzero value, records a
     * past subscription. finishRestore stores 0 when no listed purchase is found and
     * cachedRewards[i] otherwise; startPurchase stores the SkuLookup index of the bought product.
     */
    public static void storeStatus(Context context, int status) {
        PrefsStore.getInstance(context).putInt(TextDecoder.decode("A3IRZi1rDHkxcxJiFWMdaQVlbnRLcGU=", "testflag"), status);
        PremiumChecker.getInstance(context).updateStatus(status);
        if (status != 0) {
            StepUtils.hasSubscribedBefore(context, 1);
        }
    }

    // Remembers a newly given activity; otherwise returns the one still referenced, if any.
    private Activity updateActivity(Activity activity) {
        Activity temp = null;
        if (activityRef != null) {
            temp = activityRef.get();
        }
        // A null argument is a pure read and never overwrites the stored reference, which is why
        // listeners call updateActivity(null) to get the current activity.
        if (activity == null || temp == activity) {
            return temp;
        }
        activityRef = new WeakReference<>(activity);
        return activity;
    }

    /**
     * Validates in order: details present, activity still alive, productId non-empty, productId
     * listed in SkuCatalog.skuList. Only the last two notify onUnavailable. It then builds a
     * single ProductDetailsParams and launches the flow; results come back through the listener
     * below.
     */
    private void startPurchase(final ProductDetails skuDetails) {
        if (skuDetails == null) {
            EventLogger.logEventWithValue(appContext, ERROR_TAG, TextDecoder.decode("U1MfdTZlHWEHbBQ9W24abGw=", "testflag"));
            return;
        }
        final Activity activity = updateActivity(null);
        if (activity == null) {
            EventLogger.logEventWithValue(appContext, ERROR_TAG, TextDecoder.decode("U2MbbgZlEXRTPQl1Cmw=", "testflag"));
            if (StepUtils.isDebugMode()) {
                logDebug(TextDecoder.decode("Pnk9YRBIDGweZRUgCHUDbEc9DCBTYysoGVMOdSk=", "testflag"));
            }
            return;
        }
        if (TextUtils.isEmpty(productId)) {
            EventLogger.logEventWithValue(appContext, ERROR_TAG, TextDecoder.decode("A3UGYxphGmVOcwx1RmUCcBN5", "testflag"));
            if (StepUtils.isDebugMode()) {
                logDebug(TextDecoder.decode("Pnk9YRBIDGweZRUgFnUdYw9hQmUSRTJwAHlNbSBrASk=", "testflag"));
            }
            FileLogger.getInstance().appendSecondary(appContext, TextDecoder.decode("Pnk9YRBIDGweZRUgFnUdYw9hQmUSRTJwAHlNbSBrASk=", "testflag"));
            if (callback != null) {
                callback.onUnavailable();
            }
            return;
        }
        if (!isKnownSku(productId)) {
            EventLogger.logEventWithValue(appContext, ERROR_TAG, TextDecoder.decode("A3UGYxphGmVOcwx1RmkBYwhyQ2VRdA==", "testflag"));
            if (StepUtils.isDebugMode()) {
                logDebug(TextDecoder.decode("Pnk9YRBIDGweZRUgFnUdYw9hQmUSITZzJ3UHcxByHWIWUx91Wm06axsp", "testflag"));
            }
            FileLogger.getInstance().appendSecondary(appContext, TextDecoder.decode("Pnk9YRBIDGweZRUgFnUdYw9hQmUSITZzJ3UHcxByHWIWUx91Wm06axsp", "testflag"));
            if (callback != null) {
                callback.onUnavailable();
            }
            return;
        }

        try {
            if (StepUtils.isDebugMode()) {
                logDebug(TextDecoder.decode("B2gRbiJ1G2MGYRRlXCA=", "testflag") + skuDetails.toString());
            }

            // Only the first subscription offer's token is used, so a product with several offers
            // always buys offer 0; products without subscription offers are launched without a
            // token.
            String selectedOfferToken = "";
            List<ProductDetails.SubscriptionOfferDetails> offerDetailsList = skuDetails.getSubscriptionOfferDetails();
            if (offerDetailsList != null && offerDetailsList.size() > 0) {
                selectedOfferToken = offerDetailsList.get(0).getOfferToken();
            }

            ArrayList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
            productDetailsParamsList.add((!TextUtils.isEmpty(selectedOfferToken)
                    ? BillingFlowParams.ProductDetailsParams.newBuilder().setOfferToken(selectedOfferToken).setProductDetails(skuDetails)
                    : BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(skuDetails)).build());

            BillingService.getInstance().launchPurchaseFlow(activity, productDetailsParamsList, new QueryListener() {
                private void showGoPro(Activity activity) {
                    showGoProDialog(activity);
                }

                // Errors containing either of two decoded markers are recorded as warnings only;
                // any other error also shows the go-pro dialog on the UI thread. Every path then
                // notifies onError and disconnects the shared billing service.
                @Override
                public void onQueryError(String error) {
                    if (StepUtils.isLogEnabled()) {
                        logError(TextDecoder.decode("AHQVcgZCAGwCaQlnRm8BUBJyUmhTczpGFWkJZRc6IA==", "testflag") + error);
                    }
                    final Activity activity = updateActivity(null);
                    if (activity != null) {
                        if (!TextUtils.isEmpty(error) && error.contains(TextDecoder.decode("FnIGbwA6XiAj", "testflag"))) {
                            EventLogger.logEventWithValue(appContext, WARN_TAG, TextDecoder.decode("lrfG58mPj4vL5vuJ", "testflag"));
                        } else if (!TextUtils.isEmpty(error) && error.contains(TextDecoder.decode("FnIGbwA6WCAj", "testflag"))) {
                            EventLogger.logEventWithValue(appContext, WARN_TAG, TextDecoder.decode("lJTc5vq3jI_45tGI", "testflag"));
                        } else {
                            EventLogger.logEventWithValue(appContext, WARN_TAG, TextDecoder.decode("lqTF6MalIA==", "testflag") + error);
                            activity.runOnUiThread(() -> showGoPro(activity));
                        }
                    }
                    if (callback != null) {
                        callback.onError();
                    }
                    BillingService.getInstance().disconnect();
                }

                @Override
                public void onPurchases(List<Purchase> purchases) {
                    if (StepUtils.isDebugMode()) {
                        logDebug(TextDecoder.decode("AHQVcgZCAGwCaQlnRm8BUBJyUmhTczpTAWMGZQBzTiA=", "testflag"));
                    }
                    int code = SkuLookup.indexOfSku(skuDetails.getProductId());
                    if (!hasVerifiedPurchase(purchases)) {
                        code = -1;
                    }
                    EventLogger.logEventWithValue(appContext, WARN_TAG, TextDecoder.decode("m7TZ5Muwjrv95vqf", "testflag"));
                    EventLogger.logEventWithValue(appContext, WARN_TAG, TextDecoder.decode("A3UGYxphGmU6eRdlRj0g", "testflag") + code);
                    EventLogger.sendEvent(appContext, WARN_TAG, TextDecoder.decode("A3UGYxphGmU6eRdlRj0g", "testflag") + code);
                    if (code != -1) {
                        if (StepUtils.isDebugMode()) {
                            logDebug(TextDecoder.decode("AWUHdR50SWkdUxJjBWUcc0dwRHJRaD5zEVQccBYgSSA=", "testflag") + code);
                        }
                        EventLogger.logEventWithValue(appContext, WARN_TAG, TextDecoder.decode("m7TZ5Muwjrv95vqfgIj_5e2f", "testflag"));
                        FileLogger.getInstance().appendSecondary(appContext, TextDecoder.decode("Pnk9YRBIDGweZRUgFGUcdQt0EWlBUypjF2UWc1NwAXIQaBVzF1QQcAsgWiA=", "testflag") + code);
                        storeStatus(appContext, code);
                        if (callback != null) {
                            callback.onPurchased();
                        }
                    } else {
                        EventLogger.logEventWithValue(appContext, WARN_TAG, TextDecoder.decode("U3ABchFoCHMLVB5wAyBSPUctMQ==", "testflag"));
                        FileLogger.getInstance().appendSecondary(appContext, TextDecoder.decode("Pnk9YRBIDGweZRUgFnUdYw9hQmVmeS9lVD1YIF4x", "testflag"));
                        if (StepUtils.isDebugMode()) {
                            logDebug(TextDecoder.decode("NlImTyAgLFI8TzUgCW4mYQVQRHJRaD5zEUYMbhpzHGUXIDFSIE87ICtSNU9S", "testflag"));
                        }
                    }
                }

                // Only logs; neither the callback nor the dialog is triggered here.
                @Override
                public void onError(String error) {
                    EventLogger.logEventWithValue(appContext, ERROR_TAG, TextDecoder.decode("lojp5dWLjIz4Yg5sCmkBZ0djXWlXbivl0LGNtKU=", "testflag"));
                    if (StepUtils.isLogEnabled()) {
                        logError(TextDecoder.decode("AHQVcgZCAGwCaQlnRmkBaRNGUGleZTs6IA==", "testflag") + error);
                    }
                }
            });
        } catch (Exception e) {
            if (StepUtils.isLogEnabled()) {
                logError(TextDecoder.decode("AHQVcgZCAGwCaQlnRkUXYwJwRWldbmUg", "testflag") + e.getMessage());
            }
            EventLogger.logEventWithValue(appContext, ERROR_TAG, TextDecoder.decode("A3UGYxphGmVORR9jA3AbaQhuET0g", "testflag") + e.toString());
            FileLogger.getInstance().appendSecondary(appContext, TextDecoder.decode("Pnk9YRBIDGweZRUgI3gMZRd0WG9cIGIg", "testflag") + e.toString());
            e.printStackTrace();
            if (callback != null) {
                callback.onError();
            }
            activity.runOnUiThread(() -> showErrorDialog(activity));
        }
    }

    /**
     * Looks up details for the current productId with the type from SkuLookup and hands the first
     * result to startPurchase. An empty result only logs, and detail errors show the go-pro
     * dialog, so the callback is not notified on these paths.
     */
    private void queryPurchases() {
        // One-element holder lets the anonymous listener assign a result, since captured locals
        // must be effectively final.
        final ProductDetails[] details = {null};
        String productType = SkuLookup.getProductType();
        Log.i(LOG_TAG, TextDecoder.decode("HlMfdUgg", "testflag") + productId + TextDecoder.decode("XyA=", "testflag") + productType);
        BillingService.getInstance().queryDetails(appContext, productId, productType, new DetailsListener() {
            private void showGoPro(Activity activity) {
                showGoProDialog(activity);
            }

            @Override
            public void onDetailsError(String msg) {
                EventLogger.logEventWithValue(appContext, ERROR_TAG, msg);
                if (StepUtils.isLogEnabled()) {
                    logError(TextDecoder.decode("AnURcgtTAnUqZRNhD2wcOkdlQ3JdciA=", "testflag") + msg);
                }
                final Activity activity = updateActivity(null);
                if (activity != null) {
                    activity.runOnUiThread(() -> showGoPro(activity));
                }
            }

            @Override
            public void onError(String error) {
                EventLogger.logEventWithValue(appContext, ERROR_TAG, TextDecoder.decode("lojp5dWLjIz4Yg5sCmkBZ0djXWlXbivl0LGNtKU=", "testflag"));
                if (StepUtils.isLogEnabled()) {
                    logError(TextDecoder.decode("FWkGcwZRHGUceTRrE0QKdAZpXSBbbjZ0MmEMbBZkTiA=", "testflag") + error);
                }
                FileLogger.getInstance().appendSecondary(appContext, TextDecoder.decode("Pnk9YRBIDGweZRVzEmEddDd1Q2NaYSxlVG8LSRJiJ2UHdQRGG24AcwZlAyAUZRx1C3QRaUFGPmkYdRdl", "testflag"));
            }

            @Override
            public void onDetails(List<ProductDetails> skuDetails) {
                EventLogger.logEventWithValue(appContext, ERROR_TAG, TextDecoder.decode("AnURcgtTAnUqZRNhD2wcIChL", "testflag"));
                if (skuDetails != null && skuDetails.size() > 0) {
                    details[0] = skuDetails.get(0);
                    if (StepUtils.isDebugMode()) {
                        logDebug(TextDecoder.decode("AnURcgtTAnUqZRNhD2wcOiA=", "testflag"));
                    }
                    startPurchase(details[0]);
                } else {
                    if (StepUtils.isLogEnabled()) {
                        logError(TextDecoder.decode("AnURcgtTAnUqZRNhD2wcOkdlXHBGeQ==", "testflag"));
                    }
                }
            }
        });
    }

    /**
     * Key is extraSkus[index], plus the decoded suffix when the flag is true; the suffixed key
     * holds the micros long and the plain key the price string. index must be within extraSkus.
     */
    private static String keyFor(int index, boolean formatted) {
        return SkuCatalog.extraSkus[index] + (formatted ? TextDecoder.decode("PmkXcm8=", "testflag") : "");
    }

    /**
     * A stored 0 counts as not cached, so nothing stored at index 3 returns SkuCatalog.prices[3].
     */
    public static long getStoredTime(Context ctx, int index) {
        long value = PrefsStore.getInstance(ctx).getLong(keyFor(index, true), 0L);
        if (value == 0) {
            value = SkuCatalog.prices[index];
        }
        return value;
    }

    /**
     * Same string as getStoredString, with one decoded substring replaced by another when
     * isLocaleMatch is true.
     */
    public static String getStoredValue(Context ctx, int index) {
        String result = getStoredString(ctx, index);
        if (isLocaleMatch(ctx)) {
            return result.replace(TextDecoder.decode("Lg==", "testflag"), TextDecoder.decode("LA==", "testflag"));
        }
        return result;
    }

    /**
     * Falls back to SkuCatalog.altSkus[index] when nothing has been cached for that index yet.
     */
    public static String getStoredString(Context ctx, int index) {
        String locale = PrefsStore.getInstance(ctx).getString(keyFor(index, false), "");
        if (TextUtils.isEmpty(locale)) {
            locale = SkuCatalog.altSkus[index];
        }
        return locale;
    }

    // Preference key for a product id, with the micros suffix when requested.
    private static String storeKey(boolean formatted, String productId) {
        // storeKey(true, id) equals the key keyFor builds for an extraSkus entry equal to id,
        // since both append the same decoded suffix.
        return new StringBuilder()
                .append(productId)
                .append(formatted ? TextDecoder.decode("PmkXcm8=", "testflag") : "")
                .toString();
    }

    /**
     * Reads the price string stored by storeProductDetails for a product id; unlike the index
     * getters it has no catalog fallback and returns empty when uncached, skipping the
     * replacement.
     */
    public static String getStoredValueByKey(Context ctx, String key) {
        String str = PrefsStore.getInstance(ctx).getString(storeKey(false, key), "");
        if (!TextUtils.isEmpty(str) && isLocaleMatch(ctx)) {
            return str.replace(TextDecoder.decode("Lg==", "testflag"), TextDecoder.decode("LA==", "testflag"));
        }
        return str;
    }

    /**
     * The handler must exist before initInBackground runs, because the background listeners post
     * to it. The catch only covers starting the thread; failures inside initBilling are caught on
     * that thread.
     */
    private void init() {
        EventLogger.logEventWithValue(appContext, TextDecoder.decode("OmEWSBdsGWVy", "testflag"), TextDecoder.decode("Gm4ddA==", "testflag"));
        this.handler = new WeakHandler<>(this);
        try {
            initInBackground(true, SkuCatalog.copySkuList(), SkuCatalog.copySkuList());
        } catch (Exception e) {
            EventLogger.logEventWithValue(appContext, ERROR_TAG, TextDecoder.decode("HG49YRBTDHQbcCFpCGkcaAJkEUVKYzpwAGkKbiA=", "testflag") + e.toString());
            if (StepUtils.isLogEnabled()) {
                logError(TextDecoder.decode("NnIGbwAgGHULch5pCGdPaQl2VG5Gby15WiAkbhx0HGUBIBVzC24KIAFwAnIHdAZvCSBYbhJwLW8TcgBzAC4=", "testflag"));
            }
            FileLogger.getInstance().appendSecondary(appContext, TextDecoder.decode("Pnk9YRBIDGweZRUgCW4mYQVTVHRHcBlpGmkWaBZkVEULYxFwBmkGbiA=", "testflag") + e.toString());
        }
    }

    /**
     * True only when the StepUtils language code equals one decoded code; a null language code
     * gives false.
     */
    public static boolean isLocaleMatch(Context context) {
        String language = StepUtils.getLanguageCode(context);
        if (TextDecoder.decode("F2U=", "testflag").equals(language)) {
            return true;
        }
        return false;
    }

    /**
     * True as soon as one non-null purchase verifies against publicKey; a null or empty list gives
     * false.
     */
    private boolean hasVerifiedPurchase(List<Purchase> purchases) {
        if (purchases == null) {
            return false;
        }
        for (Purchase purchase : purchases) {
            if (purchase != null && SignatureVerifier.verifyPurchase(publicKey, purchase.getOriginalJson(), purchase.getSignature())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Linear scan of SkuCatalog.skuList; a null id gives false because equals(null) is false.
     */
    private boolean isKnownSku(String productId) {
        for (int i = 0; i < SkuCatalog.skuList.length; i++) {
            if (SkuCatalog.skuList[i].equals(productId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Restores status from the verified purchases in inventory. The first listed product with a
     * purchase stores its cachedRewards value and stops, so with purchases at indexes 0 and 2 only
     * cachedRewards[0] is stored. The first ServerConfig.allUrls product with a purchase turns on
     * ad removal; it is never turned off here. With no subscription match, status 0 is stored.
     * onRefreshed fires whenever inventory exists.
     */
    public void finishRestore() {
        if (inventory == null) {
            if (StepUtils.isLogEnabled()) {
                logError(TextDecoder.decode("A3IbYxdzGlAbcgRoB3MKSQlmXjoSbipsGD1YbTpudg==", "testflag"));
            }
            return;
        }
        boolean isSubscriptionActive = false;
        for (int i = 0; i < SkuCatalog.skuList.length; i++) {
            String productId = SkuCatalog.skuList[i];
            if (inventory.getPurchaseBySku(productId) != null) {
                String logName = SkuCatalog.extraSkus[i];
                EventLogger.logEventWithValues(appContext, STATUS_TAG, TextDecoder.decode("AGUAUwdiGmMcaQVlMnkfZQ==", "testflag") + logName, "");
                storeStatus(appContext, SkuCatalog.cachedRewards[i]);
                Analytics.logEvent(TextDecoder.decode("AGUAUwdiGmMcaQVlMnkfZQ==", "testflag") + logName);
                FileLogger.getInstance().appendSecondary(appContext, TextDecoder.decode("AGUAUwdiGmMcaQVlMnkfZQ==", "testflag") + logName);
                isSubscriptionActive = true;
                break;
            }
        }
        for (int i = 0; i < ServerConfig.allUrls.length; i++) {
            if (inventory.getPurchaseBySku(ServerConfig.allUrls[i]) != null) {
                StepUtils.setRemoveAds(appContext, true);
                if (StepUtils.isLogEnabled()) {
                    logError(TextDecoder.decode("AGUAUhdtBnYLZCZkRnQddQI6IA==", "testflag") + ServerConfig.allUrls[i]);
                }
                FileLogger.getInstance().appendSecondary(appContext, TextDecoder.decode("AGUAUhdtBnYLZCZkRjE9", "testflag") + ServerConfig.allUrls[i]);
                break;
            }
        }
        if (!isSubscriptionActive) {
            EventLogger.sendEvent(appContext, STATUS_TAG, TextDecoder.decode("AGUAUwdiGmMcaQVlMnkfZUdTZEJhQw1JNkU6VCpQMV89TzpF", "testflag"));
            storeStatus(appContext, 0);
            Analytics.logEvent(TextDecoder.decode("AGUAUwdiGmMcaQVlMnkfZUdTZEJhQw1JNkU6VCpQMV89TzpF", "testflag"));
            FileLogger.getInstance().appendSecondary(appContext, TextDecoder.decode("AGUAUwdiGmMcaQVlMnkfZUdTZEJhQw1JNkU6VCpQMV89TzpF", "testflag"));
        }
        if (callback != null) {
            callback.onRefreshed();
        }
    }

    /**
     * Runs on the thread started by initInBackground. It replaces inventory, connects with a
     * history listener, and when syncProducts is true also queries subscription details for
     * productIds and one-time details for ServerConfig.allUrls, reporting each result to the
     * handler.
     */
    public void initBilling(boolean syncProducts, List<String> data, List<String> productIds) {
        try {
            if (skuList == null || skuList.size() <= 0) {
                skuList = new ArrayList<>(Arrays.asList(SkuCatalog.skuList));
            }
            inventory = new PurchaseStore();
            BillingService.getInstance().connect(appContext, new HistoryListener() {
                @Override
                public void onHistoryError(String error) {
                    if (StepUtils.isLogEnabled()) {
                        logError(TextDecoder.decode("AnURcgtQHHINaAZzAy0AbjZ1VHJLRj5pGGUBOiA=", "testflag") + error);
                    }
                    handler.sendEmptyMessage(MSG_FAILED);
                }

                @Override
                public void onHistory(ArrayList<Purchase> purchases) {
                    if (StepUtils.isDebugMode()) {
                        logDebug(TextDecoder.decode("AnURcgtQHHINaAZzAyAAbjZ1VHJLUjpzAWwRIA==", "testflag"));
                    }
                    // Verified purchases go into inventory, but matching uses each purchase's
                    // first product id whether or not it verified. An unverified match still posts
                    // MSG_FINISH, and finishRestore then finds nothing in inventory and stores 0.
                    if (purchases != null && purchases.size() > 0) {
                        Log.i(TextDecoder.decode("Pnk9YRBIDGweZXI=", "testflag"), TextDecoder.decode("AnURcgtQHHINaAZzAyADaRR0H3Nbejog", "testflag") + purchases.size());
                        boolean validatedSuccess = false;
                        List<String> allUrlList = new ArrayList<>(Arrays.asList(ServerConfig.allUrls));
                        boolean matchedSub = false;
                        for (Purchase purchase : purchases) {
                            String packageName = purchase.getOriginalJson();
                            String token = purchase.getSignature();
                            if (SignatureVerifier.verifyPurchase(TextDecoder.decode("Pkk9QjtqKE4sZwxxDmsGR153AUJzURpGNUEqQzJRTEE-ST1CMWciQy9RIkELUitFBlBdQmZIK0whaQRJNC8mUBlSFjQbUFpuDWFMOSlKPkcXZnVTBnAPU0ZrHEoxaQ5HKTQFbAJSKk4WeCp3Fm0XaihNUCtAcypsA3IRUUd6RVREThJ1A1kxeTpqElUhWQJOFVN2MmQzanclOARiCmUWZRBtIzcYOCVZFkMgOSdDJFIQbmM2QlIrcxxGFHUFUkErNW0nSQdzMzIMLyNICUtEaCV2fVl1NjcvHWtVNQAvN244RB83CnkCSl5zIG4vYjd0IU9yVHV4b0hBSiNvBlEcUEJRMVA9cANzXkNWcTRrB0IjakB4SjYbVBtkIXUZMRM2WGYzVBRnPlQsODNLD28DUjRHA251MzxjDDhXOEMxNXcCNCdDJFkPMCV0PTRVVT5EVWdDZ2dkDXICZSNjATY9UxxWBjQWZF1xH0ouMQFDDTAMY0hjZ2I8UUUxEEc8RBlOIlE9RDNRKEI=", "testflag"), packageName, token)) {
                                if (purchase.getProducts().size() > 0 && StepUtils.isDebugMode()) {
                                    logDebug(TextDecoder.decode("IGsBIBtzSW8ZbgJkXCA=", "testflag") + purchase.getProducts().get(0));
                                }
                                inventory.indexPurchase(purchase);
                            }
                            String itmList = "";
                            if (purchase.getProducts().size() > 0) {
                                itmList = purchase.getProducts().get(0);
                            }
                            if (!TextUtils.isEmpty(itmList) && skuList.contains(itmList)) {
                                matchedSub = true;
                            }
                            if (!TextUtils.isEmpty(itmList) && allUrlList.contains(itmList)) {
                                validatedSuccess = true;
                            }
                        }
                        // A match defers to finishRestore, which calls onRefreshed itself;
                        // otherwise status is reset to 0 here and onRefreshed is called directly.
                        if (matchedSub || validatedSuccess) {
                            handler.sendEmptyMessage(MSG_FINISH);
                            return;
                        } else {
                            storeStatus(appContext, 0);
                            if (callback == null) {
                                return;
                            }
                        }
                    } else {
                        storeStatus(appContext, 0);
                        if (StepUtils.isDebugMode()) {
                            logDebug(TextDecoder.decode("AGUAUwdiGmMcaQVlMnkfZUdTZEJhQw1JNkU6VCpQMV89TzpF", "testflag"));
                        }
                        if (callback == null) {
                            return;
                        }
                    }
                    // Reached only after both branches above have returned early on a null
                    // callback.
                    callback.onRefreshed();
                }

                @Override
                public void onError(String error) {
                    EventLogger.logEventWithValue(appContext, TextDecoder.decode("OmEWSBdsGWUc5viljq-i", "testflag"), TextDecoder.decode("AnURcgtQHHINaAZzAyAGbg50d2FbbDpkkaTU6Mel", "testflag"));
                    if (StepUtils.isLogEnabled()) {
                        logError(TextDecoder.decode("AnURcgtQHHINaAZzAy0Gbg50d2FbbDpkTiA=", "testflag") + error);
                    }
                }
            });
            if (syncProducts) {
                BillingService.getInstance().queryProducts(appContext, productIds, TextDecoder.decode("AHUWcw==", "testflag"), new DetailsListener() {
                    @Override
                    public void onDetailsError(String msg) {
                        handler.sendEmptyMessage(MSG_RESTORE_FAILED);
                        if (StepUtils.isLogEnabled()) {
                            logError(TextDecoder.decode("AnURcgtTAnUqZRNhD2wcLQhuYHVXciZGFWkJZRc6VFM4VStUK1AsXz1VJVNGIA==", "testflag") + msg);
                        }
                    }

                    @Override
                    public void onError(String error) {
                        EventLogger.logEventWithValue(appContext, TextDecoder.decode("OmEWSBdsGWUc5viljq-i", "testflag"), TextDecoder.decode("AnURcgtTAnUqZRNhD2wcIA5uWHR0YTZsEWSApMLowKU=", "testflag"));
                    }

                    @Override
                    public void onDetails(List<ProductDetails> skuList) {
                        // Details are stored before MSG_QUERY is posted so syncProducts sees them;
                        // an empty or null result posts nothing.
                        if (skuList != null && skuList.size() > 0) {
                            for (ProductDetails detail : skuList) {
                                inventory.putSkuDetails(detail);
                            }
                            handler.sendEmptyMessage(MSG_QUERY);
                            if (StepUtils.isDebugMode()) {
                                logDebug(TextDecoder.decode("AnURcgtTAnUqZRNhD2wcLUdvX1FHZS15JmUWdR90IA==", "testflag"));
                            }
                        }
                    }
                });

                BillingService.getInstance().queryProducts(appContext, Arrays.asList(ServerConfig.allUrls), TextDecoder.decode("Gm4VcHA=", "testflag"), new DetailsListener() {
                    @Override
                    public void onDetailsError(String msg) {
                        handler.sendEmptyMessage(MSG_RESTORE_FAILED);
                    }

                    @Override
                    public void onError(String error) {

                    }

                    @Override
                    public void onDetails(List<ProductDetails> skuList) {
                        if (StepUtils.isLogEnabled()) {
                            logError(TextDecoder.decode("AnURcgtTAnUqZRNhD2wcIDRLZF9mWQ9FK0krQSNQIA==", "testflag"));
                        }
                        if (skuList != null && skuList.size() > 0) {
                            // The list travels in Message.obj to handle(), which casts it back and
                            // passes it to storeProductDetails.
                            Message tempMessage = handler.obtainMessage(MSG_PURCHASE_LIST);
                            tempMessage.obj = skuList;
                            tempMessage.sendToTarget();
                        }
                    }
                });
            }
        } catch (Exception e) {
            // A setup exception is only logged; inventory may already have been replaced and no
            // callback is notified.
            e.printStackTrace();
            if (StepUtils.isLogEnabled()) {
                logError(TextDecoder.decode("AnURcgtQHHINaAZzA0QKdAZpXXMIIA==", "testflag") + e.getMessage());
            }
        }

    }

    /**
     * Each call starts a new thread, and each run replaces inventory.
     */
    public void initInBackground(final boolean syncProducts, final List<String> skuList, final List<String> subscriptionSkuList) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    initBilling(syncProducts, skuList, subscriptionSkuList);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * The connection starts before the caller can call setCallback, so results that arrive earlier
     * see a null callback and skip notification.
     */
    public PurchaseManager(Activity activity) {
        this.appContext = activity.getApplicationContext();
        updateActivity(activity);
        init();
    }

    public void setCallback(PurchaseCallback callback) {
        this.callback = callback;
    }

    /**
     * Shown when Play services are unavailable; its button only dismisses. Resource or window
     * failures are caught and printed.
     */
    public void showNoPermissionDialog(Activity activity) {
        try {
            MaterialDialog.Builder builder = DialogHelper.createBaseDialog(activity);
            builder.title(activity.getResources().getString(2131886551))
                    .content(activity.getResources().getString(2131886184));

            builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        } catch (Exception e) {
            if (StepUtils.isDebugMode()) {
                logDebug(TextDecoder.decode("NngXZQJ0AG8AIFog", "testflag") + e.toString());
            }
            e.printStackTrace();
        }
    }

    /**
     * The positive action retries startPurchaseFlow with the stored productId on the current
     * activity, if it is still alive. The display event is logged only after show() returns
     * without throwing.
     */
    public void showGoProDialog(Activity activity) {
        try {
            MaterialDialog.Builder builder = DialogHelper.createBaseDialog(activity);
            builder.title(activity.getResources().getString(2131886657))
                    .content(activity.getResources().getString(2131886669))
                    .positiveText(activity.getResources().getString(2131886183));

            builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                    EventLogger.logEventWithValue(appContext, TextDecoder.decode("OmEWSBdsGWUcIBVlEnIW5du51qqX", "testflag"), TextDecoder.decode("lILN5fW7G2Uacnk=", "testflag"));
                    final Activity activity = updateActivity(null);
                    if (activity != null) {
                        startPurchaseFlow(activity, productId);
                    }
                    dialog.dismiss();
                }
            });

            builder.onNegative(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                    dialog.dismiss();
                }
            });
            builder.show();

            EventLogger.logEventWithValue(appContext, TextDecoder.decode("OmEWSBdsGWUcIBVlEnIW5du51qqX", "testflag"), TextDecoder.decode("lrHh59a6", "testflag"));
        } catch (Exception e) {
            if (StepUtils.isDebugMode()) {
                logDebug(TextDecoder.decode("NngXZQJ0AG8AIFog", "testflag") + e.toString());
            }
            e.printStackTrace();
        }
    }

    /**
     * Records the activity and productId first, since the asynchronous steps read both fields. A
     * Play services result other than 0 (success) notifies onUnavailable and shows the
     * no-permission dialog; otherwise queryPurchases continues the flow.
     */
    public void startPurchaseFlow(Activity activity, String productId) {
        updateActivity(activity);
        EventLogger.logEventWithValue(appContext, ERROR_TAG, TextDecoder.decode("AHQVcgZQHHINaAZzZQ==", "testflag"));
        this.productId = productId;
        if (StepUtils.isDebugMode()) {
            logDebug(TextDecoder.decode("AHQVcgZQHHINaAZzAzocaxIg", "testflag") + productId);
        }
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(appContext) != 0) {
            EventLogger.logEventWithValue(appContext, ERROR_TAG, TextDecoder.decode("HW9URx1vDmwLUAthH1MKchFpUmU=", "testflag"));
            if (StepUtils.isDebugMode()) {
                logDebug(TextDecoder.decode("Pnk9YRBIDGweZRUgIW8AZwtlYWxTeQxlBnYMYxZzNXYSaRhhEGwMIAhhC3Nl", "testflag"));
            }
            FileLogger.getInstance().appendSecondary(appContext, TextDecoder.decode("Pnk9YRBIDGweZRUgIW8AZwtlYWxTeQxlBnYMYxZzNXYSaRhhEGwMIAhhC3Nl", "testflag"));
            if (callback != null) {
                callback.onUnavailable();
            }
            showNoPermissionDialog(activity);
            return;
        }

        try {
            final Activity innerActivity = updateActivity(null);
            // The activity was just stored, so this is null only when the caller passed null and
            // none was remembered.
            if (innerActivity == null) {
                return;
            }
            queryPurchases();
        } catch (Exception e) {
            EventLogger.logEventWithValue(appContext, ERROR_TAG, TextDecoder.decode("AHQVcgZQHHINaAZzAyAqeARlQXRbbzEg", "testflag") + e.toString());
            if (StepUtils.isDebugMode()) {
                logDebug(TextDecoder.decode("NngXZQJ0AG8AIA==", "testflag") + e.toString());
            }
            FileLogger.getInstance().appendSecondary(appContext, TextDecoder.decode("Pnk9YRBIDGweZRVzEmEddDd1Q2NaYSxlVEUdYxZwAGkcbiA=", "testflag") + e.toString());
            e.printStackTrace();
            if (callback != null) {
                callback.onError();
            }
            // Uses the activity argument, not the stored reference, to show the error dialog.
            activity.runOnUiThread(() -> showErrorDialogLater(activity));
        }
    }

    /**
     * Dispatches the codes posted by the billing listeners; unknown codes are ignored.
     */
    @Override
    public void handle(Message msg) {
        switch (msg.what) {
            case MSG_FINISH:
                EventLogger.logEventWithValue(appContext, STATUS_TAG, TextDecoder.decode("l7vs6Ma5jb_P5uavgIj_5e2f", "testflag"));
                finishRestore();
                break;
            case MSG_FAILED:
                EventLogger.logEventWithValue(appContext, STATUS_TAG, TextDecoder.decode("l7vs6Ma5j4Pr5eG1g6Te6NOl", "testflag"));
                break;
            case MSG_QUERY:
                EventLogger.logEventWithValue(appContext, STATUS_TAG, TextDecoder.decode("m6_S58mGjb_P5uavgIj_5e2f", "testflag"));
                syncProducts();
                break;
            case MSG_RESTORE_FAILED:
                EventLogger.logEventWithValue(appContext, STATUS_TAG, TextDecoder.decode("m6_S58mGjb_P5uavg6Te6NOl", "testflag"));
                break;
            case MSG_PURCHASE_LIST:
                try {
                    // Only MSG_PURCHASE_LIST carries an object, always a ProductDetails list; any
                    // failure while caching is caught and printed.
                    List<ProductDetails> list = (List<ProductDetails>) msg.obj;
                    if (list != null) {
                        storeProductDetails(list);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * onRefreshed follows a history restore, onPurchased a verified purchase, onError a failed
     * launch or query, onUnavailable a missing Play services or an empty or unlisted product id.
     */
    public interface PurchaseCallback {
        void onRefreshed();

        void onPurchased();

        void onError();

        void onUnavailable();
    }

    /**
     * Clearing the handler stops queued messages from reaching handle(); the shared billing
     * service is disconnected as well.
     */
    public void release() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        BillingService.getInstance().disconnect();
    }

    /**
     * No-op implementation for callers that need to ignore every event.
     */
    public static class EmptyCallback implements PurchaseCallback {
        @Override
        public void onRefreshed() {
        }

        @Override
        public void onPurchased() {
        }

        @Override
        public void onError() {
        }

        @Override
        public void onUnavailable() {
        }
    }
}
