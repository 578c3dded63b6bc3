/*
 * Holds one ad block's extra content on top of AdData: an end card, a promo banner, a video
 * section, a play-button message and a list of companion cards. Instances come only from create(),
 * and their fields are filled afterwards through the setters and addCompanion.
 */
package ads4;

import java.util.ArrayList;
import java.util.List;

public class AdBlock extends AdData {
    private final List<CardItem> companions;
    private AdVariant endCard;
    private String playMessage;
    private models.AdImage promoBanner;
    private AdContent2<models.AdMedia> videoSection;

    private AdBlock() {
        this.companions = new ArrayList();
        // Default text until setPlayMessage is called; endCard, promoBanner and videoSection start
        // null.
        this.playMessage = "Try to play";
    }

    public static AdBlock create() {
        return new AdBlock();
    }

    public void addCompanion(CardItem cardItem) {
        this.companions.add(cardItem);
    }

    public AdVariant getEndCard() {
        return this.endCard;
    }

    public models.AdImage getPromoBanner() {
        return this.promoBanner;
    }

    public String getPlayMessage() {
        return this.playMessage;
    }

    public List<CardItem> getCompanions() {
        // Returns a copy, so changes to the result never reach the block; addCompanion is the only
        // way to add.
        return new ArrayList(this.companions);
    }

    public AdContent2<models.AdMedia> getVideoSection() {
        return this.videoSection;
    }

    public void setEndCard(AdVariant adVariant) {
        this.endCard = adVariant;
    }

    public void setPromoBanner(models.AdImage adImage) {
        this.promoBanner = adImage;
    }

    public void setPlayMessage(String str) {
        this.playMessage = str;
    }

    public void setVideoSection(AdContent2<models.AdMedia> adContent2) {
        this.videoSection = adContent2;
    }
}
