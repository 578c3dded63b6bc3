package app.music;

import android.content.Context;
import android.os.Bundle;

import app.fragment.BaseFragment;

public abstract class BaseStretchFragment extends BaseFragment {
    @Override
    public void N0(boolean isVisible) {
        super.N0(isVisible);

        // Re-applies the title when N0 receives false.
        if (!isVisible) {
            setTitle(getTitle(A()));
        }
    }

    @Override
    public void x0(Bundle savedInstanceState) {
        super.x0(savedInstanceState);

        // Sets the title once the fragment's creation step runs.
        setTitle(getTitle(A()));
    }

    public boolean isTitleHidden() {
        return false;
    }

    public void onRefresh() {
        // Ignored
    }

    public abstract CharSequence getTitle(Context context);
}
