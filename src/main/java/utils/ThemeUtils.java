/*
 * Both methods pass the context straight to app.workout2.ThemeUtils.Companion and return its
 * answer unchanged, so the static forms always agree with it.
 */
package utils;

import android.content.Context;

/**
 * The theme check that the Kotlin views call as a static: the theme itself is kept by
 * app.workout2.ThemeUtils, whose member sits on its Companion field, out of Kotlin's reach.
 */
public final class ThemeUtils {
    private ThemeUtils() {
    }

    public static boolean isDarkMode(Context context) {
        return app.workout2.ThemeUtils.Companion.isDarkMode(context);
    }

    public static app.workout2.ThemeMode currentMode(Context context) {
        return app.workout2.ThemeUtils.Companion.getCurrentTheme(context);
    }
}
