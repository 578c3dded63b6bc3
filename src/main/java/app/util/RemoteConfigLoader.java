/*
 * Starts a Firebase Remote Config fetch-and-activate, with fetch limits chosen by whether ads are
 * enabled. The method returns at once; the outcome is only logged through FileLogger by callbacks
 * that run later.
 */
package app.util;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import app.lifecycle.TextDecoder;

/**
 * 远程配置拉取统一入口
 */
public class RemoteConfigLoader {

    /**
     * 拉取Firebase远程配置
     */
    public static void fetchRemoteConfig(){

        try{
            boolean isAdEnabled = StepUtils.isAdEnabled();

            FirebaseRemoteConfigSettings.Builder builder = new FirebaseRemoteConfigSettings.Builder();
            // With ads enabled, a new fetch is allowed every 5 seconds; otherwise cached values
            // are reused for up to an hour. The timeout is 60 seconds in both cases.
            FirebaseRemoteConfigSettings configSettings = isAdEnabled
                    ? builder.setMinimumFetchIntervalInSeconds(5L).setFetchTimeoutInSeconds(60L).build()
                    : builder.setMinimumFetchIntervalInSeconds(3600L).setFetchTimeoutInSeconds(60L).build();

            FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
            // The returned task is not awaited, so fetchAndActivate below starts right away.
            mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);

            // Task listeners added without an executor run on the main thread. Any exception
            // thrown during setup is only printed by the catch below.
            mFirebaseRemoteConfig.fetchAndActivate()
                    .addOnSuccessListener(v -> onFetchComplete(v))
                    .addOnFailureListener(e -> FileLogger.getInstance().error(TextDecoder.decode("NWkGZTBhGmU7dA5scw==","testflag"),
                            TextDecoder.decode("FWkGZRBhGmUxZgZpCjog","testflag") + e));

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 拉取结果回调
     */
    private static void onFetchComplete(Boolean b) {
        // The activation flag is ignored. Success is logged at error level with the same tag used
        // for failure.
        FileLogger.getInstance().error(TextDecoder.decode("NWkGZTBhGmU7dA5scw==","testflag"),
                TextDecoder.decode("FWkGZRBhGmUxcxJjBWUccw==","testflag"));
    }

}
