/*
 * Appends timestamped text entries to log files in a cache subdirectory of the device-protected
 * storage context. Each append method first resolves its file through primaryLogFile,
 * secondaryLogFile or namedLogFile. Those call the matching ensure method, which creates the file
 * or replaces it with an empty one once it is over 3072 KB. The append method then opens the file
 * in append mode and writes a CRLF, a timestamp, a decoded separator and the message. Append
 * methods are synchronized on the single instance from getInstance, so their entries do not
 * interleave.
 */
package app.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

import pedometer.stepcounter.calorieburner.pedometerforwalking.provider.MyFileProvider;
import app.lifecycle.TextDecoder;
import app.config3.FeatureFlags;

public class FileLogger {

    private static FileLogger instance;

    private FileLogger() {

    }

    /**
     * Appends a decoded suffix to the external storage root. Nothing is created on disk here.
     */
    public static String getExternalLogPath() {
        return Environment.getExternalStorageDirectory() + TextDecoder.decode(
                "XFMAZQJUG2ENawJySWMdYRRoLw==",
                "testflag");
    }

    /**
     * Synchronized so that concurrent first calls cannot create two instances.
     */
    public static synchronized FileLogger getInstance() {
        if (instance == null) {
            instance = new FileLogger();
        }
        return instance;
    }

    /**
     * Creates the directory when it is missing and retries mkdirs once if the first attempt did
     * not produce a directory. The path is returned either way, so a caller may get a directory
     * that does not exist.
     */
    public static String getCacheLogDir(Context context) {

        Context appContext = MyFileProvider.getDeviceProtectedContext(context);
        File dir = new File(appContext.getCacheDir().getAbsolutePath() + TextDecoder.decode(
                "XGMGYQFoLw==", "testflag"));
        if (!dir.exists()) {
            dir.mkdirs();
            if (!dir.isDirectory()) {
                dir.mkdirs();
            }
        }
        return dir.getAbsolutePath();
    }

