/*
 * Holds the display state of a single row: title, subtitle, hint, icon, offsets, size, flags, a
 * progress value and an optional list of choices with one selected index. Callers fill it through
 * setters and read it back through getters. The only logic is in the choice handling, where
 * setSelectedIndex checks the index against the current choices and selectedText checks it again
 * when reading. Visible starts false and active starts true, so a fresh instance is hidden but
 * active until told otherwise.
 */
package app.steps2;

import android.view.animation.Animation;

public class ItemState {
    public ItemState() {

    }

    /**
     * 标题
     */
    public void setTitle(CharSequence title) {
        this.title = title;
    }

    private CharSequence title;

    public void setOffset(int offsetX, int offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }
    private int offsetX, offsetY;
    public void setVisible(boolean visible) {
        this.visible = visible;
    }
    private boolean visible = false;
    public void setIconRes(int resId) {
        this.iconRes = resId;
    }
    private int iconRes;

    public void setGravity(int Gravity) {
        this.gravity = Gravity;
    }
    private int gravity;
    public void setHeight(int height) {
        this.height = height;
    }
    private int height;
    private int width;
    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }
    private Object tag;
    private CharSequence hint;

    public void setHint(CharSequence hint) {
        this.hint = hint;
    }

    public void setMode(int mode) { this.mode = mode; }

    private int mode = 0;
    /**
     * Choices and selectedIndex go together: selectedIndex only means something as a position in
     * this array.
     */
    private String []choices;
    private int selectedIndex;

    /**
     * Stores the array as given and does not recheck selectedIndex, so set choices before calling
     * setSelectedIndex. An index accepted against an older, longer array can end up out of range,
     * which selectedText guards against.
     */
    public void setChoices(String [] values) {
        this.choices = values;
    }

    /**
     * An out-of-range or negative index, and any index while choices is null, falls back to 0
     * instead of failing. For example, with three choices 2 is kept, but 3 or -1 becomes 0.
     */
    public void setSelectedIndex(int index) {
        if (this.choices != null) {
            if ((index < this.choices.length) && (index >= 0)) {
                this.selectedIndex = index;
            } else {
                this.selectedIndex = 0;
            }
        } else {
            this.selectedIndex = 0;
        }
    }

    public void setSubtitle(CharSequence subtitle) {
        this.subtitle = subtitle;
    }

    /**
     * Acts as both getter and setter. A non-null argument replaces the flag and null only reads
     * it; either way the current value is returned.
     */
    public boolean flagged(Boolean flag) {
        if (flag != null) {
            this.flagged = flag;
        }
        return this.flagged;
    }

    public CharSequence getCaption() {
        return caption;
    }

    public Animation getAnimation() {
        return animation;
    }

    public int getWidth() {
        return width;
    }

    private boolean flagged = false;
    private int progress = 0;
    private CharSequence subtitle;
    private boolean active = true;
    private boolean locked = false;
    private boolean dirty = false;
    private boolean closing = false;
    private CharSequence caption = null;
    private Animation animation = null;

    public int getProgress() {
        return progress;
    }

    public CharSequence getTitle() {
        return title;
    }

    public int getOffsetY() {
        return offsetY;
    }

    public int getOffsetX() {
        return offsetX;
    }
    public boolean isVisible() {
        return visible;
    }
    public int getIconRes() {
        return iconRes;
    }
    public int getGravity() {
        return gravity;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Returns the chosen string, or an empty string when there are no choices or the stored index
     * no longer fits. For example, index 2 after choices shrank to two entries gives the empty
     * string.
     */
    public String selectedText() {
        if ((this.choices != null) && (this.selectedIndex < this.choices.length) && (this.selectedIndex >= 0)) {
            return this.choices[this.selectedIndex];
        }
        return "";
    }

    public boolean isDirty() {
        return dirty;
    }

    public CharSequence getHint() {
        return hint;
    }

    public int getMode() {
        return mode;
    }

    public String[] getChoices() {
        return choices;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public boolean isActive() {
        return active;
    }

    public CharSequence getSubtitle() {
        return subtitle;
    }

    public boolean isLocked() { return locked; }
    public void setActive(boolean active) {
        this.active = active;
    }
    public void setAnimation(Animation animation) {
        this.animation = animation;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public int priority = 0;
    public String label = "";

    /** Title text size in sp that a row asks for; 0 keeps the layout's size. */
    public void setTitleSize(float titleSize) {
        this.titleSize = titleSize;
    }

    private float titleSize = 0f;
}
