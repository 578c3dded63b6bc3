/*
 * Supplies RandomConfigPicker.pickRandomToken as the value ConfigString stores when the feature
 * flag is off.
 */
package app.config4;

import android.content.Context;

import app.config3.RandomConfigPicker;

public class EighthConfigString extends ConfigString {

    public EighthConfigString(Context context, String namespace) {
        super(context, namespace);
    }

    @Override
    public String fetchDefault() {
        return RandomConfigPicker.pickRandomToken();
    }
}
