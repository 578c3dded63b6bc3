/*
 * Loads one native ad through the Mobile Ads AdLoader and turns it into a NativeAdView for a
 * caller's callback. load validates its inputs, stores the callback, copies options from the
 * config extras, then starts AdsManager.initialize; InitCallback moves the result onto the UI
 * thread and either calls fetchAd or reports failure. fetchAd builds the AdLoader with
 * AdLoadListener for delivery and an AdListener for clicks, impressions and errors, then sends the
 * request. On delivery AdLoadListener stores the ad in nativeAd, may inflate it with
 * inflateNativeAdView, and attaches a paid-event forwarder; release destroys the held ad. The
 * option fields and listener are written by load and read later by these callbacks, so load must
 * run before fetchAd.
 */
package ads2;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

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

import java.util.List;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;

import admodel.AdConfig;
import admodel.AdError;
import admodel.AdInfo2;
import admodel.AdItem;
import app.ads.AdUtils;
import crashreporting.CrashReporter;
import app.lifecycle.TextDecoder;
import app.logging.ErrorReporter;
import ng.BaseAdProvider;
import app.telemetry.VolumeLimiter;

public class NativeAdLoader extends BaseAdProvider{

    private static final String PAID_EVENT_LABEL = TextDecoder.decode("MmQZbxBOCHQHdgJDB3Jk", "testflag");

    /**
     * Set by load from the item; the UI-thread runnable reads it at run time and passes it to
     * fetchAd.
     */
    AdConfig config;

    /**
     * Null until fetchAd runs; read afterwards by getName, createAdInfo and paid-event logging.
     */
    String adUnitId;

    /**
     * Callback from the most recent load; every forwarder null-checks it before use.
     */
    ng.AdListener.AdCallback listener;

    /**
     * The last delivered ad, written by AdLoadListener, read by inflateNativeAdView and destroyed
     * and cleared by release.
     */
    NativeAd nativeAd;

    /**
     * Extras keys are decoded once at class initialisation and read in load.
     */
    public static final String ADCHOICES_PLACEMENT_KEY = TextDecoder.decode("EmQrYxpvAGMLczhwCXMGdA5vbg==", "testflag");

    public static final String LAYOUT_ID_KEY = TextDecoder.decode("H2ENbwd0Nmlk", "testflag");

    public static final String PRELOAD_KEY = TextDecoder.decode("EmQrZh1yNmMGaQtk", "testflag");

    /**
     * When true, load calls AdsManager.configureRequest before initialising; like the other
     * options it keeps its previous value if the config has no extras.
     */
    boolean preload;

    String placement;

    /**
     * Passed to NativeAdOptions.setAdChoicesPlacement; 1 is also the default when the extras lack
     * the key.
     */
    int adChoicesPlacement = 1;

    /**
     * Layout resource that AdLoadListener passes to inflateNativeAdView.
     */
    int layoutId = AdResourceIds.LAYOUT_LARGE;

    public static final String PLACEMENT_KEY = TextDecoder.decode("EG8ZbR1uNmMBbgFpZw==", "testflag");

    public static final String SHOW_PAID_NOTICE_KEY = TextDecoder.decode("AGsdcC1pB2l0", "testflag");

    /**
     * Forwarded to AdsManager.initialize.
     */
    boolean showPaidNotice;

    public static final String MUTE_KEY = TextDecoder.decode("EWEaXwRpDWVv", "testflag");

    /**
     * When true, inflateNativeAdView returns null for ads with video content on the non-cache
     * path.
     */
    boolean mute = false;

    public static final String WIDTH_KEY = TextDecoder.decode("EG8CZQBfHmkKdGg=", "testflag");

    /**
     * Media width in pixels. It stays 0 if no extras were given, and inflateNativeAdView then
     * falls back to 90% of the screen width.
     */
    public float width;

    /**
     * Width-to-height divisor for the media view height. It is replaced only by the first image's
     * ratio, and only when that lies between 1.25 and 2, so the last accepted value carries over
     * to later ads.
     */
    float aspectRatio = 1.7758986f;

