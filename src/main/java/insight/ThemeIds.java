/*
 * Holds four fixed integer theme ids in one shared array.
 */
package insight;

public interface ThemeIds {
    int[] THEME_IDS = new int[]{
            2131886740,
            2131886741,
            2131886742,
            2131886743
    };
}
