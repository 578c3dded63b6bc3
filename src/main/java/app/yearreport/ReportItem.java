/*
 * A typed, named report asset whose resolved path the loader sets.
 */
package app.yearreport;

public interface ReportItem {
    public enum ItemType {
        T_IMG, T_TXT, T_LOTTIE, T_MUSIC
    }

    ItemType getType();
    String getName();
    void setPath(String path);
}
