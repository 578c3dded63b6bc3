/*
 * Creates a SequenceBuilderIterator and sets as its first step the result of b_2.a, given the
 * block and that iterator twice. It then returns the iterator.
 */
package sequences;

import hh.t_2;

import java.util.Iterator;

import mh.b_2;
import app.callback.p_2;
import th.k_2;

class SequenceBuilderKt {
    public static final <T> Iterator<T> buildIterator(final p_2<? super SequenceScope<? super T>, ? super lh.d_2<? super t_2>, ?> function2) {
        k_2.g(function2, "block");
        SequenceBuilderIterator<T> sequenceBuilderIterator = new SequenceBuilderIterator<>();
        sequenceBuilderIterator.setNextStep(b_2.a(function2, sequenceBuilderIterator, sequenceBuilderIterator));
        return sequenceBuilderIterator;
    }
}
