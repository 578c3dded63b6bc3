/*
 * Loads a single native ad through the Google Mobile Ads AdLoader and hands a rendered view to the
 * caller's AdCallback. load copies options from the AdConfig extras into fields and calls
 * AdsManager.initialize with an InitCallback. On success, that callback moves to the UI thread and
 * calls loadNativeAd, which builds the loader with an AdLoadListener for the ad itself and an
 * AdListener for lifecycle events. When the ad arrives, AdLoadListener stores it in nativeAd,
 * renders it with inflateAdView and reports onAdLoaded or onAdFailed, then forwards paid events to
 * AdsManager.logPaidEvent. The listener, requestId and nativeAd fields are shared by all these
 * callbacks, and release destroys the stored ad.
 */
package ads2;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;

import admodel.AdConfig;
import admodel.AdError;
import admodel.AdInfo2;
import admodel.AdItem;
import ng.AdListener;
import ng.BaseAdProvider;
import app.ads.AdUtils;
import app.lifecycle.TextDecoder;
import app.logging.ErrorReporter;
import crashreporting.CrashReporter;
import app.telemetry.VolumeLimiter;

public class NativeAdProvider extends BaseAdProvider {
    /**
     * Keys looked up in the AdConfig extras inside load; each is decoded once, when the class is
     * initialised.
     */
    public static final String KEY_CHOICES = TextDecoder.decode("EmQrYxpvAGMLczhwCXMGdA5vbg==", "testflag");
    public static final String KEY_ASPECT = TextDecoder.decode("H2ENbwd0Nmlk", "testflag");
    public static final String KEY_LAYOUT = TextDecoder.decode("AW8bdC1sCHkBdRNfD2Q=", "testflag");
    public static final String KEY_REFRESH = TextDecoder.decode("EmQrZh1yNmMGaQtk", "testflag");
    public static final String KEY_LOOKUP = TextDecoder.decode("EG8ZbR1uNmMBbgFpZw==", "testflag");
    public static final String KEY_PERSONALIZED = TextDecoder.decode("AGsdcC1pB2l0", "testflag");
    /**
     * Label passed to AdsManager.logPaidEvent with every paid event from this provider.
     */
    private static final String TAG_PREFIX = TextDecoder.decode("MmQZbxBOCHQHdgJCB24BZXI=", "testflag");
    AdConfig adConfig;
    boolean allowPersonalized;
    /**
     * Passed unchanged to NativeAdOptions.setAdChoicesPlacement; 1 is used unless the extras give
     * another value.
     */
    int adChoicesPlacement = 1;
    /**
     * layoutId is the inner layout holding the ad's asset views, and adLayoutId is the outer
     * wrapper that must contain ad_container_root; both can be replaced from the extras.
     */
    int layoutId = R.layout.adprovider_native_small;
    int adLayoutId = R.layout.adprovider_native_medium;
    /**
     * Set in load and read by every callback, each of which skips reporting when it is null.
     */
    AdListener.AdCallback listener;
    /**
     * The most recently delivered ad, written by AdLoadListener and destroyed and cleared by
     * release.
     */
    NativeAd nativeAd;
    boolean refreshOnStart;
    String lookupId;
    /**
     * Ad unit id of the latest request, used by getName, createAdInfo and paid-event logging.
     */
    String requestId;

