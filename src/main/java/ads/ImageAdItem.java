/*
 * A plain holder of one promo ad's fields; all are public and stay null until whoever parses the
 * cached list sets them.
 */
package ads;

/**
 * One in-house promo ad from the cached JSON ad list (ImageAd and NativeAdView read the same keys).
 */
public class ImageAdItem {
    public String adId;
    public String clickUrl;
    public String title;
    public String description;
    public String topPath;
    public String buttonText;
    public String bottomPath;
}
