/*
 * Builds the ExploreConfig the explore module runs on, picking one of three sources: a uitest
 * folder, a built-in copy in the APK assets, or a downloaded server copy. createExploreConfig
 * reads the version "ver2" from the stored server JSON and from the stored built-in JSON. It tries
 * the source with the higher version first, taking the built-in copy on a tie, and falls back to
 * the other source when the result is null or invalid. Each builder loads the strings and config
 * text through ExploreFileUtils and records a font path in the shared FontPathHolder. The assets
 * and server builders log through ExploreLogger and return null when a piece is missing.
 */
package app.explore;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

import org.json.JSONObject;

import app.explore.model.ExploreConfig;
import app.explore2.ExploreManager;

/**
 * 探索模块配置工厂类
 */
public class ExploreConfigFactory {

    /**
     * Returns null when no source yields a config, so callers must handle a null result. The
     * uitest branch skips the version comparison entirely and has no fallback.
     */
    public static ExploreConfig createExploreConfig(Context context) {
        ExploreConfig exploreConfig = null;

        // 使用uitest目录下的配置
        if (ExploreManager.isSkipped(context)) {
            exploreConfig = createConfigFromUiTest(context);
        } else {
            // 获取服务端配置版本
            int serviceVersion = -1;
            // A value of -1 means no usable server config. It stays -1 when the stored JSON is
            // empty, fails to parse or lacks "ver2".
            JSONObject serviceJSONObject = null;
            try {
                String configJson = ConfigUpdater.getExploreConfig(context);
                if (!TextUtils.isEmpty(configJson)) {
                    serviceJSONObject = new JSONObject(configJson);
                    // The object is assigned before getInt runs. A config without "ver2" therefore
                    // leaves serviceJSONObject non-null while serviceVersion stays -1.
                    serviceVersion = serviceJSONObject.getInt("ver2");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // 获取内置版本
            int aseetsVersion = -1;
            JSONObject assetsObject = null;
            try {
                // The "explore_defaultassets_service_config" entry takes priority. The older
                // "explore_defaultassets_config" entry is read only when the first is empty.
                String assetsJson = PrefsStore.getString(context, "explore_defaultassets_service_config", "");
                if (TextUtils.isEmpty(assetsJson)) {
                    assetsJson = PrefsStore.getString(context, "explore_defaultassets_config", "");
                }

                if (!TextUtils.isEmpty(assetsJson)) {
                    assetsObject = new JSONObject(assetsJson);
                    aseetsVersion = assetsObject.getInt("ver2");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // 优先使用Assets
            if (aseetsVersion >= serviceVersion && aseetsVersion > -1) {
                // Ties go to the built-in copy. For example, assets 5 and server 5 uses assets
                // first, while assets 3 and server 5 takes the branch below.
                exploreConfig = createConfigFromAssets(context, aseetsVersion, assetsObject);
                // 配置无效，尝试读服务器版本
                if (exploreConfig == null || !exploreConfig.isValid()) {
                    // When serviceVersion is -1, serviceJSONObject is usually null, so this
                    // fallback just logs and returns null.
                    exploreConfig = createConfigFromService(context, serviceVersion, serviceJSONObject);
                }
            }
            // 优先使用服务端配置
            else if (serviceVersion > -1) {
                // Reached only when the server version is higher, or when the built-in version is
                // -1.
                exploreConfig = createConfigFromService(context, serviceVersion, serviceJSONObject);
                // 配置无效，尝试读Assets版本
                if (exploreConfig == null || !exploreConfig.isValid()) {
                    // With aseetsVersion -1 this still runs, but createConfigFromAssets stops
                    // early when the assets folder name or assetsObject is missing.
                    exploreConfig = createConfigFromAssets(context, aseetsVersion, assetsObject);
                }
            }
            // 无配置
            else {
                // Both versions are -1, so the method returns null after logging.
                ExploreLogger.logCreateError(-1, "creatExploreConfig", "no ver");
            }
        }

        return exploreConfig;
    }

    /**
     * The folder name inside the APK assets comes from the "explore_defaultassets" preference.
     * Every missing piece is logged with the method tag and ends in null. Lottie and music paths
     * are always empty for this source.
     */
    private static ExploreConfig createConfigFromAssets(Context context, int assetsVersion, JSONObject assetsObject) {
        ExploreConfig config = null;

        try {

            // 获取Assets目录名
            String defaultAssets = PrefsStore.getString(context, "explore_defaultassets", "");
            if (TextUtils.isEmpty(defaultAssets)) {
                ExploreLogger.logCreateError(assetsVersion, "creatModuleListForAssets", "assetsPath is empty");
                return null;
            }
            if (assetsObject == null) {
                ExploreLogger.logCreateError(assetsVersion, "creatModuleListForAssets", "allConfigObject is empty");
                return null;
            }

            // The channel doubles as the language name of the strings file, for example
            // "strings/<channel>.json" when encryption is off.
            String channel = ChannelProvider.getInstance().getChannel(context);
            String strings = ExploreFileUtils.getAssetStringsPath(context, defaultAssets, channel);
            // Asset reads return "" on failure rather than null, so emptiness is the test here.
            if (TextUtils.isEmpty(strings)) {
                ExploreLogger.logCreateError(assetsVersion, "creatModuleListForAssets", "resources is empty");
                return null;
            }
            String exploreConfig = ExploreFileUtils.getAssetConfigPath(context, defaultAssets);
            if (TextUtils.isEmpty(exploreConfig)) {
                ExploreLogger.logCreateError(assetsVersion, "creatModuleListForAssets", "exploreConfig is empty");
                return null;
            }

            // Image
            String baseImagePathUrl = ExploreFileUtils.getAssetImagesPath(context, defaultAssets);

            // font
            String baseFontPathPath = ExploreFileUtils.getAssetFontPath(defaultAssets);
            // This is a side effect on a singleton. If this config later proves invalid and the
            // server builder fails before its own setFontPath, this assets font path stays in
            // effect.
            FontPathHolder.getInstance().setFontPath(baseFontPathPath);

            // The raw JSON is re-serialised from the parsed object. The two empty strings are the
            // Lottie and music base paths.
            config = new ExploreConfig(assetsVersion, channel, assetsObject.toString(), exploreConfig, strings, baseImagePathUrl, "", "");

        } catch (Exception e) {
            ExploreLogger.logCreateError(assetsVersion, "creatModuleListForAssets", "Exception:" + e.getMessage());
            e.printStackTrace();
        }

        return config;
    }

    /**
     * Builds from the downloaded files of the given server version. The file paths use the
     * object's own "ver2", which equals serviceVerson when called from createExploreConfig.
     */
    private static ExploreConfig createConfigFromService(Context context, int serviceVerson, JSONObject allConfigObject) {
        ExploreConfig config = null;

        try {
            if (allConfigObject == null) {
                ExploreLogger.logCreateError(serviceVerson, "creatModuleListForService", "allConfigObject is empty");
                return null;
            }
            // optInt defaults to 0, so a missing, zero or negative "ver2" is rejected here instead
            // of throwing.
            int verson = allConfigObject.optInt("ver2", 0);
            if (verson <= 0) {
                ExploreLogger.logCreateError(serviceVerson, "creatModuleListForService", "version < 0");
                return null;
            }
            String channel = ChannelProvider.getInstance().getChannel(context);

            String strings = ExploreFileUtils.getStringsPath(context, verson, channel);
            // Disk reads return null when the file is absent, so these checks test for null rather
            // than emptiness.
            if (strings == null) {
                ExploreLogger.logCreateError(serviceVerson, "creatModuleListForService", "resources is empty");
                return null;
            }
            String exploreConfig = ExploreFileUtils.getConfigPath(context, verson);
            if (exploreConfig == null) {
                ExploreLogger.logCreateError(serviceVerson, "creatModuleListForService", "exploreConfig is empty");
                return null;
            }

            // Image
            String baseImagePathUrl = ExploreFileUtils.getImagesPath(context, verson);
            // Lottie
            String baseLottiePathUrl = ExploreFileUtils.getLottiesPath(context, verson);
            // Music
            String baseMusicPathUrl = ExploreFileUtils.getMusicsPath(context, verson);
            // font
            String baseFontPathPath = ExploreFileUtils.getFontPath(context, verson);
            // The font path is set before the config object exists, so it stays set even if the
            // constructor throws.
            FontPathHolder.getInstance().setFontPath(baseFontPathPath);

            CallerLogger.log("language:" + channel + "，baseImagePath:" + baseImagePathUrl + "，baseLottiePath:"
                    + baseLottiePathUrl + ",baseMusicPath:" + baseMusicPathUrl);

            // The version passed on is serviceVerson, and the Lottie and music paths are filled
            // in, unlike the assets builder.
            config = new ExploreConfig(serviceVerson, channel, allConfigObject.toString(), exploreConfig, strings,
                    baseImagePathUrl, baseLottiePathUrl, baseMusicPathUrl);

        } catch (Exception e) {
            ExploreLogger.logCreateError(serviceVerson, "creatModuleListForService", "Exception:" + e.getMessage());
            e.printStackTrace();
        }

        return config;
    }

    /**
     * Reads a config tree from <root>/uitest/. This builder ignores stored preferences and returns
     * null on any failure without logging.
     */
    private static ExploreConfig createConfigFromUiTest(Context context) {
        ExploreConfig exploreConfig = null;
        try {
            // versionDir ends with a separator, so file names below are appended directly.
            String versionDir = ExploreFileUtils.getExploreRootDir(context) + File.separator + "uitest"+File.separator;
            // 读取配置内容
            String uitestJson = ExploreFileUtils.readFileSafely(context, versionDir + "remoteconfig.json", false);
            // A missing "ver2" or unparsable text throws, which the catch turns into a null
            // result.
            JSONObject configJsonObject = new JSONObject(uitestJson);

            // 获取版本id
            int id = configJsonObject.getInt("ver2");

            String channel = ChannelProvider.getInstance().getChannel(context);
            // 读取strings文件
            String path = versionDir + "strings" + File.separator + channel + (ExploreManager.isEnabled() ? "" : ".json");
            // With encryption enabled the strings file has no ".json" suffix. readFile then reads
            // it with decryption requested.
            String strings = ExploreFileUtils.readFile(context, path);
            if (TextUtils.isEmpty(strings)) {
                return null;
            }
            // The config file follows the same naming rule as the strings file: "config" when
            // encrypted, "config.json" otherwise.
            path = versionDir + (ExploreManager.isEnabled() ? "config" : "config.json");
            // 读取配置内容
            String config = ExploreFileUtils.readFile(context, path);
            if (TextUtils.isEmpty(config)) {
                return null;
            }

            // Image
            String baseImagePathUrl = (ExploreManager.isEnabled() ? "encryption_" : "") + "file:///" + versionDir + "images";
            // Lottie
            String baseLottiePathUrl = "";
            // The uitest tree supplies no Lottie or music folders, so both base paths are empty.
            String baseMusicPathUrl = "";
            // Unlike getFontPath, this font path gets the "encryption_" prefix when encryption is
            // on.
            String baseFontPathPath = (ExploreManager.isEnabled() ? "encryption_" : "") + "file:///" + versionDir + "font";
            FontPathHolder.getInstance().setFontPath(baseFontPathPath);
            // The version id comes from remoteconfig.json rather than from a folder name.
            exploreConfig = new ExploreConfig(id, channel, configJsonObject.toString(), config, strings, baseImagePathUrl, baseLottiePathUrl, baseMusicPathUrl);
        } catch (Exception e) {
            // Any exception, including a JSON error, leaves exploreConfig null.
            e.printStackTrace();
        }


        return exploreConfig;
    }

}
