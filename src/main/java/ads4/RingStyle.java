/*
 * Holds a mutable set of ARGB colours, a float ratio and an AdImage reference, each starting from
 * the default shown. Every setter assigns its value directly, with no validation, and every getter
 * returns the stored field. The colour defaults have alpha 0xFF and so are fully opaque.
 */
package ads4;

import yd.AdImage;

public class RingStyle {
    public int progressColor = 0xFF00ABF2;
    public int trackColor = 0XFF0076A9;
    public int digitColor = 0XFFFFFFFF;
    public int bgColor = 0xFF000000;
    public int textColor = 0xFFffffff;
    public int accentColor = 0xFFffffff;

    public int borderColor = 0xFF000000;
    public int hintColor = 0xFF5574B0;
    public int labelColor = 0xFFFFFFFF;
    /**
     * Defaults to 0.5, and setRatio accepts any float without a range check.
     */
    public float ratio = 0.5f;
    /**
     * Stays null until setListener is called, so getListener can return null.
     */
    public AdImage listener;

    /**
     * Each call returns a new instance with the defaults, so changing one style never affects
     * another.
     */
    public static RingStyle create() { return new RingStyle(); }

    public int getBgColor() {
        return bgColor;
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    public void setListener(AdImage listener) {
        this.listener = listener;
    }

    public int getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
    }

    public float getRatio() {
        return ratio;
    }

    public void setProgressColor(int progressColor) {
        this.progressColor = progressColor;
    }

    public int getProgressColor() {
        return progressColor;
    }

    public void setDigitColor(int digitColor) {
        this.digitColor = digitColor;
    }

    public int getDigitColor() {
        return digitColor;
    }

    public void setTrackColor(int trackColor) {
        this.trackColor = trackColor;
    }

    public int getTrackColor() {
        return trackColor;
    }

    public void setLabelColor(int labelColor) {
        this.labelColor = labelColor;
    }

    public int getLabelColor() {
        return labelColor;
    }

    public void setHintColor(int hintColor) {
        this.hintColor = hintColor;
    }

    public int getHintColor() {
        return hintColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public AdImage getListener() {
        return listener;
    }

    public void setAccentColor(int accentColor) {
        this.accentColor = accentColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getAccentColor() {
        return accentColor;
    }
}
