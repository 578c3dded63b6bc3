/*
 * Keeps one shared, mutable GuideManager whose public fields callers set and read directly.
 * guideInfo stays null until a caller assigns it, and the data file name is fixed whatever
 * guideDirPath holds.
 */
package core;

import model.GuideInfo;

/**
 * Holds the guide PermissionGuideActivity shows next, the app's name and icon for its pages, and
 * where the downloaded guide pages are.
 */
public class GuideManager {
    private static final GuideManager instance = new GuideManager();

    public GuideInfo guideInfo;
    public final AppInfo appInfo = new AppInfo();
    public String guideDirPath = "";

    public static GuideManager getInstance() {
        return instance;
    }

    /** The guide data file inside guideDirPath. */
    public String getDataFileName() {
        return "guide.json";
    }

    public static class AppInfo {
        public String appName = "";
        public int iconResId;
    }
}
