/*
 * Builds a named AdData snapshot from an AdBlock.
 */
package ads4;

public class AdVariant extends AdData {
    private final String name;

    private AdVariant(String str) {
        this.name = str;
    }

    /**
     * Copies only the eight fields listed here, and the name comes in through the private
     * constructor, so this factory is the only way to create an instance.
     */
    public static AdVariant copyFrom(AdBlock adBlock, String str) {
        AdVariant adVariant = new AdVariant(str);
        adVariant.extraInfo = adBlock.extraInfo;
        adVariant.domain = adBlock.domain;
        adVariant.clickUrl = adBlock.clickUrl;
        adVariant.subtitle = adBlock.subtitle;
        adVariant.packageName = adBlock.packageName;
        adVariant.adType = adBlock.adType;
        adVariant.playing = adBlock.playing;
        adVariant.video = adBlock.video;
        return adVariant;
    }

    public String getName() {
        return this.name;
    }
}
