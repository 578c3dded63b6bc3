/*
 * Plain mutable holder for the values one list row shows; only setStatus converts anything.
 */
package app.timing;

public class ItemState {
    private CharSequence hint;
    private int index;
    /**
     * Holds a PlanItemType ordinal, so its value follows that enum's declaration order and shifts
     * if the constants are reordered.
     */
    private int status;
    private boolean selected;
    private CharSequence label;
    private int level;
    private int iconRes;

    public CharSequence getHint() {
        return hint;
    }

    public int getIndex() {
        return index;
    }

    public int getStatus() {
        return status;
    }

    public CharSequence getLabel() {
        return label;
    }

    public int getLevel() {
        return level;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setHint(CharSequence hint) {
        this.hint = hint;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setStatus(PlanItemType status) {
        // Stores only the position, so getStatus hands back an int rather than the enum; a null
        // status throws.
        this.status = status.ordinal();
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setLabel(CharSequence label) {
        this.label = label;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getIconRes() {
        return iconRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }
}
