/*
 * Display-only transformation that shows a view's text in upper case, using the locale read at
 * construction.
 */
package app.ui2;

import android.content.Context;
import android.graphics.Rect;
import android.text.method.TransformationMethod;
import android.view.View;

import java.util.Locale;

/**
 * Transforms text to all caps
 */
public class AllCapsTransformation implements TransformationMethod {
    private Locale locale;

    public AllCapsTransformation(Context ctx){
        super();
        // The locale is read once, so a later locale change is not picked up by this instance;
        // case mapping depends on it, e.g. Turkish maps i to dotted İ.
        locale = ctx.getResources().getConfiguration().locale;
    }

    @Override
    public CharSequence getTransformation(CharSequence source, View view) {
        // Null stays null, and toString drops any spans, so styled text is shown plain.
        return source != null ? source.toString().toUpperCase(locale) : null;
    }

    @Override
    public void onFocusChanged(View view, CharSequence sourceText, boolean focused, int direction, Rect previouslyFocusedRect) {
    }
}
