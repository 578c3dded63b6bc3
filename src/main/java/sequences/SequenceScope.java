/*
 * Abstract receiver of yielded values, each given with a continuation.
 */
package sequences;

import hh.t_2;

public abstract class SequenceScope<T> {

    public abstract Object yieldValue(T value, lh.d_2<? super t_2> continuation);
}
