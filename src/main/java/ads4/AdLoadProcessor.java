/*
 * Post-load step for an AdResponse. A response without ad data passes only if it carries a valid
 * app config; otherwise NO_AD is reported and null is returned. When the ad data has a native ad,
 * a q0_2 call chain runs with the context. The response itself comes back unchanged.
 */
package ads4;

import android.content.Context;

import com.my.target.d_2;
import com.my.target.q0_2;

public class AdLoadProcessor extends AdLoader<AdResponse> {
    public static AdLoadProcessor create() {
        return new AdLoadProcessor();
    }

    @Override

    public AdResponse load(AdResponse ad, AdConfig adConfig, AdContext baseAd, Context context) {
        AdData adData = ad.getAdData();
        if (adData == null) {
            AppConfig appConfig = ad.getAppConfig();
            // This is the only path that returns null, and it reports NO_AD on baseAd first. A
            // missing config fails here just like an invalid one.
            if (appConfig == null || !appConfig.isValid()) {
                baseAd.reportFailure(AdFailureReason.NO_AD);
                return null;
            }
            return ad;
        }
        d_2 nativeAd = adData.getNativeAd();
        if (nativeAd == null) {
            return ad;
        }
        // The chain is built from the native ad's e() value, the config's type id and the ad
        // data's extra info, and it is run with the context.
        q0_2
                .f(nativeAd.e())
                .c(adConfig.getTypeId(), adData.getExtraInfo())
                .q(context);
        return ad;
    }
}
