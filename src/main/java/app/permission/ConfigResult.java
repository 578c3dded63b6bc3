/*
 * A mutable holder with public fields. code starts at -1 and message at "" until they are set. The
 * intent maps start empty, never null, while protectUrl stays null unless it is assigned.
 */
package app.permission;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/**
 * The permission config for this device maker (bundled asset or server answer): the settings
 * intents of each kind by entry number, and the protect guide URL.
 */
public class ConfigResult {
    public int code = -1;
    public String message = "";
    public Map<Integer, Intent> usageIntents = new HashMap<>();
    public Map<Integer, Intent> overlayIntents = new HashMap<>();
    public Map<Integer, Intent> autostartIntents = new HashMap<>();
    public Map<Integer, Intent> batteryIntents = new HashMap<>();
    public String protectUrl;
}
