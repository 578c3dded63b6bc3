/*
 * Decides whether the app shows its light or dark theme and maps that choice to styles, color and
 * drawable resources. The stored mode is resolved from the in-memory value, the key_dark_mode
 * preference and optionally the system dark setting, then cached in the static themeMode field.
 * isDarkMode, getCurrentTheme and applyActivityTheme all go through resolveThemeMode. setDarkMode
 * writes the cache and the preference together. resolveThemeAttr resolves theme attributes to
 * resource ids and caches them per mode in idCache while adding its elapsed time to
 * totalCostMillis. All state is static, so every caller in the process shares it.
 */
package app.workout2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.util.TypedValue;
import android.view.Window;

import app.util.DeviceQuirks;
import app.util.FileLogger;
import app.util.StepUtils;

import java.util.HashMap;

import common.Logger;
import common.TimerUtils;
import kotlin.NoWhenBranchMatchedException;
import androidx.core.content.ContextCompat;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

public final class ThemeUtils {
    public static final Companion Companion = new Companion();
    /**
     * Cached mode after resolution: null means not yet resolved or cleared, 1 is dark, 0 is light,
     * and a negative value can be kept when the system-follow branch is not taken.
     */
    private static Integer themeMode;

    // Resolved attribute resource ids, cached per theme mode.
    private static final HashMap<Integer, HashMap<Integer, Integer>> idCache = new HashMap<>();
    /**
     * Running sum of time spent in resolveThemeAttr, used only in its debug log line.
     */
    private static long totalCostMillis;
    private static final String logTag = "ThemeUtils: ";

    public static final class Companion {

        /**
         * Uses the cached mode first, so the preference and system setting are read only while
         * themeMode is null. The result is clamped to at most 1 and cached before returning;
         * callers treat any value above 0 as dark. For example, a stored 2 becomes 1, and a stored
         * -1 with isFlag38On true and the system in dark mode becomes 1.
         */
        private final int resolveThemeMode(Context context) {
            Integer num = getStoredThemeMode();
            try {
                if (num == null) {
                    // Passes null where setDarkMode passes the new mode value, with -1 as the last
                    // argument in both calls.
                    num = StepUtils.accessVersionPref(context, "key_dark_mode", null, -1);
                }
                if (StepUtils.isLogEnabled()) {
                    FileLogger.getInstance().error("ThemeUtilsDebug", "mode = " + num + "   " + context.getClass().getSimpleName());
                }
                // A negative mode follows the system dark setting.
                if (num.intValue() < 0 && FeatureChecks.isFlag38On(context)) {
                    if (Logger.isSystemDark(context)) {
                        num = 1;
                    } else {
                        num = 0;
                    }
                }
            } catch (Exception e) {
                // Any exception in lookup or system checks yields light mode (0) and skips
                // caching, so the next call tries again.
                return 0;
            }
            if (StepUtils.isLogEnabled()) {
                FileLogger.getInstance().error("ThemeUtilsDebug", "mode2 = " + num + "   " + context.getClass().getSimpleName());
            }
            // Mode values above 1 collapse to 1, so values greater than 1 all mean dark.
            if (num.intValue() > 1) {
                num = 1;
            }
            if (StepUtils.isLogEnabled()) {
                FileLogger.getInstance().error("ThemeUtilsDebug", "mode3 = " + num + "   " + context.getClass().getSimpleName());
            }
            // Once cached, later calls skip the preference and system checks, so a change in the
            // system dark setting shows up only after clearThemeMode.
            saveThemeMode(num);
            return num.intValue();
        }

        private Companion() {
        }

        public final Integer getStoredThemeMode() {
            return ThemeUtils.getThemeMode();
        }

        public final void saveThemeMode(Integer num) {
            ThemeUtils.setThemeMode(num);
        }

        /**
         * Forces the next resolveThemeMode call to re-read the preference and, for negative
         * values, the system setting.
         */
        public final void clearThemeMode() {
            if (getStoredThemeMode() != null) {
                saveThemeMode(null);
            }
        }

        /**
         * A negative mode left uncached by the system branch counts as light here.
         */
        public final boolean isDarkMode(Context context) {
            return resolveThemeMode(context) > 0;
        }

        /**
         * Broadcasts only when the requested mode differs from the cached one or nothing is
         * cached. It then updates both the in-memory cache and the preference, so the next resolve
         * returns the new value without a lookup.
         */
        public final void setDarkMode(Context context, boolean z) {
            Integer storedThemeMode = getStoredThemeMode();
            if (storedThemeMode == null || storedThemeMode.intValue() != (z ? 1 : 0)) {
                // setPackage limits the broadcast to receivers in this application package.
                Intent intentSetPackage = new Intent("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_BROADCAST_TOGGLE_DARK_MODE").setPackage("pedometer.stepcounter.calorieburner.pedometerforwalking");
                context.sendBroadcast(intentSetPackage);
            }
            saveThemeMode(Integer.valueOf(z ? 1 : 0));
            StepUtils.accessVersionPref(context, "key_dark_mode", z ? 1 : 0, -1);
        }

