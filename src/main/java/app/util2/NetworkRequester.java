/*
 * Sends one POST with the request as a JSON body and returns the response body as UTF-8 text. A
 * missing host, a non-200 status and any exception all end in the same "" result.
 */
package app.util2;

import android.content.Context;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.model.PermissionRequest;

/**
 * Asks the permission server (the host that HostConfig reads from the "host" asset) for this
 * device's permission config. Returns "" when no host is set or the request fails.
 */
public class NetworkRequester {
    public static String fetchPermissionData(Context context, PermissionRequest request) {
        String host = HostConfig.getInstance().getHost(context);
        if (TextUtils.isEmpty(host)) {
            return "";
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(host).openConnection();
            // Each limit is 15000 ms (15 seconds): one applies to connecting and one to each read.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                // The body is request.toJson() serialized and encoded as UTF-8, and the stream is
                // closed before the response code is read.
                out.write(request.toJson().toString().getBytes("UTF-8"));
            }
            // Only status 200 counts, so 201 or 204 also return "".
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "";
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    body.write(buffer, 0, n);
                }
                return body.toString("UTF-8");
            }
        } catch (Exception e) {
            // Catching Exception also covers NetworkOnMainThreadException, so a call from the UI
            // thread returns "" instead of crashing. Only a call from a worker thread gets data.
            e.printStackTrace();
            return "";
        } finally {
            // The finally block disconnects on every path, including the early returns.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
