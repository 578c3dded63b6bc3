// Stand-in for the myTarget SDK (com.my.target:mytarget-sdk), which no registry here serves. The
// member names are those that the app calls.
package com.my.target.nativeads;

import android.content.Context;
import android.view.View;

import com.my.target.StandIn;
import com.my.target.common.models.IAdLoadingError;
import com.my.target.nativeads.banners.NativePromoBanner;

import java.util.List;

/** A native ad; a load for a slot above 0 answers plain text, and showing its views reports it shown. */
public class NativeAd {
    /** Events of the native ad. */
    public interface NativeAdListener {
        void onLoaded(NativePromoBanner data, NativeAd ad);

        void onError(IAdLoadingError error, NativeAd ad);

        void onShown(NativeAd ad);

        void onClicked(NativeAd ad);
    }

    private final int slotId;
    private NativeAdListener listener;
    private NativePromoBanner data;

    public NativeAd(int slotId, Context context) {
        this.slotId = slotId;
    }

    public void setAdType(int type) {
    }

    public void setAdCount(int count) {
    }

    public void setListener(NativeAdListener listener) {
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
            data = new NativePromoBanner("Ad", "A stand-in ad", "Open");
            listener.onLoaded(data, this);
        });
    }

    public NativePromoBanner getAdData() {
        return data;
    }

    public void registerViews(View view, List<View> clickViews) {
        NativeAdListener l = listener;
        if (l == null) return;
        for (View v : clickViews) v.setOnClickListener(c -> l.onClicked(this));
        // Reported as soon as the views are registered, on screen or not; myTarget waits until the
        // ad is visible.
        StandIn.post(() -> l.onShown(this));
    }
}
