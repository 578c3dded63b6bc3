/*
 * File helpers for the explore module: they build paths under the app's files directory or the APK
 * assets, read text from either, and delete downloaded content. Each downloaded version lives in
 * <filesDir>/<EXPLORE_DIR>/ver/<ver>/, holding config, strings/<language>, images, lotties, musics
 * and font. When ExploreManager.isEnabled() is true, file names drop their ".json" suffix, reads
 * that ask for decryption go through AssetReader, and image URLs gain an "encryption_" prefix.
 * getConfigPath, getStringsPath and their asset variants return file contents, not paths. Disk
 * reads give null for a missing file, while asset reads give "" on failure.
 */
package app.explore;

import android.content.Context;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import app.crypto.AssetReader;
import app.explore.constants.ExploreConstants;
import app.yearreport2.YearReportUrls;
import app.explore2.ExploreManager;

public class ExploreFileUtils {

    public static boolean isAssetPath(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        return filePath.indexOf("file:///android_asset/") >= 0;
    }

    /**
     * Reads the whole file as text and returns "" if opening or reading fails. Decryption happens
     * only when both the global switch and needDecrypt are true.
     */
    public static String readFileContent(Context context, String file, boolean needDecrypt) {
        if (ExploreManager.isEnabled() && needDecrypt) {
            return AssetReader.readFile(file);
        }
        String resultString = "";
        FileInputStream inStream = null;
        try {
            inStream = new FileInputStream(file);
            resultString = readStream(inStream);
            // The finally block closes the stream again. That second close covers an exception
            // thrown before this line.
            inStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (IOException e) {

                }
            }
        }
        return resultString;
    }

    // 去掉 file:/// 前缀
    public static String stripFilePrefix(String filePath) {
        int index = filePath.indexOf("file:///") ;
        return filePath.substring(index + 8);
    }

    /**
     * Root for all downloaded versions and for the uitest folder, which sits beside the numbered
     * version folders.
     */
    public static String getExploreRootDir(Context context) {
        return context.getFilesDir() + File.separator + ExploreConstants.EXPLORE_DIR + File.separator + "ver";
    }

    /**
     * Creates the root on demand. The File is returned whether or not mkdirs succeeded.
     */
    public static File getVersionDirectory(Context context) {
        File directory = new File(getExploreRootDir(context));
        if (!directory.exists()) {
            directory.mkdirs();
            if (!directory.isDirectory()) {
                directory.mkdirs();
            }
        }
        return directory;
    }

    /**
     * Returns <root>/<ver>/<ZIP_NAME>.zip, creating the folder and an empty file if needed.
     * createNewFile throws IOException when the folder could not be made.
     */
    public static File getZipFile(Context context, int ver) throws IOException {
        File directory = new File(getVersionDirectory(context) + File.separator + ver);
        if (!directory.exists()) {
            directory.mkdirs();
            if (!directory.isDirectory()) {
                directory.mkdirs();
            }
        }

        File zipFile = new File(directory + File.separator + ExploreConstants.ZIP_NAME + ".zip");
        if (!zipFile.exists()) {
            zipFile.createNewFile();
        }
        return zipFile;
    }

    /**
     * Returns the config text of a downloaded version, or null when the file is absent.
     */
    public static String getConfigPath(Context context, int ver) {
        return readConfig(context, "", ver);
    }

    /**
     * An empty basePath selects the downloaded version folder. Any other value is treated as a
     * folder inside the APK assets, and ver is ignored.
     */
    private static String readConfig(Context context, String basePath, int ver) {
        String config = File.separator + (ExploreManager.isEnabled() ? "config" : "config.json");
        if (TextUtils.isEmpty(basePath)) {
            return readFile(context, getVersionDir(context, ver) + config);
        }
        return readAssetText(context, basePath + config);
    }

    /**
     * The 0 passed as the version has no effect, because the asset branch never uses it.
     */
    public static String getAssetConfigPath(Context context, String basePath) {
        return readConfig(context, basePath, 0);
    }

    /**
     * 依据屏幕密度，获取密度档位
     */
    public static int getDensityBucket(Context context) {
        // Buckets: a density of 1.5 or less gives 1, up to 2.0 gives 2, and above that gives 3.
        // For example, 2.75 gives 3.
        float density = context.getResources().getDisplayMetrics().density;
        if (density <= 1.5) {
            return 1;
        } else if (density <= 2) {
            return 2;
        }

        return 3;
    }

    public static String getImagesPath(Context context, int ver) {
        // Only the image path gets the "encryption_" marker. The Lottie, music and font paths
        // below never do.
        return (ExploreManager.isEnabled() ? "encryption_" : "") + "file:///" + getVersionDir(context,ver) + File.separator + "images";
    }

    public static String getLottiesPath(Context context, int ver) {
        return getVersionDir(context,ver) + File.separator + "lotties";
    }

    public static String getMusicsPath(Context context, int ver) {
        return getVersionDir(context,ver) + File.separator + "musics";
    }

    public static String getZipUrl(Context context, int ver) {
        float density = context.getResources().getDisplayMetrics().density;
        // This uses the same thresholds as getDensityBucket. For example, ver 12 at density 3.0
        // gives "public_data/<key>/12/xxhdpi_12.zip".
        String densityPrefix = density <= 1.5 ? "hdpi_" : density <= 2.0F ? "xhdpi_" : "xxhdpi_";
        return "public_data/" + YearReportUrls.getExploreKey() + "/" + ver + "/" + densityPrefix + ver + ".zip";
    }

    public static String getFontPath(Context context, int ver) {
        return "file:///" + getVersionDir(context,ver) + File.separator + "font";
    }
    public static String getAssetFontPath(String basePath) {
        return "file:///android_asset/" + basePath + File.separator + "font";
    }
    public static String getAssetImagesPath(Context context, String basePath) {
        return (ExploreManager.isEnabled() ? "encryption_" : "") + "file:///android_asset/" + basePath + File.separator + "images";
    }

    /**
     * Despite the name, this returns the strings text for a language, or null when the file is
     * absent.
     */
    public static String getStringsPath(Context context, int ver, String language) {
        return getStringsPathInAssets(context, "", ver, language);
    }

    public static String getStringsPathInAssets(Context context, String basePath, int ver, String language) {
        // For example, language "en" gives "/strings/en.json" with encryption off and
        // "/strings/en" with it on.
        String assets = File.separator + "strings" + File.separator + language + (ExploreManager.isEnabled() ? "" : ".json");
        if (TextUtils.isEmpty(basePath)) {
            return readFile(context, getVersionDir(context,ver) + assets);
        }
        return readAssetText(context, basePath + assets);
    }

    public static String getAssetStringsPath(Context context, String basePath, String language) {
        return getStringsPathInAssets(context, basePath, 0, language);
    }

    /**
     * With encryption on, AssetReader reads the asset. Otherwise the asset stream is read as plain
     * text, and an IOException yields "".
     */
    public static String readAssetText(Context context, String assetsPath) {
        if (ExploreManager.isEnabled()) {
            return AssetReader.readAsset(context.getAssets(), assetsPath);
        }
        InputStream assetsInputStream = null;
        try {
            assetsInputStream = context.getAssets().open(assetsPath);
            return readStream(assetsInputStream);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (assetsInputStream != null) {
                try {
                    assetsInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return "";
    }

    /**
     * Always requests decryption, so with encryption on, files read here go through AssetReader.
     */
    public static String readFile(Context context, String file) {
        return readFileSafely(context, file, true);
    }

    /**
     * Returns null when the file does not exist, or on a NullPointerException such as a null path.
     * Otherwise it returns the text from readFileContent, which may be "".
     */
    public static String readFileSafely(Context context, String path, boolean needDecrypt) {
        String filePath = null;
        try {
            String path_decode = path;
            File f = new File(path_decode);
            if (!f.exists()) {
                return null;
            }
            filePath = f.getAbsolutePath();
            filePath = readFileContent(context, filePath, needDecrypt);
        } catch (NullPointerException e) {
            e.printStackTrace();
            filePath = null;
        }
        return filePath;
    }

    public static String getVersionDir(Context context,int ver) {
        return  getExploreRootDir(context) + File.separator + ver;
    }

    /**
     * Reads 4096-byte chunks until end of stream. It leaves the stream open for the caller to
     * close, and decodes with the platform default charset.
     */
    public static String readStream(InputStream inStream) throws IOException {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = inStream.read(buffer)) != -1) {
            outStream.write(buffer, 0, len);
        }
        // 整体解码，避免多字节字符在缓冲区边界被截断
        return outStream.toString();
    }

    /**
     * Returns false when nothing exists at the path. Otherwise it deletes a single file or a whole
     * directory tree.
     */
    public static boolean deletePath(String path) {
        File f = new File(path);
        if (!f.exists()) {
            return false;
        }
        if (f.isFile()) {
            return deleteFile(path);
        }
        return deleteDirectory(path);
    }

    /**
     * Depth-first: children are removed before the folder, because File.delete fails on a
     * non-empty directory. The first failure stops the walk and leaves the remaining entries in
     * place.
     */
    public static boolean deleteDirectory(String dir) {
        if (!dir.endsWith(File.separator)) {
            dir = dir + File.separator;
        }
        File dirFile = new File(dir);
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            return false;
        }
        boolean flag = true;
        File[] files = dirFile.listFiles();
        for (int i = 0; i < files.length; i++) {
            if (files[i].isFile()) {
                flag = deleteFile(files[i].getAbsolutePath());
                if (!flag) {
                    break;
                }
            } else if (files[i].isDirectory()) {
                flag = deleteDirectory(files[i].getAbsolutePath());
                if (!flag) {
                    break;
                }
            }
        }
        if (!flag) {
            return false;
        }
        if (dirFile.delete()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns false for a missing path or a directory, so only regular files are removed here.
     */
    public static boolean deleteFile(String filePath) {
        File file = new File(filePath);
        if (file.exists() && file.isFile()) {
            if (file.delete()) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

}
