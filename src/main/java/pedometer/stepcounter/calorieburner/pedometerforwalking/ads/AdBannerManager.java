/*
 * Holds one achievement-page native banner for the whole process: it loads the ad through a
 * WaterfallAdLoader and keeps the resulting View so a later screen can show it until it expires.
 * loadBanner builds an AdLoadRequest whose listener sets adView, lastLoadTime, loading and
 * reusable and forwards each event to the one registered callback. isCachedAdValid expires the
 * view using the FeatureFlags interval, and showCachedBanner moves the view into a caller's
 * container and restyles it for the current theme. releaseBanner resets all state;
 * releaseIfNotShown does so only when no load is running and the view has been shown or never
 * loaded.
 */
package pedometer.stepcounter.calorieburner.pedometerforwalking.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.LocaleUtils;
import app.util.FileLogger;
import app.util.StepUtils;
import app.util.OptionCatalog;

import java.util.ArrayList;

import admodel.AdConfig;
import admodel.AdError;
import admodel.AdItem;
import admodel.AdInfo2;

import adconfig.AdLoadRequest;
import adlistener.AdEventListener;
import ads3.WaterfallAdLoader;

import app.listing.ItemListFactory;
import flags.FeatureFlags;
import app.workout2.ThemeMode;
import app.workout2.ThemeUtils;
import app.lifecycle.TextDecoder;
import app.font.FontProvider;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

/**
 * 成就页面 Banner 广告管理器。
 *
 * - 广告 View 缓存在管理器中，在有效期内可供成就页面再次展示
 */
public class AdBannerManager {

    public static final String TAG = TextDecoder.decode("MmMcaRd2DG0LbhNCB24BZXI=", "testflag");

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static AdBannerManager instance = null;

    /**
     * Replaced on every load that gets past the checks, and released and set to null by
     * releaseBanner.
     */
    private WaterfallAdLoader nativeAdLoader;

    /**
     * 加载完成的广告 View 缓存
     */
    private View adView;

    /**
     * Ad sources plus the listener below; built by getOrCreateAdViewList and dropped by
     * releaseBanner.
     */
    private AdLoadRequest adViewList;

    /**
     * Only one callback is kept; each setCallback replaces the previous one, and null turns off
     * forwarding.
     */
    private AdBannerCallback callback;

    /**
     * 广告加载完成的时间戳，用于判断缓存是否过期
     */
    private long lastLoadTime = -1L;

    /**
     * True from the start of a load until the listener reports loaded, clicked or failed; while
     * true, loadBanner does not start another load.
     */
    private boolean loading = false;
    /** 广告对象是否可释放 */
    private boolean reusable = true;

    private AdBannerManager() {}

    public interface AdBannerCallback {
        void onAdClicked();
        void onLoadFailed();
        void onAdLoaded();
    }

    public static AdBannerManager getInstance() {
        if (instance == null) {
            instance = new AdBannerManager();
        }
        return instance;
    }

    /**
     * 按当前 Activity 的布局方向给每个广告源的附加参数写入标记。
     */
    private void putAdTypeExtras(Activity activity, ArrayList<AdItem> ads) {
        // Null or empty lists and a null activity are ignored.
        if (ads == null || ads.size() <= 0 || activity == null) {
            return;
        }
        for (AdItem ad : ads) {
            if (ad == null) {
                continue;
            }
            AdConfig adConfig = ad.getConfig();
            if (adConfig == null || adConfig.getExtras() == null) {
                continue;
            }
            // The layout direction is read for each item; 0 is written for RTL and 1 otherwise,
            // under the same key, into that item's extras Bundle in place. Items without a config
            // or extras are skipped.
            boolean isRTL = LocaleUtils.isRtlLayout(activity);
            Bundle bundle = adConfig.getExtras();
            if (isRTL) {
                bundle.putInt(TextDecoder.decode("EmQrYxpvAGMLczhwCXMGdA5vbg==", "testflag"), 0);
            } else {
                bundle.putInt(TextDecoder.decode("EmQrYxpvAGMLczhwCXMGdA5vbg==", "testflag"), 1);
            }
        }
    }

    private String getAdUnitId() {
        // Only debug mode reads an ad unit id from the option catalog; otherwise null is passed on
        // to ItemListFactory.loadDefault.
        if (StepUtils.isDebugMode()) {
            return OptionCatalog.getSummary(TextDecoder.decode("lYjk5cKxgKHb5d2Vj4PHYgZuX2Vy", "testflag"));
        }
        return null;
    }

