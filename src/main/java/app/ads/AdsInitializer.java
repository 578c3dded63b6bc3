/*
 * Holds decoded string constants and the class names of six ad provider classes, and offers
 * configureAds, which changes the Mobile Ads SDK's global request configuration. The constants are
 * computed once, when the class loads. Each configureAds call rebuilds the configuration from the
 * SDK's current one, so settings it does not touch are kept and repeated calls give the same
 * result.
 */
package app.ads;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;

import app.lifecycle.TextDecoder;

import kotlin.jvm.internal.Intrinsics;

public final class AdsInitializer {
    public static final AdsInitializer INSTANCE = new AdsInitializer();

    /**
     * The first three keys decode the same inputs as BannerAd's prefKeyEnabled, prefKeyUnitId and
     * prefKeyFlagged, so they hold the same strings.
     */
    public static final String testFlagKeyOne = TextDecoder.decode("EmQrZh1yNmMGaQtk", "testflag");
    public static final String testFlagKeyTwo = TextDecoder.decode("EG8ZbR1uNmMBbgFpZw==", "testflag");
    public static final String testFlagKeyThree = TextDecoder.decode("AGsdcC1pB2l0", "testflag");
    public static final String testFlagKeyFour = TextDecoder.decode("EWEaXwRpDWVv", "testflag");

    /**
     * Names come from Class.getName at class load, so they follow any renaming of the referenced
     * classes.
     */
    public static final String bannerClassName = BannerAd.class.getName();
    public static final String interstitialClassName = NativeAdLoader.class.getName();
    public static final String rewardedClassName = NativeAdLoader2.class.getName();
    public static final String nativeClassName = InterstitialAdManager.class.getName();
    public static final String appOpenClassName = InterstitialAdInfo.class.getName();
    public static final String splashClassName = InterstitialAdProvider.class.getName();

    private AdsInitializer() {

    }

    public static final void configureAds() {
        // Starting from the current configuration keeps whatever other code has already set.
        RequestConfiguration.Builder builder = MobileAds.getRequestConfiguration().toBuilder();
        Intrinsics.checkNotNullExpressionValue(
            builder,
            TextDecoder.decode("FGUAUhdxHGUddCRvCGYGZxJyUHRbbzEoXS4RbzF1HWwXZQYoKQ==", "testflag"));


        // In the Mobile Ads SDK, 1 is the value that tags requests as child-directed.
        builder.setTagForChildDirectedTreatment(1);
        builder.setMaxAdContentRating(TextDecoder.decode("Rw==", "testflag"));
        RequestConfiguration config = builder.build();

        // The configuration is global to the SDK and applies to ad requests made after this call.
        MobileAds.setRequestConfiguration(config);
    }
}
