/*
 * Builds card ad data from a request. fromSource creates an empty card, copies the request's
 * second description into extra info and its content URL into the card title, merges the request's
 * slot collection into the card's tracker with a value of 0.0f, and copies the request's domain.
 */
package ads4;

public class AdCardData extends AdContent {
    private String cardTitle;
    private float cardRating;
    private boolean cardVisible;

    /**
     * The constructor is private, so cards come only from create or fromSource.
     */
    private AdCardData() {
    }

    public static AdCardData fromSource(AdRequest request) {
        AdCardData card = create();
        card.setExtraInfo(request.getDescription2());
        card.setCardTitle(request.getContentUrl());
        card.getTracker().merge(request.getSlotCollection(), 0.0f);

        card.domain = request.domain;
        return card;
    }

    public static AdCardData create() {
        return new AdCardData();
    }

    public void setCardTitle(String cardTitle) {
        this.cardTitle = cardTitle;
    }

    public void setCardRating(float cardRating) {
        this.cardRating = cardRating;
    }

    public boolean isCardVisible() {
        return this.cardVisible;
    }

    public String getCardTitle() {
        return this.cardTitle;
    }

    public float getCardRating() {
        return this.cardRating;
    }

    public void setCardVisible(boolean cardVisible) {
        this.cardVisible = cardVisible;
    }
}
