/*
 * Gathers diagnostics and log attachments and opens a send intent addressed to a fixed recipient.
 * sendFeedbackEmail turns each known log file in the log directory into a content uri via
 * toAttachmentUri, then appends any uris the caller supplied. It builds the body from the message
 * plus app version, device model, OS release, screen size and density, locale and time zone. It
 * first targets a fixed package chosen from SharedFlags. If launching throws, it retries with a
 * chooser and no package, and if that also fails it shows a toast. When type equals skipType, no
 * attachments or body are gathered.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.TimeZone;

import app.lifecycle.TextDecoder;
import pedometer.stepcounter.calorieburner.pedometerforwalking.provider.MyFileProvider;

/**
 * Builds and launches the feedback intent with device details and log attachments.
 */
public class FeedbackMailer {
    /**
     * The single recipient, used by both the direct attempt and the chooser attempt.
     */
    private static final String supportEmail = TextDecoder.decode("AHQRcBFvHG4aZRVmA2ULYgZjWkBVbT5pGC4Gb20=", "testflag");
    private static final String spareValue = TextDecoder.decode("G3QAcAE6Ri8PcA4uC28NaQ9lUGxGaC9sAXNLYxxtW20SaRgvH2EAbA==", "testflag");
    /**
     * When the type passed to sendFeedbackEmail equals this, the body and the attachment list stay
     * empty.
     */
    public static final String skipType = TextDecoder.decode("JGVUdxNuHSADbxVlRm4Kd0dmVGFGdS1lcw==", "testflag");
    /**
     * Type labels callers can pass; within this class they only matter as text appended to the
     * subject.
     */
    public static final String typeDelta = TextDecoder.decode("AWEAZQ==", "testflag");
    public static final String typeEcho = TextDecoder.decode("A3IbZhtsZQ==", "testflag");
    public static final String typeFoxtrot = TextDecoder.decode("Hm8GZQ==", "testflag");
    public static final String typeGolf = TextDecoder.decode("HW8AchdhBWx5", "testflag");
    public static final String typeHotel = TextDecoder.decode("A2wVbg==", "testflag");
    public static final String typeIndia = TextDecoder.decode("Fm0bdBtvB2Fs", "testflag");
    public static final String typeJuliett = TextDecoder.decode("Gm4HdAB1CnQ=", "testflag");
    public static final String typeKilo = TextDecoder.decode("Gm4HdAB1CnQxbm8=", "testflag");
    public static final String typeLima = TextDecoder.decode("H293", "testflag");
    public static final String typeMike = TextDecoder.decode("Em4adRNsNmUAZF8=", "testflag");
    public static final String typeNovember = TextDecoder.decode("Em4adRNsNmwBYQNf", "testflag");
    public static final String typeOscar = TextDecoder.decode("Em4adRNsNnILdBV5Xw==", "testflag");
    /**
     * When the type equals this, the direct attempt replaces the whole subject with a fixed string
     * instead of appending the type.
     */
    public static final String reasonKey = TextDecoder.decode("Om4HaRVodA==", "testflag");
    public static final String typeQuebec = TextDecoder.decode("HmEdbg==", "testflag");

    /**
     * Delegates with a null list, so only the fixed log files are attached.
     */
    public static void sendFeedback(Context context, String message, String type) {
        sendFeedbackEmail(context, message, null, type);
    }

    /**
     * Returns a shareable uri for the given file, or null when it can't be attached.
     */
    private static Uri toAttachmentUri(Context context, File attachmentUri, boolean inCacheDir, boolean hasPermission) {
        int dots = Build.VERSION.SDK_INT;
        // Every file and provider call below uses the device-protected context from
        // MyFileProvider.
        context = MyFileProvider.getDeviceProtectedContext(context);

        // A file outside the app cache needs the storage permission and must exist. On API 24+ it
        // is shared through FileProvider; on earlier versions it is shared as a plain file uri.
        if (!inCacheDir) {
            if (!hasPermission || !attachmentUri.exists()) {
                return null;
            }
            return Build.VERSION.SDK_INT >= 24
                    ? FileProvider.getUriForFile(context,
                    TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC4SaQllA3IbdhpkEXI=",
                            "testflag"), attachmentUri)
                    : Uri.fromFile(attachmentUri);
        }

