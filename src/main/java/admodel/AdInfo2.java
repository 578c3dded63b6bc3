/*
 * Describes an ad's source for logs: toString joins the network, tag and ad unit, then adds the
 * optional extra and waterfall position.
 */
package admodel;

/** Which network, format and ad unit an ad came from, and where in the waterfall. */
public class AdInfo2 {
    private final String network;
    private final String format;
    private final String adUnitId;
    private final String extra;
    /**
     * Set after construction through setAdInfo; while null, the position is left out of toString.
     */
    private AdInfo position;

    public AdInfo2(String network, String format, String adUnitId, String extra) {
        this.network = network;
        this.format = format;
        this.adUnitId = adUnitId;
        this.extra = extra;
    }

    public void setAdInfo(AdInfo position) {
        this.position = position;
    }

    /** The format, the tag that a manager keeps of its last load (InterstitialAdManager.isLoadedState). */
    public String getTag() {
        return format;
    }

    @Override
    public String toString() {
        // e.g. network n, format f, unit u, no extra and position index 0 of 2 with type t give
        // "n_f@u 1/2:t".
        return network + "_" + getTag() + "@" + adUnitId + (extra != null ? " " + extra : "") + (position != null ? " " + position : "");
    }
}
