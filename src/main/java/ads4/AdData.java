/*
 * Holds the display fields of one ad as a mutable bean with public fields and matching accessors:
 * texts, images, rating, size, and video and visibility flags. Each instance owns one tracker slot
 * collection and one settings object, both created with it and never replaced, so getTracker and
 * getSettings always return the same objects. Most string fields start as empty strings.
 * packageName, ctaText, clickUrl, subtitle, domain, disclaimer, the two images, nativeAd and
 * videoConfig start null, so callers must treat them as optional. getButtonText is the only
 * accessor that computes its result; it falls back on adType when no call-to-action text is set.
 */
package ads4;

import com.my.target.d_2;

import media.AdImage;

public abstract class AdData {
    /**
     * This field is final and initialised when the object is built, so every caller of getTracker
     * gets this same collection.
     */
    private final SlotCollection tracker = SlotCollection.create();
    private final Settings settings = Settings.create();
    public String caption = "";
    public String promoText = "";
    public String brand = "";
    public String category = "";
    public String advertiser = "";
    public String ageRestriction = "";
    public String title = "";
    /**
     * Defaults to "web". getButtonText compares this value against "store" to choose its fallback
     * label.
     */
    public String adType = "web";
    public String description = "";
    /**
     * Starts as FlagSet.LARGE rather than null, so getState returns a usable value before any call
     * to setState.
     */
    public FlagSet state = FlagSet.LARGE;
    public boolean video = false;
    public boolean playing = false;
    public boolean enabled = false;
    public String packageName;
    public AdStatus videoConfig;
    private String disclaimer;
    public String domain;
    /**
     * This field is separate from ratingValue. Each has its own setter, and neither setter updates
     * the other.
     */
    public float rating;
    public String ctaText;
    public AdImage image;
    public float ratingValue;
    public String shortDescription = "";
    /**
     * AdLoadProcessor passes this value, together with the config's type id, into its native-ad
     * call chain.
     */
    public String extraInfo = "";
    public String clickUrl;
    public String subtitle;
    public int votes;
    public AdImage icon;
    /**
     * Unlike video, playing and enabled, which start false, visible starts true. An ad therefore
     * counts as visible until setVisible(false) is called.
     */
    private boolean visible = true;
    /**
     * Stays null until setNativeAd is called. AdLoadProcessor skips its native-ad step while this
     * field is null.
     */
    public d_2 nativeAd;
    /**
     * width and height stay 0 until their setters are called.
     */
    public int width;
    public int height;

    public Settings getSettings() {
        return this.settings;
    }

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public boolean isPlaying() {
        return this.playing;
    }

    public boolean isVisible() {
        return this.visible;
    }

    public boolean isVideo() {
        return this.video;
    }

    public void setNativeAd(d_2 nativeAd) {
        this.nativeAd = nativeAd;
    }

    public void setDescription(String text) {
        this.description = text;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setAdvertiser(String advertiser) {
        this.advertiser = advertiser;
    }

    public void setState(FlagSet state) {
        this.state = state;
    }

    public void setCtaText(String ctaText) {
        this.ctaText = ctaText;
    }

    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setRatingValue(float ratingValue) {
        this.ratingValue = ratingValue;
    }

    public void setVotes(int votes) {
        this.votes = votes;
    }

    public void setImage(AdImage image) {
        this.image = image;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public void setIcon(AdImage icon) {
        this.icon = icon;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public d_2 getNativeAd() {
        return this.nativeAd;
    }

    public void setAdType(String adType) {
        this.adType = adType;
    }

    public String getDescription() {
        return this.description;
    }

    public void setVideoConfig(AdStatus videoConfig) {
        this.videoConfig = videoConfig;
    }

    public String getCategory() {
        return this.category;
    }

    public void setVideo(boolean video) {
        this.video = video;
    }

    public String getPackageName() {
        return this.packageName;
    }

    public void setDisclaimer(String disclaimer) {
        this.disclaimer = disclaimer;
    }

    public String getAdvertiser() {
        return this.advertiser;
    }

    public void setRating(float rating) {
        this.rating = rating;
    }

    public FlagSet getState() {
        return this.state;
    }

    public void setAgeRestriction(String ageRestriction) {
        this.ageRestriction = ageRestriction;
    }

    /**
     * Returns ctaText whenever it is non-null, even when it is empty. Otherwise it returns
     * "Install" for adType "store" and "Visit" for any other value, including the default "web"
     * and a null adType. Example: with ctaText null and adType "store", the result is "Install".
     */
    public String getButtonText() {
        String text = this.ctaText;
        return text != null ? text : "store".equals(this.adType) ? "Install" : "Visit";
    }

    public void setPromoText(String promoText) {
        this.promoText = promoText;
    }

    public String getClickUrl() {
        return this.clickUrl;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getCaption() {
        return this.caption;
    }

    public void setShortDescription(String shortDescription) {
        this.shortDescription = shortDescription;
    }

    public String getBrand() {
        return this.brand;
    }

    public void setSubtitle(String subTitle) {
        this.subtitle = subTitle;
    }

    public String getTitle() {
        return this.title;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public float getRatingValue() {
        return this.ratingValue;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getVotes() {
        return this.votes;
    }

    public AdImage getImage() {
        return this.image;
    }

    public String getExtraInfo() {
        return this.extraInfo;
    }

    public AdImage getIcon() {
        return this.icon;
    }

    public String getAdType() {
        return this.adType;
    }

    public AdStatus getVideoConfig() {
        return this.videoConfig;
    }

    public String getDisclaimer() {
        return this.disclaimer;
    }

    public float getRating() {
        return this.rating;
    }

    public SlotCollection getTracker() {
        return this.tracker;
    }

    public String getAgeRestriction() {
        return this.ageRestriction;
    }

    public String getPromoText() {
        return this.promoText;
    }

    public String getDomain() {
        return this.domain;
    }

    public String getShortDescription() {
        return this.shortDescription;
    }

    public String getSubtitle() {
        return this.subtitle;
    }
}
