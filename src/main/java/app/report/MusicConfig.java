/*
 * The single BGM constant reports the music type under the fixed name "bgm". setPath stores the
 * file location on the constant, and the static getPath reads it back.
 */
package app.report;

import app.yearreport.ReportItem;

/**
 * The annual report's background music, a file of the downloaded report bundle.
 */
public enum MusicConfig implements ReportItem {
    BGM;

    private String path;

    @Override
    public ItemType getType() {
        return ItemType.T_MUSIC;
    }

    @Override
    public String getName() {
        return "bgm";
    }

    @Override
    public void setPath(String path) {
        this.path = path;
    }

    /** Where the music file lies, or null while no bundle is loaded. */
    public static String getPath() {
        return BGM.path;
    }
}
