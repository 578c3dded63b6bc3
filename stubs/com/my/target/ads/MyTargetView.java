// Stand-in for the myTarget SDK (com.my.target:mytarget-sdk), which no registry here serves. The
// member names are those that the app calls.
package com.my.target.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.my.target.StandIn;
import com.my.target.common.models.IAdLoadingError;

/** A banner view; a load for a slot above 0 shows a plain "Ad" label. */
public class MyTargetView extends FrameLayout {
    /** Events of the banner. */
    public interface MyTargetViewListener {
        void onLoaded(MyTargetView ad);

        void onError(IAdLoadingError error, MyTargetView ad);

        void onShown(MyTargetView ad);

        void onClicked(MyTargetView ad);
    }

    private int slotId;
    private MyTargetViewListener listener;

    public MyTargetView(Context context) {
        super(context);
    }

    public void setSlotId(int slotId) {
        this.slotId = slotId;
    }

    public void setListener(MyTargetViewListener listener) {
        this.listener = listener;
    }

    public void load() {
        StandIn.post(() -> {
            if (listener == null) return;
            IAdLoadingError error = StandIn.loadError(slotId);
            if (error != null) {
                listener.onError(error, this);
                return;
            }
            TextView label = new TextView(getContext());
            label.setText("Ad");
            label.setGravity(Gravity.CENTER);
            label.setBackgroundColor(Color.LTGRAY);
            label.setTextColor(Color.BLACK);
            removeAllViews();
            addView(label);
            // onShown and onClicked are never called here; myTarget reports the impression and the
            // clicks of a shown banner.
            listener.onLoaded(this);
        });
    }

    public void destroy() {
        listener = null;
        removeAllViews();
    }
}
