/*
 * Holds static helpers that adjust an activity's window chrome and a text scale factor.
 * getScaleFactor picks a scale from the language code, the screen height and
 * ScreenUtils.isNarrowScreen. applyBarColors reads the dark-mode decision from ThemeUtils, chooses
 * a navigation-bar color resource by activity class, and then calls setNavigationBarColor3 and
 * setLightNavigationBar in that order. applyDarkStatusBar acts only for the dark theme on
 * DeviceQuirks.isBrandTypeN devices. Each window call is guarded by an API-level check and a null
 * check, and exceptions from window calls are printed and swallowed, so a failure leaves the bars
 * as they were.
 */
package app.workout2;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;

import androidx.core.content.ContextCompat;

import app.util.LocaleUtils;
import app.util.ViewUtils;
import app.util.ScreenUtils;

import common.Logger;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;
import pedometer.stepcounter.calorieburner.pedometerforwalking.activity.DebugAddStepActivity;
import pedometer.stepcounter.calorieburner.pedometerforwalking.activity.InstructionsActivity;
import pedometer.stepcounter.calorieburner.pedometerforwalking.activity.NewRecordActivity;
import pedometer.stepcounter.calorieburner.pedometerforwalking.activity.ReminderActivity;
import pedometer.stepcounter.calorieburner.pedometerforwalking.external.achievement.activity.AchievementContainerActivity;
import pedometer.stepcounter.calorieburner.pedometerforwalking.external.achievement.activity.AchievementListActivity;
import pedometer.stepcounter.calorieburner.pedometerforwalking.external.achievement.activity.GetAchievementActivity;
import pedometer.stepcounter.calorieburner.pedometerforwalking.external.plans.activity.ContinueWorkoutActivity;
import pedometer.stepcounter.calorieburner.pedometerforwalking.external.plans.activity.ExitWorkoutActivity;
import pedometer.stepcounter.calorieburner.pedometerforwalking.external.plans.activity.TTSConfigActivity;

import app.util.DeviceQuirks;

public class SystemBarUtils {
    /**
     * Checks run in a fixed order and the first match wins: null context gives 0.83;
     * Logger.isScaleBypassed or Vietnamese/Korean gives 1.0; a non-English locale on a screen at
     * most 854 px tall gives 0.96; otherwise English with isNarrowScreen gives 0.85, other
     * non-English gives 0.90, and plain English gives 0.83. For example, German on a 1920 px
     * screen skips the 854 px branch and gets 0.90.
     */
    public static float getScaleFactor(Context context) {
        if (context == null) return 83 / 100.0f;

        if (Logger.isScaleBypassed() ||
                LocaleUtils.getLanguageCode(context).equals("vi")
                || LocaleUtils.getLanguageCode(context).equals("ko")
        ) {
            return 100 / 100.0f;
        } else if (!LocaleUtils.isEnglish(context) && ViewUtils.getScreenHeightPx(context) <= 854.0F) {
            return 96 / 100.0f;
        } else {
            // Only the English path uses this value; a non-English locale reaches 0.90 whether or
            // not the screen is narrow.
            boolean isLargeScreen = ScreenUtils.isNarrowScreen(context);
            if ((isLargeScreen && LocaleUtils.isEnglish(context))) {
                return 85 / 100.0f;
            } else if (!LocaleUtils.isEnglish(context)) {
                return 90 / 100.0f;
            } else {
                return 83 / 100.0f;
            }
        }
    }

    private static boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    private static boolean isOreoOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    private static boolean isNotNull(Object obj) {
        return obj != null;
    }

    /**
     * Converts the color resource to a packed color with ContextCompat and applies it only on
     * Lollipop or later, where Window.setNavigationBarColor exists.
     */
    public static void setNavigationBarColor3(Activity activity, int colorId) {
        if (isNotNull(activity) && isLollipopOrLater()) {
            try {
                activity.getWindow().setNavigationBarColor(ContextCompat.getColor(activity, colorId));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * isDark clears the light-navigation flag and false sets it, leaving every other system UI
     * flag bit unchanged. Below Oreo the call does nothing, because that flag needs API 26.
     */
    public static void setLightNavigationBar(Activity activity, boolean isDark) {
        if (isNotNull(activity)) {
            try {
                if (isOreoOrLater()) {
                    View decorView = activity.getWindow().getDecorView();
                    int flags = decorView.getSystemUiVisibility();
                    decorView.setSystemUiVisibility(
                            isDark ?
                                    (flags & ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR) :
                                    (flags | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR)
                    );
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * In dark mode every branch assigns a nonzero color, so the bar is always recolored and the
     * light-navigation flag cleared. In light mode a color is chosen only on Oreo or later and
     * only for the workout exit/continue screens and the achievement/new-record screens; any other
     * light-mode activity is left untouched. The instanceof checks are ordered, so an
     * AchievementListActivity skips the first dark branch and gets the default dark_0d0e13.
     */
    public static void applyBarColors(Activity activity) {
        if (isNotNull(activity)) {
            int colorId = 0;
            boolean isDarkMode = ThemeUtils.Companion.isDarkMode(activity);
            if (isDarkMode) {
                // DARK MODE
                if (activity instanceof ReminderActivity ||
                        activity instanceof InstructionsActivity ||
                        (activity instanceof AchievementContainerActivity && !(activity instanceof AchievementListActivity)) ||
                        activity instanceof TTSConfigActivity) {
                    colorId = R.color.dark_1e2128;
                } else if (activity instanceof DebugAddStepActivity) {
                    colorId = R.color.white_t_9;
                } else if (activity instanceof GetAchievementActivity) {
                    colorId = R.color.color_get_achievement_dark;
                } else if (activity instanceof NewRecordActivity) {
                    colorId = R.color.color_get_achievement;
                } else {
                    colorId = R.color.dark_0d0e13;
                }
            } else if (isOreoOrLater()) {
                // LIGHT MODE
                if ((activity instanceof ExitWorkoutActivity || activity instanceof ContinueWorkoutActivity)) {
                    colorId = R.color.blue_1D76C1;
                } else if (activity instanceof GetAchievementActivity || activity instanceof NewRecordActivity) {
                    colorId = R.color.color_get_achievement;
                }
            }
            // The dark-mode path can call setNavigationBarColor3 on any API level, and that method
            // applies its own Lollipop check. The light-mode path needs Oreo and a chosen color.
            if (isDarkMode || (isOreoOrLater() && colorId != 0)) {
                setNavigationBarColor3(activity, colorId);
            }
            if (colorId != 0) {
                setLightNavigationBar(activity, isDarkMode);
            }
        }
    }

    /**
     * Does nothing for the light theme. For the dark theme it calls ViewUtils.setLightStatusBar,
     * but only on DeviceQuirks.isBrandTypeN devices at Lollipop or later.
     */
    public static void applyDarkStatusBar(Activity activity, ThemeMode activityTheme) {
        if (activity != null) {
            if (activityTheme == ThemeMode.DARK) {
                if (
                        DeviceQuirks.isBrandTypeN()
                                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                ) {
                    ViewUtils.setLightStatusBar(activity);
                }
            }
        }
    }
}
