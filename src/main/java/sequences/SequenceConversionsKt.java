/*
 * Turns sequences into Iterable views and into collections. asIterable is lazy and calls
 * sequence.iterator() on every loop, so a once-only sequence can be looped over just once.
 * toCollection drains one iterator into the destination and returns that same object.
 */
package sequences;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import ih.m_2;
import th.k_2;
import uh.a_2;

class SequenceConversionsKt extends SequencesBase {
    public static <T> Iterable<T> asIterable(Sequence<? extends T> sequence) {
        k_2.g(sequence, "<this>");
      class SequenceIterable implements Iterable<T>, a_2 {
          @Override
          public Iterator<T> iterator() {
              return (Iterator<T>) sequence.iterator();
          }
      }

      return new SequenceIterable();
    }

    public static final <T, C extends Collection<? super T>> C toCollection(Sequence<? extends T> sequence, C destination) {
        k_2.g(sequence, "<this>");
        k_2.g(destination, "destination");
        Iterator<? extends T> iterator = sequence.iterator();

        while (iterator.hasNext()) {
            T element = iterator.next();
            destination.add(element);
        }

        return destination;
    }

    public static <T> List<T> toList(Sequence<? extends T> sequence) {
        k_2.g(sequence, "<this>");
        // Fills a new ArrayList through toMutableList and passes it to m_2.h.
        return m_2.h(toMutableList(sequence));
    }

    public static final <T> List<T> toMutableList(Sequence<? extends T> sequence) {
        k_2.g(sequence, "<this>");
        return toCollection(sequence, new ArrayList<>());
    }
}
