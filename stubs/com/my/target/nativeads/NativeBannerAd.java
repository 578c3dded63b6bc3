// Stand-in for the myTarget SDK (com.my.target:mytarget-sdk), which no registry here serves. The
// member names are those that the app calls.
package com.my.target.nativeads;

import android.content.Context;
import android.view.View;

import com.my.target.StandIn;
import com.my.target.common.models.IAdLoadingError;
import com.my.target.nativeads.banners.NativeBanner;

import java.util.List;

/** A native banner ad; a load for a slot above 0 answers plain text, and showing its views reports it shown. */
public class NativeBannerAd {
    /** Events of the native banner. */
    public interface NativeBannerAdListener {
        void onAdLoaded(NativeBanner data, NativeBannerAd ad);

        void onError(IAdLoadingError error, NativeBannerAd ad);

        void onAdShown(NativeBannerAd ad);

        void onAdClicked(NativeBannerAd ad);

        void onVideoStart(NativeBannerAd ad);

        void onVideoPlay(NativeBannerAd ad);

        void onVideoEnd(NativeBannerAd ad);
    }

    private final int slotId;
    private NativeBannerAdListener listener;
    private NativeBanner ad;

    public NativeBannerAd(int slotId, Context context) {
        this.slotId = slotId;
    }

    public void setMode(int mode) {
    }

    public void setCount(int count) {
    }

    public void setListener(NativeBannerAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        StandIn.post(() -> {
            if (listener == null) return;
            IAdLoadingError error = StandIn.loadError(slotId);
            if (error != null) {
                listener.onError(error, this);
                return;
            }
            // The video callbacks never fire here, as no banner carries a video.
            ad = new NativeBanner("Ad", "A stand-in ad", "Open");
            listener.onAdLoaded(ad, this);
        });
    }

    public NativeBanner getAd() {
        return ad;
    }

    public void registerViews(View view, List<View> clickViews) {
        NativeBannerAdListener l = listener;
        if (l == null) return;
        for (View v : clickViews) v.setOnClickListener(c -> l.onAdClicked(this));
        // Reported as soon as the views are registered, on screen or not; myTarget waits until the
        // ad is visible.
        StandIn.post(() -> l.onAdShown(this));
    }
}
