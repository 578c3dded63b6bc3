/*
 * Static checks of Build.MANUFACTURER, Build.VERSION and the display size. The isBrandType methods
 * share makerStartsWith, a case-insensitive first-letter test. The other checks compare the whole
 * maker name, the exact API level or the screen's pixel size.
 */
package app.util;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import java.util.Locale;

/**
 * Device checks for the workarounds of some makers and screens. isBrandTypeX() is true on devices
 * whose maker's name starts with the letter X.
 */
public class DeviceQuirks {

    private static boolean makerStartsWith(char letter) {
        String maker = Build.MANUFACTURER;
        // Locale.ROOT keeps lowercasing stable on a Turkish-language device, where the default
        // locale would turn "I" into a dotless i and fail the 'i' test.
        return maker != null && maker.toLowerCase(Locale.ROOT).startsWith(String.valueOf(letter));
    }

    public static boolean isBrandTypeF() {
        return makerStartsWith('f');
    }

    public static boolean isBrandTypeG() {
        return makerStartsWith('g');
    }

    public static boolean isBrandTypeI() {
        return makerStartsWith('i');
    }

    public static boolean isBrandTypeM() {
        return makerStartsWith('m');
    }

    public static boolean isBrandTypeN() {
        return makerStartsWith('n');
    }

    public static boolean isBrandTypeO() {
        return makerStartsWith('o');
    }

    /**
     * Makers whose recent phones ship without Google Play services, so the location-settings
     * resolution dialog cannot be started there.
     */
    public static boolean shouldSkipLocationResolution() {
        // equalsIgnoreCase needs the whole name to match in any case, so a longer maker string
        // that merely contains one of the two names fails.
        return "huawei".equalsIgnoreCase(Build.MANUFACTURER) || "honor".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isApiLevel9Device() {
        // Matches exactly level 9, so every later API level returns false.
        return Build.VERSION.SDK_INT == 9;
    }

    /** Xiaomi devices, whose MIUI needs its own notification and permission handling. */
    public static boolean isMatchingDevice(Context context) {
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean hasScreen1208x720(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Comparing the longer and shorter sides makes the check work in both orientations, so
        // 720x1208 and 1208x720 both pass.
        return Math.max(dm.widthPixels, dm.heightPixels) == 1208 && Math.min(dm.widthPixels, dm.heightPixels) == 720;
    }
}
