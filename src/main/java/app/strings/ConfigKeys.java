/*
 * Holds six preference key names, each decoded once from a fixed string when the class
 * initializes, and one shared FlagChecker. isFlagEnabled throws through Kotlin's Intrinsics null
 * checks on a null context or key. It then treats a key as enabled only when
 * StepUtils.accessVersionPref returns exactly 1 for it.
 */
package app.strings;

import android.content.Context;

import app.lifecycle.TextDecoder;
import app.util.StepUtils;

import kotlin.jvm.internal.Intrinsics;

public final class ConfigKeys {

    public static final String keyOne = TextDecoder.decode("F2UWdRVHHGkKZTdyCWYGbAJBXXdTeSxTHG93", "testflag");
    public static final String keyTwo = TextDecoder.decode("GGUNXxZlC3UJTAh3C2UCbxV5YndbdDxo", "testflag");
    public static final String keyThree = TextDecoder.decode("GGUNXxZlC3UJRQNpElMbZRdTRmlGY2g=", "testflag");
    public static final String keyFour = TextDecoder.decode("GGUNXxZlC3UJQQNkMWkLZwJ0YndbdDxo", "testflag");
    public static final String keyFive = TextDecoder.decode("GGUNXxZlC3UJQQRoD2UZZQplX3RwYTFuEXI=", "testflag");
    public static final String keySix = TextDecoder.decode("GGUNXxZlC3UJQQRoD2UZZQplX3RhaD5yEVAXZQVpEXc=", "testflag");

    public static final FlagChecker checker = new FlagChecker();

    public static final class FlagChecker {

        /**
         * Private, so the static checker field is the only instance.
         */
        private FlagChecker() {
        }

        public final boolean isFlagEnabled(Context context, String key) {
            Intrinsics.checkNotNullParameter(context, TextDecoder.decode("EHR4", "testflag"));
            Intrinsics.checkNotNullParameter(key, TextDecoder.decode("GGV5", "testflag"));
            // Any other result, such as 0 or 2, counts as disabled.
            return StepUtils.accessVersionPref(context, key, null, 0) == 1;
        }
    }
}
