package app.music;

import android.content.Context;
import android.os.Bundle;

import app.fragment.BaseFragment;

public abstract class BaseStretchFragment extends BaseFragment {
    @Override
    public void onHiddenChanged(boolean isVisible) {
        super.onHiddenChanged(isVisible);

        // Re-applies the title when the fragment is shown again.
        if (!isVisible) {
            setTitle(getTitle(getContext()));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Sets the title once the fragment's creation step runs.
        setTitle(getTitle(getContext()));
    }

    public boolean isTitleHidden() {
        return false;
    }

    /** Whether the holding screen drops its ad row even on a tall screen. */
    public boolean getAdLayoutOption() {
        return false;
    }

    public void onRefresh() {
        // Ignored
    }

    public abstract CharSequence getTitle(Context context);

    /** Closes the screen that holds this page. */
    protected void finishScreen() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /** The title comes from getTitle(Context). */
    @Override
    public int getTitleResId() {
        return 0;
    }
}
