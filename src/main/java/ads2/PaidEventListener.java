package ads2;

import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import app.lifecycle.TextDecoder;

class PaidEventListener implements OnPaidEventListener {
    final AdLoadHandler adLoadHandler;
    final AdLoadListener loadListener;
    final InterstitialAd ad;

    PaidEventListener(AdLoadHandler adLoadHandler) {
        this.adLoadHandler = adLoadHandler;
        this.loadListener = null;
        this.ad = adLoadHandler.provider.ad;
    }

    PaidEventListener(AdLoadListener loadListener) {
        this.adLoadHandler = null;
        this.loadListener = loadListener;
        this.ad = loadListener.manager.interstitialAd;
    }

    @Override
    public void onPaidEvent(AdValue paidEvent) {
        if (loadListener != null) {
            AdValue adValue = paidEvent;
            // Reads the ad this listener was attached to, even if the manager dropped it since. If the
            // ad has no response info, an empty string is sent in that position.
            AdsManager.logPaidEvent(loadListener.context, adValue, loadListener.manager.adUnitId, ad.getResponseInfo() != null ? ad.getResponseInfo().getMediationAdapterClassName() : "", TextDecoder.decode("MmQZbxBPGWUAQWQ=", "testflag"), loadListener.manager.placement);
            return;
        }
        // This reads the ad the listener was attached to, not provider.ad when the event fires. The
        // response id falls back to an empty string when there is no response info.
        AdLoadHandler adLoadHandler = this.adLoadHandler;
        AdsManager.logPaidEvent(adLoadHandler.context, paidEvent,
                adLoadHandler.provider.responseInfo,
                ad.getResponseInfo() != null
                        ? ad.getResponseInfo().getResponseId() : "",
                TextDecoder.decode("MmQZbxBJB3QLchR0D3QGYWw=", "testflag"),
                adLoadHandler.provider.adRequestInfo);
    }
}