        if (!attachmentUri.exists()) {
            return null;
        }
        // With the permission, a background copy also starts, to the external cache dir on API 29+
        // and to FileLogger's external log path otherwise. The returned uri still points at the
        // original cache file, so the method does not wait for the copy.
        if (hasPermission) {
            FileUtils.copyFileAsync(attachmentUri,
                    dots >= 29 ? new File(context.getExternalCacheDir(), attachmentUri.getName())
                    : new File(FileLogger.getExternalLogPath(), attachmentUri.getName()));
        }
        // Cache files are returned through FileProvider even without the storage permission.
        return FileProvider.getUriForFile(context,
                TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC4SaQllA3IbdhpkEXI=",
                        "testflag"),
                attachmentUri);
    }

    public static void sendFeedbackEmail(Context context, String message, List<Uri> attachments, String type) {
        // The rest of the method, including getCacheDir, the resource lookups and startActivity,
        // runs on this converted context.
        context = MyFileProvider.getDeviceProtectedContext(context);

        boolean hasPermission = FileUtils.hasStoragePermission(context);
        ArrayList<Uri> uris = new ArrayList<>();
        String logDir = FileLogger.getCacheLogDir(context);
        StringBuffer stringBuffer = new StringBuffer();
        // Decides how each log is shared: a log dir under getCacheDir goes through FileProvider
        // without needing the storage permission.
        boolean inCacheDir = logDir.startsWith(context.getCacheDir().getAbsolutePath());
        if (!type.equals(skipType)) {
            // Each fixed log name is tried on its own; a missing or unshareable file is simply
            // skipped, so the list may end up empty.
            Uri firstLog = toAttachmentUri(context, new File(logDir + TextDecoder.decode("XGMGYQFoR2wBZw==", "testflag")), inCacheDir, hasPermission);
            if (firstLog != null) {
                uris.add(firstLog);
            }
            Uri secondLog = toAttachmentUri(context, new File(logDir + TextDecoder.decode("XGUMYxdwHWkBbklsCWc=", "testflag")), inCacheDir, hasPermission);
            if (secondLog != null) {
                uris.add(secondLog);
            }
            Uri thirdLog = toAttachmentUri(context, new File(logDir + TextDecoder.decode("XGQVdBMuBW9n", "testflag")), inCacheDir, hasPermission);
            if (thirdLog != null) {
                uris.add(thirdLog);
            }
            // The fourth log is attached only while a companion file in the same directory is
            // absent.
            if (!new File(logDir + TextDecoder.decode("XHMNbhEuHW8bY2g=", "testflag")).exists()) {
                Uri fourthLog = toAttachmentUri(context, new File(logDir + TextDecoder.decode("XHMNbhEuBW9n", "testflag")), inCacheDir, hasPermission);
                if (fourthLog != null) {
                    uris.add(fourthLog);
                }
            }
            // Null entries from the caller are dropped. The fixed logs come first in the list,
            // followed by the caller's uris.
            if (attachments != null) {
                for (Uri attachment : attachments) {
                    if (attachment != null) {
                        uris.add(attachment);
                    }
                }
            }
            String versionInfo;
            try {
                Properties properties = new Properties();
                // A missing or unreadable asset is only printed; properties stays empty and
                // extraInfo becomes "".
                try {
                    properties.load(context.getAssets().open(TextDecoder.decode("EG8aZhtnR3AcbxdlFHQGZXM=", "testflag")));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                String extraInfo = properties.containsKey(TextDecoder.decode("BWUGcxtvbg==", "testflag"))
                        ? properties.getProperty(TextDecoder.decode("BWUGcxtvbg==", "testflag")) : "";
                // Combines the version name, the version code and the optional property into one
                // string, with fixed separators around the code.
                versionInfo = TextDecoder.decode("dg==", "testflag")
                        + StepUtils.getAppVersionName(context) + TextDecoder.decode("KA==", "testflag") + StepUtils
                        .getCurrentVersionCode(context) + TextDecoder.decode("KQ==", "testflag") + extraInfo;
            } catch (Exception e) {
                // Any failure here, including in the version lookups, is reported and leaves
                // versionInfo empty, so the body is still built.
                EventLogger.logException(context, TextDecoder.decode("Nm0VaR5VHWkCc0ox", "testflag"), e, false);
                e.printStackTrace();
                versionInfo = "";
            }
            // Body order: the message, a blank line, then one run of labelled details joined by
            // fixed delimiters.
            stringBuffer.append(message).append("\n\n");
            stringBuffer.append(context.getString(2131886331))
                    .append(TextDecoder.decode("W0EEcCA=", "testflag"));
            stringBuffer.append(new StringBuilder(versionInfo).toString())
                    .append(TextDecoder.decode("XyA5bxZlBSA=", "testflag"));
            stringBuffer.append(Build.MODEL).append(TextDecoder.decode("XyA7U1J2", "testflag"));
            stringBuffer.append(Build.VERSION.RELEASE).append(TextDecoder.decode("XyAnYwBlDG4g", "testflag"));
            stringBuffer.append(context.getResources().getDisplayMetrics().widthPixels)
                    .append(TextDecoder.decode("eA==", "testflag"));
            stringBuffer.append(context.getResources().getDisplayMetrics().heightPixels)
                    .append(TextDecoder.decode("XyA=", "testflag"));
            stringBuffer.append(context.getResources().getDisplayMetrics().densityDpi)
                    .append(TextDecoder.decode("N3Bp", "testflag")).append(TextDecoder.decode("XyA=", "testflag"));
            Locale locale = context.getResources().getConfiguration().locale;
            stringBuffer.append(locale.getLanguage()).append(TextDecoder.decode("U18g", "testflag"));
            stringBuffer.append(locale.getCountry()).append(TextDecoder.decode("XyA=", "testflag"));
            // Short, non-daylight-saving display name of the default time zone.
            stringBuffer.append(TimeZone.getDefault().getDisplayName(false, 0))
                    .append(TextDecoder.decode("Wjo=", "testflag"));
            // Also writes the whole body to standard output.
            System.out.println(stringBuffer.toString());
        }
        try {
            Intent intent = new Intent(
                    TextDecoder.decode("Em4Qch1pDS4HbhNlCHRBYQR0WG9cLgxFOkQ6TSZMIEkjTEU=", "testflag"));
            intent.setType(
                    TextDecoder.decode("EnAEbBtjCHQHbwkvCWMbZRMtQnRAZT5t", "testflag"));
            intent.putExtra(TextDecoder.decode("Em4Qch1pDS4HbhNlCHRBZR90Q2EcRRJBPUw=", "testflag"),
                    new String[]{supportEmail});
            // The subject is a formatted resource string. A non-empty type either replaces it
            // (reasonKey) or is appended after a space.
            String subject = context.getString(2131886329, context.getString(2131886159));
            if (!TextUtils.isEmpty(type)) {
                if (type.equals(reasonKey)) {
                    subject = TextDecoder.decode("kID4RhdlDWIPYwwtD24caQBoReOyjQ==", "testflag");
                } else {
                    subject = subject + " " + type;
                }
            }
            intent.putExtra(
                    TextDecoder.decode("Em4Qch1pDS4HbhNlCHRBZR90Q2EcUwpCPkUmVA==", "testflag"),
                    subject);
            intent.putExtra(
                    TextDecoder.decode("Em4Qch1pDS4HbhNlCHRBZR90Q2EcVBpYVA==", "testflag"),
                    stringBuffer.toString());
            intent.putParcelableArrayListExtra(
                    TextDecoder.decode("Em4Qch1pDS4HbhNlCHRBZR90Q2EcUwtSMUFN", "testflag"), uris);
            // 268435456 is Intent.FLAG_ACTIVITY_NEW_TASK, which is required when context is not an
            // Activity.
            intent.addFlags(268435456);
            String targetPackage;
            // The second flag takes precedence over the first. With neither flag set, no package
            // is fixed and the system resolves any matching app.
            if (SharedFlags.getInstance().isSecondFlagSet(context)) {
                targetPackage = TextDecoder.decode("EG8ZLhVvBmcCZUlhCGQdbw5kH2dt", "testflag");
                intent.setPackage(targetPackage);
            } else if (SharedFlags.getInstance().isFirstFlagSet(context)) {
                targetPackage = TextDecoder.decode("EG8ZLhNuDXIBaQMuA20OaWw=", "testflag");
                intent.setPackage(targetPackage);
            }
            // Flag 1 is Intent.FLAG_GRANT_READ_URI_PERMISSION, which lets the receiving app read
            // the FileProvider uris. Below API 24 the body extra is put a second time with the
            // same value.
            if (Build.VERSION.SDK_INT >= 24) {
                intent.addFlags(1);
            } else {
                intent.putExtra(
                        TextDecoder.decode("Em4Qch1pDS4HbhNlCHRBZR90Q2EcVBpYVA==", "testflag"),
                        stringBuffer.toString());
            }
            // Throws if no activity handles the intent, for example when the fixed package is not
            // installed; control then passes to the catch below.
            context.startActivity(intent);
        } catch (Throwable e) {
            EventLogger.logException(context, TextDecoder.decode("Nm0VaR5VHWkCc0oy", "testflag"), e, false);
            // Falls back to a chooser without a fixed target app.
            try {
                e.printStackTrace();
                // Rebuilt with the same recipient, body and attachments but no package. Here the
                // subject always appends a non-empty type; there is no reasonKey case.
                Intent intent = new Intent(
                        TextDecoder.decode("Em4Qch1pDS4HbhNlCHRBYQR0WG9cLgxFOkQ6TSZMIEkjTEU=", "testflag"));
                intent.setType(
                        TextDecoder.decode("EnAEbBtjCHQHbwkvCWMbZRMtQnRAZT5t", "testflag"));
                intent.putExtra(TextDecoder.decode("Em4Qch1pDS4HbhNlCHRBZR90Q2EcRRJBPUw=", "testflag"),
                        new String[]{supportEmail});
                String subject = context.getString(2131886329, context.getString(2131886159));
                if (!TextUtils.isEmpty(type)) {
                    subject = subject + " " + type;
                }
                intent.putExtra(
                        TextDecoder.decode("Em4Qch1pDS4HbhNlCHRBZR90Q2EcUwpCPkUmVA==", "testflag"),
                        subject);
                intent.putExtra(
                        TextDecoder.decode("Em4Qch1pDS4HbhNlCHRBZR90Q2EcVBpYVA==", "testflag"),
                        stringBuffer.toString());
                intent.putParcelableArrayListExtra(
                        TextDecoder.decode("Em4Qch1pDS4HbhNlCHRBZR90Q2EcUwtSMUFN", "testflag"), uris);
                intent.addFlags(268435456);
                if (Build.VERSION.SDK_INT >= 24) {
                    intent.addFlags(1);
                }
                // The chooser lets the user pick any app, and its title is the subject.
                context.startActivity(Intent.createChooser(intent, subject));
            } catch (Throwable fallbackError) {
                EventLogger.logException(context, TextDecoder.decode("Nm0VaR5VHWkCc0o0", "testflag"), fallbackError,
                        false);
                // Last resort when even the chooser fails: a toast with a resource string, where 0
                // is Toast.LENGTH_SHORT.
                Toast.makeText(context.getApplicationContext(), context.getString(2131886334), 0).show();
            }
        }
    }
}
