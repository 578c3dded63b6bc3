package app.config2;

import android.content.Context;
import android.text.TextUtils;

import java.util.Arrays;

import app.ads.AdUtils;

/**
 * The remove-ads products: allUrls holds every product id whose purchase turns ads off (a restore
 * honours each of them), selectBaseUrl the one on sale, which the remote config may name.
 */
public final class ServerConfig {
    public static final String[] allUrls = {"remove_ads"};

    private ServerConfig() {
    }

    public static String selectBaseUrl(Context context) {
        String productId = AdUtils.getString(context, "remove_ads_product", "");
        return !TextUtils.isEmpty(productId) && Arrays.asList(allUrls).contains(productId) ? productId : allUrls[0];
    }
}
