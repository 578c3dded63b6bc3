/*
 * The step starts at 1 as soon as the ViewModel is made, so the first page shows before anything
 * is posted. The LiveData is handed out as mutable, so anyone holding it can change the step.
 */
package v4;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * The onboarding step of GuideProfileActivity: 1 is the gender page, 2 the height and weight page.
 */
public final class GuideViewModel extends ViewModel {
    private final MutableLiveData<Integer> stateLiveData = new MutableLiveData<>(1);

    public MutableLiveData<Integer> getStateLiveData() {
        return stateLiveData;
    }
}
