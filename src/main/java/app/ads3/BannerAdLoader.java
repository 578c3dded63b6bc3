/*
 * Loads one native banner for the slot an AdItem describes and turns it into an inflated Android
 * view. load checks its arguments and API level, then copies the layout, count and video-skip
 * options from the config extras into fields. It then builds the SDK loader and starts it. The
 * listener passes shown, clicked, loaded and error events to the AdCallback, each with an AdInfo2
 * from createRequest. createNativeView reads the shared loader and option fields to filter the ad
 * and build the view. release detaches the listener and drops the loader, after which
 * createNativeView returns null.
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

import app.lifecycle.TextDecoder;
import com.my.target.nativeads.NativeBannerAd;
import admodel.AdConfig;
import admodel.AdError;
import admodel.AdInfo2;
import admodel.AdItem;
import ng.AdListener;
import ng.BaseAdProvider;
import app.ads.AdUtils;
import app.logging.ErrorReporter;
import com.my.target.nativeads.banners.NativeBanner;
import com.my.target.common.models.IAdLoadingError;
import com.my.target.nativeads.views.IconAdView;
import com.my.target.nativeads.views.MediaAdView;
import com.my.target.nativeads.factories.NativeViewsFactory;

/**
 * {@link BannerAdLoader} 是一个使用原生广告加载器在广告插槽中显示 Banner 的类
 */
public class BannerAdLoader extends BaseAdProvider {
    private static final String TAG = TextDecoder.decode("JUs6YQZpH2UtYRVk", "testflag");
    /**
     * load reads these three keys from the config extras. ItemBuilder writes extras under the same
     * encoded literals, so a value it stores under one of them comes back here through the
     * matching field.
     */
    public static final String KEY_LAYOUT_ID = TextDecoder.decode("H2ENbwd0Nmlk", "testflag");
    public static final String KEY_COUNT = TextDecoder.decode("EmQrYxpvAGMLczhwCXMGdA5vbg==", "testflag");
    public static final String KEY_SKIP_PROMPT = TextDecoder.decode("EWEaXwRpDWVv", "testflag");

    /**
     * Each load call creates a new one and release clears it. createNativeView returns null while
     * it is null.
     */
    NativeBannerAd loader; //应用内部广告加载器
    AdConfig config;
    int count = 0;
    /**
     * Resource id that createNativeView inflates. It resets to the default layout when the config
     * has extras but lacks this key.
     */
    int layoutId = AdLayouts.altLayout;
    String placementId; //需要显示的 banner 广告位 Id
    /**
     * When true, createNativeView rejects a video ad for non-interstitial views whatever
     * AdUtils.shouldSkipVideoAds says.
     */
    boolean skipPrompt = false;

    @Override
    public String getName() {
        // Joins an encoded label with formatId applied to placementId, which stays null until load
        // reaches the config step.
        return TextDecoder.decode("JUs6YQZpH2UtYRVkQA==", "testflag")+ formatId(placementId);
    }

