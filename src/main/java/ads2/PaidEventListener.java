package ads2;

import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.AdValue;
import app.lifecycle.TextDecoder;

class PaidEventListener implements OnPaidEventListener {
    final AdLoadHandler adLoadHandler;
    final AdLoadListener loadListener;

    PaidEventListener(AdLoadHandler adLoadHandler) {
        this.adLoadHandler = adLoadHandler;
        this.loadListener = null;
    }

    PaidEventListener(AdLoadListener loadListener) {
        this.adLoadHandler = null;
        this.loadListener = loadListener;
    }

    @Override
    public void onPaidEvent(AdValue paidEvent) {
        if (loadListener != null) {
            AdValue adValue = paidEvent;
            // Reads the manager's current ad when the event fires. If the ad has no response info, an
            // empty string is sent in that position.
            AdsManager.logPaidEvent(loadListener.context, adValue, loadListener.manager.adUnitId, loadListener.manager.interstitialAd.getResponseInfo() != null ? loadListener.manager.interstitialAd.getResponseInfo().getMediationAdapterClassName() : "", TextDecoder.decode("MmQZbxBPGWUAQWQ=", "testflag"), loadListener.manager.placement);
            return;
        }
        // This reads provider.ad when the event fires, not when the listener was attached. The
        // response id falls back to an empty string when there is no response info.
        AdLoadHandler adLoadHandler = this.adLoadHandler;
        AdsManager.logPaidEvent(adLoadHandler.context, paidEvent,
                adLoadHandler.provider.responseInfo,
                adLoadHandler.provider.ad.getResponseInfo() != null
                        ? adLoadHandler.provider.ad.getResponseInfo().getResponseId() : "",
                TextDecoder.decode("MmQZbxBJB3QLchR0D3QGYWw=", "testflag"),
                adLoadHandler.provider.adRequestInfo);
    }
}