    private AdLoadRequest getOrCreateAdViewList() {
        if (null != adViewList) {
            return adViewList;
        }

        adViewList = new AdLoadRequest(new AdEventListener() {
            @Override
            public void onAdLoaded(Context context, View view, AdInfo2 iAdInfo) {
                // Load logging here depends on isAdEnabled, not on the log switch used by the
                // activity.
                if (StepUtils.isAdEnabled()) {
                    FileLogger.getInstance().error(TAG, TextDecoder.decode("HG41ZD5vCGQ=", "testflag"));
                }
                // Wall-clock time, which isCachedAdValid compares against. reusable becomes false
                // so a loaded ad that has not been shown survives releaseIfNotShown.
                lastLoadTime = System.currentTimeMillis();
                reusable = false;
                loading = false;
                // A null view leaves the previous adView as it was.
                if (view != null) {
                    adView = view;
                }
                if (callback != null) {
                    callback.onAdLoaded();
                }
            }

            @Override
            public void onAdClicked(Context context, AdInfo2 iAdInfo) {
                if (StepUtils.isAdEnabled()) {
                    FileLogger.getInstance().error(TAG, TextDecoder.decode("HG41ZDFsAGNr", "testflag"));
                }
                // A click also clears loading, so a new load is allowed afterwards.
                loading = false;
                if (callback != null) {
                    callback.onAdClicked();
                }
            }

            @Override
            public void onAdFailed(AdError error) {
                if (StepUtils.isAdEnabled()) {
                    FileLogger.getInstance().error(TAG, TextDecoder.decode("HG41ZD5vCGQoYQ5sA2Q=", "testflag"));
                }
                // Failure clears the cache fields, so isCachedAdValid returns false until the next
                // successful load.
                lastLoadTime = -1L;
                loading = false;
                adView = null;
                // 广告加载失败也通知回调
                if (callback != null) {
                    callback.onLoadFailed();
                }
            }
        });

        return adViewList;
    }

    /**
     * 加载广告数据（不展示）。
     * <p>
     * 加载完成后通过 {@link AdBannerCallback#onAdLoaded()} 回调通知。
     * </p>
     */
    public void loadBanner(Activity activity) {
        // 已去广告或开关关闭时，释放广告并返回
        if (StepUtils.isAdsRemoved(activity) || !FeatureFlags.isFlagLAllowed(activity)) {
            // With ads removed or the flag off, any cached ad is released instead of loaded.
            releaseBanner(activity);
            return;
        }

        // 如果已经加载广告且在有效期内，直接返回
        if (isCachedAdValid(activity)) {
            // isCachedAdValid has already released an expired ad, so reaching this return means
            // the cached view is still fresh.
            if (StepUtils.isAdEnabled()) {
                FileLogger.getInstance().error(TAG, TextDecoder.decode("EGgRYxlMBmEKIA9hFUELc10g", "testflag"));
            }
            return;
        }

        // 如果广告正在加载，则不再加载
        if (loading) {
            if (StepUtils.isAdEnabled()) {
                FileLogger.getInstance().error(TAG, TextDecoder.decode("GnM1ZD5vCGQHbgAgRnIKdBJybg==", "testflag"));
            }
            return;
        }

        // 释放旧的广告资源
        releaseBanner(activity);

        // 创建AdViewList
        AdLoadRequest adViewList = getOrCreateAdViewList();
        // releaseBanner has just set the field to null, so this is a newly built request with a
        // new listener.
        if (adViewList.size() > 0) {
            adViewList.clear();
        }

        // 设置广告源列表
        ArrayList<AdItem> banner = ItemListFactory.loadDefault(activity, R.layout.ad_native_achievement_banner, getAdUnitId());
        // Sources for the achievement banner layout come from ItemListFactory, and each one's
        // extras are then tagged with the layout direction.
        adViewList.addAll(banner);
        putAdTypeExtras(activity, banner);

        // 使用 WaterfallAdLoader 加载
        nativeAdLoader = new WaterfallAdLoader();
        if (StepUtils.isAdEnabled()) {
            FileLogger.getInstance().error(TAG, TextDecoder.decode("AHQVcgYgBW8PZA==", "testflag"));
        }
        // Set before load() so that a listener callback fired during load() leaves the final value
        // false.
        loading = true;
        nativeAdLoader.load(activity, adViewList);
    }

