/*
 * Returns the part of a config key after a leading "encryption_", e.g. "encryption_abc" gives
 * "abc"; null, empty or unprefixed keys give an empty string.
 */
package app.explore;

import android.text.TextUtils;

public class ConfigKeyUtils {

    public static String stripEncryptionPrefix(String configKey) {
        String expectedPrefix = "encryption_";
        if (TextUtils.isEmpty(configKey)) {
            return "";
        }
        boolean startsWithPrefix = (configKey.indexOf(expectedPrefix) == 0);
        if (startsWithPrefix) {
            // Always starts with "encryption_"
            return configKey.substring(expectedPrefix.length(), configKey.length());
        }
        return "";
    }
}
