/*
 * Builds at most one AdItem from the pending request list with AdRequestFactory and appends it to
 * adItems. The two methods differ only in which PackageUtils class name they pass. When the type
 * does not match the decoded value, or the factory returns null, adItems is left unchanged.
 */
package ads;

import java.util.ArrayList;

import adrequest.AdRequestFactory;
import admodel.AdItem;
import app.lifecycle.TextDecoder;

public class AdDispatcher {
    /**
     * 分发广告请求
     *
     * @param type       类型
     * @param adRequests 广告请求列表
     * @param adItems    分发结果列表
     */
    public static void dispatchPrimary(String type, ArrayList<AdItem> adRequests, ArrayList<AdItem> adItems) {
        AdItem item = null;
        // type.equals throws on a null type, so callers must pass a non-null value.
        if (type.equals(TextDecoder.decode("cw==", "testflag"))) {
            item = AdRequestFactory.create(PackageUtils.adViewClassName, TextDecoder.decode("bg==", "testflag"), adRequests);
        }
        if (item != null) {
            adItems.add(item);
        }
    }

    /**
     * 分发广告请求
     *
     * @param type       类型
     * @param adRequests 广告请求列表
     * @param adItems    分发结果列表
     */
    public static void dispatchSecondary(String type, ArrayList<AdItem> adRequests, ArrayList<AdItem> adItems) {
        AdItem item = null;
        if (type.equals(TextDecoder.decode("cw==", "testflag"))) {
            item = AdRequestFactory.create(PackageUtils.secondaryClassName, TextDecoder.decode("bg==", "testflag"), adRequests);
        }
        if (item != null) {
            adItems.add(item);
        }
    }
}