    public void releaseBanner(Activity activity) {
        // Every field is reset, so calling this again only clears fields that are already empty.
        lastLoadTime = -1L;
        if (nativeAdLoader != null) {
            if (activity != null) {
                // Without an activity the loader is still dropped, just not told to release
                // anything.
                nativeAdLoader.releaseActivity(activity);
            }
            nativeAdLoader = null;
            if (StepUtils.isAdEnabled()) {
                FileLogger.getInstance().error(TAG, TextDecoder.decode("EmRUZBdzHXIBeQ==", "testflag"));
            }
        }
        if (adViewList != null) {
            adViewList.clear();
            adViewList = null;
        }
        adView = null;
        loading = false;
        // 完全释放后重置
        reusable = true;
    }

    /**
     * 检查广告缓存的有效期，过期时释放广告。
     */
    public void prepareBanner(Activity activity) {
        // Called only for the side effect of releasing an expired ad; the result is not used.
        isCachedAdValid(activity);
    }

    public void releaseIfNotShown(Activity activity) {
        // reusable is false from a successful load until showCachedBanner shows the view, so an ad
        // loaded for a screen that has not shown it yet is kept.
        if (reusable && !loading) {
            releaseBanner(activity);
        }
    }

    public boolean isCachedAdValid(Activity activity) {
        // -1 marks no successful load since the last release or failure.
        if (adView == null || lastLoadTime == -1) {
            return false;
        }
        // 如果广告已被去除，或者超过有效期，则释放广告
        if (StepUtils.isAdsRemoved(activity)
            || (System.currentTimeMillis() - lastLoadTime) >= FeatureFlags.getIntervalMinutes(activity) * 60L * 1000L) {
            releaseBanner(activity);
            return false;
        }
        return true;
    }

    public void setCallback(AdBannerCallback callback) {
        // Passing null stops load events from reaching any screen, as AchievementBannerLifecycle
        // does in onStop.
        this.callback = callback;
    }

    /**
     * 将已加载的缓存广告展示到指定容器中。
     *
     * @param activity 当前 Activity
     * @param container 广告展示容器（调用方持有）
     * @return true 展示成功，false 无广告或已去广告
     */
    public boolean showCachedBanner(Activity activity, ViewGroup container) {
        // 广告已被去除或开关关闭时，释放广告，不展示
        if (StepUtils.isAdsRemoved(activity) || !FeatureFlags.isFlagLAllowed(activity)) {
            // Same gate as loadBanner, so a hidden ad is also released.
            releaseBanner(activity);
            return false;
        }
        try {
            if (adView != null) {
                // The target container is emptied first so that it holds only the banner.
                container.removeAllViews();

                // 先将 adView 从旧父 View 中移除，再添加到新容器
                ViewGroup adViewParent = (ViewGroup) adView.getParent();
                // A View can have only one parent, and addView throws if it still has one;
                // clearing the old parent releases it, along with any other children there.
                if (adViewParent != null) {
                    adViewParent.removeAllViews();
                }

                container.addView(adView);
                // Marks the view as shown, so releaseIfNotShown may now release it.
                reusable = true;

                // 设置主题背景等样式（从 container 查找 adView 内部 View）
                try {
                    // Child views are found through the container; each missing one is skipped,
                    // and a styling exception is caught so the ad still counts as shown.
                    View layoutContainer = container.findViewById(R.id.ad_banner_layout_root);
                    ImageView imgIcon = (ImageView) container.findViewById(R.id.ad_icon);
                    TextView tvTitle = (TextView) container.findViewById(R.id.ad_title_textview);
                    TextView tvDescribe = (TextView) container.findViewById(R.id.ad_describe_textview);

                    ThemeUtils.Companion companion = ThemeUtils.Companion;
                    ThemeMode currentTheme = companion.getCurrentTheme(activity);
                    if (layoutContainer != null) {
                        layoutContainer.setBackgroundResource(companion.getBannerBgRes(currentTheme));
                    }
                    if (imgIcon != null) {
                        imgIcon.setImageResource(companion.getAdIconRes(currentTheme));
                    }
                    if (tvTitle != null) {
                        tvTitle.setTypeface(FontProvider.getInstance().getTitleTypeface(activity));
                    }
                    if (tvDescribe != null) {
                        tvDescribe.setTypeface(FontProvider.getInstance().getBodyTypeface(activity));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Unlike the listener logs, this one is not gated by isAdEnabled.
                FileLogger.getInstance().error(TAG, TextDecoder.decode("AGgbdzNk", "testflag"));
                return true;
            }
        } catch (Exception e) {
            // On any failure while attaching, reusable is set to true and false is returned.
            e.printStackTrace();
            // 展示异常时恢复 reusable
            reusable = true;
        }
        // Also reached when no view is cached.
        return false;
    }

}
