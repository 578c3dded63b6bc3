/*
 * Contract for a timer ring: its View, colour, maximum time, time updates and visibility.
 */
package ads4;

import android.view.View;

public interface TimerRing {
    View getView();

    void setColor(int color);

    void setMaxTime(float value);
    void setTimeChanged(float value);

    void setVisible(boolean value);
}