    @Override
    public void load(final Activity activity, AdItem item, final AdListener.AdCallback callback) {
        ErrorReporter.getInstance().logMessage(activity, TextDecoder.decode("JUs6YQZpH2UtYRVkXGwAYWQ=", "testflag"));

        // All four arguments must be non-null to go on. Otherwise the else branch reports through
        // the callback, or throws IllegalArgumentException if the callback itself is null.
        if(activity != null && item != null && item.getConfig() != null && callback != null) {
            //检查当前 SDK 版本在 21 以上
            if (Build.VERSION.SDK_INT < 21) {
                String errorMsg = TextDecoder.decode("JUs6YQZpH2UtYRVkXE4AdEdTRHBCby10VE82IE8gQS4w", "testflag");
                // Returns before the SDK is touched, so no loader is created on older devices.
                callback.onAdFailed(activity, new AdError(errorMsg));
                return;
            }

            // The SDK is initialised before the loader is built. The loader and the listener's
            // logging use the application context, but onAdLoaded and onError still pass the
            // activity to the callback.
            AdRegistry.initAdSdk(activity);
            final Context appContext = activity.getApplicationContext();

            try{
                //设置需要加载的 banner 广告位 Id
                config = item.getConfig();

                // With extras, a missing layout or count key falls back to its default, but a
                // missing skip key keeps the field's current value. With null extras all three
                // keep whatever an earlier load on this instance set.
                if(config.getExtras() != null){
                    layoutId = config.getExtras().getInt(KEY_LAYOUT_ID, AdLayouts.altLayout);
                    count = config.getExtras().getInt(KEY_COUNT, 0);
                    skipPrompt = config.getExtras().getBoolean(KEY_SKIP_PROMPT, skipPrompt);
                }

                // The same id must parse as an integer for the loader below; a non-numeric id
                // throws, and the catch logs it and reports the failure to the callback.
                placementId = config.getId();
                //初始化应用内部广告加载器
                loader = new NativeBannerAd(Integer.parseInt(config.getId()), appContext);
                loader.setMode(0);
                // count comes from the extras, or is 0 when the key is absent.
                loader.setCount(count);
                //设置应用内部广告加载器的监听器
                loader.setListener(new NativeBannerAd.NativeBannerAdListener() {
                    @Override
                    public void onVideoStart(NativeBannerAd loader) {
                        ErrorReporter.getInstance().logMessage(appContext, TextDecoder.decode("JUs6YQZpH2UtYRVkXG8BVg5kVG9iYSpzZQ==", "testflag"));
                    }

                    @Override
                    public void onAdShown(NativeBannerAd loader) {
                        ErrorReporter.getInstance().logMessage(appContext, TextDecoder.decode("JUs6YQZpH2UtYRVkXG8BUw9vdw==", "testflag"));
                        // callback is final and was checked non-null before the listener was set,
                        // so these listener checks always pass.
                        if(callback != null) {
                            callback.onAdImpression(appContext, createRequest());
                        }
                    }

                    @Override
                    public void onVideoEnd(NativeBannerAd loader) {
                        ErrorReporter.getInstance().logMessage(appContext, TextDecoder.decode("JUs6YQZpH2UtYRVkXG8BVg5kVG9xbzJwGGURZQ==", "testflag"));
                    }

                    @Override
                    public void onAdLoaded(NativeBanner data, NativeBannerAd loader) {
                        //广告加载成功
                        ErrorReporter.getInstance().logMessage(appContext, TextDecoder.decode("JUs6YQZpH2UtYRVkXG8BTAhhZA==", "testflag"));

                        if(callback != null){
                            // If keepPending is true, the view is built now with the current
                            // layoutId as a non-interstitial view. The request then fails if
                            // createNativeView returns null because the ad was blocked, filtered
                            // as video or threw. If false, success is reported with a null view.
                            if(callback.keepPending()){
                                View view = createNativeView(activity, layoutId, false);
                                if(view != null){
                                    callback.onAdLoaded(activity, view, createRequest());
                                } else {
                                    callback.onAdFailed(activity, new AdError(TextDecoder.decode("JUs6YQZpH2UtYRVkXGcKdCZkZ2lXd39mFWkJZWQ=", "testflag")));
                                }
                            } else {
                                callback.onAdLoaded(activity, null, createRequest());
                            }
                        }
                    }

                    @Override
                    public void onAdClicked(NativeBannerAd loader) {
                        ErrorReporter.getInstance().logMessage(appContext, TextDecoder.decode("JUs6YQZpH2UtYRVkXG8BQwtpUms=", "testflag"));

                        if(callback != null) {
                            callback.onAdClicked(appContext, createRequest());
                        }
                    }

                    @Override
                    public void onVideoPlay(NativeBannerAd loader) {
                        ErrorReporter.getInstance().logMessage(appContext, TextDecoder.decode("JUs6YQZpH2UtYRVkXG8BVg5kVG9ibD55", "testflag"));
                    }

                    @Override
                    public void onError(IAdLoadingError exception, NativeBannerAd loader) {
                        //广告加载出错
                        if(callback!=null) {
                            // The callback and the log get the same text: an encoded prefix, the
                            // SDK error code, an encoded separator and the SDK message.
                            callback.onAdFailed(activity, new AdError(TextDecoder.decode("JUs6YQZpH2UtYRVkXG8BTghBVSBXci1vBkMKZBY6", "testflag")+exception.getCode()+ TextDecoder.decode("UyMg", "testflag")+ exception.getMessage()));
                        }
                        ErrorReporter.getInstance().logMessage(appContext, TextDecoder.decode("JUs6YQZpH2UtYRVkXG8BTghBVSBXci1vBkMKZBY6", "testflag")+exception.getCode()+ TextDecoder.decode("UyMg", "testflag")+ exception.getMessage());
                    }
                });
                //开始加载广告
                loader.loadAd();
            } catch (Throwable e){
                // Any failure while configuring or starting the loader is logged and reported
                // to the callback.
                ErrorReporter.getInstance().logException(activity, e);
                // callback is non-null in this branch, so every failure reaches it, with the
                // throwable's toString as the message.
                callback.onAdFailed(activity, new AdError(String.valueOf(e)));
            }
        } else {
            if(callback!=null){
                callback.onAdFailed(activity, new AdError(TextDecoder.decode("JUs6YQZpH2UtYRVkXFADZQZzVCBRaDpjHyAVYQFhGXNTaQcgAGkOaBou", "testflag")));
            } else {
                // Throws only when the callback is null, because there is then no other way to
                // report the bad arguments.
                throw new IllegalArgumentException(TextDecoder.decode("JUs6YQZpH2UtYRVkXFADZQZzVCBRaDpjHyAoZRdpFXQabxpMG3MdZQBlFSAPc09yDmdZdC4=", "testflag"));
            }
        }
    }

