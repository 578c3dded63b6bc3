/*
 * Public fields with no logic; both stay null until a caller sets them.
 */
package adextras;

import android.view.View;

/** What goes with one full-screen show: a configured value and a loading cover view. */
public class AdExtras {
    public String configValue;
    public View loadingLayout;
}
