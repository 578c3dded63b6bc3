/*
 * Base for loaders that fill a given ad unit and return it.
 */
package ads4;

import android.content.Context;

public abstract class AdLoader<T extends AdUnit> {

    public abstract T load(T unit, AdConfig adConfig, AdContext context, Context placeholder);
}
