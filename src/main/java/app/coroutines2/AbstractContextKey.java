/*
 * Polymorphic context key that links a derived key to a base key and turns a generic element into
 * its own element type through a supplied cast function. Chains are flattened at construction: if
 * key B was built on base A and key C is built on B, C stores A. As a result, matches compares
 * against the root key. castElement only forwards to the cast function.
 */
package app.coroutines2;

import app.callback.ErrorHandler;

import intrinsics.Intrinsics;

public abstract class AbstractContextKey<B extends CoroutineContext.Element, E extends B> implements CoroutineContext.Key<E>
{
    private final CoroutineContext.Key<?> baseKey;
    private final ErrorHandler<CoroutineContext.Element, E> safeCast;

    public AbstractContextKey(CoroutineContext.Key<B> baseKey, ErrorHandler<? super CoroutineContext.Element, ? extends E> safeCast)
    {
        Intrinsics.checkParameterIsNotNull(baseKey, "baseKey");
        Intrinsics.checkParameterIsNotNull(safeCast, "safeCast");

        this.safeCast = (ErrorHandler<CoroutineContext.Element, E>) safeCast;
        // keys of nested abstract keys resolve to the topmost base key
        this.baseKey = ((CoroutineContext.Key)(baseKey instanceof AbstractContextKey ? ((AbstractContextKey)baseKey).baseKey : baseKey));
    }

    public final boolean matches(CoroutineContext.Key<?> key)
    {
        Intrinsics.checkParameterIsNotNull(key, "key");
        // Identity comparison: true for this exact key or for the stored root base key, and false
        // for any intermediate key in the chain.
        return key == this || baseKey == key;
    }

    public final E castElement(CoroutineContext.Element element)
    {
        Intrinsics.checkParameterIsNotNull(element, "element");
        return safeCast.invoke(element);
    }
}
