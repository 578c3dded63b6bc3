/*
 * Holds playback and control settings for a skippable ad on top of AdData: labels and visibility
 * for the close, replay, skip and progress controls, volume, skip offset, duration, an end-card
 * image and a banner list. Setters store values as given with no checks, and the defaults below
 * apply until a setter runs.
 */
package ads4;

import java.util.ArrayList;

import yd.AdImage;

public abstract class SkippableAdSettings extends AdData {
    private final ArrayList<AdRequest> banners = new ArrayList<>();
    private final ArrayList<Object> extras = new ArrayList<>();
    private ShoppableItem listener = null;
    private AdTracker tracker2 = null;
    /**
     * "Close" and "Replay" are defaults that setCloseLabel and setReplayLabel replace.
     */
    private String closeLabel = "Close";
    private String replayLabel = "Replay";
    /**
     * The default holds one %d placeholder, so formatting it with String.format takes a single
     * integer argument.
     */
    private String skipText = "Ad can be skipped after %ds";
    /**
     * endCardShown starts false, while every visibility flag and skippable start true.
     */
    private boolean endCardShown = false;
    private boolean closeVisible = true;
    private boolean replayVisible = true;
    private boolean skipVisible = true;
    private boolean skippable = true;
    private boolean volumeEnabled = true;
    private boolean playing2 = false;
    private boolean completed = false;
    private boolean muted = false;
    private boolean progressVisible = true;
    /**
     * Volume starts at 0.0.
     */
    private float volume = 0.0f;
    /**
     * skipOffset and duration stay at -1 until setSkipOffset or setDuration stores a value.
     */
    private float skipOffset = -1.0f;
    private float duration = -1.0f;
    private AdImage endCard;
    private int clickCount = 0;

    public boolean isSkippable() {
        return skippable;
    }

    public void setVolumeEnabled(boolean volumeEnabled) {
        this.volumeEnabled = volumeEnabled;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public void setProgressVisible(boolean progressVisible) {
        this.progressVisible = progressVisible;
    }

    public void setSkipVisible(boolean skipVisible) {
        this.skipVisible = skipVisible;
    }

    public void setEndCardShown(boolean endCardShown) {
        this.endCardShown = endCardShown;
    }

    public void setCloseVisible(boolean closeVisible) {
        this.closeVisible = closeVisible;
    }

    public void setCloseLabel(String closeLabel) {
        this.closeLabel = closeLabel;
    }

    public void setSkipText(String skipText) {
        this.skipText = skipText;
    }

    public void setReplayVisible(boolean replayVisible) {
        this.replayVisible = replayVisible;
    }

    public void setSkipOffset(float skipOffset) {
        this.skipOffset = skipOffset;
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }

    public void setEndCard(AdImage endCard) {
        this.endCard = endCard;
    }

    public void setReplayLabel(String replayLabel) {
        this.replayLabel = replayLabel;
    }

    public void setTracker(AdTracker tracker) {
        this.tracker2 = tracker;
    }

    public void setListener(ShoppableItem listener) {
        this.listener = listener;
    }

    public void setSkippable(boolean skippable) {
        this.skippable = skippable;
    }

    /**
     * Banners build up in call order, and duplicates are kept because ArrayList does not reject
     * them.
     */
    public void addBanner(AdRequest banner) {
        banners.add(banner);
    }

    public float getVolume() {
        return volume;
    }

    public String getCloseLabel() {
        return closeLabel;
    }

    public String getSkipText() {
        return skipText;
    }

    public ArrayList<AdRequest> getBanners() {
        // Returns a fresh list, so adding to or removing from the result leaves the stored list
        // unchanged. The AdRequest objects themselves are shared, not copied.
        return new ArrayList<>(banners);
    }

    public int getClickCount() {
        return clickCount;
    }

    public AdImage getEndCard() {
        return endCard;
    }

    public String getReplayLabel() {
        return replayLabel;
    }

    public boolean isVolumeEnabled() {
        return volumeEnabled;
    }

    public boolean isProgressVisible() {
        return progressVisible;
    }

    public boolean isSkipVisible() {
        return skipVisible;
    }

    public boolean isEndCardShown() {
        return endCardShown;
    }

    public boolean isCloseVisible() {
        return closeVisible;
    }

    public boolean isReplayVisible() {
        return replayVisible;
    }

}
