/*
 * Mutable record of one list entry's content and layout numbers, filled through setters and read
 * back by whoever builds the row. It performs no checks, so unset fields read as null or 0.
 */
package app.timing;

public class ListItemData {
    /**
     * Title and subtitle are package-private, so code in app.timing can read or write them
     * directly without the setters.
     */
    CharSequence title;
    CharSequence subtitle;
    private int iconRes;
    private int color;
    private Object tag;
    /**
     * Holds a PlanItemType ordinal written by setKind; getKind returns the raw int.
     */
    private int kind;
    private int position;
    /**
     * Tag and payload are untyped, so readers must cast to whatever the writer stored.
     */
    private Object payload;
    private int rank;
    private int extra;
    private int badge;
    private int height;
    private int width;
    private int padding;
    private int viewType;
    private int spanSize;
    private int titleRes;

    public void setPosition(int position) {
        this.position = position;
    }

    public int getRank() {
        return rank;
    }

    public int getColor() {
        return color;
    }

    public CharSequence getSubtitle() {
        return subtitle;
    }

    public int getKind() {
        return kind;
    }

    public Object getTag() {
        return tag;
    }

    public int getPadding() {
        return padding;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public Object getPayload() {
        return payload;
    }

    public int getExtra() {
        return extra;
    }

    public int getBadge() {
        return badge;
    }

    public int getIconRes() {
        return iconRes;
    }

    public CharSequence getTitle() {
        return title;
    }

    public int getPosition() {
        return position;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setSubtitle(CharSequence subtitle) {
        this.subtitle = subtitle;
    }

    public void setKind(PlanItemType kind) {
        // Only the ordinal is kept; a null kind throws before anything is stored.
        this.kind = kind.ordinal();
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void setPadding(int padding) {
        this.padding = padding;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setPayload(Object payload) {
        this.payload = payload;
    }

    public void setExtra(int extra) {
        this.extra = extra;
    }

    public void setBadge(int badge) {
        this.badge = badge;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public void setTitle(CharSequence title) {
        this.title = title;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public int getSpanSize() {
        return spanSize;
    }

    public void setSpanSize(int spanSize) {
        this.spanSize = spanSize;
    }

    public int getTitleRes() {
        return titleRes;
    }

    /**
     * Writes titleRes, which getTitleRes reads back; the setter's name differs from the field's.
     */
    public void setTitleResId(int titleRes) {
        this.titleRes = titleRes;
    }
}
