/*
 * Prepares a parsed ad section for display: it checks that the section has content, resolves video
 * URLs and gathers every block's images into one batch download. The config status decides which
 * media are fetched, but images are marked loadable either way. The same section is returned, or
 * null after a failure is reported to the callback.
 */
package ads4;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import models.AdImage;
import models.AdMedia;

public class SectionPreparer extends AdLoader<AdSection> {
    public static SectionPreparer create() {
        return new SectionPreparer();
    }

    @Override
    public AdSection load(AdSection adSection, AdConfig adConfig, AdCallback adCallback, Context context) {
        List<AdBlock> blocks = adSection.getBlocks();
        // A section without blocks still passes if its queue has items; otherwise the callback
        // gets NO_BLOCKS and null is returned.
        if (blocks.isEmpty()) {
            ItemQueue queue = adSection.getQueue();
            if (queue != null && queue.hasItems()) {
                return adSection;
            }
            adCallback.fail(AdFailureReason.NO_BLOCKS);
            return null;
        }
        ArrayList<AdImage> arrayList = new ArrayList<>();
        int status = adConfig.getStatus();
        // The config status decides whether images and videos get preloaded
        boolean loadImages = status == 0 || status == 1;
        // Status 0 loads both, 1 only images and 2 only video; any other status loads neither,
        // though promo banners are still queued.
        boolean loadVideo = status == 0 || status == 2;
        for (AdBlock adBlock : blocks) {
            AdContent2<AdMedia> videoSection = adBlock.getVideoSection();
            if (videoSection != null) {
                AdMedia media = videoSection.getMedia();
                if (media != null && loadVideo && media.needsLoad()) {
                    // Replaces the media URL with the value the resolver returns from get(), on
                    // the calling thread.
                    media.setUrl((String) LoaderProvider.getInstance().resolve(media.getUrl(), null, context).get());
                }
            }
            AdImage icon = adBlock.getIcon();
            if (icon != null) {
                // Marked loadable even when this pass doesn't fetch images.
                icon.setLoadable(true);
                if (loadImages) {
                    arrayList.add(icon);
                }
            }
            AdImage image = adBlock.getImage();
            if (image != null) {
                image.setLoadable(true);
                if (loadImages) {
                    arrayList.add(image);
                }
            }
            for (CardItem cardItem : adBlock.getCompanions()) {
                AdImage companionIcon = cardItem.getIcon();
                if (companionIcon != null) {
                    companionIcon.setLoadable(true);
                    if (loadImages) {
                        arrayList.add(companionIcon);
                    }
                }
            }
            com.my.target.NativeAdContent nativeAd = adBlock.getNativeAd();
            if (nativeAd != null) {
                AdImage nativeImage = nativeAd.getImage();
                if (nativeImage != null) {
                    nativeImage.setLoadable(true);
                    if (loadImages) {
                        arrayList.add(nativeImage);
                    }
                }
            }
            AdImage promoBanner = adBlock.getPromoBanner();
            if (promoBanner != null) {
                // Promo banners skip both the status check and the loadable flag.
                arrayList.add(promoBanner);
            }
        }
        // All gathered images go out in one batch, and only when there is at least one.
        if (arrayList.size() > 0) {
            com.my.target.ImageBatchLoader.of(arrayList).configure(adConfig.getTypeId(), null).load(context);
        }
        return adSection;
    }
}
