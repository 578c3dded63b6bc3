package app.fragment;

import android.os.Bundle;

public abstract class PageFragment extends BaseFragment {
    /**
     * The title is sent again whenever N0 reports not visible.
     */
    @Override
    public void N0(boolean isVisibleToUser) {
        super.N0(isVisibleToUser);
        if (!isVisibleToUser) {
            setTitleResId(getTitleResId());
        }
    }

    @Override
    public void x0(Bundle savedInstanceState) {
        super.x0(savedInstanceState);
        setTitleResId(getTitleResId());
    }
}
