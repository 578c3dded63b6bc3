package app.dialog2;

import androidx.lifecycle.MutableLiveData;

import app.lifecycle.TextDecoder;

/**
 * The one guide state that BaseGuideDialog shows and observes: the protect-app row, whose result
 * SettingChecker reads back, and the auto-start row. resetInstance starts a fresh state.
 */
public class AdStateLiveData extends MutableLiveData<AdState> {
    private static AdStateLiveData instance;

    private AdStateLiveData() {
        super(newState());
    }

    private static AdState newState() {
        AdState state = new AdState();
        state.items.add(new AdState.StateEntry(TextDecoder.decode("GGUNUABvHWUNdA==", "testflag"), true));
        state.items.add(new AdState.StateEntry(TextDecoder.decode("GGUNQQd0bw==", "testflag"), false));
        return state;
    }

    public static synchronized AdStateLiveData getInstance() {
        if (instance == null) {
            instance = new AdStateLiveData();
        }
        return instance;
    }

    public static synchronized void resetInstance() {
        instance = null;
    }
}
