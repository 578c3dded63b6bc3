/*
 * Supplies RandomConfigPicker.getDefaultName as the value ConfigString stores when the feature
 * flag is off.
 */
package app.config4;

import android.content.Context;

import app.config3.RandomConfigPicker;

public class SeventhConfigString extends ConfigString {

    public SeventhConfigString(Context context, String namespace) {
        super(context, namespace);
    }

    @Override
    public String fetchDefault() {
        return RandomConfigPicker.getDefaultName();
    }
}
