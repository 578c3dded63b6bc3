/*
 * An id plus a Bundle created per instance; getExtras returns that same Bundle, so callers fill it
 * in place.
 */
package admodel;

import android.os.Bundle;

/** A provider's settings in a request: its ad unit or slot id and extras such as layout ids. */
public class AdConfig {
    private final String id;
    private final Bundle extras = new Bundle();

    public AdConfig(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public Bundle getExtras() {
        return extras;
    }
}
