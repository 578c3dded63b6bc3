/*
 * Wraps an iterator as a sequence whose iterator() returns that same iterator, then applies
 * constrainOnce. A second traversal therefore throws instead of silently seeing an exhausted
 * iterator. constrainOnce returns an already-constrained sequence unchanged, so it is never
 * wrapped twice.
 */
package sequences;

import java.util.Iterator;

import th.k_2;

class SequenceUtilsKt extends SequencesCommon {
    public static <T> Sequence<T> asSequence(Iterator<? extends T> iterator) {
        k_2.g(iterator, "<this>");
        Sequence<T> sequence = new Sequence<T>() {
            public Iterator<T> iterator() {
                return (Iterator<T>) iterator;
            }
        };

        return constrainOnce(sequence);
    }

    public static final <T> Sequence<T> constrainOnce(Sequence<? extends T> sequence) {
        k_2.g(sequence, "<this>");
        return !(sequence instanceof ConstrainedOnceSequence) ? new ConstrainedOnceSequence<>(sequence)
                                                               : (Sequence<T>) sequence;
    }
}
