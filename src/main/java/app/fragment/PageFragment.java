/*
 * Page fragments report their title resource to the host when the activity is created and when the
 * page is shown again.
 */
package app.fragment;

import android.os.Bundle;

public abstract class PageFragment extends BaseFragment {
    /**
     * The title is sent again whenever onHiddenChanged reports not visible.
     */
    @Override
    public void onHiddenChanged(boolean isVisibleToUser) {
        super.onHiddenChanged(isVisibleToUser);
        // The framework passes true when hiding, so this branch runs when the page is shown again.
        if (!isVisibleToUser) {
            setTitleResId(getTitleResId());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitleResId(getTitleResId());
    }
}
