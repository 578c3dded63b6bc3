package app.util;

import com.google.firebase.remoteconfig.a_2;

import app.config.FetchConfig;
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
            boolean isAdEnabled = AppConfig.isAdEnabled();

            FetchConfig.FetchConfigBuilder builder = new FetchConfig.FetchConfigBuilder();
            // The fetch interval is 5 seconds when ads are enabled and an hour otherwise. The
            // timeout is 60 seconds either way.
            FetchConfig configSettings = isAdEnabled
                    ? builder.withFetchIntervalSeconds(5L).withTimeoutSeconds(60L).build()
                    : builder.withFetchIntervalSeconds(3600L).withTimeoutSeconds(60L).build();

            a_2 mFirebaseRemoteConfig = a_2.i();
            mFirebaseRemoteConfig.s(configSettings);

            mFirebaseRemoteConfig.h()
                    .i(v -> onFetchComplete(v))
                    .g(e -> AppLogger.getInstance().error(TextDecoder.decode("NWkGZTBhGmU7dA5scw==","testflag"),
                            TextDecoder.decode("FWkGZRBhGmUxZgZpCjog","testflag") + e));

        }catch (Exception e){
            // Exceptions while setting up the request are only printed; nothing is retried.
            e.printStackTrace();
        }
    }

    /**
     * 拉取结果回调
     */
    private static void onFetchComplete(Boolean b) {
        // The Boolean result is ignored; the same message is logged whatever its value.
        AppLogger.getInstance().error(TextDecoder.decode("NWkGZTBhGmU7dA5scw==","testflag"),
                TextDecoder.decode("FWkGZRBhGmUxcxJjBWUccw==","testflag"));
    }

}
