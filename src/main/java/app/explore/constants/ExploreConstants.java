package app.explore.constants;

/** Names of the explore bundle's folder under the app's files and of its downloaded zip. */
public class ExploreConstants {
    public static final String EXPLORE_DIR = "explore";
    public static final String ZIP_NAME = "explore";
}
