/*
 * Holds one native ad view for reuse across screens. loadAd builds a request from
 * ItemListFactory's regional list for the card layout and starts a BannerAdLoader. When a view
 * arrives, its title and body fonts are set and the view is kept. showAdInto later moves that
 * cached view into a container and recolours its text for dark or light mode. release drops the
 * loader, the view and the singleton itself.
 */
package app.ads2;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import adlistener.NativeListener;
import admodel.AdError;
import admodel.AdInfo2;
import adconfig.AdLoadRequest;

import ads3.BannerAdLoader;

import app.font.FontProvider;
import app.lifecycle.TextDecoder;
import app.listing.ItemListFactory;
import app.strings.ObfuscatedStrings;
import app.util.FileLogger;
import app.util.OptionCatalog;
import app.util.StepUtils;
import app.workout2.ThemeUtils;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

public class NativeAdHolder {
    /**
     * Cleared by release, so getInstance afterwards creates an empty holder.
     */
    private static NativeAdHolder instance;

    private BannerAdLoader nativeAd;
    /**
     * Set only by the load callback; moved between containers by showAdInto and emptied out of its
     * parent by detachAdView.
     */
    private View adView;

    public static synchronized NativeAdHolder getInstance() {
        if (instance == null) {
            instance = new NativeAdHolder();
        }
        return instance;
    }

    /**
     * Releases the loader from the activity when one is given, then clears the cached view and the
     * singleton reference.
     */
    public void release(Activity activity) {
        if (nativeAd != null) {
            if (StepUtils.isDebugMode()) {
                FileLogger.getInstance().error(TextDecoder.decode("InUddDFhG2QvZHM=", "testflag"), TextDecoder.decode("mpT05t2B", "testflag"));
            }
            if (activity != null) {
                nativeAd.releaseActivity(activity);
            }
            nativeAd = null;
        }
        adView = null;
        instance = null;
    }

    /**
     * Empties the view's current parent entirely, so any other children of that container are
     * removed too.
     */
    public void detachAdView() {
        if (adView != null) {
            ViewGroup parent = (ViewGroup) adView.getParent();
            if (parent != null) {
                parent.removeAllViews();
            }
        }
    }

    public boolean hasAdView() {
        return adView != null;
    }

    /**
     * Returns at once for a null activity or when ads are removed. Otherwise each call starts a
     * new loader and replaces the previous reference.
     */
    public synchronized void loadAd(Activity activity) {
        if (activity == null || StepUtils.isAdsRemoved(activity)) return;

        final NativeListener listener = new NativeListener() {
            @Override
            public void onAdLoaded(Context context, View adView2, final AdInfo2 adInfo2) {
                // A null view from the loader is ignored, and the previously cached view stays.
                if (adView2 != null) {
                    NativeAdHolder.this.adView = adView2;
                    TextView textView = null;
                    TextView textView2 = null;
                    // Both text views come from the card layout's ids. Fonts are applied once
                    // here, while colours are applied on each showAdInto.
                    textView = adView2.findViewById(R.id.ad_title_textview);
                    textView2 = adView2.findViewById(R.id.ad_describe_textview);
                    textView.setTypeface(FontProvider.getInstance().getTitleTypeface(context));
                    textView2.setTypeface(FontProvider.getInstance().getBodyTypeface(context));
                }
            }

            @Override
            public void onAdClicked(Context context, AdInfo2 adInfo2) {

            }

            @Override
            public void onAdFailed(AdError adError) {

            }
        };

        AdLoadRequest adRequest = new AdLoadRequest(listener);

        adRequest.addAll(ItemListFactory.loadByRegionDefault(
                activity,
                R.layout.ad_native_card,
                ObfuscatedStrings.overrideAdIds ? OptionCatalog.getSummary(TextDecoder.decode("moD05fW6jLnR5faK", "testflag")) : null,
                StepUtils.sNewUserForAdId
        ));

        nativeAd = new BannerAdLoader();
        nativeAd.load(activity, adRequest, true);
    }


    /**
     * Returns true only when ads are not removed, a view is cached and adding it succeeds; any
     * exception yields false.
     */
    public boolean showAdInto(Context activity, ViewGroup adContainer) {
        if (StepUtils.isAdsRemoved(activity)) return false;

        try {
            if (adView != null) {
                // 清空新容器中的旧视图
                adContainer.removeAllViews();

                // 从原始 parent 中 detach
                ViewGroup parent = (ViewGroup) adView.getParent();
                // A view can have only one parent, so it is taken out of its old container first,
                // and that container is emptied fully.
                if (parent != null) {
                    parent.removeAllViews();
                }
                // 美化
                try {
                    TextView textView = null;
                    TextView textView2 = null;
                    textView = (TextView) adView.findViewById(R.id.ad_title_textview);
                    textView2 = (TextView) adView.findViewById(R.id.ad_describe_textview);
                    // Dark mode gives a white title and a grey_13 body; light mode gives a black
                    // title and a black_80 body. A failure here is caught so the ad is still
                    // added.
                    boolean s = ThemeUtils.Companion.isDarkMode(activity);
                    int mTextColorPrimaryInverse = R.color.black_80;
                    if (s) {
                        mTextColorPrimaryInverse = R.color.grey_13;
                    }
                    textView.setTextColor(ContextCompat.getColor(activity, (s ? R.color.white : R.color.black)));
                    textView2.setTextColor(ContextCompat.getColor(activity, mTextColorPrimaryInverse));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                adContainer.addView(adView);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