        /**
         * Cache lookup is two-level, mode then attribute id. A miss resolves the attribute against
         * context's current theme and stores typedValue.resourceId, which is 0 when the attribute
         * resolves to a literal value instead of a resource. The cache is keyed only by mode, so
         * the first context to resolve an attribute fixes the id for every later caller in that
         * mode.
         */
        @SuppressWarnings("unchecked")
        public final int resolveThemeAttr(Context context, int i) {
            long jStart = TimerUtils.start();
            int iResolveThemeMode = resolveThemeMode(context);
            HashMap<Integer, Integer> map = (HashMap<Integer, Integer>) ThemeUtils.getIdCache().get(Integer.valueOf(iResolveThemeMode));
            Integer num;
            // Creates and registers an empty map for this mode before lookup, so the resolved id
            // below lands in the shared cache.
            if (map == null) {
                map = new HashMap<>();
                ThemeUtils.getIdCache().put(Integer.valueOf(iResolveThemeMode), map);
                num = null;
            } else {
                num = map.get(Integer.valueOf(i));
            }
            if (num == null) {
                TypedValue typedValue = new TypedValue();
                Resources.Theme theme = context.getTheme();
                // Passing true follows references until a final value is reached, so the stored
                // resourceId is the last resource in the chain.
                theme.resolveAttribute(i, typedValue, true);
                num = Integer.valueOf(typedValue.resourceId);
                map.put(Integer.valueOf(i), num);
            }
            long jElapsed = TimerUtils.elapsed(jStart);
            // Time is added on hits as well as misses, so the total counts every call.
            ThemeUtils.setTotalCost(ThemeUtils.getTotalCost() + jElapsed);
            if (StepUtils.isLogEnabled()) {
                Logger.log("ThemeUtils", "get id " + i + " as " + num + " cost " + jElapsed + ", total " + ThemeUtils.getTotalCost());
            }
            return num.intValue();
        }

        public final ThemeMode getCurrentTheme(Context context) {
            return isDarkMode(context) ? ThemeMode.DARK : ThemeMode.LIGHT;
        }

        /**
         * Each of these mapping methods returns a resource id, not a resolved color, so callers
         * still convert it with the context. A null themeType throws NullPointerException at the
         * switch, and any constant besides LIGHT and DARK throws NoWhenBranchMatchedException.
         */
        public final int getTitleColor(ThemeMode themeType) {
            int i;
            switch (themeType) {
                case LIGHT:
                    i = R.color.dark_191f2c;
                    break;
                case DARK:
                    i = R.color.dark_theme_textColorPrimary;
                    break;
                default:
                    throw new NoWhenBranchMatchedException();
            }
            return i;
        }

        public final int getSurfaceColor(ThemeMode themeType) {
            int i;
            switch (themeType) {
                case LIGHT:
                    i = R.color.white_e5e8f1;
                    break;
                case DARK:
                    i = R.color.color_2d313c;
                    break;
                default:
                    throw new NoWhenBranchMatchedException();
            }
            return i;
        }

        public final int getPlanItemColor(ThemeMode themeType) {
            int i;
            switch (themeType) {
                case LIGHT:
                    i = R.color.plan_item_dark_color_light;
                    break;
                case DARK:
                    i = R.color.plan_item_dark_color_dark;
                    break;
                default:
                    throw new NoWhenBranchMatchedException();
            }
            return i;
        }

        /**
         * In dark mode this returns the same id as getTitleColor.
         */
        public final int getCardTextColor(ThemeMode themeType) {
            int i;
            switch (themeType) {
                case LIGHT:
                    i = R.color.ac_common_cards_text_main;
                    break;
                case DARK:
                    i = R.color.dark_theme_textColorPrimary;
                    break;
                default:
                    throw new NoWhenBranchMatchedException();
            }
            return i;
        }

        public final int getContrastColor(ThemeMode themeType) {
            int i;
            switch (themeType) {
                case LIGHT:
                    i = R.color.black;
                    break;
                case DARK:
                    i = R.color.white;
                    break;
                default:
                    throw new NoWhenBranchMatchedException();
            }
            return i;
        }

        /**
         * Returns drawable ids, unlike the color getters above.
         */
        public final int getAdIconRes(ThemeMode themeType) {
            int i;
            switch (themeType) {
                case LIGHT:
                    i = R.drawable.ic_ad_achievement;
                    break;
                case DARK:
                    i = R.drawable.ad_mark_self;
                    break;
                default:
                    throw new NoWhenBranchMatchedException();
            }
            return i;
        }

        public final int getGotAchievementBg(ThemeMode themeType) {
            int i;
            switch (themeType) {
                case LIGHT:
                    i = R.drawable.ac_bg_got_achievement_trans;
                    break;
                case DARK:
                    i = R.drawable.bg_got_achievement_dark;
                    break;
                default:
                    throw new NoWhenBranchMatchedException();
            }
            return i;
        }

