/*
 * Mutable holder pairing label text with an int color and an icon id; it does no conversion or
 * checking, and unset fields read as null or 0.
 */
package app.timing;

public class LabelInfo {
    private CharSequence text;
    private int color;
    private int iconId;

    public int getIconId() {
        return iconId;
    }

    public CharSequence getText() {
        return text;
    }

    public int getColor() {
        return color;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }

    public void setText(CharSequence text) {
        this.text = text;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
