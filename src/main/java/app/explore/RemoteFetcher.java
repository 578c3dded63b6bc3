/*
 * Fetches the explore config text with a plain HTTP GET to the remote config URL; ConfigUpdater
 * uses it when Firebase Remote Config yields no value. fetchConfigText sends pkg and filetype=1
 * and reads the whole body on a 200 response. Any other code or failure gives an empty string, and
 * fetchConfigOrEmpty turns a null into an empty string for callers.
 */
package app.explore;

import android.content.Context;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import app.yearreport2.YearReportUrls;

public class RemoteFetcher {

    public static String fetchConfigOrEmpty(Context context) {
        String remoteConfig = fetchConfigText(context);
        return remoteConfig == null ? "" : remoteConfig;
    }

    private static String fetchConfigText(Context context) {
        HttpURLConnection connection = null;

        InputStreamReader reader = null;
        String result = "";
        try {
            String urlString = YearReportUrls.getRemoteConfigUrl() + "?pkg=" + context.getPackageName() + "&filetype=1";
            URL url = new URL(urlString);
            // HttpsURLConnection extends HttpURLConnection, so both branches fill the same
            // variable; the cast applies only to https URLs.
            if (urlString.startsWith("https")) {
                connection = (HttpsURLConnection) url.openConnection();
            } else {
                connection = (HttpURLConnection) url.openConnection();
            }
            connection.setDoOutput(false);
            connection.setDoInput(true);
            connection.setConnectTimeout(10 * 1000);
            connection.setReadTimeout(10 * 1000);
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Charset", "utf-8");
            // Any code other than 200 leaves result as the empty string.
            int code = connection.getResponseCode();
            if (HttpURLConnection.HTTP_OK == code) {
                // Decoded with the platform default charset, since no charset is passed to
                // InputStreamReader.
                reader = new InputStreamReader(connection.getInputStream());
                char[] chars = new char[8192];
                StringBuffer sb = new StringBuffer();
                int readLen;
                while ((readLen = reader.read(chars)) != -1) {
                    sb.append(chars, 0, readLen);
                }
                result = sb.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error tr) {
            tr.printStackTrace();
        } finally {
            // The reader and the connection are released whether or not the read succeeded.
            try {
                if (reader != null) {
                    reader.close();
                }
                if (connection != null) {
                    connection.disconnect();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
