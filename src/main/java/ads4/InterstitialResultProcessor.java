/*
 * Checks a loaded interstitial result before it is shown. process takes the single child content,
 * and handleAd dispatches it by runtime class to the video-group, image-response or card handler.
 * Each handler gathers the images that content needs and passes them, with the config's type id
 * and the slot id, to com.my.target.q0_2 with the context. When there is no child and no queued
 * items, or the handler rejects the child, the callback gets a failure reason and null is
 * returned. findBestBanner picks the image that covers the largest area when fitted into a given
 * display size.
 */
package ads4;

import android.content.Context;
import android.graphics.Point;

import java.util.ArrayList;
import java.util.List;

import yd.AdImage;
import yd.AdMedia;

public class InterstitialResultProcessor extends AdLoader<SingleChildContainer> {
    public static InterstitialResultProcessor create() {
        return new InterstitialResultProcessor();
    }

    @Override
    public SingleChildContainer process(SingleChildContainer result, AdConfig adConfig, AdCallback callback, Context context) {
        AdFailureReason failureReason;
        AdContent child = result.getChild();
        // A missing child still succeeds when the queue has items; only an empty or absent queue
        // counts as no content.
        if (child == null) {
            ItemQueue queue = result.getQueue();
            if (queue != null && queue.hasItems()) {
                return result;
            } else {
                failureReason = AdFailureReason.NO_CONTENT;
            }
        } else {
            if (handleAd(context, adConfig, child)) {
                return result;
            } else {
                failureReason = AdFailureReason.NOT_DISPLAYED;
            }
        }
        // Reached only on failure; success paths return the result unchanged.
        callback.reportFailure(failureReason);
        return null;
    }

    public final AdImage findBestBanner(List<AdImage> banners, int dispWidth, int dispHeight) {
        // An empty list gives null before the display size is checked.
        if (banners.size() == 0) {
            return null;
        }
        if (dispHeight == 0 || dispWidth == 0) {
            EventLogger.log("InterstitialAdResultProcessor: Display size is zero");
            return null;
        }
        AdImage bestBanner = null;
        float totalBestArea = 0f;
        float totalNewArea;
        float actualWidth;
        float actualHeight;
        // Example: a 1080x1920 display has ratio 0.5625; a 640x960 banner (ratio 0.667) is wider,
        // so its width is kept at min(640, 1080) = 640 and its height becomes 960, giving an area
        // of 614400.
        float dstRatio = dispWidth / (float) dispHeight;
        for (AdImage banner : banners) {
            // Entries with a zero or negative dimension are skipped.
            if (banner.getWidth() > 0 && banner.getHeight() > 0) {
                float bannerRatio = banner.getWidth() / (float) banner.getHeight();
                if (dstRatio < bannerRatio) {
                    actualWidth = banner.getWidth() > dispWidth ? dispWidth : banner.getWidth();
                    actualHeight = actualWidth / bannerRatio;
                }
                else {
                    actualHeight = banner.getHeight() > dispHeight ? dispHeight : banner.getHeight();
                    actualWidth = actualHeight * bannerRatio;
                }
                totalNewArea = actualWidth * actualHeight;
                // The comparison is strict, so on equal areas the earlier banner is kept.
                if (totalNewArea > totalBestArea) {
                    bestBanner = banner;
                    totalBestArea = totalNewArea;
                }
                else {
                    // A valid banner that does not beat the best area is passed over; the scan
                    // goes on to the entries after it.
                    continue;
                }
            }
        }
        return bestBanner;
    }

    public final void sendContentStats(AdCardData adCardData, AdConfig adConfig, Context context) {
        ArrayList<AdImage> adImages = new ArrayList<>();

        com.my.target.d_2 nativeAd = adCardData.getNativeAd();
        if (nativeAd != null) {
            // Adds the image returned by the native ad's e() so it is included in the same batch.
            adImages.add(nativeAd.e());
        }
        AdImage companionImage = adCardData.getCompanionImage();
        if (companionImage != null) {
            adImages.add(companionImage);
        }
        com.my.target.q0_2.e(adImages).c(adConfig.getTypeId(), adCardData.getSlotId()).q(context);
    }

