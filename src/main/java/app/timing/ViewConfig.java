/*
 * Carries one adapter row's appearance and state as plain fields. These include text, sizes, icons
 * given both as a Drawable and as resource ids, a tint, a Chapter record, and an option list with
 * a selected index. Setters store values as given except setSelectedIndex, which clamps;
 * getSpacing serves the StyleSource interface.
 */
package app.timing;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.animation.Animation;

import app.util4.StyleSource;

/**
 * Data carrier describing a view's appearance and behavior for adapters.
 */
public class ViewConfig implements StyleSource {
    private int styleRes;
    private int colorRes;
    private int mode = 0;
    private boolean dirty = false;
    private CharSequence title;
    private CharSequence subtitle;
    private CharSequence hint;
    /**
     * Badge is a boxed Integer starting at 0, but setBadge accepts null, so getBadge can return
     * null and unboxing it then throws.
     */
    private Integer badge = 0;
    private CharSequence description;
    private Animation animation;
    private int width;
    private int height;
    private int iconSize;
    private int extraSize = 0;
    private Drawable icon;
    private boolean enabled = true;
    private boolean checked = false;
    private boolean expanded = false;
    private boolean locked = false;
    private float ratio = 1f;
    /**
     * Options and selectedIndex go together: setSelectedIndex clamps against the array present at
     * call time, so options should be set first.
     */
    private String[] options;
    private boolean animating = false;
    private int selectedIndex;
    private float weight = 0f;
    private Object tag;
    private boolean active;
    private boolean loading;
    private Chapter record;
    private ColorStateList tint;
    private int padding;
    private int spacing;
    private int columns;
    private int rows;
    private int viewType;
    private int itemId;
    private int iconRes;
    private CharSequence valueText;
    private int progress;
    private int checkedId;
    private int index;
    private boolean wrapValue;
    private int markerRes;
    private int actionIconRes;
    private int expandedIconRes;
    private int collapsedIconRes;

    public CharSequence getTitle() {
        return title;
    }

    public int getStyleRes() {
        return styleRes;
    }

    public CharSequence getDescription() {
        return description;
    }

    public Animation getAnimation() {
        return animation;
    }

    public boolean isLoading() {
        return loading;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public CharSequence getSubtitle() {
        return subtitle;
    }

    public Chapter getRecord() {
        return record;
    }

    public boolean isChecked() {
        return checked;
    }

    @Override
    public int getSpacing() {
        // Implements StyleSource; returns the value from setSpacing, or 0 if it was never set.
        return spacing;
    }

    public Integer getBadge() {
        return badge;
    }

    public void setBadge(Integer i) {
        badge = i;
    }

    public boolean isActive() {
        return active;
    }

    public int getColorRes() {
        return colorRes;
    }

    public ColorStateList getTint() {
        return tint;
    }

    public CharSequence getHint() {
        return hint;
    }

    public Drawable getIcon() {
        return icon;
    }

    public int getColumns() {
        return columns;
    }

    public int getRows() {
        return rows;
    }

    public boolean isDirty() {
        return dirty;
    }

    public float getRatio() {
        return ratio;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public int getPadding() {
        return padding;
    }

    public boolean isAnimating() {
        return animating;
    }

    public int getExtraSize() {
        return extraSize;
    }

    public Object getTag() {
        return tag;
    }

    public int getIconSize() {
        return iconSize;
    }

    public String[] getOptions() {
        return options;
    }

    public void setChecked(boolean c) {
        checked = c;
    }

    public int getMode() {
        return mode;
    }

    /**
     * Returns the currently selected option string, or an empty string if none.
     */
    public String getSelectedOption() {
        // Rechecks bounds because setOptions can replace the array after the index was clamped;
        // e.g. index 2 followed by a two-element array gives an empty string, and a null array
        // also gives an empty string.
        return options != null && selectedIndex < options.length && selectedIndex >= 0 ? options[selectedIndex] : "";
    }

    public float getWeight() {
        return weight;
    }

    public void setColorRes(int res) {
        // Stored as given, 0 until set; getTint holds a separate ColorStateList that this value
        // does not affect.
        colorRes = res;
    }

    public void setTint(ColorStateList tint) {
        this.tint = tint;
    }

    public void setSpacing(int spacing) {
        this.spacing = spacing;
    }

    public void setHint(CharSequence hint) {
        this.hint = hint;
    }

    public void setIcon(Drawable icon) {
        // The Drawable set here is independent of iconRes; nothing in this class derives one from
        // the other.
        this.icon = icon;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setAnimating(boolean animating) {
        this.animating = animating;
    }

    public void setExtraSize(int extraSize) {
        this.extraSize = extraSize;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void setIconSize(int iconSize) {
        this.iconSize = iconSize;
    }

    public void setTitle(CharSequence title) {
        this.title = title;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setOptions(String[] options) {
        // Stores the array without re-clamping selectedIndex.
        this.options = options;
    }

    public void setSelectedIndex(int index) {
        // Missing options or an out-of-range index reset it to 0 instead of keeping it, e.g. 5
        // with three options gives 0, and -1 gives 0.
        selectedIndex = options == null || index >= options.length || index < 0 ? 0 : index;
    }

    public void setSubtitle(CharSequence subtitle) {
        this.subtitle = subtitle;
    }

    public void setRecord(Chapter record) {
        // Keeps the Chapter reference itself, so later changes to that Chapter show through
        // getRecord.
        this.record = record;
    }

    /** The adapter's view type of the row. */
    public int getViewType() {
        return viewType;
    }

    public void setType(int viewType) {
        // setType writes the field that getViewType reads; the two names differ.
        this.viewType = viewType;
    }

    /** The row's kind, a PlanItemType ordinal, that the click handler switches on. */
    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public int getIconRes() {
        return iconRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public CharSequence getValueText() {
        return valueText;
    }

    public void setValueText(CharSequence valueText) {
        // May be null; nothing here substitutes a default.
        this.valueText = valueText;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        // Stored as given, with no range check.
        this.progress = progress;
    }

    public int getCheckedId() {
        return checkedId;
    }

    public void setCheckedId(int checkedId) {
        this.checkedId = checkedId;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        // A plain int separate from selectedIndex; setting one never changes the other.
        this.index = index;
    }

    public void setDescription(CharSequence description) {
        this.description = description;
    }

    public void setStyleRes(int styleRes) {
        // Stored as given and read back by getStyleRes; 0 until set.
        this.styleRes = styleRes;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public boolean isWrapValue() {
        return wrapValue;
    }

    public int getMarkerRes() {
        return markerRes;
    }

    public int getActionIconRes() {
        return actionIconRes;
    }

    public int getExpandedIconRes() {
        return expandedIconRes;
    }

    public int getCollapsedIconRes() {
        return collapsedIconRes;
    }
}
