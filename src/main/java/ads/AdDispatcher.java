package ads;

import java.util.ArrayList;

import adfactory.AdRequestFactory;
import admodel.AdRequest;
import app.lifecycle.TextDecoder;

public class AdDispatcher {
    /**
     * 分发广告请求
     *
     * @param type       类型
     * @param adRequests 广告请求列表
     * @param adItems    分发结果列表
     */
    public static void dispatchPrimary(String type, ArrayList<AdRequest> adRequests, ArrayList<AdRequest> adItems) {
        AdRequest item = null;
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
    public static void dispatchSecondary(String type, ArrayList<AdRequest> adRequests, ArrayList<AdRequest> adItems) {
        AdRequest item = null;
        if (type.equals(TextDecoder.decode("cw==", "testflag"))) {
            item = AdRequestFactory.create(PackageUtils.secondaryClassName, TextDecoder.decode("bg==", "testflag"), adRequests);
        }
        if (item != null) {
            adItems.add(item);
        }
    }
}