    /**
     * Returns the outer wrapper view, or null when nativeAd is null, when AdUtils.isBlocked
     * rejects the ad text, or when anything throws, for example a layout without one of the four
     * ids or with views of other types. It shares the provider's lock with release, so a render
     * and a destroy cannot overlap.
     */
    final synchronized View inflateAdView(Activity activity, int i, NativeAd nativeAd) {
        Context applicationContext = activity.getApplicationContext();
        try {
            View inflate2 = LayoutInflater.from(activity).inflate(i, null);
            if (nativeAd != null) {
                // Headline and body are joined with one space and checked as a single text.
                if (AdUtils.isBlocked(applicationContext, nativeAd.getHeadline() + " " + nativeAd.getBody())) {
                    return null;
                }
                // The inflated content is wrapped in a NativeAdView so the SDK can attribute
                // clicks and impressions to the registered asset views.
                NativeAdView nativeAdView = new NativeAdView(applicationContext);
                // Width matches the parent and height wraps the content.
                nativeAdView.addView(inflate2, new ViewGroup.LayoutParams(-1, -2));
                nativeAdView.setHeadlineView(inflate2.findViewById(R.id.ad_headline));
                nativeAdView.setBodyView(inflate2.findViewById(R.id.ad_body));
                nativeAdView.setCallToActionView(inflate2.findViewById(R.id.ad_call_to_action));
                nativeAdView.setIconView(inflate2.findViewById(R.id.ad_app_icon));
                ((TextView) nativeAdView.getHeadlineView()).setText(nativeAd.getHeadline());
                ((TextView) nativeAdView.getBodyView()).setText(nativeAd.getBody());
                ((TextView) nativeAdView.getCallToActionView()).setText(nativeAd.getCallToAction());
                NativeAd.Image icon = nativeAd.getIcon();
                // An ad without an icon hides the icon view completely (visibility GONE) rather
                // than leaving an empty image.
                if (icon != null) {
                    ((ImageView) nativeAdView.getIconView()).setImageDrawable(icon.getDrawable());
                } else {
                    ((ImageView) nativeAdView.getIconView()).setVisibility(8);
                }
                // Called only after every asset view is registered and filled, so the SDK sees the
                // finished view.
                nativeAdView.setNativeAd(nativeAd);
                // The bound NativeAdView is then placed inside a freshly inflated adLayoutId, and
                // that outer view is what the caller receives.
                View inflate = LayoutInflater.from(activity).inflate(this.adLayoutId, null);
                ((LinearLayout) inflate.findViewById(R.id.ad_container_root)).addView(nativeAdView);
                return inflate;
            }
        } catch (Throwable th) {
            // Errors are only logged here; the null return is what AdLoadListener reports as a
            // failure.
            ErrorReporter.getInstance().logException(applicationContext, th);
        }
        return null;
    }

