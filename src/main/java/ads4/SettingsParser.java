/*
 * Copies values from a JSON object's "settings" member into an AdSettings; hasAdditionalAds is the
 * only value read.
 */
package ads4;

import org.json.JSONObject;

public class SettingsParser {

    public static SettingsParser create() {
        return new SettingsParser();
    }

    public void parse(JSONObject data, AdSettings config) {
        JSONObject json = data.optJSONObject("settings");
        // A missing or non-object settings member leaves config unchanged.
        if (json != null) {
            applySettings(json, config);
        }
    }

    public final void applySettings(JSONObject settingsJson, AdSettings config) {
        // A missing or non-boolean key falls back to the config's current value, so that value
        // stays as it was.
        config.setHasAdditionalAds(settingsJson.optBoolean("hasAdditionalAds", config.hasAdditionalAds()));
    }
}
