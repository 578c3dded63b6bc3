/*
 * Builds an AdData copy of an AdContent's display fields plus its own enabled3 flag, which starts
 * false and is not copied.
 */
package ads4;

public class TeaserAd extends AdData {
    private boolean enabled3;

    private TeaserAd() {
        // The constructor is private, and copyFrom overwrites state with adContent.state, so this
        // SMALL default is replaced for every instance built there.
        this.state = FlagSet.SMALL;
    }

    public static TeaserAd copyFrom(AdContent adContent) {
        TeaserAd teaserAd = new TeaserAd();
        teaserAd.extraInfo = adContent.extraInfo;
        teaserAd.ctaText = adContent.ctaText;
        teaserAd.adType = adContent.adType;
        teaserAd.subtitle = adContent.subtitle;
        teaserAd.packageName = adContent.packageName;
        teaserAd.playing = adContent.playing;
        teaserAd.video = adContent.video;
        teaserAd.clickUrl = adContent.clickUrl;
        teaserAd.state = adContent.state;
        teaserAd.rating = adContent.rating;
        teaserAd.width = adContent.width;
        teaserAd.title = adContent.title;
        teaserAd.advertiser = adContent.advertiser;
        teaserAd.ageRestriction = adContent.ageRestriction;
        return teaserAd;
    }

    public boolean isEnabled3() {
        return this.enabled3;
    }

    public void setEnabled3(boolean z) {
        this.enabled3 = z;
    }
}
