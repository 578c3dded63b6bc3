/*
 * Singleton wrapper around one BillingClient. Every public request goes through whenConnected,
 * which runs it at once on a ready client or first builds and connects a new one. Results come
 * back through the app's listener types, and the outcome of a purchase flow arrives later in
 * onPurchasesUpdated through the stored purchaseListener. A service disconnect drops the client,
 * so the next request reconnects.
 */
package billing;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.billing.BillingListener;
import app.billing.ConsumeListener;
import app.billing.DetailsListener;
import app.billing.HistoryListener;
import app.billing.QueryListener;

/**
 * The app's one connection to Play Billing: it connects on demand, lists the owned purchases,
 * looks products up and starts a purchase flow, answering through the app's billing listeners.
 */
public class BillingService {
    /**
     * Created lazily on the first getInstance call, which is synchronized so two threads cannot
     * each create one.
     */
    private static BillingService instance;

    /**
     * Replaced whenever a request finds it missing or not ready, and set to null by disconnect.
     */
    private BillingClient client;
    /**
     * Listener of the purchase flow in progress. Only one is kept, so starting another flow
     * replaces it.
     */
    private QueryListener purchaseListener;

    public static synchronized BillingService getInstance() {
        if (instance == null) {
            instance = new BillingService();
        }
        return instance;
    }

    private static String describe(BillingResult result) {
        // Builds the text for every error callback: the response code plus the library's debug
        // message.
        return "Error: " + result.getResponseCode() + " " + result.getDebugMessage();
    }

    /** Runs the task once the client is connected; a failed connection goes to the listener's onError. */
    private synchronized void whenConnected(Context context, Runnable task, BillingListener listener) {
        // A ready client is reused and the task runs on the calling thread. Otherwise the task
        // runs later, inside the setup callback.
        if (client != null && client.isReady()) {
            task.run();
            return;
        }
        // Uses the application context so the client holds no activity. All purchase updates are
        // routed to onPurchasesUpdated.
        client = BillingClient.newBuilder(context.getApplicationContext())
                .setListener(this::onPurchasesUpdated)
                .enablePendingPurchases()
                .build();
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    task.run();
                } else {
                    // Each listener type here is passed as a BillingListener, so a failed setup
                    // reaches its onError and the task is never run. A failed request, by
                    // contrast, goes to that type's own error method.
                    listener.onError(describe(result));
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Clearing the client makes the next request build and connect a fresh one.
                disconnect();
            }
        });
    }

    /** Connects and reports every owned purchase, subscriptions first, then one-time products. */
    public void connect(Context context, HistoryListener listener) {
        // The two queries run one after the other: subscriptions first, then one-time products
        // inside the first callback. A failure in either reports onHistoryError and skips
        // onHistory.
        whenConnected(context, () -> client.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(),
                (subsResult, subs) -> {
                    if (subsResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                        listener.onHistoryError(describe(subsResult));
                        return;
                    }
                    client.queryPurchasesAsync(
                            QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                            (inappResult, inapp) -> {
                                if (inappResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                                    listener.onHistoryError(describe(inappResult));
                                    return;
                                }
                                // Subscriptions come first in the merged list. Empty results still
                                // call onHistory, with an empty list.
                                ArrayList<Purchase> all = new ArrayList<>(subs);
                                all.addAll(inapp);
                                listener.onHistory(all);
                            });
                }), listener);
    }

    /** Looks up the products of one type. */
    public void queryProducts(Context context, List<String> productIds, String productType, DetailsListener listener) {
        // All ids share one product type. The list is built before connecting, so the task only
        // has to send it.
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        for (String id : productIds) {
            products.add(QueryProductDetailsParams.Product.newBuilder().setProductId(id).setProductType(productType).build());
        }
        whenConnected(context, () -> client.queryProductDetailsAsync(
                QueryProductDetailsParams.newBuilder().setProductList(products).build(),
                (result, details) -> {
                    if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        listener.onDetails(details);
                    } else {
                        listener.onDetailsError(describe(result));
                    }
                }), listener);
    }

    public void queryDetails(Context context, String productId, String productType, DetailsListener listener) {
        // Wraps the single id in a list of one.
        queryProducts(context, Collections.singletonList(productId), productType, listener);
    }

    /** Starts the store's purchase screen; the bought purchases come to the listener's onPurchases. */
    public void launchPurchaseFlow(Activity activity, ArrayList<BillingFlowParams.ProductDetailsParams> params, QueryListener listener) {
        whenConnected(activity, () -> {
            // Set before launching, because the purchase result arrives later through
            // onPurchasesUpdated, not in this return value.
            purchaseListener = listener;
            BillingResult result = client.launchBillingFlow(activity,
                    BillingFlowParams.newBuilder().setProductDetailsParamsList(params).build());
            // If the launch fails at once, the listener is cleared so a later update cannot reach
            // it, and the error is reported through onQueryError.
            if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                purchaseListener = null;
                listener.onQueryError(describe(result));
            }
        }, listener);
    }

    private void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        // Taking the listener and clearing it delivers each flow's result exactly once. Updates
        // that arrive with no flow pending are dropped.
        QueryListener listener = purchaseListener;
        purchaseListener = null;
        if (listener == null) return;
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            listener.onPurchases(purchases);
        } else {
            listener.onQueryError(describe(result));
        }
    }

    /** Consumes one purchase, so it can be bought again (the debug screen). */
    public void consume(Context context, Purchase purchase, ConsumeListener listener) {
        // Consumes by purchase token; the token handed back in the callback is not used.
        whenConnected(context, () -> client.consumeAsync(
                ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(),
                (result, token) -> {
                    if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        listener.onConsumeSuccess();
                    } else {
                        listener.onConsumeError(describe(result));
                    }
                }), listener);
    }

    public synchronized void disconnect() {
        if (client != null) {
            // Ends the connection before dropping the reference. A second call does nothing,
            // because a null client is skipped.
            client.endConnection();
            client = null;
        }
    }
}
