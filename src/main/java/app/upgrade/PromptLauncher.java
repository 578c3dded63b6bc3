/*
 * Keeps upgrade-prompt bookkeeping in preferences, one set of values per version string. Each
 * PromptState method reads that version string from a fixed decoded key and stops early when it is
 * null or empty. It then reads or writes a preference whose key is a decoded prefix followed by
 * the version, so values for different versions never mix. checkPromptVersion compares the version
 * code AppUpdateHelper saved with that string, and showPrompt shows the upgrade guide as a bottom
 * sheet.
 */
package app.upgrade;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import app.dialog.BaseBottomSheetDialogFragment;
import app.lifecycle.TextDecoder;
import app.util.FileLogger;
import app.util.StepUtils;
import kotlin.text.StringsKt;

public final class PromptLauncher {

    /**
     * The constructor is private, so every caller shares this single instance.
     */
    public static final PromptState promptState = new PromptState();

    /**
     * lows_version is passed unchanged to UpgradeGuideDialog.newInstance.
     */
    public static void showPrompt(AppCompatActivity activity,int lows_version) {
        promptState.showPromptFragment(activity,lows_version);
    }

    public static final class PromptState {

        private PromptState() {}

        /**
         * Reads the per-version count with a null value argument and writes it back plus one, so a
         * stored 2 becomes 3; a null context or empty version writes nothing.
         */
        public final void incrementPromptCount(Context context) {
            if (context != null) {
                String version_name = StepUtils.accessNonsenseString(context, TextDecoder.decode("GGUNXwdwDnIPZAJfFTMwdgJybmNdZGU=", "testflag"), null, "");
                if (version_name == null || version_name.length() == 0) {
                    return;
                }
                int prompt_count = StepUtils.accessVersionPref(context, TextDecoder.decode("GGUNXwdwDnIPZAJfC2EGbjhjXnVcdA==", "testflag") + version_name, null, 0);
                prompt_count += 1;

                StepUtils.accessVersionPref(context, TextDecoder.decode("GGUNXwdwDnIPZAJfC2EGbjhjXnVcdA==", "testflag") + version_name, prompt_count,0);
            }
        }

        /**
         * Passes false under the same per-version key that canShowPrompt reads with a default of
         * true.
         */
        public final void dismissPrompt(Context context) {
            if (context != null) {
                String version_name = StepUtils.accessNonsenseString(context, TextDecoder.decode("GGUNXwdwDnIPZAJfFTMwdgJybmNdZGU=", "testflag"), null, "");
                // Logged before the empty check, so an empty version is logged too.
                FileLogger.getInstance().error(TextDecoder.decode("JnATchNkDEYLYRN1FGU=", "testflag"), TextDecoder.decode("lbb86PKXjrrM5-W5XHYKchRpXm4PIA==", "testflag") + version_name);
                if (version_name == null || version_name.length() == 0) {
                    return;
                }
                StepUtils.accessBooleanPref(context, TextDecoder.decode("GGUNXwdwDnIPZAJfEGUdXxVlVV9Wb3Q=", "testflag") + version_name, false,true);
            }
        }


        /**
         * When the saved version code matches the stored version string, writes false under the
         * per-version key that canShowPromptAfterDelay reads; on a mismatch it only logs.
         */
        public final void checkPromptVersion(Context context) {
            if (context != null) {

                String accessed_version = StepUtils.accessNonsenseString(context, TextDecoder.decode("GGUNXwdwDnIPZAJfFTMwdgJybmNdZGU=", "testflag"), null, "");
                if (accessed_version == null || accessed_version.length() == 0) {
                    return;
                }
                // This is the version AppUpdateHelper saved from info.availableVersionCode(); 0 means none was saved.
                int cached_version = StepUtils.getIntSafe(context, TextDecoder.decode("GGUNXwdwDnIPZAJfCmEcdDhjXWlRawB2EXI=", "testflag"), 0);
                // A saved code of 0 skips the comparison and goes straight to the mismatch log.
                if (cached_version != 0) {
                    // Example: saved 57 with string "57" matches; with string "abc" the parse
                    // gives null, which becomes 0 and can never equal a non-zero saved code.
                    Integer parsed_version = StringsKt.toIntOrNull(accessed_version);
                    if (cached_version == (parsed_version != null ? parsed_version : 0)) {
                        StepUtils.accessBooleanPref(context, TextDecoder.decode("GGUNXwdwDnIPZAJfCGUYXxFlQ19GaXA=", "testflag") + accessed_version, false,true);

                        return;
                    }
                }
                FileLogger.getInstance().error(TextDecoder.decode("JnATchNkDEYLYRN1FGU=", "testflag"), TextDecoder.decode("lZz05uSwjonm5vusg5Lj5-W51IeJ5OeLnL3Y5_qIkpzf5MyNlrjp6Om0iLzq5NeNgba56LKXuazV5vCwU2MYaRBrImUAcwBvACBaIA==", "testflag") + cached_version + TextDecoder.decode("UyACZQBzAG8AQwhkAyBSIA==", "testflag") + accessed_version);

            }

        }


