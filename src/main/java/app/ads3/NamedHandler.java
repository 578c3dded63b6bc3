/*
 * A named handler that reports its name as an encoded label followed by formatId applied to its
 * name field.
 */
package app.ads3;

import android.app.Activity;

import app.lifecycle.TextDecoder;
import ng.BaseNamedHandler;

public class NamedHandler extends BaseNamedHandler {
    private static final String TAG = TextDecoder.decode("JUsiaRZlbw==", "testflag");

    String name;

    boolean enabled = false;

    @Override
    public String getName() {
        return TextDecoder.decode("JUsiaRZlBkA=", "testflag")+ formatId(name);
    }
}
