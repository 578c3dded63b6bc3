/*
 * Converts density-independent units to pixels and reads display metrics for a given Context,
 * through one shared instance. The status bar height is resolved on the first request and kept in
 * a static field, so later calls return the same number without touching resources again. When the
 * system lookup fails, dpToPx supplies the fallback height.
 */
package app.util5;

import android.content.Context;
import android.content.res.Resources;

import app.lifecycle.TextDecoder;

import kotlin.jvm.internal.Intrinsics;

public final class DensityHelper {

    /**
     * The only instance, since the private constructor blocks outside creation.
     */
    public static final DensityHelper instance = new DensityHelper();
    // Status bar height in pixels, resolved once and then reused
    private static Integer statusBarHeight = null;

    private DensityHelper(){}

    public final int dpToPx(Context context, int dp) {
        Intrinsics.checkNotNullParameter(context, TextDecoder.decode("EG8adBd4dA==", "testflag"));
        // Adding 0.5 before the int cast rounds to the nearest pixel for non-negative values:
        // density 2.625 and 20 dp give 52.5 + 0.5 = 53.0, so 53 px.
        return (int) ((context.getResources().getDisplayMetrics().density * dp) + 0.5);
    }

    public final int getStatusBarHeight(Context context) {
        Intrinsics.checkNotNullParameter(context, TextDecoder.decode("EG8adBd4dA==", "testflag"));
        Integer cached = statusBarHeight;
        if (cached != null) {
            Intrinsics.checkNotNullExpressionValue(cached, TextDecoder.decode("HXUYbFJjCG4AbxMgBGVPYwZzRSBGb39uG25IbgZsGCAHeQRlUmsGdAJpCS4vbnQ=", "testflag"));
            return cached.intValue();
        }
        // Fallback used when the system dimension cannot be resolved
        statusBarHeight = dpToPx(context, 20);
        try {
            Resources resources = context.getResources();
            int identifier = resources.getIdentifier(TextDecoder.decode("AHQVdAdzNmIPcjhoA2kIaHQ=", "testflag"), TextDecoder.decode("F2kZZW4=", "testflag"), TextDecoder.decode("Em4Qch1pZA==", "testflag"));
            // getIdentifier returns 0 when no matching resource exists, which keeps the dp
            // fallback in place.
            if (identifier != 0) {
                statusBarHeight = Integer.valueOf(resources.getDimensionPixelSize(identifier));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Integer height = statusBarHeight;
        Intrinsics.checkNotNullExpressionValue(height, TextDecoder.decode("HXUYbFJjCG4AbxMgBGVPYwZzRSBGb39uG25IbgZsGCAHeQRlUmsGdAJpCS4vbnQ=", "testflag"));
        return height.intValue();
    }

    public final int getScreenWidth(Context context) {
        Intrinsics.checkNotNullParameter(context, TextDecoder.decode("EG8adBd4dA==", "testflag"));
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
