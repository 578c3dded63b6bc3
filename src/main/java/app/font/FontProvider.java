package app.font;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The app's typefaces by role: numbers and values in a condensed bold face, titles in bold, labels
 * and body text in the regular face. The faces are the system's own.
 */
public class FontProvider {
    private static final FontProvider INSTANCE = new FontProvider();

    private final Typeface numberFace = Typeface.create("sans-serif-condensed", Typeface.BOLD);
    private final Typeface mediumFace = Typeface.create("sans-serif-medium", Typeface.NORMAL);

    public static FontProvider getInstance() {
        return INSTANCE;
    }

    /** The face of the big numbers (steps, distance, calories, time). */
    public Typeface getTypeface() {
        return numberFace;
    }

    public Typeface getTypeface(Context context) {
        return numberFace;
    }

    public Typeface getValueTypeface(Context context) {
        return numberFace;
    }

    public Typeface getDataTypeface(Context context) {
        return numberFace;
    }

    public Typeface getNumberTypeface(Context context) {
        return numberFace;
    }

    public Typeface getDigitTypeface() {
        return numberFace;
    }

    public Typeface getTitleTypeface(Context context) {
        return mediumFace;
    }

    public Typeface getBoldTypeface() {
        return Typeface.DEFAULT_BOLD;
    }

    public Typeface getBoldTypeface(Context context) {
        return Typeface.DEFAULT_BOLD;
    }

    public Typeface getBoldFont(Context context) {
        return Typeface.DEFAULT_BOLD;
    }

    public Typeface getRegularTypeface() {
        return Typeface.DEFAULT;
    }

    public Typeface getRegularFont(Context context) {
        return Typeface.DEFAULT;
    }

    public Typeface getDefaultTypeface() {
        return Typeface.DEFAULT;
    }

    public Typeface getLabelTypeface(Context context) {
        return Typeface.DEFAULT;
    }

    public Typeface getBodyTypeface(Context context) {
        return Typeface.DEFAULT;
    }
}
