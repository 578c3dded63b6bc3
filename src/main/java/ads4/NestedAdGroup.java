/*
 * AdContent subclass that holds loading state for a nested group: parent content, placement id,
 * retry count, allow and cached flags, a listener, an AdMedia loader, a list of trackers and a
 * RingStyle. All of it is plain state that callers set and read. canLoad is the only method that
 * combines two fields.
 */
package ads4;

import models.AdImage;
import models.AdMedia;

import java.util.ArrayList;
import java.util.List;

public class NestedAdGroup extends AdContent {

    private AdContent parent;

    private String placementId;
    private int retryCount;

    /**
     * A new group may load by default and is not cached.
     */
    private boolean allowLoad = true;
    private boolean cached = false;

    private AdImage listener;
    private ContentSection<AdMedia> adLoader;

    /**
     * Both finals are created by the private constructor; trackers grows only through addTracker.
     */
    private final List<TeaserAd> trackers;
    private final RingStyle dispatcher;

    private NestedAdGroup() {
        trackers = new ArrayList<>();
        dispatcher = RingStyle.create();
    }

    /**
     * The only way to get an instance, since the constructor is private.
     */
    public static NestedAdGroup create() {
        return new NestedAdGroup();
    }

    public int getRetryCount() {
        return retryCount;
    }

    public ContentSection<AdMedia> getAdLoader() {
        return adLoader;
    }

    public boolean canLoad() {
        // True only while loading is allowed and no loader is attached. For example, after
        // setAdLoader(x) it returns false until setAdLoader(null) is called.
        return allowLoad && adLoader == null;
    }

    public boolean isCached() {
        return cached;
    }

    public void setListener(AdImage listener) {
        this.listener = listener;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public void setAllowLoad(boolean allowLoad) {
        this.allowLoad = allowLoad;
    }

    public void setParent(AdContent parent) {
        this.parent = parent;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public void setAdLoader(ContentSection<AdMedia> adLoader) {
        this.adLoader = adLoader;
    }

    public void setCached(boolean cached) {
        this.cached = cached;
    }

    public void addTracker(TeaserAd tracker) {
        trackers.add(tracker);
    }

    public AdImage getListener() {
        return listener;
    }

    public String getPlacementId() {
        return placementId;
    }

    public AdContent getParent() {
        return parent;
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<TeaserAd> getTrackers() {
        return trackers;
    }

    public RingStyle getDispatcher() {
        return dispatcher;
    }
}
