/*
 * Loads one native ad through the Google Mobile Ads AdLoader and turns it into a NativeAdView
 * built from a layout resource. load() checks its arguments, keeps the callback, reads settings
 * from the config's extras bundle and starts AdsManager.initialize. The result comes back through
 * runOnUiThread and notifyResult to loadAd, which builds and sends the request. When the SDK
 * delivers the ad, onNativeAdLoaded stores it in nativeAd, builds the view now or leaves that to
 * the caller, and hooks paid events. nativeAd, listener and the config fields are shared by all
 * these steps, so load() must run first; release() destroys the ad.
 */
package app.ads;

import static app.lifecycle.TextDecoder.decode;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.util.List;

import ads2.AdsManager;

import app.logging.ErrorReporter;

import app.telemetry.VolumeLimiter;

import crashreporting.CrashReporter;

import admodel.AdConfig;
import admodel.AdError;
import admodel.AdInfo2;
import admodel.AdItem;

import ng.AdListener.AdCallback;
import ng.BaseAdProvider;

import app.ads.AdUtils;

/**
 * Native advertisement provider that handles loading and displaying native ads
 */
public final class NativeAdLoader2 extends BaseAdProvider {

    // Logging and state variables
    private final String logTag = decode("MmQ5YRxhDmUcTgZ0D3YKQwZyZA==", "testflag");
    /**
     * Set by onNativeAdLoaded, read by inflateAdView and the paid-event callback, and set back to
     * null by release; inflateAdView returns null while it is null.
     */
    private NativeAd nativeAd;
    /**
     * Config stored by load() and handed to loadAd by notifyResult once initialization reports
     * back.
     */
    private AdConfig adResponse;
    /**
     * Set only by load() after its argument checks; NativeAdEventListener and onNativeAdLoaded
     * call it without a null check, so they rely on load() having set it.
     */
    private AdCallback listener;

    // Configuration flags
    private boolean testMode;
    /**
     * Filled from the extras under PREF_TEST_KEY (default 1) and passed to setAdChoicesPlacement
     * in loadAd.
     */
    private int adCount = 1;
    /**
     * Read under PREF_LOADED_KEY; when true, inflateAdView returns null for ads whose media
     * content has video.
     */
    private boolean showMedia;
    private String tag;             // Tag passed along with paid events
    /**
     * Read under PREF_COUNT_KEY and used by onNativeAdLoaded as the layout to inflate.
     */
    private int layoutId = AdLayoutIds.layoutThree;  // Layout resource ID
    private String adUnitId = "";   // Ad unit identifier
    /**
     * Replaced by the first image's ratio when that falls within 1.25 to 2.0, and kept across ads
     * otherwise; the media height is displayWidth / aspectRatio, e.g. 972 / 1.7758986 gives 547
     * px.
     */
    private float aspectRatio = 1.7758986F;    // Default aspect ratio
    /**
     * Defaults to 90% of the screen width when the extras lack PREF_RATIO_KEY; stays 0 when the
     * config has no extras, which makes the media height 0.
     */
    private float displayWidth;     // Width of the media area
    /**
     * Read under PREF_BOOL_KEY and passed unchanged as the second argument of
     * AdsManager.initialize.
     */
    private boolean hasImage;

    // Keys read from the ad config's bundle
    public static final String PREF_TEST_KEY = decode("EmQrYxpvAGMLczhwCXMGdA5vbg==", "testflag");
    public static final String PREF_COUNT_KEY = decode("H2ENbwd0Nmlk", "testflag");
    public static final String PREF_FLAG_KEY = decode("EmQrZh1yNmMGaQtk", "testflag");
    public static final String PREF_TAG_KEY = decode("EG8ZbR1uNmMBbgFpZw==", "testflag");
    public static final String PREF_BOOL_KEY = decode("AGsdcC1pB2l0", "testflag");
    public static final String PREF_LOADED_KEY = decode("EWEaXwRpDWVv", "testflag");
    public static final String PREF_RATIO_KEY = decode("EG8CZQBfHmkKdGg=", "testflag");

    /**
     * Makes images added inside the media view adjust their bounds
     */
    static final class ViewHierarchyListener implements ViewGroup.OnHierarchyChangeListener {
        /**
         * Fires for every child the MediaView adds; an ImageView gets adjustViewBounds so the
         * image keeps its own proportions inside the fixed-height area.
         */
        @Override
        public void onChildViewAdded(View parent, View child) {
            // Ensure images inside media views adjust their bounds properly
            if (child instanceof ImageView) {
                ((ImageView) child).setAdjustViewBounds(true);
            }
        }

