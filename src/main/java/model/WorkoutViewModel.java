/*
 * Holds the plan workout state as LiveData that the activity and its pages read and write. Each
 * getter hands out the MutableLiveData itself, so any page can both observe a value and set it.
 * distance, pace and calories are read-only views derived from sessionData.
 */
package model;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;

import java.util.List;

/**
 * State that WorkoutActivity shares with its pages. uiStatus is the page (a UiState ordinal),
 * pauseStatus 0 running, 1 locked, 2 paused; dialogStatus 1 while the start-exercise dialog shows.
 * distance, pace and calories follow sessionData.
 */
public class WorkoutViewModel extends ViewModel {
    /**
     * Like every MutableLiveData here, it holds no value until first set, so getValue returns null
     * until then.
     */
    private final MutableLiveData<Integer> uiStatus = new MutableLiveData<>();
    private final MutableLiveData<Integer> pauseStatus = new MutableLiveData<>();
    private final MutableLiveData<Integer> dialogStatus = new MutableLiveData<>();
    private final MutableLiveData<Boolean> metricUnits = new MutableLiveData<>();
    private final MutableLiveData<Integer> targetType = new MutableLiveData<>();
    private final MutableLiveData<Integer> gpsSignal = new MutableLiveData<>();
    private final MutableLiveData<Float> goalDistance = new MutableLiveData<>();
    private final MutableLiveData<Float> goalTime = new MutableLiveData<>();
    private final MutableLiveData<Float> goalSpeed = new MutableLiveData<>();
    private final MutableLiveData<List<Integer>> segments = new MutableLiveData<>();
    private final MutableLiveData<ProgressData> sessionData = new MutableLiveData<>();
    /**
     * The mapped values update only when sessionData is set or posted again. Changing fields of a
     * ProgressData already posted does not notify observers. Like any Transformations.map, they
     * update only while observed.
     */
    private final LiveData<Float> distance = Transformations.map(sessionData, ProgressData::getDistance);
    private final LiveData<Float> pace = Transformations.map(sessionData, ProgressData::getPace);
    private final LiveData<Float> calories = Transformations.map(sessionData, ProgressData::getCalories);

    public MutableLiveData<Integer> getUiStatus() { return uiStatus; }
    public MutableLiveData<Integer> getPauseStatus() { return pauseStatus; }
    public MutableLiveData<Integer> getDialogStatus() { return dialogStatus; }
    public MutableLiveData<Boolean> getMetricUnits() { return metricUnits; }
    public MutableLiveData<Integer> getTargetType() { return targetType; }
    public MutableLiveData<Integer> getGpsSignal() { return gpsSignal; }
    public MutableLiveData<Float> getGoalDistance() { return goalDistance; }
    public MutableLiveData<Float> getGoalTime() { return goalTime; }
    public MutableLiveData<Float> getGoalSpeed() { return goalSpeed; }
    public MutableLiveData<List<Integer>> getSegments() { return segments; }
    /**
     * Posting a new ProgressData here also updates getDistance, getPace and getCalories.
     */
    public MutableLiveData<ProgressData> getSessionData() { return sessionData; }
    public LiveData<Float> getDistance() { return distance; }
    public LiveData<Float> getPace() { return pace; }
    public LiveData<Float> getCalories() { return calories; }
}
