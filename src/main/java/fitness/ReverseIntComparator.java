/*
 * Orders Integer values from largest to smallest; used as the comparator of a TreeMap that should
 * run in descending order.
 */
package fitness;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

public final class ReverseIntComparator<T> implements Comparator{
    @Override
    public final int compare(Object obj1, Object obj2) {
        Integer first = (Integer) obj1;
        Integer second = (Integer) obj2;
        return ComparisonsKt.compareValues(second, first);
    }
}
