/*
 * Each call appends one AdItem to the caller's request list, carrying an AdConfig whose extras
 * hold step-counter values. addIndexRequest uses the secondary class name and stores only the step
 * count. addFullRequest uses the ad-view class name and also stores the step goal.
 */
package ads;

import java.util.ArrayList;

import admodel.AdConfig;
import admodel.AdItem;
import app.steps3.StepCounterState;
import app.lifecycle.TextDecoder;

public class AdRequests {


    /**
     * 添加广告请求信息
     *
     * @param adRequests 广告请求列表
     */
    public static void addIndexRequest(ArrayList<AdItem> adRequests, StepCounterState counterState) {
        AdConfig config = new AdConfig("");
        if (counterState != null) {
            // Zero values are skipped. This key is the same encoded string as ImageAd.keyIndex,
            // which ImageAd.load reads as a layout id with a BANNER_LAYOUT default.
            if (counterState.getStepCount() != 0) {
                config.getExtras().putInt(TextDecoder.decode("H2ENbwd0Nmlk", "testflag"), counterState.getStepCount());
            }
        }
        adRequests.add(new AdItem(PackageUtils.secondaryClassName, TextDecoder.decode("bg==", "testflag"), config));
    }

    /**
     * 添加广告请求信息
     *
     * @param adRequests 广告请求列表
     */
    public static void addFullRequest(ArrayList<AdItem> adRequests, StepCounterState counterState) {
        AdConfig config = new AdConfig("");
        if (counterState != null) {
            if (counterState.getStepCount() != 0) {
                config.getExtras().putInt(TextDecoder.decode("H2ENbwd0Nmlk", "testflag"), counterState.getStepCount());
            }
            if (counterState.getStepGoal() != 0) {
                config.getExtras().putInt(TextDecoder.decode("AW8bdC1sCHkBdRNfD2Q=", "testflag"), counterState.getStepGoal());
            }
        }
        adRequests.add(new AdItem(PackageUtils.adViewClassName, TextDecoder.decode("bg==", "testflag"), config));
    }
}
