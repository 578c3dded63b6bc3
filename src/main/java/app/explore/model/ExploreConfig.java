package app.explore.model;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One unpacked explore (year report) bundle: its version and channel, the mapping config and the
 * strings of the channel, both as JSON text, and the folders that hold its images, lotties and
 * music.
 */
public class ExploreConfig {
    private final int version;
    private final String channel;
    private final String allConfig;
    private final String config;
    private final String strings;
    private final String imagePath;
    private final String lottiePath;
    private final String musicPath;
    private JSONObject mappings;
    private JSONObject texts;

    public ExploreConfig(int version, String channel, String allConfig, String config, String strings,
                         String imagePath, String lottiePath, String musicPath) {
        this.version = version;
        this.channel = channel;
        this.allConfig = allConfig;
        this.config = config;
        this.strings = strings;
        this.imagePath = imagePath;
        this.lottiePath = lottiePath;
        this.musicPath = musicPath;
        this.mappings = parse(config);
        this.texts = parse(strings);
    }

    private static JSONObject parse(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** A bundle is usable once it has a version and both its config and strings parse. */
    public boolean isValid() {
        return version > 0 && mappings != null && texts != null;
    }

    public boolean isReady() {
        return isValid();
    }

    public int getVersion() {
        return version;
    }

    public JSONObject getMappings() {
        return mappings;
    }

    public JSONObject getTexts() {
        return texts;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getLottiePath() {
        return lottiePath;
    }

    public String getMusicPath() {
        return musicPath;
    }
}
