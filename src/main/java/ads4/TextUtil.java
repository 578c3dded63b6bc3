/*
 * Small static helpers for joining, searching and sorting.
 */
package ads4;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;

public class TextUtil {

    public static String join(List<String> stringList){
        // Joins with a comma and no spaces, so ["a", "b"] gives "a,b".
        return TextUtils.join(",", stringList);
    }

    public static boolean contains(String[] items, String item) {
        for (int i = 0; i < items.length; i++) {
            // Calls equals on item, so a null item throws once items is non-empty; null entries in
            // items cause no error.
            if (item.equals(items[i])) {
                return true;
            }
        }
        return false;
    }

    public static int[] sort(int... input) {
        // Sorts in place and returns the same array, so sort(3, 1, 2) gives {1, 2, 3}.
        Arrays.sort(input);
        return input;
    }
}
