/*
 * Builds the year-report endpoint URLs from a switchable server base and exposes two fixed storage
 * key names.
 */
package app.yearreport2;

public class YearReportUrls {
    private static boolean disabled;
    /** Where the report's config and bundles are served from; a setting points it at another server. */
    private static String server = "https://api.app-server.example";

    public static void setServer(String url) {
        server = url;
    }

    public static String getDownloadUrl() {
        // While disabled is set, both URL getters return an empty string instead of a URL.
        if (disabled) return "";
        return server + "/api/yearreport/download";
    }
    public static String getRemoteConfigUrl() {
        if (disabled) return "";
        return server + "/api/yearreport/remoteconfig";
    }
    private static String exploreConfigKey = "yearreport_explore_config";
    public static String getExploreConfigKey() {
        return exploreConfigKey;
    }
    private static String exploreKey = "yearreport_explore2";
    public static String getExploreKey() {
        return exploreKey;
    }
}
