/*
 * Raw-typed public entry points that forward each call unchanged to SequenceBuilderKt,
 * SequenceUtilsKt or SequenceConversionsKt. The behaviour stays the same, so asSequence still
 * yields a once-only sequence.
 */
package sequences;

import java.util.Iterator;
import java.util.List;

import app.callback.p_2;

public final class SequencesKt extends SequenceConversionsKt {
    public static Iterator buildIterator(p_2 function2) {
        return SequenceBuilderKt.buildIterator(function2);
    }

    public static Sequence asSequence(Iterator ite) {
        return SequenceUtilsKt.asSequence(ite);
    }

    public static Iterable asIterable(Sequence ite) {
        return SequenceConversionsKt.asIterable(ite);
    }

    public static List toList(Sequence sequence) {
        return SequenceConversionsKt.toList(sequence);
    }
}
