/*
 * Loads one native promo ad and builds its Android view from configurable layouts. load reads
 * optional extras for the item layout, the container layout and the ad count, then creates a
 * NativeAd for the config's numeric slot id. When the ad reports loaded, buildNativeView fills the
 * item layout from the banner data, registers the clickable views and wraps the item in the
 * container layout; the result goes to onAdLoaded. release and buildNativeView are both
 * synchronized on the provider, so release cannot null nativeAd while a view is being built.
 */
package app.ads3;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import com.my.target.nativeads.NativeAd;
import com.my.target.nativeads.banners.NativePromoBanner;
import com.my.target.nativeads.factories.NativeViewsFactory;
import com.my.target.nativeads.views.IconAdView;
import admodel.AdConfig;
import admodel.AdError;
import admodel.AdInfo2;
import admodel.AdItem;
import ng.AdListener;
import ng.BaseAdProvider;
import app.ads.AdUtils;
import app.lifecycle.TextDecoder;
import app.logging.ErrorReporter;
import com.my.target.common.models.IAdLoadingError;

public class NativeAdProvider extends BaseAdProvider {
    private static final String TAG = TextDecoder.decode("JUs6YQZpH2UsYQluA3I=", "testflag");

    /**
     * Extras key for the item layout id; when it is absent, AdLayouts.itemLayout is used.
     */
    public static final String KEY_LAYOUT_PRIMARY = TextDecoder.decode("H2ENbwd0Nmlk", "testflag");
    /**
     * Extras key for the wrapping container layout id.
     */
    public static final String KEY_LAYOUT_SECONDARY = TextDecoder.decode("AW8bdC1sCHkBdRNfD2Q=", "testflag");
    /**
     * Extras key for the requested ad count, default 0.
     */
    public static final String KEY_COUNT = TextDecoder.decode("EmQrYxpvAGMLczhwCXMGdA5vbg==", "testflag");

    public NativeAdProvider() {
    }
    NativeAd nativeAd;
    String slotId;
    AdConfig adSlot;
    /**
     * The count and both layout ids persist on the instance. A later load whose config has no
     * extras keeps the previous load's values, not the defaults.
     */
    int adCount = 0;
    int itemLayoutRes = AdLayouts.itemLayout;
    int containerLayoutRes = AdLayouts.containerLayout;


    @Override
    public synchronized void release(Activity activity) {
        try {
            if (nativeAd != null) {
                // With the reference dropped, a later buildNativeView returns null at once.
                nativeAd.setListener(null);
                nativeAd = null;
            }
        } catch (Throwable e) {
            ErrorReporter.getInstance().logException(activity, e);
        }
    }

    @Override
    public String getName() {
        return TextDecoder.decode("JUs6YQZpH2UsYQluA3JA", "testflag") + formatId(slotId);
    }

