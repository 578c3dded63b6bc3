package annualreport;

import app.fragment.BaseFragment;
import app.tab.BaseTopTab;
import app.tab.TabPage;

public abstract class BasePositionFragment extends BaseFragment
        implements TabPage, BaseTopTab.TabCallback {
    /**
     * The position lives in the fragment arguments under "pos"; -2 means it was never set.
     */
    public int getPos() {
        return getArgInt("pos", -2);
    }

    public BasePositionFragment setPos(int pos) {
        putArgInt("pos", pos);
        return this;
    }
}
