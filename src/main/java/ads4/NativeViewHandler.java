/*
 * Binds a native ad to an Android view with clickable views and a touch mode, unbinds it, exposes
 * the ad data and sets a listener.
 */
package ads4;

import android.view.View;

import nativeads.NativeAd;
import nativedata.NativeAdData;

import java.util.List;

public interface NativeViewHandler {

    void registerView(View view, List<View> clickableViews, int touchMode);

    void unregisterView();

    NativeAdData getNativeAdInfo();

    void setNativeAdListener(NativeAd.Listener listener);
}