    @Override
    public void load(final Activity activity, AdItem item, final AdListener.AdCallback callback) {
        ErrorReporter.getInstance().logMessage(activity, TextDecoder.decode("JUs6YQZpH2UsYQluA3JVbAhhZA==", "testflag"));
        if (activity != null && item != null && item.getConfig() != null && callback != null) {
            if (Build.VERSION.SDK_INT < 21) {
                AdError error = new AdError(TextDecoder.decode("JUs6YQZpH2UsYQluA3JVTgh0EVNHcC9vBnRFTyAgSCBGLjA=", "testflag"));
                callback.onAdFailed(activity, error);
                return;
            }
            AdRegistry.initAdSdk(activity);
            adSlot = item.getConfig();
            try {

                // Each lookup keeps its default when its key is missing. For example, extras
                // holding only the count key set to 3 give adCount 3 and the two default layouts.
                if (adSlot.getExtras() != null) {
                    itemLayoutRes = adSlot.getExtras().getInt(KEY_LAYOUT_PRIMARY, AdLayouts.itemLayout);
                    adCount = adSlot.getExtras().getInt(KEY_COUNT, 0);
                    containerLayoutRes = adSlot.getExtras().getInt(KEY_LAYOUT_SECONDARY, AdLayouts.containerLayout);
                }
                this.slotId = adSlot.getId();
                // parseInt needs a decimal slot id; anything else throws into the catch below,
                // which reports the exception text.
                this.nativeAd = new NativeAd(Integer.parseInt(adSlot.getId()), activity.getApplicationContext());
                this.nativeAd.setAdType(1);
                // adCount is passed through as read, so it is 0 when no extras set it.
                this.nativeAd.setAdCount(adCount);
                this.nativeAd.setListener(new NativeAd.NativeAdListener() {
                    @Override
                    public void onShown(NativeAd ad) {
                        ErrorReporter.getInstance().logMessage(activity, TextDecoder.decode("JUs6YQZpH2UsYQluA3JVbwlTWW93", "testflag"));
                        if (callback != null) {
                            callback.onAdImpression(activity, createRequestInfo());
                        }
                    }

                    @Override
                    public void onError(IAdLoadingError exception, NativeAd ad) {
                        if (callback != null) {
                            AdError error = new AdError( TextDecoder.decode("JUs6YQZpH2UsYQluA3JVbwlOXkFWIDpyBm8XQxxkETo=", "testflag")+ exception.getCode() + TextDecoder.decode("UyMg", "testflag") + exception.getMessage());
                            callback.onAdFailed(activity, error);
                        }
                        ErrorReporter.getInstance().logMessage(activity, TextDecoder.decode("JUs6YQZpH2UsYQluA3JVbwlOXkFWIDpyBm8XQxxkETo=", "testflag") + exception.getCode() + TextDecoder.decode("UyMg", "testflag") + exception.getMessage());
                    }

                    @Override
                    public void onClicked(NativeAd ad) {
                        ErrorReporter.getInstance().logMessage(activity, TextDecoder.decode("JUs6YQZpH2UsYQluA3JVbwlDXWlRaw==", "testflag"));
                        if (callback != null) {
                            callback.onAdClicked(activity, NativeAdProvider.this.createRequestInfo());
                        }
                    }

                    @Override
                    public void onLoaded(NativePromoBanner data, NativeAd ad) {
                        // The view is built from the provider's current nativeAd, not the ad
                        // argument, so it reflects whichever load ran last.
                        View nativeView = buildNativeView(activity);
                        if (callback != null) {
                            // A null view means the banner text was blocked or building failed,
                            // and it is reported as a failure instead of a load.
                            if (nativeView != null) {
                                callback.onAdLoaded(activity, nativeView, NativeAdProvider.this.createRequestInfo());
                                ErrorReporter.getInstance().logMessage(activity, TextDecoder.decode("JUs6YQZpH2UsYQluA3JVbwlMXmFk", "testflag"));
                            } else {
                                AdError error = new AdError(TextDecoder.decode("JUs6YQZpH2UsYQluA3JVZwJ0cGRkaTp3VGYEaR9lZA==", "testflag"));
                                callback.onAdFailed(activity, error);
                            }
                        }
                    }
                });
                this.nativeAd.load();
            } catch (Throwable e) {
                ErrorReporter.getInstance().logException(activity, e);
                // The failure message is the exception's string form.
                callback.onAdFailed(activity, new AdError(String.valueOf(e)));
            }
        } else {
            if (callback == null) {
                throw new IllegalArgumentException( TextDecoder.decode("JUs6YQZpH2UsYQluA3JVUAtlUHNXIDxoEWMOID5lEGkSdB1vHEwAcxplCWUUIAZzR3JYZ1p0Lg==", "testflag"));
            }
            AdError error = new AdError(TextDecoder.decode("JUs6YQZpH2UsYQluA3JVUAtlUHNXIDxoEWMOIANhBmEec1RpASAbaQloEy4=", "testflag"));
            callback.onAdFailed(activity, error);
        }
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    /**
     * Same tag layout as the other providers, with a native-specific second tag and the current
     * slotId.
     */
    public AdInfo2 createRequestInfo() {
        return new AdInfo2(TextDecoder.decode("JUs=", "testflag"), TextDecoder.decode("PUI=", "testflag"), slotId, null);
    }

    /**
     * Returns null when there is no ad, when AdUtils.isBlocked rejects the text, or when an
     * exception is thrown before the container is inflated.
     */
    private synchronized View buildNativeView(Context context) {
        final View itemView;
        View view = null;
        LinearLayout iconLayout, wrapperLayout;
        if (nativeAd == null) {
            return null;
        } else {
            try {
                NativePromoBanner data = nativeAd.getAdData();
                // Title and description are joined with no separator before the check, so "Big"
                // and "Sale" are checked as "BigSale".
                if (AdUtils.isBlocked(context, data.getTitle() + data.getDescription())) return null;

                // Inflated with no parent; it is attached to the container at the end.
                itemView = LayoutInflater.from(context).inflate(itemLayoutRes, null);
                TextView title = (TextView) itemView.findViewById(BestDayArrays.adTitle);
                TextView desc = (TextView) itemView.findViewById(BestDayArrays.adDescription);
                Button action = (Button) itemView.findViewById(BestDayArrays.adAction);
                ImageView iconView = (ImageView) itemView.findViewById(BestDayArrays.adIcon);
                // The layout's own ImageView stays hidden. The icon is shown by the IconAdView
                // added to iconLayout instead.
                iconView.setVisibility(View.GONE);

                iconLayout = (LinearLayout) itemView.findViewById(BestDayArrays.adIconLayout);
                iconLayout.setVisibility(View.VISIBLE);

                title.setText(data.getTitle());
                desc.setText(data.getDescription());
                action.setText(data.getCallToAction());


                IconAdView container = NativeViewsFactory.createIconView(context);
                // The dimension is read in pixels and used for both width and height, so the icon
                // is square.
                int size = context.getResources().getDimensionPixelSize(AdDimens.adIconSize);
                iconLayout.addView(container, new LinearLayout.LayoutParams(size, size));

                // Four views take clicks: the title, the description, the call-to-action button
                // and the icon. The item view is registered as the ad's view.
                ArrayList<View> clickViews = new ArrayList<>();
                clickViews.add(title);clickViews.add(desc);
                clickViews.add(action);clickViews.add(container);
                nativeAd.registerViews(itemView, clickViews);

                // Inflated only after the item view is complete. If anything above throws, view is
                // still null and the method returns null.
                view = LayoutInflater.from(context).inflate(containerLayoutRes, null);
                wrapperLayout = (LinearLayout) view.findViewById(BestDayArrays.adContainer);
                // An exception here, after the container exists, is only logged, and the container
                // is returned without the item.
                wrapperLayout.addView(itemView);
            } catch (Throwable e) {
                ErrorReporter.getInstance().logException(context, e);
            }
        }
        return view;
    }
}
