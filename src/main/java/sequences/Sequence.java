/*
 * Anything that can supply an Iterator; some implementations allow only one call.
 */
package sequences;

import java.util.Iterator;

public interface Sequence<T> {

    public Iterator<T> iterator();

}
