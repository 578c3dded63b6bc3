/*
 * Gathers key-value device data from a fixed set of collectors and merges it into one map,
 * reporting how long each step took to a j1_2 timer. collectData must run off the main thread.
 * Five collectors always run. Six more run only when options.isExtendedAllowed() is true.
 * Collection runs outside any lock, while the merge into the result map is synchronized on the
 * shared instance. prefetch runs four of the collectors ahead of time and discards what they
 * return.
 */
package ads4;

import android.content.Context;

import com.my.target.j1_2;

import config.Options;
import config.Params;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class FingerprintDataProvider {

    /**
     * Created once when the class loads; getInstance returns this object.
     */
    public static final FingerprintDataProvider instance = new FingerprintDataProvider();
    public final NetworkCollector cookieCollector = new NetworkCollector();
    public final DeviceInfoCollector deviceInfoCollector = new DeviceInfoCollector();
    public final SensorCollector sensorCollector = new SensorCollector();
    public final SystemInfoCollector systemInfoCollector = new SystemInfoCollector();
    public final NetworkInfoProvider localeCollector = new NetworkInfoProvider();
    public final ScreenCollector screenCollector = new ScreenCollector();
    public final MemoryCollector memoryCollector = new MemoryCollector();
    public final AudioCollector audioCollector = new AudioCollector();
    public final BatteryInfoProvider networkStateCollector = new BatteryInfoProvider();
    public final ViewportParamsProvider packageCollector = new ViewportParamsProvider();
    public final SettingsCollector settingsCollector = new SettingsCollector();
    public volatile String cachedKey = null;
    public volatile String cachedSignature = null;

    public static FingerprintDataProvider getInstance() {
        return instance;
    }

    // Reports the time elapsed since lastTime under the given metric id and returns the current time.
    public final long reportTiming(j1_2 timer, int slot, long lastTime) {
        // With no timer this returns 0 without reading the clock. Chained calls then pass 0 on,
        // which has no effect because they also get a null timer.
        if (timer == null) {
            return 0L;
        }
        long now = System.currentTimeMillis();
        timer.h(slot, now - lastTime);
        return now;
    }

    public String getDeviceInfo(Context context) {
        return deviceInfoCollector.getDeviceInfo(context);
    }

    public Map<String, String> collectData(Params configOptions, Options options, j1_2 timer, Context context) {
        // Calls from the main thread only log and return an immutable empty map.
        if (ThreadUtils.isMainThread()) {
            AdLogger.log("FingerprintDataProvider: You must not call collectData method from main thread");
            return Collections.emptyMap();
        }

        long startTime = System.currentTimeMillis();

        Map<String, String> cookieData = cookieCollector.collect(configOptions, context);
        // Each report is measured from the time passed in, not from the previous step. Slots 23
        // and 10 both count from startTime, so slot 10 includes the cookie step. Example: start
        // 1000, cookie done 1030, device done 1050 gives 30 for slot 23 and 50 for slot 10. Slot
        // 16 likewise covers both the package and network steps.
        reportTiming(timer, 23, startTime);

        Map<String, String> deviceData = deviceInfoCollector.collect(configOptions, context);
        long timeAfterDevice = reportTiming(timer, 10, startTime);

        Map<String, String> packageData = packageCollector.collect(configOptions, context);
        reportTiming(timer, 21, timeAfterDevice);

        Map<String, String> networkData = networkStateCollector.collect(configOptions, context);
        long timeAfterNetwork = reportTiming(timer, 16, timeAfterDevice);

        Map<String, String> settingsData = settingsCollector.collect(configOptions, context);
        reportTiming(timer, 22, timeAfterNetwork);

        // Start empty so that every map exists even when the extended branch is skipped.
        Map<String, String> systemData = new HashMap<>();
        Map<String, String> localeData = new HashMap<>();
        Map<String, String> screenData = new HashMap<>();
        Map<String, String> audioData = new HashMap<>();
        Map<String, String> memoryData = new HashMap<>();

        if (options.isExtendedAllowed()) {
            // The return value is not kept; the sensor data is read later through getResult inside
            // the lock. Slot 15 is timed from timeAfterNetwork, so it also includes the settings
            // step.
            sensorCollector.collect(configOptions, context);
            long timeAfterSensors = reportTiming(timer, 15, timeAfterNetwork);

            systemData = systemInfoCollector.collect(configOptions, context);
            long timeAfterSystem = reportTiming(timer, 11, timeAfterSensors);

            localeData = localeCollector.collect(configOptions, context);
            long timeAfterLocale = reportTiming(timer, 14, timeAfterSystem);

            screenData = screenCollector.collect(configOptions, context);
            long timeAfterScreen = reportTiming(timer, 13, timeAfterLocale);

            audioData = audioCollector.collect(configOptions, context);
            long timeAfterAudio = reportTiming(timer, 17, timeAfterScreen);

            memoryData = memoryCollector.collect(configOptions, context);
            reportTiming(timer, 18, timeAfterAudio);
        }

        // putAll overwrites on duplicate keys, so later sources win: settings over the basic
        // collectors, and in the extended branch memory data last of all.
        synchronized (this) {
            Map<String, String> result = new HashMap<>();

            result.putAll(cookieData);
            result.putAll(deviceData);
            result.putAll(packageData);
            result.putAll(networkData);
            result.putAll(settingsData);

            if (options.isExtendedAllowed()) {
                SensorCollector.Result sensorResult = sensorCollector.getResult();

                if (timer != null) {
                    // Slot 15 gets a second report, this time with the elapsed time the sensor
                    // collector measured itself.
                    timer.h(15, sensorResult.getElapsedTime());
                }

                result.putAll(sensorResult.getData());
                result.putAll(systemData);
                result.putAll(localeData);
                result.putAll(screenData);
                result.putAll(audioData);
                result.putAll(memoryData);
            }

            return result;
        }
    }

    public FingerprintData getSessionInfo() {
        return deviceInfoCollector.getFingerprintData();
    }

    /**
     * Applies the same main-thread guard and log text as collectData, then runs four collectors
     * and drops their maps; any lasting effect is whatever those collectors keep.
     */
    public void prefetch(Params configOptions, Context context) {
        if (ThreadUtils.isMainThread()) {
            AdLogger.log("FingerprintDataProvider: You must not call collectData method from main thread");
            return;
        }
        cookieCollector.collect(configOptions, context);
        deviceInfoCollector.collect(configOptions, context);
        systemInfoCollector.collect(configOptions, context);
        screenCollector.collect(configOptions, context);
    }
}
