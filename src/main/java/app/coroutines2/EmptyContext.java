/*
 * Singleton coroutine context that holds no elements. Lookups return null, folding returns the
 * initial value untouched and removing a key returns this same context. Adding another context
 * returns that context unchanged, which makes this the identity for plus. It is created once in
 * the static initializer and exposed as INSTANCE.
 */
package app.coroutines2;

import app.callback.Function2;

import java.io.Serializable;

import intrinsics.Intrinsics;

public final class EmptyContext implements CoroutineContext, Serializable
{

    public static final EmptyContext INSTANCE;

    private EmptyContext()
    {
    }

    @Override
    public <R> R fold(R initial, Function2<? super R, ? super Element, ? extends R> operation)
    {
        Intrinsics.checkParameterIsNotNull(operation, "operation");
        return initial;
    }

    @Override
    public <E extends Element> E get(CoroutineContext.Key<E> key)
    {
        Intrinsics.checkParameterIsNotNull(key, "key");
        return null;
    }

    @Override
    public int hashCode()
    {
        // The only instance is the singleton, so a constant hash stays consistent with identity
        // equality.
        return 0;
    }

    @Override
    public String toString()
    {
        return "EmptyCoroutineContext";
    }

    @Override
    public CoroutineContext minusKey(CoroutineContext.Key<?> key)
    {
        Intrinsics.checkParameterIsNotNull(key, "key");
        return this;
    }

    @Override
    public CoroutineContext plus(CoroutineContext coroutineContext)
    {
        Intrinsics.checkParameterIsNotNull(coroutineContext, "context");
        // Empty plus X is X itself, so no combined context is allocated.
        return coroutineContext;
    }

    static
    {
        EmptyContext emptyCoroutineContext = new EmptyContext();
        INSTANCE = emptyCoroutineContext;
    }
}