    /**
     * Synchronized with createNativeView, so the loader cannot be cleared while views are being
     * registered against it. Errors are logged and not rethrown.
     */
    @Override
    public synchronized void release(Activity activity) {
        try {
            //销毁应用内部的广告加载器
            if (loader != null) {
                // The listener is cleared before the reference is dropped, so later SDK events on
                // this loader no longer reach the callback.
                loader.setListener(null);
                loader = null;
            }
        } catch (Throwable t){
            ErrorReporter.getInstance().logException(activity, t);
        }
    }

    public AdInfo2 createRequest(){
        // Builds a new AdInfo2 on each call from two encoded labels and the current placementId,
        // so events fired after a later load carry the later id.
        return new AdInfo2(TextDecoder.decode("JUs=", "testflag"), TextDecoder.decode("PUM=", "testflag"), placementId, null);
    }

    /**
     * 创建原生内容视图
     */
    public synchronized View createNativeView(Activity activity, int layoutId, boolean interstitial){
        // Returns null, not a view, in every rejected case: no loader, no loaded ad, blocked text,
        // a skipped video, or any exception, which is logged.
        Context context = activity.getApplicationContext();
        ErrorReporter.getInstance().logMessage(context, TextDecoder.decode("JUs6YQZpH2UtYRVkXGcKdCZkZ2lXdw==", "testflag"));

        if(loader == null) return null;

        try {
            NativeBanner ad = loader.getAd();
            if(ad == null) return null;

            //根据标题和正文检查是否跳过该广告
            if(AdUtils.isBlocked(context, ad.getTitle() + ad.getBody())) {
                return null;
            }

            // Video ads are filtered only for non-interstitial views. For example, interstitial
            // false, isVideo true and skipPrompt false still return null when
            // AdUtils.shouldSkipVideoAds is true.
            if(!interstitial && ad.isVideo() && (skipPrompt || AdUtils.shouldSkipVideoAds(context))) {
                return null;
            }

            //使用自定义布局填充广告详细信息
            View adView = LayoutInflater.from(activity).inflate(layoutId, null);

            //将广告数据绑定到视图
            TextView adTitle = (TextView) adView.findViewById(BestDayArrays.adTitle);
            TextView adBody = (TextView) adView.findViewById(BestDayArrays.adBody);
            Button adCallToAction = (Button) adView.findViewById(BestDayArrays.adCallToAction);
            ImageView adCoverImageMain = (ImageView) adView.findViewById(BestDayArrays.adImage);
            // The layout must contain every id looked up here. A missing one gives null, and the
            // NullPointerException that follows is caught, so the method returns null.
            adCoverImageMain.setVisibility(View.GONE);

            //显示小图标
            LinearLayout adIconFrame = (LinearLayout) adView.findViewById(BestDayArrays.adIconFrame);
            adIconFrame.setVisibility(View.VISIBLE);
            // The SDK icon view goes into the frame as a square whose side, in pixels, comes from
            // the adIconSize dimension.
            IconAdView adIcon = NativeViewsFactory.createIconView(context);
            int iconSize = context.getResources().getDimensionPixelSize(AdDimens.adIconSize);
            adIconFrame.addView(adIcon, new LinearLayout.LayoutParams(iconSize, iconSize));

            // Every view in this list goes to registerViews, which ties it to the loaded ad. The
            // media view joins the list only for non-interstitial layouts.
            ArrayList<View> mediaViewList = new ArrayList<>();
            mediaViewList.add(adTitle);
            mediaViewList.add(adBody);
            mediaViewList.add(adCallToAction);
            mediaViewList.add(adIcon);

            // Non-interstitial views hide the cover image and show an SDK media view in the media
            // frame.
            if(!interstitial) {
                ImageView coverImage = (ImageView) adView
                        .findViewById(BestDayArrays.adCoverImage);
                coverImage.setVisibility(View.GONE);
                LinearLayout mediaAssetFrame = (LinearLayout) adView
                        .findViewById(BestDayArrays.adMediaFrame);
                mediaAssetFrame.setVisibility(View.VISIBLE);
                MediaAdView mediaAsset = NativeViewsFactory.createMediaView(context);
                mediaAssetFrame.addView(mediaAsset);
                mediaViewList.add(mediaAsset);
            }

            //将数据填充到广告视图中
            adTitle.setText(ad.getTitle());
            adBody.setText(ad.getBody());
            adCallToAction.setText(ad.getCallToAction());

            //向广告加载器注册广告视图及其子视图
            loader.registerViews(adView, mediaViewList);
            // The view is returned only after it has been registered with the loader.
            return adView;

        } catch (Throwable e){
            ErrorReporter.getInstance().logException(context, e);
            return null;
        }
    }
}
