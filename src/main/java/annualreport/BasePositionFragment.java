/*
 * Stores a fragment's position in the "pos" argument, read back as -2 when unset, and answers the
 * tab title lookup through getTitleRes; setPos returns the fragment for chaining.
 */
package annualreport;

import app.fragment.BaseFragment;
import customtab.BaseTopTab;
import app.tab.TabPage;

public abstract class BasePositionFragment extends BaseFragment
        implements TabPage, BaseTopTab.TabCallback {
    public int getPos() {
        return getArgInt("pos", -2);
    }

    public BasePositionFragment setPos(int pos) {
        putArgInt("pos", pos);
        return this;
    }

    /** Tab pages give their title under either name. */
    @Override
    public int getTitleResId() {
        return getTitleRes();
    }
}
