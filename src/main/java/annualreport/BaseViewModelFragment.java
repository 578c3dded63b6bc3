/*
 * Gives report pages a ReportViewModel shared through their activity. onActivityCreated applies
 * the page title and fetches the model from a ViewModelProvider scoped to the activity, and
 * onHiddenChanged applies the title again whenever the page is shown. getViewModel throws until
 * onActivityCreated has stored the model.
 */
package annualreport;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import app.viewmodel.ReportViewModel;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class BaseViewModelFragment extends BasePositionFragment {
    /**
     * Scoped to the activity, so fragments of the same activity get the same instance.
     */
    protected @NotNull ReportViewModel viewModel;

    protected final @NotNull ReportViewModel getViewModel() {
        ReportViewModel currentViewModel = this.viewModel;
        if (currentViewModel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewModel");
        }

        return currentViewModel;
    }

    protected final void setViewModel(@NotNull ReportViewModel viewModel) {
        Intrinsics.checkNotNullParameter(viewModel, "<set-?>");
        this.viewModel = viewModel;
    }

    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Applied only on becoming visible, so a hidden page does not replace the title of the
            // page on screen.
            this.setTitleResId(this.getTitleResId());
        }

    }

    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        try {
            super.onActivityCreated(savedInstanceState);
            this.setTitleResId(this.getTitleResId());
            FragmentActivity fragmentActivity = this.getActivity();
            if (fragmentActivity != null) {
                ViewModelProvider viewModelProvider = new ViewModelProvider(fragmentActivity);
                ReportViewModel reportViewModel = (ReportViewModel)viewModelProvider.get(ReportViewModel.class);
                if (reportViewModel != null) {
                    this.setViewModel(reportViewModel);
                    return;
                }
            }

            // Reached when no activity is attached; sneakyThrow lets this checked Exception escape
            // although the method declares none.
            throw new Exception("Invalid Activity");
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows any throwable, checked ones included, without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
