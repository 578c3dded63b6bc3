/*
 * Abstract ConfigString layer whose getValueAlias returns getValue, including its conditional
 * error log.
 */
package app.config4;

import android.content.Context;

public abstract class FallbackConfigString extends ConfigString {

    public FallbackConfigString(Context context, String namespace) {
        super(context, namespace);
    }

    public String getValueAlias() {
        return getValue();
    }
}
