package ads2;

import app.lifecycle.TextDecoder;
import q7.AdValue;
import q7.OnPaidEventListener;

class PaidEventListener implements OnPaidEventListener {
    final AdLoadListener loadListener;

    PaidEventListener(AdLoadListener loadListener) {
        this.loadListener = loadListener;
    }

    @Override
    public void onPaidEvent(AdValue adValue) {
        // Reads the manager's current ad when the event fires. If the ad has no response info, an
        // empty string is sent in that position.
        AdsManager.logPaidEvent(loadListener.context, adValue, loadListener.manager.adUnitId, loadListener.manager.interstitialAd.getResponseInfo() != null ? loadListener.manager.interstitialAd.getResponseInfo().a() : "", TextDecoder.decode("MmQZbxBPGWUAQWQ=", "testflag"), loadListener.manager.placement);
    }
}
