/*
 * Pairs a name with a list, keeping the given list itself rather than a copy.
 */
package app.track;

import java.util.List;

public class NamedList<T> {
    public final String name;
    public final List<T> items;

    public NamedList(String name, List<T> items) {
        this.name = name;
        this.items = items;
    }
}