        /**
         * Nothing to undo on removal, since the added child is only configured, not tracked.
         */
        @Override
        public void onChildViewRemoved(View parent, View child) {
            // Required implementation, no action needed
        }
    }

    /**
     * Callback handler for native ad events
     */
    static final class NativeAdEventListener extends com.google.android.gms.ads.AdListener {
        /**
         * The application context passed in by loadAd, used for logging and for the listener
         * calls.
         */
        final Context context;
        final NativeAdLoader2 loader;

        NativeAdEventListener(Context context, NativeAdLoader2 loader) {
            this.context = context;
            this.loader = loader;
        }

        @Override
        public void onAdClicked() {
            super.onAdClicked();
            ErrorReporter.getInstance().logMessage(
                    context, loader.logTag + decode("SW8aQRZDBWkNawJk", "testflag"));
            // Forwards the click with a fresh AdInfo2 that carries the current adUnitId.
            loader.listener.onAdClicked(context, loader.createAdInfo());
        }

        @Override
        public void onAdClosed() {
            super.onAdClosed();
            ErrorReporter.getInstance().logMessage(
                    context, loader.logTag + decode("SW8aQRZDBW8dZWQ=", "testflag"));
        }

        @Override
        public void onAdFailedToLoad(LoadAdError error) {
            super.onAdFailedToLoad(error);
            // The same text, with the SDK error code and message, is logged and then wrapped in
            // the AdError handed to the listener.
            ErrorReporter.getInstance().logMessage(
                    context,
                    loader.logTag + decode("SW8aQRZGCGkCZQNUCUwAYQMgVHJAby1DG2QAOg==", "testflag") +
                    error.getCode() + decode("Uy1KIA==", "testflag") + error.getMessage()
            );
            loader.listener.onAdFailed(
                    context, new AdError(loader.logTag +
                    decode("SW8aQRZGCGkCZQNUCUwAYQMgVHJAby1DG2QAOg==", "testflag") +
                    error.getCode() + decode("Uy1KIA==", "testflag") + error.getMessage()
            ));
        }

        @Override
        public void onAdImpression() {
            super.onAdImpression();
            ErrorReporter.getInstance().logMessage(
                    context, loader.logTag + decode("SW8aQRZJBHAcZRRzD29u", "testflag"));
            // Impressions reach the listener the same way clicks do; closed, opened and loaded
            // events are only logged.
            loader.listener.onAdImpression(context, loader.createAdInfo());
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            // The loaded ad itself arrives through the OnNativeAdLoadedListener registered in
            // setupRequest, so this override only logs.
            ErrorReporter.getInstance().logMessage(
                    context, loader.logTag + decode("SW8aQRZMBmEKZWQ=", "testflag"));
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
            ErrorReporter.getInstance().logMessage(
                    context, loader.logTag + decode("SW8aQRZPGWUAZWQ=", "testflag"));
        }
    }

