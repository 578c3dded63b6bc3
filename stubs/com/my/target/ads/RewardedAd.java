// Stand-in for the myTarget SDK (com.my.target:mytarget-sdk), which no registry here serves. The
// member names are those that the app calls.
package com.my.target.ads;

import android.content.Context;

import com.my.target.StandIn;
import com.my.target.common.models.IAdLoadingError;

/** A rewarded video; show() reports it shown, watched to the end and closed. */
public class RewardedAd {
    /** Events of the rewarded video. */
    public interface RewardedAdListener {
        void onLoaded(RewardedAd ad);

        void onError(IAdLoadingError error, RewardedAd ad);

        void onClicked(RewardedAd ad);

        void onShown(RewardedAd ad);

        void onVideoCompleted(RewardedAd ad);

        void onClosed(RewardedAd ad);
    }

    private final int slotId;
    private RewardedAdListener listener;
    private boolean loaded;

    public RewardedAd(int slotId, Context context) {
        this.slotId = slotId;
    }

    public void setListener(RewardedAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        StandIn.post(() -> {
            if (listener == null) return;
            IAdLoadingError error = StandIn.loadError(slotId);
            loaded = error == null;
            if (loaded) listener.onLoaded(this);
            else listener.onError(error, this);
        });
    }

    public void show() {
        if (!loaded) return;
        loaded = false;
        // Nothing appears on screen here, unlike myTarget's full-screen ad, and onClicked never
        // fires.
        StandIn.post(() -> {
            if (listener == null) return;
            listener.onShown(this);
            listener.onVideoCompleted(this);
            listener.onClosed(this);
        });
    }

    public void destroy() {
        listener = null;
        loaded = false;
    }
}
