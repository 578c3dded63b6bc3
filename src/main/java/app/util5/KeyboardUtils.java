/*
 * Hides the soft keyboard of the window holding the given view, using the input method service
 * obtained from the passed context.
 */
package app.util5;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import app.lifecycle.TextDecoder;

public class KeyboardUtils {
    public static void hideKeyboard(Context activity, View view) {
        ((InputMethodManager) activity.getSystemService(TextDecoder.decode("Gm4EdQZfBGUaaAhk", "testflag"))).hideSoftInputFromWindow(view.getWindowToken(), 2);
    }
}
