/*
 * Base for the pages shown inside the workout tracking screen. In onActivityCreated each page gets
 * the TrackingViewModel scoped to its activity, so all pages of one activity share one instance
 * and its mode value, which setStateValue writes. obtain reuses a page that the FragmentManager
 * already holds under its class-name tag, or else builds one by reflection.
 */
package annualreport;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import app.fragment.BaseFragment;

import viewmodel.TrackingViewModel;

public abstract class TrackingBaseFragment extends BaseFragment {
    /**
     * Null until onActivityCreated runs, so getViewModel returns null before then.
     */
    protected TrackingViewModel viewModel;

    protected final TrackingViewModel getViewModel() {
        return this.viewModel;
    }

    protected final void setStateValue(int state) {
        TrackingViewModel trackingViewModel = this.viewModel;
        if (trackingViewModel != null) {
            Integer it = (Integer) getViewModel().getMode().getValue();
            // Writes only when the mode is unset or different, so asking for 2 while it already
            // holds 2 calls no setValue; before onActivityCreated the call does nothing.
            if (it == null || state != it.intValue()) {
                getViewModel().getMode().setValue(Integer.valueOf(state));
            }
        }
    }

    protected final void setViewModel(TrackingViewModel trackingViewModel) {
        this.viewModel = trackingViewModel;
    }

    /**
     * The page of this class that the manager already holds (after a recreation), else a new one.
     * The index is the page's place in TrackingActivity's list and goes into its arguments.
     */
    public static TrackingBaseFragment obtain(FragmentManager fm, Class<? extends TrackingBaseFragment> cls, int index) {
        // The lookup tag is the class name, the same value getPageTag returns, and isInstance is
        // false for a null result.
        Fragment found = fm.findFragmentByTag(cls.getName());
        if (cls.isInstance(found)) {
            return (TrackingBaseFragment) found;
        }
        try {
            // Needs an accessible no-argument constructor; any reflection failure comes out as
            // IllegalStateException.
            TrackingBaseFragment page = cls.getDeclaredConstructor().newInstance();
            page.putArgInt("key_page_index", index);
            return page;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getPageTag() {
        return getClass().getName();
    }

    @Override
    public int getTitleResId() {
        return 0;
    }

    /** Background of the workout screen while this page shows; 0 for none. */
    public int getBackgroundRes() {
        return 0;
    }

    public boolean isLightStatusBar() {
        return false;
    }

    @Override // androidx.fragment.app.Fragment
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FragmentActivity activity = getActivity();
        TrackingViewModel trackingViewModel = activity != null ? new ViewModelProvider(activity).get(TrackingViewModel.class) : null;
        if (trackingViewModel != null) {
            setViewModel(trackingViewModel);
        } else {
            throw sneakyThrow(new Exception("Invalid Activity"));
        }
    }

    // 不声明受检异常而直接抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, so a checked Exception escapes with
        // no throws clause; the return type only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
