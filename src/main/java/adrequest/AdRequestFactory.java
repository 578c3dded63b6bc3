/*
 * Builds one waterfall step by scanning the configs in order and copying the settings of the first
 * whose class name equals className, so a later config for the same class is never used.
 */
package adrequest;

import java.util.ArrayList;

import admodel.AdItem;

/** Makes the waterfall step for one provider class out of the configs gathered per provider. */
public class AdRequestFactory {
    /**
     * The step for className with the given type, with the settings of the first config built for
     * that class; null when no config names it.
     */
    public static AdItem create(String className, String type, ArrayList<AdItem> configs) {
        // A null list gives no step, the same as a list with no match.
        if (configs == null) return null;
        for (AdItem config : configs) {
            // Null entries are skipped; className itself must not be null, since equals is called
            // on it.
            if (config != null && className.equals(config.getClassName())) {
                return new AdItem(className, type, config.getConfig());
            }
        }
        return null;
    }
}
