/*
 * Combines CacheBundle and ZeroArgFunction over one type V, adding a no-argument get.
 */
package app.supply;

import app.callback.ZeroArgFunction;

public interface ValueSupplier<V> extends CacheBundle<V>, ZeroArgFunction<V> {

    V get();

}
