/*
 * Base for a coroutine context element whose identifying key is fixed at construction. The fold,
 * get, minusKey and plus methods all hand off to the shared DefaultImpls helpers with this element
 * as the receiver, so a subclass only has to pass its key to this constructor.
 */
package app.coroutines2;

import app.callback.Function2;

import intrinsics.Intrinsics;

public abstract class AbstractContextElement implements CoroutineContext.Element
{
    private final CoroutineContext.Key<?> key;

    public AbstractContextElement(CoroutineContext.Key<?> key)
    {
        Intrinsics.checkParameterIsNotNull(key, "key");
        this.key = key;
    }

    @Override
    public <R> R fold(R initial, Function2<? super R, ? super CoroutineContext.Element, ? extends R> operation)
    {
        return DefaultImpls.fold(this, initial, operation);
    }

    @Override
    public CoroutineContext minusKey(CoroutineContext.Key<?> key)
    {
        return DefaultImpls.minusKey(this, key);
    }

    @Override
    public <E extends CoroutineContext.Element> E get(CoroutineContext.Key<E> key)
    {
        return DefaultImpls.get(this, key);
    }

    @Override
    public CoroutineContext.Key<?> getKey()
    {
        return key;
    }

    @Override
    public CoroutineContext plus(CoroutineContext coroutineContext)
    {
        return DefaultImpls.plus(this, coroutineContext);
    }
}