    public final boolean handleVideoAd(NestedAdGroup ad, AdConfig adConfig, Context context) {
        ArrayList<AdImage> images = new ArrayList<>();

        AdContent2<AdMedia> adLoader = ad.getAdLoader();
        if (adLoader != null) {

            if (adLoader.getMainImage() != null) {
                images.add(adLoader.getMainImage());
            }

            AdMedia media = adLoader.getMedia();
            if (media != null && media.isCacheable()) {
                // Cacheable media is loaded through LoaderProvider and waited on with get(); on
                // success the media url is replaced with the returned string.
                String result = (String) LoaderProvider.getInstance().load(media.getUrl(), null, context).get();

                if (result != null) {
                    media.setUrl(result);
                } else {
                    // A failed load rejects the ad only when isCached is true; otherwise the
                    // original url stays and validation goes on.
                    if (ad.isCached()) {
                        return false;
                    }
                }
            }
        }

        if (ad.getPrimaryImage() != null) {
            images.add(ad.getPrimaryImage());
        }

        if (ad.getSecondaryImage() != null) {
            images.add(ad.getSecondaryImage());
        }

        if (ad.getCompanionImage() != null) {
            images.add(ad.getCompanionImage());
        }

        if (ad.getListener() != null) {
            images.add(ad.getListener());
        }

        if (ad.getNativeAd() != null) {
            images.add(ad.getNativeAd().e());
        }

        AdImage dispatcherImage = ad.getDispatcher().getImage();
        if (dispatcherImage != null) {
            images.add(dispatcherImage);
        }

        List<TeaserAd> trackers = ad.getTrackers();
        if (!trackers.isEmpty()) {
            for (TeaserAd tracker : trackers) {
                AdImage teaserImage = tracker.getImage();

                if (teaserImage != null) {
                    images.add(teaserImage);
                }
            }
        }

        AdContent parent = ad.getParent();
        // The parent content is checked through handleAd; a parent that fails is detached instead
        // of failing this ad.
        if (parent != null && !handleAd(context, adConfig, parent)) {
            ad.setParent(null);
        }

        if (images.size() > 0) {
            com.my.target.q0_2.e(images).c(adConfig.getTypeId(), ad.getSlotId()).q(context);
        }

        // Returns true whenever the media step did not reject the ad, whether or not any images
        // were found.
        return true;
    }

    public final boolean handleImageAd(AdResponse ad, AdConfig adConfig, Context context) {
        ArrayList<AdImage> images = new ArrayList<>();
        boolean result = false;

        Point displaySize = DensityHelper.getScreenSize(context);
        // The portrait search uses the shorter screen side as width; the landscape search below
        // swaps the sides.
        AdImage portraitImage = findBestBanner(ad.getAds(), Math.min(displaySize.x, displaySize.y), Math.max(displaySize.x, displaySize.y));
        if (portraitImage != null) {
            images.add(portraitImage);
            ad.setPrimaryAd(portraitImage);
        }

        AdImage landscapeImage = findBestBanner(ad.getFallbackAds(), Math.max(displaySize.x, displaySize.y), Math.min(displaySize.x, displaySize.y));
        if (landscapeImage != null) {
            images.add(landscapeImage);
            ad.setSecondaryAd(landscapeImage);
        }

        // The companion image is included only when at least one banner was chosen.
        if ((portraitImage != null || landscapeImage != null)) {
            AdImage companionImage = ad.getCompanionImage();

            if (companionImage != null) {
                images.add(companionImage);
            }
        }

        com.my.target.d_2 nativeAd = ad.getNativeAd();
        if (nativeAd != null) {
            images.add(nativeAd.e());
        }

        if (images.size() > 0) {
            com.my.target.q0_2.e(images).c(adConfig.getTypeId(), ad.getSlotId()).q(context);


            //ad is not valid if all images are not cached
            result = (portraitImage != null && portraitImage.getBitmap() != null) || (landscapeImage != null && landscapeImage.getBitmap() != null);
        }

        return result;
    }

    public final boolean handleAd(Context context, AdConfig adConfig, AdContent ad) {
        boolean result = false;

        if (ad instanceof NestedAdGroup) {
            result = handleVideoAd((NestedAdGroup)ad, adConfig, context);
        } else if (ad instanceof AdResponse) {
            result = handleImageAd((AdResponse)ad, adConfig, context);
        } else if (ad instanceof AdCardData) {
            sendContentStats((AdCardData)ad, adConfig, context);
            result = true;
        }
        // Any other content type gives false, which process reports as NOT_DISPLAYED.
        return result;
    }
}
