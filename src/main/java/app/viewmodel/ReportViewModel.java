/*
 * Holds eight MutableLiveData fields and hands each out through an accessor of the same name, so
 * any holder can both observe and write it. Each starts with no value, so getValue returns null
 * until something sets it.
 */
package app.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.ArrayList;

import app.steps2.DailySteps;
import app.track.Workout;

/**
 * State that the pages of one activity share (BaseViewModelFragment takes it from the activity):
 * the saved workouts, the step days, the unit type (0 metric, 1 imperial) and the tracker
 * settings of a new workout (distance in km, calories, minutes, type, target).
 */
public class ReportViewModel extends ViewModel {
    /**
     * Lists are held whole: changing an ArrayList in place does not notify observers, and only
     * setting or posting a list does.
     */
    private final MutableLiveData<ArrayList<Workout>> workoutList = new MutableLiveData<>();
    private final MutableLiveData<ArrayList<DailySteps>> stepList = new MutableLiveData<>();
    private final MutableLiveData<Integer> unitType = new MutableLiveData<>();
    /**
     * Because the types are boxed, a value may be null, and unboxing getValue() before anything is
     * set throws NullPointerException.
     */
    private final MutableLiveData<Float> trackerDistance = new MutableLiveData<>();
    private final MutableLiveData<Integer> trackerCalorie = new MutableLiveData<>();
    private final MutableLiveData<Integer> trackerDuration = new MutableLiveData<>();
    private final MutableLiveData<Integer> trackerType = new MutableLiveData<>();
    private final MutableLiveData<Integer> trackerTarget = new MutableLiveData<>();

    /**
     * setValue must be called on the main thread; from other threads, postValue delivers the value
     * later on the main thread.
     */
    public MutableLiveData<ArrayList<Workout>> workoutList() {
        return workoutList;
    }

    public MutableLiveData<ArrayList<DailySteps>> stepList() {
        return stepList;
    }

    public MutableLiveData<Integer> unitType() {
        return unitType;
    }

    public MutableLiveData<Float> trackerDistance() {
        return trackerDistance;
    }

    public MutableLiveData<Integer> trackerCalorie() {
        return trackerCalorie;
    }

    public MutableLiveData<Integer> trackerDuration() {
        return trackerDuration;
    }

    public MutableLiveData<Integer> trackerType() {
        return trackerType;
    }

    public MutableLiveData<Integer> trackerTarget() {
        return trackerTarget;
    }
}