    /**
     * Builds and starts one asynchronous request. Any throwable while building is logged and
     * turned into listener.onAdFailed instead of propagating; the loaded ad arrives later through
     * AdLoadListener.
     */
    final void fetchAd(final Activity activity, AdConfig config) {
        final Context context = activity.getApplicationContext();
        try {
            String adUnitId = config.getId();
            if (CrashReporter.debug) {
                Log.e(TextDecoder.decode("EmQrbB1n", "testflag"), TextDecoder.decode("MmQZbxBOCHQHdgJDB3ILOg5kIA==", "testflag") + adUnitId);
            }

            // The app is unmuted only when CrashReporter.isEnabled is false and VolumeLimiter
            // reports no music playing; otherwise the mute state is left as is.
            if (!CrashReporter.isEnabled(context)) {
                if (!VolumeLimiter.isMusicPlaying(context)) {
                    AdsManager.setAppMuted(context, false);
                }
            }

            // Stored before the request so the event forwarders, getName and createAdInfo report
            // this unit.
            this.adUnitId = adUnitId;
            AdLoader.Builder builder = new AdLoader.Builder(context.getApplicationContext(), adUnitId);

            // Delivery goes to AdLoadListener; the AdListener below only handles lifecycle events.
            setLoadListener(activity, builder);

            // Clicks and impressions reach the listener with a fresh AdInfo2, and load errors
            // become an AdError carrying the SDK code and message. Loaded, opened and closed are
            // only logged, because success is reported from AdLoadListener.
            builder.withAdListener(new AdListener() {
                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                    ErrorReporter.getInstance().logMessage(context, TextDecoder.decode("MmQZbxBOCHQHdgJDB3ILOghucGRxbDZjH2Vk", "testflag"));
                    if (listener != null) {
                        listener.onAdClicked(context, createAdInfo());
                    }

                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    ErrorReporter.getInstance().logMessage(context, TextDecoder.decode("MmQZbxBOCHQHdgJDB3ILOghucGRxbDBzEWQ=", "testflag"));

                }

                @Override
                public void onAdFailedToLoad(LoadAdError e) {
                    super.onAdFailedToLoad(e);
                    ErrorReporter.getInstance().logMessage(context, TextDecoder.decode("MmQZbxBOCHQHdgJDB3ILOghucGR0YTZsEWQxbz9vFWRTZQZyHXIqbwplOg==", "testflag") +
                            e.getCode() + TextDecoder.decode("Uy1KIA==", "testflag") + e.getMessage() );
                    if (listener != null) {
                        listener.onAdFailed(context, new AdError(TextDecoder.decode("MmQZbxBOCHQHdgJDB3ILOghucGR0YTZsEWQxbz9vFWRTZQZyHXIqbwplOg==", "testflag") +
                                e.getCode() + TextDecoder.decode("Uy1KIA==", "testflag") + e.getMessage()));
                    }

                }

                @Override
                public void onAdImpression() {
                    super.onAdImpression();
                    ErrorReporter.getInstance().logMessage(context, TextDecoder.decode("MmQZbxBOCHQHdgJDB3ILOghucGR7bS9yEXMWaRxu", "testflag"));
                    if (listener != null) {
                        listener.onAdImpression(context, createAdInfo());
                    }

                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    ErrorReporter.getInstance().logMessage(context, TextDecoder.decode("MmQZbxBOCHQHdgJDB3ILOghucGR-bz5kEWQ=", "testflag"));


                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    ErrorReporter.getInstance().logMessage(context, TextDecoder.decode("MmQZbxBOCHQHdgJDB3ILOghucGR9cDpuEWQ=", "testflag"));
                }
            });

            // Images are downloaded rather than returned as URLs, so inflateNativeAdView can read
            // Drawable sizes; only one image is requested, and video starts muted.
            NativeAdOptions.Builder options = new NativeAdOptions.Builder()
                    .setReturnUrlsForImageAssets(false)
                    .setRequestMultipleImages(false)
                    .setAdChoicesPlacement(adChoicesPlacement)
                    .setMediaAspectRatio(2);
            VideoOptions.Builder videoContent = new VideoOptions.Builder();
            videoContent.setStartMuted(true);
            options.setVideoOptions(videoContent.build());

            builder.withNativeAdOptions(options
                    .build());
            AdRequest.Builder requestBuilder = new AdRequest.Builder();
            AdRequest adRequest = requestBuilder.build();

            // Each call creates a new AdLoader; the result comes back on the registered listeners.
            builder.build().loadAd(adRequest);

        }
        catch (Throwable e) {
            ErrorReporter.getInstance().logException(context, e);
            if (listener != null) {
                listener.onAdFailed(context, new AdError(String.valueOf(e)));
            }
        }
    }

    private void setLoadListener(Activity activity, final AdLoader.Builder builder) {
        final Context context = activity.getApplicationContext();

        builder.forNativeAd(new AdLoadListener(this, context, activity));
    }

    @Override
    public synchronized void release(Activity activity) {
        try {
            if (nativeAd != null) {
                nativeAd.destroy();
                nativeAd = null;
            }
        }
        catch (Throwable e) {
            ErrorReporter.getInstance().logException(activity, e);
        }
    }

    @Override
    public String getName() {
        // Fixed prefix plus the formatted unit id, which is null before fetchAd has run.
        return TextDecoder.decode("MmQZbxBOCHQHdgJDB3ILQA==", "testflag") + formatId(adUnitId);
    }

    @Override
    public void load(Activity activity, AdItem item, ng.AdListener.AdCallback callback) {
        ErrorReporter.getInstance().logMessage(activity, TextDecoder.decode("MmQZbxBOCHQHdgJDB3ILOgtvUGQ=", "testflag"));
        if (activity == null || item == null || item.getConfig() == null || callback == null) {
            if (callback == null) {
                throw new IllegalArgumentException(TextDecoder.decode("MmQZbxBOCHQHdgJDB3ILOjdsVGFBZX9jHGUGa1NNEWQaYQBpHW4laR10Am4Dck9pFCBDaVVoKy4=", "testflag"));
            }
            callback.onAdFailed(activity, new AdError(TextDecoder.decode("MmQZbxBOCHQHdgJDB3ILOjdsVGFBZX9jHGUGa1NwFXISbQcgG3NJcgdnD3Qu", "testflag")));
            return;
        }

        // Stored before the version check so even that failure and all later events go to the
        // newest callback.
        listener = callback;

        // Below API 19 the load fails at once and the config is not read.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { //minVersion 19
            callback.onAdFailed(activity, new AdError(TextDecoder.decode("MmQZbxBOCHQHdgJDB3ILOiZuVXJdaTsgJ0QuIE8gRTlfIANpHmxJbgF0R3MObxggBG9HZXI=", "testflag")));
            return;
        }

        config = item.getConfig();
        // Each key has a default except the two booleans read without one, which default to false.
        // Example for width: a 1080-pixel-wide screen with no width key gives 0.9 × 1080 = 972.
        if (config.getExtras() != null){
            preload = config.getExtras().getBoolean(PRELOAD_KEY);
            adChoicesPlacement = config.getExtras().getInt(ADCHOICES_PLACEMENT_KEY, 1);
            layoutId = config.getExtras().getInt(LAYOUT_ID_KEY, AdResourceIds.LAYOUT_LARGE);
            placement = config.getExtras().getString(PLACEMENT_KEY, "");
            mute = config.getExtras().getBoolean(MUTE_KEY, mute);
            width = config.getExtras().getFloat(WIDTH_KEY, .9f * activity.getResources().getDisplayMetrics().widthPixels);
            showPaidNotice = config.getExtras().getBoolean(SHOW_PAID_NOTICE_KEY);
        }

        if (preload) {
            AdsManager.configureRequest();
        }

        // Initialisation is asynchronous; InitCallback continues on the UI thread.
        final InitCallback initCallback = new InitCallback(this, activity, callback);
        AdsManager.initialize(activity, showPaidNotice, initCallback);
    }

    /**
     * Builds a new object on every call from two fixed strings, the current unit id and null.
     */
    public AdInfo2 createAdInfo() {
        return new AdInfo2(TextDecoder.decode("QQ==", "testflag"), TextDecoder.decode("PUM=", "testflag"), adUnitId, null);
    }

    /**
     * Returns null when no ad is held, its text is blocked, a video is rejected, or anything
     * throws. With forCache true the image-ratio and video checks and the media view are skipped,
     * leaving text and icon only.
     */
    public synchronized View inflateNativeAdView(Activity activity, int layoutId, boolean forCache) {
       final Context context = activity.getApplicationContext();
        ErrorReporter.getInstance().logMessage(context, TextDecoder.decode("MmQZbxBOCHQHdgJDB3ILOgBlRUFWVjZldw==", "testflag"));
        try {
            if (nativeAd != null) {
                // If the headline or body is null, the literal text "null" is part of the checked
                // string.
                if (AdUtils.isBlocked(context,nativeAd.getHeadline() + " " + nativeAd.getBody())) {
                    return null;
                }

                if (!forCache) {

                    List<NativeAd.Image> images=nativeAd.getImages();
                    NativeAd.Image image=null;

                    // Only the first image is used, matching the single-image request.
                    if( images == null || images.isEmpty() ) {
                        image=null;
                    } else {
                        image=images.get(0);
                    }

                    if (image != null) {
                        try {
                            Drawable d = image.getDrawable();
                            if (d != null) {
                                // Example: a 1200×628 image gives about 1.91 and is adopted, while
                                // 600×600 gives 1.0 and is ignored. A zero height gives Infinity
                                // or NaN, which fail both bounds.
                                float aspectRatio = (float) d.getIntrinsicWidth() / d.getIntrinsicHeight();
                                if (aspectRatio >= 1.25 && aspectRatio <= 2) {
                                    this.aspectRatio = aspectRatio;
                                }
                                ErrorReporter.getInstance().logMessage(context,
                                        TextDecoder.decode("MmQZbxBOCHQHdgJDB3ILIARvR2VAIA==", "testflag") + d.getIntrinsicWidth()
                                                + TextDecoder.decode("Lw==", "testflag") + d.getIntrinsicHeight() + TextDecoder.decode("UyMg", "testflag") + (float) d.getIntrinsicWidth() / d.getIntrinsicHeight());

                            }
                        }
                        catch (Exception e) {
                            // Image-size problems are printed and do not stop inflation.
                            e.printStackTrace();
                        }
                    }

                    try {
                        boolean isVideo = false;
                        if (nativeAd.getMediaContent().hasVideoContent()) {
                            isVideo = true;
                            ErrorReporter.getInstance().logMessage(context, TextDecoder.decode("MmQZbxBOCHQHdgJDB3ILIBFpVWVdIA==", "testflag") + nativeAd.getMediaContent().getAspectRatio());
                        }

                        // Video is rejected when the loader is muted or AdUtils.shouldSkipVideoAds
                        // says so. If this check throws, the error is printed and inflation
                        // continues.
                        if ( isVideo && (mute || AdUtils.shouldSkipVideoAds(context) )) {
                            return null;
                        }
                    }
                    catch (Throwable e) {
                        e.printStackTrace();
                    }

                }

                // Inflated without a parent, then wrapped in a NativeAdView so the SDK can track
                // the asset views. The layout must contain the headline, body, call-to-action and
                // icon ids, plus ad_image and ad_video on the non-cache path. Otherwise the
                // resulting exception is caught and null is returned.
                View adView = LayoutInflater.from(activity).inflate(layoutId, null);
                NativeAdView  nativeAdView = new NativeAdView(context.getApplicationContext());

                nativeAdView.addView(adView);

                nativeAdView.setHeadlineView(adView.findViewById(R.id.ad_headline));
                nativeAdView.setBodyView(adView.findViewById(R.id.ad_body));
                nativeAdView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
                nativeAdView.setIconView(adView.findViewById(R.id.ad_app_icon));

                if (!forCache) {
                    // The static image view is hidden and the media is shown inside the ad_video
                    // container instead.
                    ImageView mainImage=adView.findViewById(R.id.ad_image);
                    mainImage.setVisibility(View.GONE);
                    LinearLayout mediaLayout=adView.findViewById(R.id.ad_video);
                    mediaLayout.setVisibility(View.VISIBLE);

                    MediaView mediaView = new MediaView(context);
                    mediaView.setImageScaleType(ImageView.ScaleType.FIT_CENTER);
                    // Example: width 972 and the default ratio 1.7758986 give a height of
                    // (int)(972 / 1.7758986) = 547 pixels.
                    float mediaWidth = width > 0 ? width : .9f * activity.getResources().getDisplayMetrics().widthPixels;
                    mediaView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (mediaWidth / aspectRatio)));
                    mediaLayout.addView(mediaView);

                    // ImageViews that the media view adds get adjustViewBounds, so still images
                    // keep their ratio inside the fixed height.
                    mediaView.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
                        @Override
                        public void onChildViewAdded(View parent, View child) {
                            if (child instanceof ImageView){
                                ((ImageView)child).setAdjustViewBounds(true);
                            }
                        }

                        @Override
                        public void onChildViewRemoved(View parent, View child) {

                        }

                    });

                    // The media view is registered before its content is set.
                    nativeAdView.setMediaView(mediaView);
                    mediaView.setMediaContent(nativeAd.getMediaContent());
                }

                ((TextView)nativeAdView.getHeadlineView()).setText(nativeAd.getHeadline());
                ((TextView)nativeAdView.getBodyView()).setText(nativeAd.getBody());
                ((TextView)nativeAdView.getCallToActionView()).setText(nativeAd.getCallToAction());

                NativeAd.Image icon = nativeAd.getIcon();
                // Without an icon the icon view is hidden rather than left empty.
                if (icon != null) {
                    ((ImageView)nativeAdView.getIconView()).setImageDrawable(icon.getDrawable());
                }
                else {
                    ((ImageView)nativeAdView.getIconView()).setVisibility(View.GONE);
                }

                // Called last, after every asset view is registered and filled.
                nativeAdView.setNativeAd(nativeAd);

                return nativeAdView;
            }
        }
        catch (Throwable e) {
            ErrorReporter.getInstance().logException(context, e);
        }
        return null;
    }

    /**
     * Bridges the AdsManager.initialize result to the UI thread, carrying the loader, activity and
     * callback.
     */
    static class InitCallback implements ads2.LoadCallback {

        final ng.AdListener.AdCallback callback;
        final Activity activity;
        final NativeAdLoader outer;

        InitCallback(NativeAdLoader outer, final Activity activity, final ng.AdListener.AdCallback callback) {
            this.outer = outer;
            this.activity = activity;
            this.callback = callback;
        }

        @Override
        public void onResult(final boolean didInit) {
            // Posts the result so that fetchAd or the failure callback runs on the UI thread.
            activity.runOnUiThread(new LoadResultRunnable(this, didInit));
        }

        static class LoadResultRunnable implements Runnable {
            private final boolean didInit;
            private final InitCallback owner;

            LoadResultRunnable(final InitCallback owner, final boolean didInit) {
                this.owner = owner;
                this.didInit = didInit;
            }

            @Override
            public void run() {
                if (didInit) {
                    // Reads the loader's config at run time, so a later load on the same instance
                    // that replaced it is seen here.
                    owner.outer.fetchAd(owner.activity, owner.outer.config);
                }
                else if (owner.callback != null){
                    owner.callback.onAdFailed(owner.activity, new AdError(TextDecoder.decode("MmQZbxBOCHQHdgJDB3ILOiZkXG9QIDdhByALbwcgFmUWblRpHGkdZQogCHJGaRwgDm5YdFtuZw==", "testflag")));
                }
            }
        }

    }

    /**
     * Receives the loaded ad for one fetchAd call and forwards it to the loader's current
     * listener.
     */
    static class AdLoadListener implements NativeAd.OnNativeAdLoadedListener {
        private final Context context;
        private final Activity activity;
        private final NativeAdLoader outer;
        private NativeAd loadedAd;

        AdLoadListener(final NativeAdLoader outer, final Context context, final Activity activity) {
            this.outer = outer;
            this.context = context;
            this.activity = activity;
        }

        @Override
        public void onNativeAdLoaded(final NativeAd nativeAd) {
            // The loader field is what inflateNativeAdView reads; loadedAd stays fixed for this
            // listener's paid events.
            outer.nativeAd = nativeAd;
            loadedAd = nativeAd;

            ErrorReporter.getInstance().logMessage(context, TextDecoder.decode("MmQZbxBOCHQHdgJDB3ILOghuf2FGaSllNWQpbxJkEWQ=", "testflag"));

            if (outer.listener != null) {
                // When keepPending is true the view is inflated now on the non-cache path, and a
                // null view is reported as a failure. Otherwise onAdLoaded gets a null view and
                // the ad waits in nativeAd.
                if (outer.listener.keepPending()) {
                    final View view = outer.inflateNativeAdView(activity, outer.layoutId, false);
                    if (view != null) {
                        outer.listener.onAdLoaded(context, view, outer.createAdInfo());
                    }
                    else {
                        outer.listener.onAdFailed(context, new AdError(TextDecoder.decode("MmQZbxBOCHQHdgJDB3ILOgBlRUFWVjZlAyAXZQd1Bm5TbgFsbA==", "testflag")));
                    }
                }
                else {
                    outer.listener.onAdLoaded(context, null, outer.createAdInfo());
                }
            }

            // Checks the loader field again because a callback above may have called release and
            // cleared it.
            if (outer.nativeAd != null) {
                outer.nativeAd.setOnPaidEventListener(new PaidEventForwarder(this));
            }

        }

        /**
         * Sends each paid event to AdsManager.logPaidEvent with the unit id, the mediation adapter
         * class name and the loader's placement.
         */
        static class PaidEventForwarder implements OnPaidEventListener {
            private final AdLoadListener owner;

            PaidEventForwarder(final AdLoadListener owner) {
                this.owner = owner;
            }

            @Override
            public void onPaidEvent(final AdValue adValue) {
                final AdLoadListener l = owner;
                final Context context = l.context;
                final NativeAdLoader loader = owner.outer;
                final NativeAd ad = l.loadedAd;
                // The ad is the one this listener loaded, even if the field was released or
                // replaced since. A missing response info is sent as an empty string.
                AdsManager.logPaidEvent(context, adValue, loader.adUnitId,
                        ad.getResponseInfo() != null ? ad.getResponseInfo().getMediationAdapterClassName(): "",
                        TextDecoder.decode("MmQZbxBOCHQHdgJDB3Jk", "testflag"), owner.outer.placement);
            }
        }

    }

}
