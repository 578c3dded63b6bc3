/*
 * Holds the mutable description of one ad slot: a fixed slot type and format name, a tree of child
 * AdNode objects, two separate NamedValue lists, companion requests, a parent link, a provider and
 * a status. Most members are plain setters and getters over public fields, so callers may also
 * write the fields directly. Only childNodes, items and stats are created by the constructor. The
 * children and companions lists stay null until a setter or addChildren supplies them. Numeric
 * fields start at -1 except duration, and the Boolean flags start as null.
 */
package ads4;

import java.util.ArrayList;

public final class AdNode {

    /**
     * Final and created empty by the constructor, and addChildNode is the only method here that
     * grows it; getChildNodes returns this same list, so edits by callers change the node.
     */
    public final ArrayList<AdNode> childNodes;
    /**
     * Null until setChildren or addChildren runs, and kept apart from items, which
     * findChildrenByType searches instead.
     */
    public ArrayList<NamedValue> children;
    public ArrayList<AdRequest> companions;
    public AdNode parent;
    public com.my.target.d_2 provider;
    public AdStatus status;

    public final String slotType;
    public final String formatName;

    public String title;
    public String url;
    /**
     * These floats, and the ints below except duration, start at -1, so reading one before its
     * setter runs gives -1, not 0.
     */
    public float rating = -1f;
    public float aspectRatio = -1f;
    public float volume = -1f;

    public int priority = -1;
    public int position = -1;

    /**
     * Boxed Booleans have three states with null meaning never set; unboxing a getter result
     * straight into a boolean throws NullPointerException while the field is null.
     */
    public Boolean looping;
    public Boolean expanded;
    public Boolean clickable;
    public Boolean closed;
    public Boolean enabled;
    public Boolean muted;
    public Boolean paused;
    public Boolean ended;
    public Boolean finished;
    public Boolean visible;
    public Boolean skippable;
    /**
     * mute and muted are separate fields with their own accessors; setting one leaves the other
     * unchanged.
     */
    public Boolean mute;

    public int width = -1;
    public int height = -1;
    public int order = -1;
    public boolean active;
    /**
     * Unlike the -1 fields, duration starts at 0 and loaded and active start false.
     */
    public int duration;
    public boolean loaded;

    /**
     * Final list filled only by addItem and scanned by findChildrenByType.
     */
    public final ArrayList<NamedValue> items;
    public final SlotCollection stats;

    public AdNode(String slot, String format) {
        this.slotType = slot;
        this.formatName = format;
        this.childNodes = new ArrayList<>();
        this.items = new ArrayList<>();
        this.stats = SlotCollection.create();
    }

    public static AdNode create(String slot, String format) {
        return new AdNode(slot, format);
    }

    public static AdNode create(String slot) {
        // The single-argument form leaves formatName null.
        return create(slot, null);
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setVisible(Boolean visible) {
        this.visible = visible;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setChildren(ArrayList<NamedValue> children) {
        this.children = children;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public Boolean getSkippable() {
        return skippable;
    }

    public void setMute(Boolean mute) {
        this.mute = mute;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public float getVolume() {
        return volume;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setMuted(Boolean muted) {
        this.muted = muted;
    }

    public Boolean getVisible() {
        return visible;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public Boolean getMute() {
        return mute;
    }

    public void setExpanded(Boolean expanded) {
        this.expanded = expanded;
    }

    public Boolean getMuted() {
        return muted;
    }

    public Boolean getEnabled() {
        return enabled;
    }

    public void setPaused(Boolean paused) {
        this.paused = paused;
    }

    public void setClosed(Boolean closed) {
        this.closed = closed;
    }

    public Boolean getExpanded() {
        return expanded;
    }

    public void setClickable(Boolean clickable) {
        this.clickable = clickable;
    }

    public Boolean getPaused() {
        return paused;
    }

    public void setFinished(Boolean finished) {
        this.finished = finished;
    }

    public Boolean getClosed() {
        return closed;
    }

    public void setLooping(Boolean looping) {
        this.looping = looping;
    }

    public int getDuration() {
        return duration;
    }

    public SlotCollection getStats() {
        return stats;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public ArrayList<AdNode> getChildNodes() {
        return childNodes;
    }

    public ArrayList<AdRequest> getCompanions() {
        return companions;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public String getTitle() {
        return title;
    }

    public Boolean getFinished() {
        return finished;
    }

    public Boolean getClickable() {
        return clickable;
    }

    public boolean isActive() {
        return active;
    }

    public int getPriority() {
        return priority;
    }

    public com.my.target.d_2 getProvider() {
        return provider;
    }

    public int getPosition() {
        return position;
    }

    /**
     * Scans items, not children, and keeps the entries whose name equals type, in insertion order.
     * The result is a new list, empty when nothing matches. A null type throws
     * NullPointerException, and entries with a null name never match. For example, items named
     * "a", "b", "a" with type "a" give the first and third entries.
     */
    public ArrayList<NamedValue> findChildrenByType(String type) {
        ArrayList<NamedValue> matching = new ArrayList<>();
        for (NamedValue entry : items) {
            if (type.equals(entry.getName())) {
                matching.add(entry);
            }
        }
        return matching;
    }

    public ArrayList<NamedValue> getChildrenCopy() {
        // A shallow copy: the list is new but its NamedValue elements are shared, and a null
        // children field gives null, not an empty list.
        return children != null ? new ArrayList<>(children) : null;
    }

    public AdStatus getStatus() {
        return status;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public AdNode getParent() {
        return parent;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public Boolean getLooping() {
        return looping;
    }

    public void setProvider(com.my.target.d_2 provider) {
        this.provider = provider;
    }

    public float getRating() {
        return rating;
    }

    public void setEnded(Boolean ended) {
        this.ended = ended;
    }

    public float getAspectRatio() {
        return aspectRatio;
    }

    /**
     * When no list is held yet, the argument itself is adopted rather than copied, so later calls
     * add into the caller's list. After that a null argument is ignored. If both are null,
     * children stays null.
     */
    public void addChildren(ArrayList<NamedValue> children) {
        if (this.children == null) {
            this.children = children;
        } else if (children != null) {
            this.children.addAll(children);
        }
    }

    public void setStatus(AdStatus status) {
        this.status = status;
    }

    /**
     * Only appends to childNodes; the child's parent field is not set here.
     */
    public void addChildNode(AdNode child) {
        this.childNodes.add(child);
    }

    public void addItem(NamedValue item) {
        this.items.add(item);
    }

    public String getUrl() {
        return url;
    }

    public void setRating(float rating) {
        this.rating = rating;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setSkippable(Boolean skippable) {
        this.skippable = skippable;
    }

    public void setCompanions(ArrayList<AdRequest> companions) {
        this.companions = companions;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public Boolean getEnded() {
        return ended;
    }

    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
    }
}
