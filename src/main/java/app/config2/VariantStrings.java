/*
 * Holds three string constants decoded with TextDecoder when the class loads, and chooses between
 * two of them according to a feature flag.
 */
package app.config2;

import android.content.Context;

import flags.FeatureFlags;

import app.lifecycle.TextDecoder;

public final class VariantStrings {
    public static final String defaultValue =
            TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC4GZQhvBWUVZHM=","testflag");
    public static final String secondValue =
            TextDecoder.decode("Pkk9QjtqKE4sZwxxDmsGR153AUJzURpGNUEqQzJRTEE-ST1CMWciQy9RIkELUitFBlBdQmZIK0whaQRJNC8mUBlSFjQbUFpuDWFMOSlKPkcXZnVTBnAPU0ZrHEoxaQ5HKTQFbAJSKk4WeCp3Fm0XaihNUCtAcypsA3IRUUd6RVREThJ1A1kxeTpqElUhWQJOFVN2MmQzanclOARiCmUWZRBtIzcYOCVZFkMgOSdDJFIQbmM2QlIrcxxGFHUFUkErNW0nSQdzMzIMLyNICUtEaCV2fVl1NjcvHWtVNQAvN244RB83CnkCSl5zIG4vYjd0IU9yVHV4b0hBSiNvBlEcUEJRMVA9cANzXkNWcTRrB0IjakB4SjYbVBtkIXUZMRM2WGYzVBRnPlQsODNLD28DUjRHA251MzxjDDhXOEMxNXcCNCdDJFkPMCV0PTRVVT5EVWdDZ2dkDXICZSNjATY9UxxWBjQWZF1xH0ouMQFDDTAMY0hjZ2I8UUUxEEc8RBlOIlE9RDNRKEI=","testflag");
    public static final String alternateValue =
            TextDecoder.decode("A2UQbx9lHWUcXxVlC28ZZThhVXM=","testflag");
    /**
     * Decodes the same inputs as defaultValue and alternateValue, in that order, through separate
     * decode calls.
     */
    public static final String[] allValues =
            new String[]{
                    TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC4GZQhvBWUVZHM=","testflag"),
                    TextDecoder.decode("A2UQbx9lHWUcXxVlC28ZZThhVXM=","testflag"),
            };

    /**
     * Returns alternateValue when canUseStepSensor is true for the context, otherwise
     * defaultValue. secondValue is never returned from here.
     */
    public static String select(Context context) {
        if (FeatureFlags.canUseStepSensor(context)) {
            return alternateValue;
        } else {
            return defaultValue;
        }
    }
}