    /**
     * Builds and starts one AdLoader for adConfig.getId(). Any exception during setup is logged
     * and reported through listener.onAdFailed with the exception's string, so the caller always
     * learns of a setup failure when a listener is set.
     */
    final void loadNativeAd(Activity activity, AdConfig adConfig) {
        final Context applicationContext = activity.getApplicationContext();
        try {
            String adUnitId = adConfig.getId();
            if (CrashReporter.debug) {
                Log.e(TextDecoder.decode("EmQrbB1n", "testflag"), TextDecoder.decode("MmQZbxBOCHQHdgJCB24BZRU6WGQg", "testflag") + adUnitId);
            }
            // App ads are unmuted only when CrashReporter.isEnabled and
            // VolumeLimiter.isMusicPlaying both return false.
            if (!CrashReporter.isEnabled(applicationContext) && !VolumeLimiter.isMusicPlaying(applicationContext)) {
                AdsManager.setAppMuted(applicationContext, false);
            }
            // Stored before the request so every later callback, createAdInfo and the paid-event
            // log report this ad unit.
            this.requestId = adUnitId;
            com.google.android.gms.ads.AdLoader.Builder builder = new com.google.android.gms.ads.AdLoader.Builder(applicationContext.getApplicationContext(), adUnitId);
            // The ad object itself arrives through the listener attached here; the AdListener
            // below receives only lifecycle events.
            attachListener(activity, builder);
            builder.withAdListener(new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                    ErrorReporter.getInstance().logMessage(applicationContext, TextDecoder.decode("MmQZbxBOCHQHdgJCB24BZRU6Xm5zZBxsHWMOZWQ=", "testflag"));
                    NativeAdProvider nativeAdProvider = NativeAdProvider.this;
                    // The listener is read at click time, so a later load with another callback
                    // redirects clicks to that callback.
                    AdListener.AdCallback adCallback = nativeAdProvider.listener;
                    if (adCallback != null) {
                        adCallback.onAdClicked(applicationContext, nativeAdProvider.createAdInfo());
                    }
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    ErrorReporter.getInstance().logMessage(applicationContext, TextDecoder.decode("MmQZbxBOCHQHdgJCB24BZRU6Xm5zZBxsG3MAZA==", "testflag"));
                }

                @Override
                public void onAdFailedToLoad(com.google.android.gms.ads.LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                    // Code and message are joined into one text, and the same text is logged and
                    // wrapped in the AdError.
                    ErrorReporter.getInstance().logMessage(applicationContext, TextDecoder.decode("MmQZbxBOCHQHdgJCB24BZRU6Xm5zZBlhHWwAZCdvOG8SZFRlAHIGci1vA2U6", "testflag") + loadAdError.getCode() + TextDecoder.decode("Uy1KIA==", "testflag") + loadAdError.getMessage());
                    AdListener.AdCallback adCallback = NativeAdProvider.this.listener;
                    if (adCallback != null) {
                        adCallback.onAdFailed(applicationContext, new AdError(TextDecoder.decode("MmQZbxBOCHQHdgJCB24BZRU6Xm5zZBlhHWwAZCdvOG8SZFRlAHIGci1vA2U6", "testflag") + loadAdError.getCode() + TextDecoder.decode("Uy1KIA==", "testflag") + loadAdError.getMessage()));
                    }
                }

                @Override
                public void onAdImpression() {
                    super.onAdImpression();
                    AdListener.AdCallback adCallback = NativeAdProvider.this.listener;
                    if (adCallback != null) {
                        // Impressions are forwarded without a log entry.
                        adCallback.onAdImpression(applicationContext, createAdInfo());
                    }
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // Only logs; the view is delivered in AdLoadListener.onNativeAdLoaded.
                    ErrorReporter.getInstance().logMessage(applicationContext, TextDecoder.decode("MmQZbxBOCHQHdgJCB24BZRU6Xm5zZBNvFWQAZA==", "testflag"));
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    ErrorReporter.getInstance().logMessage(applicationContext, TextDecoder.decode("MmQZbxBOCHQHdgJCB24BZRU6Xm5zZBBwEW4AZA==", "testflag"));
                }
            });
            NativeAdOptions.Builder builder2 = new NativeAdOptions.Builder();
            // Requests image drawables rather than URLs and a single image, which inflateAdView
            // relies on when it reads the icon drawable.
            builder2.setReturnUrlsForImageAssets(false);
            builder2.setRequestMultipleImages(false);
            builder2.setAdChoicesPlacement(this.adChoicesPlacement);
            builder2.setMediaAspectRatio(2);
            builder2.setVideoOptions(new com.google.android.gms.ads.VideoOptions.Builder().build());
            builder.withNativeAdOptions(builder2.build());
            com.google.android.gms.ads.AdRequest.Builder request = new com.google.android.gms.ads.AdRequest.Builder();
            // The request is built with no extras; the result arrives asynchronously through the
            // listeners above.
            builder.build().loadAd(request.build());
        } catch (Throwable th) {
            ErrorReporter.getInstance().logException(applicationContext, th);
            if (this.listener != null) {
                this.listener.onAdFailed(applicationContext, new AdError(String.valueOf(th)));
            }
        }
    }

    /**
     * Receives the loaded ad from the SDK and keeps the provider, the application context and the
     * activity for rendering and reporting.
     */
    static class AdLoadListener implements NativeAd.OnNativeAdLoadedListener {
        final NativeAdProvider provider;
        final Context context;
        final Activity activity;

        AdLoadListener(NativeAdProvider provider, Context context, Activity activity) {
            this.provider = provider;
            this.context = context;
            this.activity = activity;
        }

        @Override
        public void onNativeAdLoaded(final NativeAd nativeAd) {
            // Stored before rendering so release can destroy it and PaidEventListener can capture
            // it.
            provider.nativeAd = nativeAd;
            ErrorReporter.getInstance().logMessage(context, TextDecoder.decode("MmQZbxBOCHQHdgJCB24BZRU6Xm58YStpAmUkZD9vFWQWZA==", "testflag"));
            // Renders with layoutId as the inner layout; inflateAdView wraps it in adLayoutId.
            View adView = provider.inflateAdView(activity, provider.layoutId, provider.nativeAd);
            AdListener.AdCallback callback = provider.listener;
            // Without a callback the ad is still kept in nativeAd, but nothing is rendered or
            // reported.
            if (callback != null) {
                if (adView != null) {
                    callback.onAdLoaded(activity, adView, provider.createAdInfo());
                    NativeAd nativeAd2 = provider.nativeAd;
                    if (nativeAd2 != null) {
                        // The paid-event listener is attached only after the view has been
                        // delivered successfully.
                        nativeAd2.setOnPaidEventListener(new PaidEventListener(this));
                    }
                } else {
                    // A blocked or failed render is reported as a failure, while the ad stays in
                    // nativeAd until release.
                    callback.onAdFailed(context, new AdError(TextDecoder.decode("MmQZbxBOCHQHdgJCB24BZRU6VmVGQTtWHWUSIBVhHWwWZA==", "testflag")));
                }
            }
        }

        /**
         * Captures the ad when it is constructed, so later changes to provider.nativeAd don't
         * change which response info is reported.
         */
        static class PaidEventListener implements com.google.android.gms.ads.OnPaidEventListener {
            final AdLoadListener adLoadListener;
            final NativeAd ad;

            PaidEventListener(AdLoadListener adLoadListener) {
                this.adLoadListener = adLoadListener;
                this.ad = adLoadListener.provider.nativeAd;
            }

            @Override
            public void onPaidEvent(com.google.android.gms.ads.AdValue paidEvent) {
                // The adapter class name falls back to an empty string when the ad has no response
                // info; requestId and lookupId are read from the provider when the event fires.
                AdsManager.logPaidEvent(
                        adLoadListener.context,
                        paidEvent,
                        adLoadListener.provider.requestId,
                        ad.getResponseInfo() != null ? ad.getResponseInfo().getMediationAdapterClassName() : "",
                        TAG_PREFIX,
                        adLoadListener.provider.lookupId
                );
            }
        }
    }

    /**
     * Connects the result of AdsManager.initialize to the actual ad request.
     */
    static class InitCallback implements LoadCallback {
        final NativeAdProvider provider;
        final AdListener.AdCallback callback;
        final Activity activity;

        InitCallback(NativeAdProvider provider, Activity activity, AdListener.AdCallback callback) {
            this.provider = provider;
            this.activity = activity;
            this.callback = callback;
        }

        @Override
        public void onResult(boolean success) {
            // Posts the result to the activity's UI thread before acting on it, so loadNativeAd
            // and onAdFailed run there.
            activity.runOnUiThread(new AdResultRunnable(this, success));
        }

        static class AdResultRunnable implements Runnable {
            final InitCallback loadCallback;
            final boolean success;

            AdResultRunnable(InitCallback loadCallback, boolean success) {
                this.loadCallback = loadCallback;
                this.success = success;
            }

            @Override
            public void run() {
                // On success it loads with the adConfig that load stored on the provider; on
                // failure it notifies the callback only when one was given.
                if (success) {
                    loadCallback.provider.loadNativeAd(loadCallback.activity, loadCallback.provider.adConfig);
                } else if (loadCallback.callback != null) {
                    loadCallback.callback.onAdFailed(loadCallback.activity, new AdError(TextDecoder.decode("MmQZbxBOCHQHdgJCB24BZRU6cGRfbz0gHGEWIB1vACARZRFuUmkHaRplAyAJck9pFCBYblt0Nm5n", "testflag")));
                }
            }
        }
    }

    /**
     * Registers an AdLoadListener with the application context and the activity as the native-ad
     * handler on the builder.
     */
    private void attachListener(Activity activity, com.google.android.gms.ads.AdLoader.Builder builder) {
        Context applicationContext = activity.getApplicationContext();
        builder.forNativeAd(new AdLoadListener(this, applicationContext, activity));
    }

    /**
     * Destroys the stored ad and clears the field, so a second call does nothing; errors are
     * logged, not thrown.
     */
    @Override
    public synchronized void release(Activity activity) {
        try {
            NativeAd nativeAd = this.nativeAd;
            if (nativeAd != null) {
                nativeAd.destroy();
                this.nativeAd = null;
            }
        } catch (Throwable th) {
            ErrorReporter.getInstance().logException(activity, th);
        }
    }

    @Override
    public String getName() {
        // Combines a fixed decoded prefix with formatId applied to the latest requestId.
        return TextDecoder.decode("MmQZbxBOCHQHdgJCB24BZRVA", "testflag") + formatId(this.requestId);
    }

    /**
     * Pausing needs no action here.
     */
    @Override
    public void onPause() {
    }

    /**
     * Resuming needs no action here.
     */
    @Override
    public void onResume() {
    }

    /**
     * Loading proceeds only when activity, adItem, its config and adCallback are all non-null.
     * Otherwise the callback gets onAdFailed if it exists, and IllegalArgumentException is thrown
     * if it does not.
     */
    @Override
    public void load(Activity activity, AdItem adItem, AdListener.AdCallback adCallback) {
        ErrorReporter.getInstance().logMessage(activity, TextDecoder.decode("MmQZbxBOCHQHdgJCB24BZRU6XW9TZA==", "testflag"));
        if (activity != null && adItem != null && adItem.getConfig() != null && adCallback != null) {
            this.listener = adCallback;
            AdConfig config = adItem.getConfig();
            this.adConfig = config;
            // Without extras, the option fields keep their current values: the initial defaults on
            // the first load, or whatever an earlier load set. The defaults given below apply to
            // keys that are absent.
            if (config.getExtras() != null) {
                this.refreshOnStart = this.adConfig.getExtras().getBoolean(KEY_REFRESH);
                this.adChoicesPlacement = this.adConfig.getExtras().getInt(KEY_CHOICES, 1);
                this.layoutId = this.adConfig.getExtras().getInt(KEY_ASPECT, R.layout.adprovider_native_small);
                this.adLayoutId = this.adConfig.getExtras().getInt(KEY_LAYOUT, R.layout.adprovider_native_medium);
                this.lookupId = this.adConfig.getExtras().getString(KEY_LOOKUP, "");
                this.allowPersonalized = this.adConfig.getExtras().getBoolean(KEY_PERSONALIZED);
            }
            // configureRequest runs only when the refresh flag is set, and always before
            // initialize.
            if (this.refreshOnStart) {
                AdsManager.configureRequest();
            }
            // The flow continues in InitCallback once initialization reports its result.
            AdsManager.initialize(activity, this.allowPersonalized, new InitCallback(this, activity, adCallback));
            return;
        }
        if (adCallback != null) {
            adCallback.onAdFailed(activity, new AdError(TextDecoder.decode("MmQZbxBOCHQHdgJCB24BZRU6YWxXYSxlVGMNZRBrVHASchVtASAAc05yDmcOdC4=", "testflag")));
            return;
        }
        throw new IllegalArgumentException(TextDecoder.decode("MmQZbxBOCHQHdgJCB24BZRU6YWxXYSxlVGMNZRBrVE0WZB1hBmkGbiJpFHQDbgpyR2lCIEBpOGgALg==", "testflag"));
    }

    /**
     * Builds a new AdInfo2 on each call from two fixed decoded strings, the current requestId and
     * a null fourth argument.
     */
    public AdInfo2 createAdInfo() {
        return new AdInfo2(TextDecoder.decode("QQ==", "testflag"), TextDecoder.decode("PUI=", "testflag"), this.requestId, null);
    }
}
