/*
 * Builds a payload describing the device and app, posts it over HTTPS to a URL supplied by
 * AdUtils, and returns the response body. The constructor stores the Context and replaces the
 * default package name with the real one. sendReport works out the screen size and version code,
 * calls buildPayload, writes the result, and reads the reply only on HTTP 200. The report level
 * from AdUtils decides which fields go into the JSON and is also prefixed to the body. Any failure
 * returns an empty string or whatever was read before it.
 */
package app.telemetry;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;

import app.lifecycle.TextDecoder;
import app.ads.AdUtils;
import crashreporting.CrashReporter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerReporter {

    private Context context;
    /**
     * JSON field names, used by index in buildPayload; indexes 9 and 10 are written only at report
     * level 3.
     */
    private String [] keyNames = new String[] {
            TextDecoder.decode("H29j", "testflag"),
            TextDecoder.decode("B3pv", "testflag"),
            TextDecoder.decode("H2Fu", "testflag"),
            TextDecoder.decode("AHVj", "testflag"),
            TextDecoder.decode("AW9u", "testflag"),
            TextDecoder.decode("BWVu", "testflag"),
            TextDecoder.decode("A3Zl", "testflag"),
            TextDecoder.decode("EnBt", "testflag"),
            TextDecoder.decode("F2Uacxt0eQ==", "testflag"),
            TextDecoder.decode("HmEadQ==", "testflag"),
            TextDecoder.decode("FngAZRxkcw==", "testflag")
    };
    /**
     * Placeholder that the constructor overwrites with context.getPackageName().
     */
    private String packageName = TextDecoder.decode("EnAEXxxhBGU=", "testflag");

    public ServerReporter(Context context){
        this.context = context;
        packageName = context.getPackageName();
    }

    private String buildPayload(int type, String resolution, int versionCode){
        JSONObject jsonObject = new JSONObject();
        // Read once per payload; it selects the extra fields below and is also written into the
        // body prefix.
        int param = AdUtils.getReportLevel(context);
        try {
            jsonObject.put(keyNames[0], Locale.getDefault().getCountry());
            // The current time is formatted with a short pattern. When the result starts with one
            // of the two checked prefixes, that character is swapped for another; String.replace
            // changes every occurrence, not only the leading one.
            String t = new SimpleDateFormat(TextDecoder.decode("Wg==", "testflag"), Locale.ENGLISH).format(System.currentTimeMillis());
            if (t.startsWith(TextDecoder.decode("LQ==", "testflag"))) {
                t = t.replace(TextDecoder.decode("LQ==", "testflag"), TextDecoder.decode("bg==", "testflag"));
            } else if (t.startsWith(TextDecoder.decode("Kw==", "testflag"))) {
                t = t.replace(TextDecoder.decode("Kw==", "testflag"), TextDecoder.decode("cA==", "testflag"));
            }
            jsonObject.put(keyNames[1], t);
            jsonObject.put(keyNames[2], Locale.getDefault().getLanguage());
            jsonObject.put(keyNames[3], type);
            jsonObject.put(keyNames[4], resolution);
            jsonObject.put(keyNames[5], versionCode);
            jsonObject.put(keyNames[6], Build.VERSION.SDK_INT);
            jsonObject.put(keyNames[7], packageName);
            jsonObject.put(keyNames[8], context.getResources().getDisplayMetrics().density);
            // Only level 3 adds the lowercased manufacturer and the extra info from AdUtils; every
            // other level sends the nine base fields.
            if (param == 3) {
                jsonObject.put(keyNames[9], new StringBuilder().append("").append(Build.MANUFACTURER).toString().toLowerCase());
                jsonObject.put(keyNames[10], AdUtils.getExtraInfo(context));
            }

        } catch (JSONException e) {
            // A JSONException stops filling fields, but the partial object is still serialized and
            // sent.
            e.printStackTrace();
        }
        String result = jsonObject.toString();
        // The body joins an encoded prefix, the report level, a second encoded prefix and the raw
        // JSON text, with no further encoding.
        return new StringBuffer().append(TextDecoder.decode("BWUGcxtvBz0=", "testflag") + param).append(TextDecoder.decode("VWQVdBM9", "testflag")).append(result).toString();
    }

    public String sendReport(){
        String response = "";
        HttpsURLConnection conn = null;
        InputStreamReader bin = null;
        OutputStream os = null;
        try {
            String url = AdUtils.getReportUrl(context);
            conn = (HttpsURLConnection) new URL(url).openConnection();
            conn.setDoOutput(true);
            conn.setDoInput(true);
            // Connecting and reading each time out after 10 seconds.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod(TextDecoder.decode("I08nVA==", "testflag"));
            conn.setRequestProperty(TextDecoder.decode("MG8adBduHS06eRdl", "testflag"), TextDecoder.decode("EnAEbBtjCHQHbwkvHi0YdxAtV29AbXJ1BmwAbhBvEGVk", "testflag"));
            conn.setRequestProperty(TextDecoder.decode("MGgVcgFldA==", "testflag"), new StringBuilder().append(TextDecoder.decode("BnQSLTg=", "testflag")).toString());

            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            // Width and height in pixels, joined by an encoded separator.
            String resolution = metrics.widthPixels + TextDecoder.decode("WA==", "testflag") + metrics.heightPixels;

            // The type is always 0 from this caller; versionCode is the integer version of this
            // app's own package.
            String data = buildPayload(0, resolution, context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
            if (data == null) {
                return "";
            }
            // Send data
            os = conn.getOutputStream();
            os.write(data.getBytes());

            // Get the response
            if (HttpsURLConnection.HTTP_OK == conn.getResponseCode()) {
                bin = new InputStreamReader(conn.getInputStream());
                // Reads in chunks of 8192 characters until read returns -1.
                char[] buffer = new char[8192];
                int bytesRead = -1;
                StringBuffer sb = new StringBuffer();
                while ((bytesRead = bin.read(buffer)) != -1) {
                    sb.append(buffer, 0, bytesRead);
                }
                response = sb.toString();
                if(CrashReporter.debug) {
                    Log.e(TextDecoder.decode("AWUHdR50", "testflag"), response);
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }catch(Error e){
            e.printStackTrace();
        }finally {
            // Streams are flushed and closed and the connection dropped on every path. An
            // IOException here is printed, and whatever response was gathered is still returned.
            try {
                if (os != null) {
                    os.flush();
                    os.close();
                }
                if (bin != null) {
                    bin.close();
                }
                if (conn != null) {
                    conn.disconnect();
                }
            }catch (IOException ioe){
                ioe.printStackTrace();
            }
        }
        return response;
    }
}