        public final int getBannerBgRes(ThemeMode themeType) {
            int i;
            switch (themeType) {
                case LIGHT:
                    i = R.drawable.shape_achievement_banner_bg;
                    break;
                case DARK:
                    i = R.drawable.shape_achievement_banner_bg_dark;
                    break;
                default:
                    throw new NoWhenBranchMatchedException();
            }
            return i;
        }

        public final int getRippleBg(ThemeMode themeType) {
            int i;
            switch (themeType) {
                case LIGHT:
                    i = R.drawable.bg_resultreason_ripple;
                    break;
                case DARK:
                    i = R.drawable.bg_resultreason_ripple_night;
                    break;
                default:
                    throw new NoWhenBranchMatchedException();
            }
            return i;
        }

        public final int getRippleSelectBg(ThemeMode themeType) {
            int i;
            switch (themeType) {
                case LIGHT:
                    i = R.drawable.bg_resultreason_ripple_select;
                    break;
                case DARK:
                    i = R.drawable.bg_resultreason_ripple_select_night;
                    break;
                default:
                    throw new NoWhenBranchMatchedException();
            }
            return i;
        }

        public final int getChipNormalColor(ThemeMode themeType) {
            int i;
            switch (themeType) {
                case LIGHT:
                    i = R.color.color_result_fb_chip_normal;
                    break;
                case DARK:
                    i = R.color.color_result_fb_chip_normal_night;
                    break;
                default:
                    throw new NoWhenBranchMatchedException();
            }
            return i;
        }

        public final int getChipSelectedColor(ThemeMode themeType) {
            int i;
            switch (themeType) {
                case LIGHT:
                    i = R.color.color_result_fb_chip_selected;
                    break;
                case DARK:
                    i = R.color.color_result_fb_chip_selected_night;
                    break;
                default:
                    throw new NoWhenBranchMatchedException();
            }
            return i;
        }

        /**
         * The three guide getters pair each light border drawable with its _dark counterpart.
         */
        public final int getGuideMaleBg(ThemeMode themeType) {
            int i;
            switch (themeType) {
                case LIGHT:
                    i = R.drawable.border_guide_select_male;
                    break;
                case DARK:
                    i = R.drawable.border_guide_select_male_dark;
                    break;
                default:
                    throw new NoWhenBranchMatchedException();
            }
            return i;
        }

        public final int getGuideFemaleBg(ThemeMode themeType) {
            int i;
            switch (themeType) {
                case LIGHT:
                    i = R.drawable.border_guide_select_female;
                    break;
                case DARK:
                    i = R.drawable.border_guide_select_female_dark;
                    break;
                default:
                    throw new NoWhenBranchMatchedException();
            }
            return i;
        }

        public final int getGuideOtherBg(ThemeMode themeType) {
            int i;
            switch (themeType) {
                case LIGHT:
                    i = R.drawable.border_guide_select_other;
                    break;
                case DARK:
                    i = R.drawable.border_guide_select_other_dark;
                    break;
                default:
                    throw new NoWhenBranchMatchedException();
            }
            return i;
        }

        /**
         * setTheme only affects views inflated after the call, so it has to run before the
         * activity sets its content view. The returned mode matches the style just applied.
         */
        public final ThemeMode applyActivityTheme(Activity activity) {
            ThemeMode mode;
            int i2;
            if (isDarkMode(activity)) {
                mode = ThemeMode.DARK;
                i2 = R.style.DarkTheme;
            } else {
                mode = ThemeMode.LIGHT;
                i2 = R.style.LightTheme;
            }
            activity.setTheme(i2);
            // The extra status-bar window changes apply only to the dark theme on
            // DeviceQuirks.isBrandTypeN devices at API 21 or later.
            if (mode == ThemeMode.DARK && DeviceQuirks.isBrandTypeN() && Build.VERSION.SDK_INT >= 21) {
                Window window = activity.getWindow();
                window.addFlags(Integer.MIN_VALUE);
                window.getDecorView().setSystemUiVisibility(8192);
                window.setStatusBarColor(ContextCompat.getColor(activity, R.color.dark_theme_colorAreaBG));
            }
            return mode;
        }
    }

    /**
     * Returns the raw map type, which is why resolveThemeAttr casts the inner maps without type
     * checks.
     */
    public static final HashMap getIdCache() {
        return idCache;
    }

    public static final Integer getThemeMode() {
        return themeMode;
    }

    public static final void setThemeMode(Integer num) {
        themeMode = num;
    }

    public static final long getTotalCost() {
        return totalCostMillis;
    }

    /**
     * Called only by resolveThemeAttr to add each call's elapsed time.
     */
    public static final void setTotalCost(long j) {
        totalCostMillis = j;
    }
}
