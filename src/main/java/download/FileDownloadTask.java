/*
 * Downloads a URL over HTTP GET into a temporary file, then replaces the target file with it. If
 * the target already has exactly the size the server reports, the transfer is skipped.
 */
package download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class FileDownloadTask extends DownloadTask {

    /**
     * 目标文件
     */
    private File targetFile;

    /**
     * 临时文件
     */
    private File tempFile;

    private long contentLength;

    private HttpURLConnection urlConnection;

    /**
     * 判断是否已经下载过了
     */
    private boolean isAlreadyDownloaded() {
        // An unknown length is -1, so it never counts as already downloaded. For example, a
        // reported length of 5000 with a 5000-byte target finishes at once with no transfer.
        return targetFile.length() == contentLength && contentLength > 0;
    }

    /**
     * 创建临时文件
     */
    private void createTempFile() {
        // The temp file's name includes the expected length. For example, a target of /d/a.zip
        // with a length of 5000 gives /d/a.zip_5000.
        tempFile = new File(String.format("%s_%s", targetFile.getAbsolutePath(), contentLength));
    }

    /**
     * 删除旧的目标文件
     * 临时文件重命名为目标文件
     */
    private void moveTempToTarget() {
        targetFile.delete();
        tempFile.renameTo(targetFile);

        notifyFinished(targetFile);
    }

    /**
     * 设置HTTP的连接参数
     */
    private void configureConnection() throws ProtocolException {
        urlConnection.setRequestProperty("Content-Type", "application/zip");
        urlConnection.setRequestMethod("GET");
        // Connect timeout is 10 s and read timeout is 15 s.
        urlConnection.setConnectTimeout(10000);
        urlConnection.setReadTimeout(15000);
    }

    @Override
    protected void doDownload(String url, File targetFile) throws Exception {
        this.targetFile = targetFile;

        URL downloadUrl = new URL(url);
        if (url.startsWith("https")) {
            urlConnection = (HttpsURLConnection) downloadUrl.openConnection();
        } else {
            urlConnection = (HttpURLConnection) downloadUrl.openConnection();
        }
        configureConnection();
        urlConnection.connect();

        int responseCode = urlConnection.getResponseCode();
        // For any response outside 200–299, the exception message is the code followed directly by
        // the reason text, for example 404Not Found. run then delivers it through notifyError.
        if (responseCode < 200 || responseCode >= 300) {
            urlConnection.disconnect();
            throw new Exception(responseCode + urlConnection.getResponseMessage());
        }
        contentLength = urlConnection.getContentLength();

        // The server is still contacted to learn the length before the existing file is accepted.
        if (isAlreadyDownloaded()) {
            urlConnection.disconnect();
            urlConnection = null;

            notifyFinished(this.targetFile);
            return;
        }

        createTempFile();

        FileOutputStream fos = new FileOutputStream(tempFile);

        long hasRead = 0;
        InputStream is = urlConnection.getInputStream();
        int mLen;
        byte[] buf = new byte[8 * 1024];
        long start = System.currentTimeMillis();
        while ((mLen = is.read(buf)) != -1) {
            fos.write(buf, 0, mLen);

            hasRead += mLen;

            long current = System.currentTimeMillis();
            // Progress is sent at most once per second and only while data arrives. No final
            // progress call is made; onFinish marks the end.
            if (current - start > 1000) {
                start = current;
                notifyProgress(hasRead, contentLength);
            }
        }

        urlConnection.disconnect();
        fos.close();
        urlConnection = null;

        moveTempToTarget();
    }
}
