/*
 * Downloads a test configuration bundle into a "uitest" folder under the version directory and
 * loads it. runDownload clears that folder and has downloadConfigZip POST the package name,
 * density level and encryption flag to a fixed endpoint. The response is written to the zip from
 * getZipFile and extracted with ZipTask. After extraction the config is built with
 * ExploreConfigFactory and stored in ExploreManager, and ExploreManager's gate latch is counted
 * down on either extraction outcome. StatusLogger keeps only the most recent progress or error
 * message.
 */
package app.explore;

import android.content.Context;
import android.util.DisplayMetrics;
import app.explore.model.ExploreConfig;
import app.explore2.ExploreManager;
import app.explore.constants.ExploreConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ExploreDownloader {

    /**
     * Runs synchronously on the calling thread and returns false on any exception, a non-200
     * response included. Codes 209 and 210 get their own fixed messages, while other codes carry
     * the server's response message.
     */
    private static boolean downloadConfigZip(Context context, String host) {
        try {
            URL url = new URL(host);
            HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
            httpConn.setDoOutput(true);
            httpConn.setDoInput(true);
            httpConn.setReadTimeout(20000);
            httpConn.setConnectTimeout(10000);
            httpConn.setRequestProperty("Charset", "UTF-8");
            httpConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            httpConn.setRequestMethod("POST");
            // Form-encoded body, e.g. "pkg=<package>&quality=2&encrypt=1" on a 2.0-density screen
            // with ExploreManager enabled.
            StringBuffer params = new StringBuffer();
            params.append("pkg=" + context.getPackageName())
                .append("&quality=" + getDensityLevel(context))
                .append("&encrypt=" + (ExploreManager.isEnabled() ? 1 : 0));
            OutputStream os = httpConn.getOutputStream();
            os.write(params.toString().getBytes());
            int resCode = httpConn.getResponseCode();
            StatusLogger.getInstance().setMessage("download response code:" + resCode + "___:" + httpConn.getResponseMessage());
            if (resCode != 200) {
                if (resCode == 209) {
                    throw new Exception("code:" + resCode + " result: 包名未配置");
                } else if (resCode == 210) {
                    throw new Exception("code:" + resCode + " result: 无数据");
                } else {
                    throw new Exception("code:" + resCode + " result: " + httpConn.getResponseMessage());
                }
            }
            InputStream input = httpConn.getInputStream();
            FileOutputStream fos = null;
            if (input != null) {
                File zipFile = getZipFile(context);
                fos = new FileOutputStream(zipFile);
                byte[] buffer = new byte[8 * 1024];
                int length;
                long current = 0;
                int contentLength = httpConn.getContentLength();
                while ((length = input.read(buffer)) != -1) {
                    fos.write(buffer, 0, length);
                    current += length;
                    // current and contentLength are integers, so the division truncates before the
                    // float conversion: 4096 of 10000 bytes gives 40.0, not 40.96.
                    float percent = 100 * current / contentLength;
                    StatusLogger.getInstance().setMessage("loading:" + percent + "%");
                }
            }
            if (fos != null) {
                fos.flush();
                fos.close();
            }
        } catch (Exception e) {
            StatusLogger.getInstance().setMessage("download Exception error:" + e.getMessage());
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Creates the uitest directory and an empty zip file when they are missing, so the same path
     * serves both for writing the download and for finding it afterwards.
     */
    public static File getZipFile(Context context) throws IOException {
        File dir = ExploreFileUtils.getVersionDirectory(context);
        File configDir = new File(dir + File.separator + "uitest");
        if (!configDir.exists()) {
            configDir.mkdirs();
            if (!configDir.isDirectory()) {
                configDir.mkdirs();
            }
        }
        File zipFile = new File(configDir + File.separator + ExploreConstants.ZIP_NAME + ".zip");
        if (!zipFile.exists()) {
            zipFile.createNewFile();
        }
        return zipFile;
    }

    /**
     * Maps screen density to the level sent as quality: up to 1.5 gives 3, above 1.5 up to 2 gives
     * 2, and anything higher gives 1, e.g. 2.75 gives 1.
     */
    private static int getDensityLevel(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        float density = displayMetrics.density;
        if (density <= 1.5) {
            return 3;
        } else if (density <= 2) {
            return 2;
        }
        return 1;
    }

    public static void startDownload(Context context) {
        runDownload(context);
    }

    /**
     * Deleting uitest first keeps files from an earlier extraction out of the new one. Only the
     * unzip callbacks count the latch down; if the download fails or getZipFile throws, the method
     * returns without touching it.
     */
    private static void runDownload(final Context context) {
        StatusLogger.getInstance().setMessage("start download");
        String uitestDir = ExploreFileUtils.getVersionDirectory(context) + File.separator + "uitest";
        ExploreFileUtils.deletePath(uitestDir);
        boolean result = downloadConfigZip(context, "https://downloads.example/api/explore/download");
        if (result) {
            try {
                final File zipFile = getZipFile(context);
                StatusLogger.getInstance().setMessage("start zip");
                ZipTask zipThread = new ZipTask(zipFile.getAbsolutePath(), ExploreFileUtils.getVersionDirectory(context) + File.separator + "uitest", new ZipListener() {
                    @Override
                    public void onFinish() {
                        boolean delete = zipFile.delete();
                        // The config is built only after extraction finishes; a null result is
                        // still stored in ExploreManager and reported as an error message.
                        ExploreConfig exploreConfigVo = ExploreConfigFactory.createExploreConfig(context.getApplicationContext());
                        StatusLogger.getInstance().setMessage(exploreConfigVo == null ? "ui test error: exploreConfigVo null" : "zip success");
                        ExploreManager.setExploreConfig(exploreConfigVo);
                        try {
                            // Releases whatever waits on ExploreManager's gate latch, after the
                            // new config has been set.
                            if (ExploreManager.getGateLatch() != null) {
                                ExploreManager.getGateLatch().countDown();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onError(Exception e) {
                        try {
                            if (ExploreManager.getGateLatch() != null) {
                                ExploreManager.getGateLatch().countDown();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        StatusLogger.getInstance().setMessage("zip error:" + e.getMessage());
                    }

                    @Override
                    public void onProgress(int i) {

                    }
                });
                zipThread.start();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Lazily created holder of one status string; each setMessage replaces the previous one.
     */
    public static class StatusLogger {

        private static StatusLogger instance;

        private String message;

        public static StatusLogger getInstance() {
            if (instance == null) {
                instance = new StatusLogger();
            }
            return instance;
        }

        public void setMessage(String message) {
            this.message = message;
        }
    }
}