        /**
         * Returns -1 for a null context or an empty version, and otherwise the stored count,
         * defaulting to 0. This lets callers tell "no version" apart from "never prompted". The
         * preference is read twice, once for the log line.
         */
        public final int getPromptCount(Context context) {
            if (context != null) {
                String version_name = StepUtils.accessNonsenseString(context, TextDecoder.decode("GGUNXwdwDnIPZAJfFTMwdgJybmNdZGU=", "testflag"), null, "");
                FileLogger.getInstance().error(TextDecoder.decode("JnATchNkDEYLYRN1FGU=", "testflag"), TextDecoder.decode("la3Q5_uIj5zCOhFlFHMGbwk9IA==", "testflag") + version_name);
                if (version_name == null || version_name.length() == 0) {
                    return -1;
                }
                FileLogger.getInstance().error(TextDecoder.decode("JnATchNkDEYLYRN1FGU=", "testflag"), TextDecoder.decode("mqbi6dO1jLzX582XgKzO5vKw1LGn5_u6TiAg", "testflag") + StepUtils.accessVersionPref(context, TextDecoder.decode("GGUNXwdwDnIPZAJfC2EGbjhjXnVcdA==", "testflag") + version_name, null, 0));
                return StepUtils.accessVersionPref(context, TextDecoder.decode("GGUNXwdwDnIPZAJfC2EGbjhjXnVcdA==", "testflag") + version_name, null, 0);
            }
            return -1;
        }


        /**
         * Returns false without a context or version; otherwise an unset flag reads as true.
         */
        public final boolean canShowPrompt(Context context) {
            if (context != null) {
                String version_name = StepUtils.accessNonsenseString(context, TextDecoder.decode("GGUNXwdwDnIPZAJfFTMwdgJybmNdZGU=", "testflag"), null, "");
                FileLogger.getInstance().error(TextDecoder.decode("JnATchNkDEYLYRN1FGU=", "testflag"), TextDecoder.decode("la3Q5_uIj5zCOhFlFHMGbwk9IA==", "testflag") + version_name);
                if (version_name == null || version_name.length() == 0) {
                    return false;
                }
                FileLogger.getInstance().error(TextDecoder.decode("JnATchNkDEYLYRN1FGU=", "testflag"), TextDecoder.decode("lLrW5_C5j5jB5femg4_A5Nyl1LGn5_u6TiAg", "testflag") + StepUtils.accessBooleanPref(context, TextDecoder.decode("GGUNXwdwDnIPZAJfEGUdXxVlVV9Wb3Q=", "testflag") + version_name, null, true));
                return StepUtils.accessBooleanPref(context, TextDecoder.decode("GGUNXwdwDnIPZAJfEGUdXxVlVV9Wb3Q=", "testflag") + version_name, null, true);
            }
            return false;
        }

        /**
         * Returns the flag under the per-version key that checkPromptVersion writes, true when it
         * is unset.
         */
        public final boolean canShowPromptAfterDelay(Context context) {
            if (context != null) {
                String version_name = StepUtils.accessNonsenseString(context, TextDecoder.decode("GGUNXwdwDnIPZAJfFTMwdgJybmNdZGU=", "testflag"), null, "");
                FileLogger.getInstance().error(TextDecoder.decode("JnATchNkDEYLYRN1FGU=", "testflag"), TextDecoder.decode("la3Q5_uIj5zCOhFlFHMGbwk9IA==", "testflag") + version_name);
                if (version_name == null || version_name.length() == 0) {
                    return false;
                }
                FileLogger.getInstance().error(TextDecoder.decode("JnATchNkDEYLYRN1FGU=", "testflag"), TextDecoder.decode("lZbE5_uIj5zC5cmJjqPq5uiQ1qSI5dCvkLvA5cKVk6TJOlQg", "testflag") + StepUtils.accessBooleanPref(context, TextDecoder.decode("GGUNXwdwDnIPZAJfEGUdXxVlVV9Wb3Q=", "testflag") + version_name, null, true));
                return StepUtils.accessBooleanPref(context, TextDecoder.decode("GGUNXwdwDnIPZAJfCGUYXxFlQ19GaXA=", "testflag") + version_name, null, true);
            }
            return false;
        }


        /**
         * The dialog is shown through the activity's support FragmentManager via showSafely.
         */
        public final void showPromptFragment(AppCompatActivity activity,int lows_version) {
            BaseBottomSheetDialogFragment fragment = UpgradeGuideDialog.Companion.newInstance(lows_version);
            FragmentManager supportFragmentManager = activity.getSupportFragmentManager();
            fragment.showSafely(supportFragmentManager);
        }
    }
}