    /**
     * Shared writer for the primary and secondary files. A null context or empty message writes
     * nothing. Any exception is printed and swallowed, so callers never see a write failure.
     */
    private synchronized void appendLog(Context context, String message, boolean primary) {
        if (context == null || TextUtils.isEmpty(message)) {
            return;
        }
        try {
            // Mirrors the message to Logcat through error, which itself does nothing when
            // alwaysEnabled is true.
            if (!FeatureFlags.alwaysEnabled()) {
                getInstance().error(TextDecoder.decode("J2UHdCF0DHAtbxJuEmUdTAhn",
                        "testflag"), message);
            }
            File logFile = primary ? primaryLogFile(context) : secondaryLogFile(context);
            String prefix = "\r\n" + currentTimestamp() + TextDecoder.decode("Xi0-",
                    "testflag");
            // The true argument opens the file in append mode, so earlier entries are kept.
            // getBytes encodes with the platform default charset.
            FileOutputStream fos = new FileOutputStream(logFile, true);
            fos.write(prefix.getBytes());
            fos.write(message.getBytes());
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private synchronized void appendPrimary(Context context, String message) {
        appendLog(context, message, true);
    }

    public void debug(String tag, String msg) {
        if (FeatureFlags.alwaysEnabled()) {
            return;
        }
        // Concatenating with an empty string turns a null msg into the text null, since Log would
        // throw on a null message.
        Log.d(tag, "" + msg);
    }

    public void error(String tag, String msg) {
        if (FeatureFlags.alwaysEnabled()) {
            return;
        }
        Log.e(tag, "" + msg);
    }

    // Starts a fresh file once the existing one grows past 3072 KB
    public void ensurePrimaryFile(Context context) throws IOException {
        File file = new File(
                getCacheLogDir(context) + TextDecoder.decode("XGUMYxdwHWkBbklsCWc=",
                        "testflag"));
        if (file != null && file.exists()) {
            FileInputStream fis = new FileInputStream(file);
            // available() is taken as the file size in bytes. For example, 3,200,000 bytes is 3125
            // KB, which is over 3072, so the file is deleted and recreated empty. At 3,000,000
            // bytes (about 2930 KB) the file is kept and the method returns.
            int size = fis.available();
            fis.close();
            double sizeKb = size / 1024.0;
            if (sizeKb > 3072) {
                file.delete();
            } else {
                return;
            }
        }
        // Reached when the file was missing or has just been deleted. createNewFile leaves an
        // existing file untouched.
        file.createNewFile();
    }

    /**
     * Same size rule as ensurePrimaryFile, applied to the secondary file name.
     */
    public void ensureSecondaryFile(Context context) throws IOException {
        File file = new File(
                getCacheLogDir(context) + TextDecoder.decode("XGMGYQFoR2wBZw==", "testflag"));
        if (file != null && file.exists()) {
            FileInputStream fis = new FileInputStream(file);
            int size = fis.available();
            fis.close();
            double sizeKb = size / 1024.0;
            if (sizeKb > 3072) {
                file.delete();
            } else {
                return;
            }
        }
        file.createNewFile();
    }

    /**
     * Same size rule for a file name chosen by the caller, joined to the directory with a decoded
     * separator.
     */
    public void ensureNamedFile(Context context, String fileName) throws IOException {
        File file = new File(
                getCacheLogDir(context) + TextDecoder.decode("Lw==", "testflag") + fileName);
        if (file != null && file.exists()) {
            FileInputStream fis = new FileInputStream(file);
            int size = fis.available();
            fis.close();
            double sizeKb = size / 1024.0;
            if (sizeKb > 3072) {
                file.delete();
            } else {
                return;
            }
        }
        file.createNewFile();
    }

    public String uniqueStamp() {
        // Appends the millisecond within the current second (0 to 999), so two entries logged in
        // the same second usually get different stamps. The value is not padded, so 7 ms gives a
        // one-digit suffix.
        String stamp = currentTimestamp() + TextDecoder.decode("Lg==", "testflag") + System.currentTimeMillis() % 1000;
        return stamp;
    }

    public String currentTimestamp() {
        // Time.month counts from zero, hence the +1 below. All fields are appended without zero
        // padding, so a minute of 5 is written as 5, not 05.
        Time now = new Time();
        now.setToNow();
        int year = now.year;
        int month = now.month + 1;
        int day = now.monthDay;
        int hour = now.hour;
        int minute = now.minute;
        int second = now.second;
        StringBuilder stamp = new StringBuilder();
        stamp.append(year).append(TextDecoder.decode("LQ==", "testflag")).append(month)
                .append(TextDecoder.decode("LQ==", "testflag")).append(day).append(
                " ")
                .append(hour).append(TextDecoder.decode("Og==", "testflag")).append(minute)
                .append(TextDecoder.decode("Og==", "testflag")).append(second);
        return stamp.toString();
    }

    public File primaryLogFile(Context context) {
        try {
            // Failures in ensurePrimaryFile are only printed, so the returned File may not exist
            // yet. The FileOutputStream opened afterwards creates it, or throws inside the
            // caller's catch.
            ensurePrimaryFile(context);
        } catch (IOException e) {
            e.printStackTrace();
        }
        File file = new File(
                getCacheLogDir(context) + TextDecoder.decode("XGUMYxdwHWkBbklsCWc=",
                        "testflag"));
        return file;
    }

    public File secondaryLogFile(Context context) {
        try {
            ensureSecondaryFile(context);
        } catch (IOException e) {
            e.printStackTrace();
        }
        File file = new File(
                getCacheLogDir(context) + TextDecoder.decode("XGMGYQFoR2wBZw==", "testflag"));
        return file;
    }

    public File namedLogFile(Context context, String fileName) {
        try {
            ensureNamedFile(context, fileName);
        } catch (IOException e) {
            e.printStackTrace();
        }
        File file = new File(
                getCacheLogDir(context) + TextDecoder.decode("Lw==", "testflag") + fileName);
        return file;
    }

    public synchronized void appendSecondary(Context context, String message) {
        appendLog(context, message, false);
    }

    public synchronized void appendNamed(Context context, String message) {
        if (context == null || TextUtils.isEmpty(message)) {
            return;
        }
        try {
            File logFile = namedLogFile(context,
                    TextDecoder.decode("F2EAYVxsBmc=", "testflag"));
            String prefix = "\r\n" + uniqueStamp() + TextDecoder.decode("Xi0-",
                    "testflag");
            FileOutputStream fos = new FileOutputStream(logFile, true);
            fos.write(prefix.getBytes());
            fos.write(message.getBytes());
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * throwable must not be null. The trace is rendered once into a StringWriter, and isCaught
     * only chooses which decoded heading comes before it.
     */
    public synchronized void logThrowable(Context context, Throwable throwable,
                                          boolean isCaught) {
        if (context == null) {
            return;
        }
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        throwable.printStackTrace(pw);
        StringBuffer buffer = sw.getBuffer();
        String header;
        if (isCaught) {
            // Each \n is rewritten as \r\n so that trace lines use the same CRLF breaks as the
            // breaks between entries.
            header = TextDecoder.decode("fgoxeBFlGXQHbwk6E24MYRNjWWVWDQo=",
                    "testflag") + buffer.toString()
                    .replaceAll("\n", "\r\n");
        } else {
            header = TextDecoder.decode("fgoxeBFlGXQHbwk6BWEbYw9lVQ0K",
                    "testflag") + buffer.toString()
                    .replaceAll("\n", "\r\n");
        }
        // Each appendPrimary call writes its own timestamped entry to the primary file.
        appendPrimary(context, header);
        appendPrimary(context, buffer.toString());
    }

    /**
     * Works like appendSecondary but without the Logcat mirror. EventLogger.sendEvent uses it for
     * its debug echo.
     */
    public synchronized void appendSecondaryRaw(Context context, String message) {
        if (context == null || TextUtils.isEmpty(message)) {
            return;
        }
        try {
            File logFile = secondaryLogFile(context);
            String prefix = "\r\n" + currentTimestamp() + TextDecoder.decode("Xi0-",
                    "testflag");
            FileOutputStream fos = new FileOutputStream(logFile, true);
            fos.write(prefix.getBytes());
            fos.write(message.getBytes());
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
