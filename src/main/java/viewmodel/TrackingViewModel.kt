/*
 * A plain holder of MutableLiveData fields with no initial values, so an observer receives nothing
 * until the first post. Every field is public and mutable, so any holder of the ViewModel can
 * write it. The fields are independent, and nothing keeps them in step with one another.
 */
package viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * The live figures of a GPS workout, shared by TrackingActivity (which posts them from the
 * session) and its page fragments (which show them). Activity-scoped, one per workout screen.
 */
class TrackingViewModel : ViewModel() {
    /** Ordinal of the TrackingUi page on show. */
    val uiState = MutableLiveData<Int>()
    /** 0 running, 1 locked, 2 paused. */
    val mode = MutableLiveData<Int>()
    /**
     * Only a unit flag; distance is still posted in kilometres, so converting it is up to whoever
     * shows it.
     */
    val isMetric = MutableLiveData<Boolean>()
    /** Kilometres. */
    val distance = MutableLiveData<Float>()
    /**
     * The four time fields are plain Ints with no unit fixed here, so poster and observers must
     * agree on one.
     */
    val totalTime = MutableLiveData<Int>()
    val activeTime = MutableLiveData<Int>()
    val time = MutableLiveData<Int>()
    val remainingTime = MutableLiveData<Int>()
    val calories = MutableLiveData<Float>()
    val steps = MutableLiveData<Int>()
    val pace = MutableLiveData<Float>()
    val speed = MutableLiveData<Float>()
    val progress = MutableLiveData<Float>()
    val signalLevel = MutableLiveData<Int>()
    val gpsStatus = MutableLiveData<Int>()
}
