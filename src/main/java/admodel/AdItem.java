/*
 * Immutable waterfall step holding a provider class name, a type string and its AdConfig;
 * AdLoadRequest lists these, and its getJsonArray reads getType from each.
 */
package admodel;

/** One step of an ad waterfall: the provider class to create, the placement type and its settings. */
public class AdItem {
    private final String className;
    private final String type;
    private final AdConfig config;

    public AdItem(String className, String type, AdConfig config) {
        this.className = className;
        this.type = type;
        this.config = config;
    }

    public String getClassName() {
        return className;
    }

    public String getType() {
        return type;
    }

    public AdConfig getConfig() {
        return config;
    }
}
