/*
 * Holds the ads produced for a request: a main list, a fallback list, and single primary and
 * secondary ads. fromRequest builds a response from an AdRequest, and both list getters return
 * copies.
 */
package ads4;

import java.util.ArrayList;
import java.util.List;

public class AdResponse extends AdContent {

    private final List<yd.AdImage> ads = new ArrayList<>();
    private final List<yd.AdImage> fallbackAds = new ArrayList<>();
    private yd.AdImage primaryAd;
    private yd.AdImage secondaryAd;

    private AdResponse() {

    }

    public static AdResponse create() {
        return new AdResponse();
    }

    public static AdResponse fromRequest(AdRequest request) {
        AdResponse empty = create();
        empty.setExtraInfo(request.getExtraInfo());
        String adUnitId = request.getAdUnitId();
        // Without an ad unit id, the response carries only the extra info, with no ad, no tracker
        // data and no domain.
        if (adUnitId != null) {
            // The single ad takes its id, height and votes from the request.
            empty.addAd(yd.AdImage.create(adUnitId, request.getHeight(), request.getVotes()));
            // Merges the request's tracker into this response's tracker, passing 0.0F as the
            // second argument.
            empty.getTracker().track(request.getTracker(), 0.0F);
            empty.domain=request.domain;
        }
        return empty;
    }

    public List<yd.AdImage> getAds() {
        // A shallow copy: adding or removing entries leaves the stored list unchanged, but the
        // AdImage objects are shared.
        return new ArrayList<>(ads);
    }

    public void setSecondaryAd(yd.AdImage secondaryAd) {
        this.secondaryAd = secondaryAd;
    }

    public void setPrimaryAd(yd.AdImage primaryAd) {
        this.primaryAd = primaryAd;
    }

    public void addFallbackAd(yd.AdImage fallbackAd) {
        fallbackAds.add(fallbackAd);
    }

    public void addAd(yd.AdImage ad) {
        ads.add(ad);
    }

    public List<yd.AdImage> getFallbackAds() {
        return new ArrayList<>(fallbackAds);
    }

    public yd.AdImage getSecondaryAd() {
        return secondaryAd;
    }

    public yd.AdImage getPrimaryAd() {
        return primaryAd;
    }
}
