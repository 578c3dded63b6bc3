/*
 * Request data for a companion ad, made through create. It carries an ad unit id, secondary title,
 * description, category and size fields, offsets, a content URL and a placement; of these, only
 * the ad unit id and the content URL have getters here.
 */
package ads4;

public class AdRequest extends AdData {

    private String adUnitId;
    private String title2;
    private String description2;
    private String category2;

    private int height2;
    private int width2;
    private int offsetY;
    private int offsetX;

    private String contentUrl;
    private String placement;

    /**
     * Marks every request as a companion by setting the inherited shortDescription before any
     * setter runs.
     */
    private AdRequest() {
        this.shortDescription = "companion";
    }


    public static AdRequest create() {
        return new AdRequest();
    }

    public String getContentUrl() {
        return contentUrl;
    }

    /**
     * AdResponse.fromRequest skips building an ad when this returns null.
     */
    public String getAdUnitId() {
        return adUnitId;
    }

    public void setDescription2(String description2) {
        this.description2 = description2;
    }

    public void setTitle2(String title2) {
        this.title2 = title2;
    }

    public void setHeight2(int height2) {
        this.height2 = height2;
    }

    public void setWidth2(int width2) {
        this.width2 = width2;
    }

    public void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
    }

    public void setOffsetX(int offsetX) {
        this.offsetX = offsetX;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public void setPlacement(String placement) {
        this.placement = placement;
    }

    public void setCategory2(String category2) {
        this.category2 = category2;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }
}
