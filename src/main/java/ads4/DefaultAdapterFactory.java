/*
 * Builds a new DefaultAdapter on each createAdapter call; nothing is reused.
 */
package ads4;

import adapters.Adapter;
import adapters.AdapterFactory;

public final class DefaultAdapterFactory implements AdapterFactory {

    @Override
    public Adapter createAdapter() {
        return new DefaultAdapter();
    }
}
