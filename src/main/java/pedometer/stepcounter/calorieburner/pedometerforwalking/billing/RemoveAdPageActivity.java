package pedometer.stepcounter.calorieburner.pedometerforwalking.billing;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.List;

import app.ads.AdUtils;
import app.billing.DetailsListener;
import app.billing.QueryListener;
import app.billing2.PurchaseManager;
import app.config2.ServerConfig;
import billing.BillingService;
import pedometer.stepcounter.calorieburner.pedometerforwalking.R;
import purchase.PurchaseConfig;

/**
 * The remove-ads page (MainActivity.showRemoveAdsPage): offers the remove-ads subscription. Its
 * button asks the store for the product; RemoveAdPurchaseListener picks the offer and starts the
 * purchase here. A bought subscription goes through PurchaseManager's restore, whose signature
 * check decides whether ads go off.
 */
public class RemoveAdPageActivity extends AppCompatActivity {
    private PurchaseConfig purchaseConfig;
    private View progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remove_ad_page);
        progress = findViewById(R.id.pb_remove_ad_loading);
        purchaseConfig = new PurchaseConfig(ServerConfig.selectBaseUrl(this),
                AdUtils.getString(this, "remove_ads_base_plan", ""));
        findViewById(R.id.btn_remove_ad).setOnClickListener(v -> queryProduct());
        findViewById(R.id.iv_remove_ad_close).setOnClickListener(v -> finish());
    }

    private void queryProduct() {
        setLoading(this, true);
        final RemoveAdPurchaseListener listener = new RemoveAdPurchaseListener(getApplicationContext(), this, purchaseConfig);
        BillingService.getInstance().queryDetails(this, purchaseConfig.getProductId(), BillingClient.ProductType.SUBS,
                new DetailsListener() {
                    @Override
                    public void onDetails(List<ProductDetails> details) {
                        listener.onPurchasesLoaded(details);
                    }

                    @Override
                    public void onDetailsError(String msg) {
                        listener.onBillingError(msg);
                    }

                    @Override
                    public void onError(String msg) {
                        listener.onBillingError(msg);
                    }
                });
    }

    public static void setLoading(RemoveAdPageActivity activity, boolean loading) {
        activity.runOnUiThread(() -> activity.progress.setVisibility(loading ? View.VISIBLE : View.GONE));
    }

    /** Buys the offer; on success the restore re-reads the owned purchases and checks them. */
    public static void launchPurchaseFlow(RemoveAdPageActivity activity, Context context, PurchaseConfig config,
            ProductDetails productDetails, ProductDetails.SubscriptionOfferDetails offer) {
        ArrayList<BillingFlowParams.ProductDetailsParams> params = new ArrayList<>();
        params.add(BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(productDetails).setOfferToken(offer.getOfferToken()).build());
        final RemoveAdPurchaseListener listener = new RemoveAdPurchaseListener(context, activity, config);
        BillingService.getInstance().launchPurchaseFlow(activity, params, new QueryListener() {
            @Override
            public void onPurchases(List<Purchase> purchases) {
                setLoading(activity, false);
                new PurchaseManager(activity);
            }

            @Override
            public void onQueryError(String msg) {
                listener.onPurchaseFailed(msg);
            }

            @Override
            public void onError(String msg) {
                listener.onPurchaseFailed(msg);
            }
        });
    }
}
