/*
 * Lazily created singleton holding the current font path. The config builders set it, and each
 * call replaces the previous value.
 */
package app.explore;

public class FontPathHolder {

    private static FontPathHolder instance;
    private String fontPath;
    public static synchronized FontPathHolder getInstance() {
        if (instance == null) {
            instance = new FontPathHolder();
        }
        return instance;
    }

    public  void setFontPath(String fontPath){
        this.fontPath = fontPath;
    }

}
