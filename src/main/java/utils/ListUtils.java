/*
 * isEmpty treats null as empty, so callers need no separate null check.
 */
package utils;

import java.util.Collection;

/** Null-safe list checks. */
public final class ListUtils {
    private ListUtils() {
    }

    public static boolean isEmpty(Collection<?> list) {
        return list == null || list.isEmpty();
    }
}