    /**
     * Handles the initialization result on the UI thread
     */
    private static void runOnUiThread(final Activity activity,
            final NativeAdLoader2 loader, final AdCallback listener, final boolean success) {
        // Posts the initialization result to the activity's UI thread, so loadAd and the listener
        // calls it leads to run there whatever thread the callback comes from.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                notifyResult(success, loader, activity, listener);
            }
        });
    }

    /**
     * Loads the ad on success, otherwise reports the failure to the listener
     */
    private static void notifyResult(boolean success, NativeAdLoader2 loader,
            Activity activity, AdCallback listener) {
        // On success the stored config is loaded; on failure the listener, if present, gets an
        // AdError and no request is made.
        if (success) {
            loader.loadAd(activity, loader.adResponse);
        } else if (listener != null) {
            listener.onAdFailed(
                    activity,
                    new AdError(loader.logTag +
                            decode("SUEQbR1iSWgPc0duCXRPYgJlXyBbbjZ0EWRFbwEgHXNTaRppBmkHZw==", "testflag"))
            );
        }
    }

    /**
     * Builds the ad loader and requests a native ad
     */
    private void loadAd(final Activity activity, AdConfig adResponse) {
        // The application context is used for the loader and event listener rather than the
        // activity itself.
        Context appContext = activity.getApplicationContext();

        try {
            String adUnit = adResponse.getId();

            if (CrashReporter.debug)
                Log.e(decode("EmQrbB1n", "testflag"),
                        logTag + decode("SWkQIA==", "testflag") + adUnit);

            // The app-wide mute flag is cleared only when CrashReporter.isEnabled and
            // VolumeLimiter.isMusicPlaying both return false; otherwise it is left as it was.
            if (!CrashReporter.isEnabled(appContext) &&
                    !VolumeLimiter.isMusicPlaying(appContext)) {
                AdsManager.setAppMuted(appContext, false);
            }

            // Stored before the request so getName, createAdInfo and paid events report this unit.
            adUnitId = adUnit;

            // Create ad loader with options
            AdLoader.Builder adLoaderBuilder = new AdLoader.Builder(
                    appContext.getApplicationContext(), adUnit);

            // Register the native ad callback
            setupRequest(activity, adLoaderBuilder);

            // Set ad event listener
            adLoaderBuilder.withAdListener(new NativeAdEventListener(appContext, this));

            // Configure ad options
            NativeAdOptions.Builder adOptions = new NativeAdOptions.Builder();
            adOptions.setReturnUrlsForImageAssets(false);
            adOptions.setRequestMultipleImages(false);
            adOptions.setAdChoicesPlacement(adCount);
            adOptions.setMediaAspectRatio(2);

            VideoOptions.Builder videoOptions = new VideoOptions.Builder();
            // Video ads start muted whatever the app mute flag was set to above.
            videoOptions.setStartMuted(true);
            adOptions.setVideoOptions(videoOptions.build());

            adLoaderBuilder.withNativeAdOptions(adOptions.build());

            // Build and load the ad
            AdRequest.Builder requestBuilder = new AdRequest.Builder();

            AdLoader adLoader = adLoaderBuilder.build();
            // The request is asynchronous; success and failure come back through the listeners
            // registered above.
            adLoader.loadAd(requestBuilder.build());
        } catch (Throwable t) {
            // Any throwable while building or sending the request is logged and, when a listener
            // exists, reported as a failure whose message is the throwable's text.
            ErrorReporter.getInstance().logException(appContext, t);
            if (listener != null) {
                listener.onAdFailed(appContext, new AdError(String.valueOf(t)));
            }
        }
    }

    /**
     * Sets up callback for when native ad is loaded
     */
    private void setupRequest(final Activity activity, AdLoader.Builder builder) {
        final Context appContext = activity.getApplicationContext();

        // Forwards the delivered ad to the static handler together with this instance, the
        // application context and the activity.
        builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
            @Override
            public void onNativeAdLoaded(NativeAd nativeAd) {
                NativeAdLoader2.onNativeAdLoaded(NativeAdLoader2.this, appContext, activity, nativeAd);
            }
        });
    }

    private static void onNativeAdLoaded(final NativeAdLoader2 loader,
            final Context appContext, Activity activity, NativeAd nativeAd) {

        // Stored first so that inflateAdView, called just below, finds the ad.
        loader.nativeAd = nativeAd;

        // Log success
        ErrorReporter.getInstance().logMessage(
                appContext, loader.logTag + decode("SW8aThN0AHYLQQNMCWELZWQ=", "testflag"));

        // Create and configure the native ad view
        if (loader.listener.keepPending()) {
            // When keepPending() is true the view is built now with the configured layout and the
            // media section; a null result (no ad, blocked text, filtered video, or an error)
            // becomes a failure.
            View adView = loader.inflateAdView(activity, loader.layoutId, false);
            if (adView != null) {
                loader.listener.onAdLoaded(appContext, adView, loader.createAdInfo());
            } else {
                loader.listener.onAdFailed(
                        appContext, new AdError(loader.logTag +
                                decode("SWcRdDNkP2kLd0dyA3QacgkgX3VebA==", "testflag")));
            }
        } else {
            // Otherwise the listener is told of the load with no view and can call inflateAdView
            // itself later.
            loader.listener.onAdLoaded(appContext, null, loader.createAdInfo());
        }

        // Set up paid event listener
        if (loader.nativeAd != null) {
            // adUnitId, tag and nativeAd are read when the paid event fires, so the mediation
            // adapter name is null if the ad has since been released or has no response info.
            loader.nativeAd.setOnPaidEventListener(new OnPaidEventListener() {
                @Override
                public void onPaidEvent(AdValue adValue) {
                    AdsManager.logPaidEvent(appContext, adValue, loader.adUnitId,
                            (loader.nativeAd != null && loader.nativeAd.getResponseInfo() != null)
                                    ? loader.nativeAd.getResponseInfo().getMediationAdapterClassName() : null,
                            loader.logTag, loader.tag);
                }
            });
        }
    }

    /**
     * Cleans up resources when the ad is no longer needed
     */
    @Override
    public synchronized void release(Activity activity) {
        // Synchronized with inflateAdView, so destroying the ad cannot interleave with building a
        // view from it on this instance.
        try {
            if (nativeAd != null) {
                nativeAd.destroy();
            }
            nativeAd = null;
        } catch (Throwable e) {
            ErrorReporter.getInstance().logException(activity, e);
        }
    }

    /**
     * Returns the name of this provider for logging
     */
    @Override
    public String getName() {
        // adUnitId is empty until loadAd has run, so names taken earlier carry only the formatted
        // empty id.
        return logTag + "@" + formatId(adUnitId);
    }

    /**
     * Reads the ad configuration and starts loading the ad
     */
    @Override
    public void load(final Activity activity, AdItem request, final AdCallback callback) {
        ErrorReporter.getInstance().logMessage(
                activity, logTag + decode("SWwbYWQ=", "testflag"));

        // All four arguments and the request's config are required; only then is the callback
        // stored and loading started.
        if (activity != null && request != null && request.getConfig() != null && callback != null) {
            this.listener = callback;

            // Check minimum SDK version
            if (Build.VERSION.SDK_INT < 19) {
                // The listener is already stored here, so later events would still reach it, but
                // no request is made on API levels below 19.
                callback.onAdFailed(activity, new AdError(logTag + decode("SUEaZABvAGROUyNLRjxPMV4sEXdbbDMgGm8RIABoG3dTYxt2F3I=", "testflag")));
                return;
            }

            adResponse = request.getConfig();

            // Load configuration settings
            if (adResponse.getExtras() != null) {
                // Missing keys fall back to the given defaults (showMedia to its current value);
                // when the config has no extras at all, every field keeps its earlier value.
                testMode = adResponse.getExtras().getBoolean(PREF_FLAG_KEY);
                adCount = adResponse.getExtras().getInt(PREF_TEST_KEY, 1);
                layoutId = adResponse.getExtras().getInt(PREF_COUNT_KEY, AdLayoutIds.layoutThree);
                tag = adResponse.getExtras().getString(PREF_TAG_KEY, "");
                showMedia = adResponse.getExtras().getBoolean(PREF_LOADED_KEY, showMedia);
                // E.g. a 1080 px wide screen gives a default width of 972 px.
                displayWidth = adResponse.getExtras().getFloat(PREF_RATIO_KEY,
                                    activity.getResources().getDisplayMetrics().widthPixels * 0.9f);
                hasImage = adResponse.getExtras().getBoolean(PREF_BOOL_KEY);
            }

            // Initialize test mode if enabled
            if (testMode) {
                // Test mode runs AdsInitializer.configureAds before the SDK is initialized.
                AdsInitializer.configureAds();
            }

            // Initialize the SDK
            AdsManager.initialize(activity, hasImage,
                    success -> NativeAdLoader2.runOnUiThread(activity, this, callback, success));
            // The load continues asynchronously once initialization calls back.
            return;
        }

        // A null callback throws; any other missing argument is reported through the callback,
        // whose activity argument may then be null.
        if (callback == null) {
            throw new IllegalArgumentException(logTag
                    + decode("SVAYZRNzDCANaAJjDSAiZQNpUHRbbzFMHXMRZR1lBiAac1RyG2cBdC4=", "testflag"));
        }
        callback.onAdFailed(activity,
                new AdError(logTag + decode("SVAYZRNzDCANaAJjDSAfYRVhXHMSaSwgBmkCaAcu", "testflag")));
    }

    public AdInfo2 createAdInfo() {
        // Built fresh on each call so it reflects the current adUnitId.
        return new AdInfo2(decode("Mk0=", "testflag"), decode("PUM=", "testflag"), adUnitId, null);
    }

    /**
     * Creates a view containing the loaded advertisement
     */
    public synchronized View inflateAdView(final Activity activity, final int layoutId, boolean paddingRight) {
        // With paddingRight false the media part is checked and built; with true it is skipped.
        // Returns null when there is no ad, the text is blocked, video is filtered, or anything
        // throws.
        final Context appContext = activity.getApplicationContext();
        // Log ad request
        ErrorReporter.getInstance().logMessage(
                appContext, logTag + decode("SWcRdDNkP2kLdw==", "testflag"));

        try {
            if (nativeAd == null) return null;

            // Headline and body are joined with a space before the block check; a null part
            // becomes the text "null" through string concatenation.
            String adContent = nativeAd.getHeadline() + " " + nativeAd.getBody();

            // Check for ad content filtering
            if (AdUtils.isBlocked(appContext, adContent)) {
                return null;
            }

            if (!paddingRight) {
                // Take the aspect ratio of the first image when it is in range
                List<NativeAd.Image> images = nativeAd.getImages();

                // Only the first image is considered for the ratio.
                NativeAd.Image image = (images != null && !images.isEmpty()) ? images.get(0) : null;

                try {
                    if (image != null) {
                        Drawable dw = image.getDrawable();
                        if (dw != null) {
                            // E.g. a 1200×628 drawable gives 1.911, which is in range and adopted;
                            // 1000×1000 gives 1.0, so the previous ratio stays.
                            float aspectRatio = ((float) dw.getIntrinsicWidth() / dw.getIntrinsicHeight());
                            if (1.25F <= aspectRatio && aspectRatio <= 2.0F) {
                                this.aspectRatio = aspectRatio;
                            }

                            ErrorReporter.getInstance().logMessage(
                                    appContext,
                                    logTag + decode("U2MbdhdyIA==", "testflag") +
                                            dw.getIntrinsicWidth() + "/" + dw.getIntrinsicHeight() +
                                            decode("UyMg", "testflag") + ((float) dw.getIntrinsicWidth()) / dw.getIntrinsicHeight()
                            );
                        }
                    }
                } catch (Exception e) {
                    // A failure while reading the image is only printed; the view is still built
                    // with the current ratio.
                    e.printStackTrace();
                }

                try {
                    MediaContent mediaContent = nativeAd.getMediaContent();

                    boolean hasMedia = (mediaContent != null && mediaContent.hasVideoContent());

                    // Skip such media ads when disabled by the config or the settings
                    if (hasMedia) {
                        // Video ads are rejected when showMedia is true or AdUtils.isAdsDisabled
                        // returns true; a failure in this check lets the ad through.
                        if (showMedia) return null;
                        if (AdUtils.isAdsDisabled(appContext)) return null;
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }


            // Set up ad components
            View inflatedView = LayoutInflater.from(activity).inflate(layoutId, null);
            // The layout must contain the headline, body, callToAction and icon views, plus media
            // and mediaContainer when media is built; a missing view throws and ends in a null
            // return.
            NativeAdView adView = new NativeAdView(appContext.getApplicationContext());
            adView.addView(inflatedView);

            // Connect UI elements
            adView.setHeadlineView(inflatedView.findViewById(AdViewIds.headline));
            adView.setBodyView(inflatedView.findViewById(AdViewIds.body));
            adView.setCallToActionView(inflatedView.findViewById(AdViewIds.callToAction));
            adView.setIconView(inflatedView.findViewById(AdViewIds.icon));

            // Set up media if enabled
            if (!paddingRight) {
                ImageView imgView = inflatedView.findViewById(AdViewIds.media);
                // The layout's static image is hidden and a MediaView is placed in the container
                // instead, so the SDK renders the media.
                imgView.setVisibility(View.GONE);

                LinearLayout mediaContainer = inflatedView.findViewById(AdViewIds.mediaContainer);
                mediaContainer.setVisibility(View.VISIBLE);

                com.google.android.gms.ads.nativead.MediaView mediaView = new com.google.android.gms.ads.nativead.MediaView(appContext);
                mediaView.setImageScaleType(ImageView.ScaleType.FIT_CENTER);

                // Full width, and a height of displayWidth / aspectRatio truncated to int, e.g.
                // (int)(972 / 1.7758986) = 547.
                LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        (int) (displayWidth / aspectRatio));
                mediaView.setLayoutParams(imgParams);

                mediaContainer.addView(mediaView);

                // Applies adjustViewBounds to the images the MediaView adds to itself.
                mediaView.setOnHierarchyChangeListener(new ViewHierarchyListener());

                adView.setMediaView(mediaView);
                // With no media content, the MediaView is still registered but left empty.
                MediaContent mediaContent = nativeAd.getMediaContent();
                if (mediaContent != null) {
                    mediaView.setMediaContent(mediaContent);
                }
            }


            // Set ad content
            ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
            ((TextView) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

            // Handle optional icon
            if (nativeAd.getIcon() != null) {
                ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
            } else {
                // An ad without an icon hides the icon view rather than leaving it blank.
                adView.getIconView().setVisibility(View.GONE);
            }

            // Called after every asset view is registered and filled, so the SDK binds the ad to
            // the finished view.
            adView.setNativeAd(nativeAd);

            return adView;
        } catch (Throwable t) {
            // Any throwable is logged and turned into a null view, which onNativeAdLoaded reports
            // as a failure.
            ErrorReporter.getInstance().logException(appContext, t);
            return null;
        }
    }
}
