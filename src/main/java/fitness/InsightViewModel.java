/*
 * Holds an observable step count that starts at 0, so anyone reading or observing it gets a value
 * before the first update.
 */
package fitness;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public final class InsightViewModel extends ViewModel {
    private MutableLiveData<Integer> stepLiveData;

    public InsightViewModel() {
        MutableLiveData<Integer> data = new MutableLiveData();
        data.setValue(0);
        this.stepLiveData = data;
    }

    public final MutableLiveData<Integer> getStepLiveData() {
        return this.stepLiveData;
    }
}
