/*
 * Starts share intents for images and text aimed at a named app package. When that app is missing
 * or cannot start, a dialog offers its store listing or a generic chooser instead. shareToFacebook
 * is the entry point for the link flow: for com.facebook.katana it waits on CrashTrigger, whose
 * callback later re-enters shareToApp with a share URL that buildShareUrl turns into a page link;
 * other packages go straight to shareToApp. The class holds no fields; the only outside state it
 * touches is the sharing flag on AnnualReportShareFragment.
 */
package app.workout2;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import annualreport.AnnualReportShareFragment;

import app.strings.PrefConstants;
import app.telemetry.IntentUtil;
import app.config3.FeatureFlags;
import config.ConfigManager;
import app.util.FileLogger;

import com.zaldadex.stepcounter.activity.AnnualReportActivity;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.Locale;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

public class ShareDialogs {
    /**
     * Creates five folders under the external storage root's Android/data/com.instagram.android
     * tree and skips any that already exist. The results of mkdirs are ignored, so a folder that
     * cannot be created goes unreported.
     */
    public static void createAppDirs() {
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.instagram.android/files/videos");
        File file2 = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.instagram.android/files/covers");
        File file3 = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.instagram.android/files/music");
        File file4 = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.instagram.android/files/rendered_videos");
        File file5 = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.instagram.android/caches");
        if (!file.exists()) {
            file.mkdirs();
        }
        if (!file2.exists()) {
            file2.mkdirs();
        }
        if (!file3.exists()) {
            file3.mkdirs();
        }
        if (!file4.exists()) {
            file4.mkdirs();
        }
        if (!file5.exists()) {
            file5.mkdirs();
        }
    }

    public static void openAppStore(Context context, String packageName) {
        openStoreListing(context, packageName, null);
    }

    /**
     * Tries up to three ways to open the store page for packageName and never throws. When
     * com.android.vending is installed, it tries that app's MainActivity with the market: URI,
     * then the https URL limited to that package, then the https URL for any handler. Without it,
     * only the last way is tried. Each failed start is logged with its own message, download app1
     * to app4.
     */
    public static void openStoreListing(Context context, String packageName, String urlSuffix) {
        String marketUri = "market://details?id=" + packageName;
        String webUrl = "https://play.google.com/store/apps/details?id=" + packageName;
        if (urlSuffix != null) {
            marketUri = marketUri + urlSuffix;
            webUrl = webUrl + urlSuffix;
        }
        if (isAppInstalled(context, "com.android.vending")) {
            try {
                Uri uri = Uri.parse(marketUri);
                Intent intent = new Intent("android.intent.action.VIEW");
                // A new task, because context may not be an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Names an explicit component, so if the store app lacks this activity the start
                // throws and the next try runs.
                intent.setClassName("com.android.vending", "com.google.android.finsky.activities.MainActivity");
                intent.setData(uri);
                context.startActivity(intent);
                return;
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("Utils", "download app1");
                try {
                    Uri uri = Uri.parse(webUrl);
                    Intent intent = new Intent("android.intent.action.VIEW");
                    intent.setPackage("com.android.vending");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(uri);
                    context.startActivity(intent);
                    return;
                } catch (Exception e2) {
                    e2.printStackTrace();
                    Log.e("Utils", "download app2");
                    // This last try lets any app that handles the https URL open the page.
                    try {
                        Uri uri = Uri.parse(webUrl);
                        Intent intent = new Intent("android.intent.action.VIEW");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setData(uri);
                        context.startActivity(intent);
                        return;
                    } catch (Exception e3) {
                        e3.printStackTrace();
                        Log.e("Utils", "download app3");
                        return;
                    }
                }
            }
        } else {
            // Without the store app, the web URL is tried only once.
            try {
                Uri uri = Uri.parse(webUrl);
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(uri);
                context.startActivity(intent);
            } catch (Exception e4) {
                e4.printStackTrace();
                Log.e("Utils", "download app4");
            }
        }
    }

    /**
     * Fills the share page template. imgUrl goes in unencoded as %1$s, title and description are
     * URL-encoded into %2$s and %3$s, and lan is language-country in lower case. For example,
     * title My steps under locale en_US gives title=My+steps and lan=en-us; a locale with no
     * country gives lan=en-. The result is logged when the flag is false.
     */
    private static String buildShareUrl(Context context, String imgUrl, String title, String description) {
        Locale caleStrings = context.getResources().getConfiguration().locale;
        String lang = caleStrings.getLanguage() + "-" + caleStrings.getCountry();
        lang = lang.toLowerCase();
        String pkgName = context.getPackageName();

        String  shareUrl = "https://share.example/share.html"
                + "?title=%2$s"
                + "&description=%3$s"
                + "&lan=" + lang
                + "&pkg=" + pkgName
                + "&imgUrl=%1$s";

        // Positional specifiers let imgUrl be passed first even though it sits last in the URL.
        String result = String.format(shareUrl, imgUrl, URLEncoder.encode(title), URLEncoder.encode(description));
        if(!FeatureFlags.alwaysEnabled()){
            FileLogger.getInstance().appendSecondary(context, "shareFacebook Result url = "+result);
        }
        return result;
    }


    /**
     * openStoreListing, shareImageToApp and shareToApp use this to decide whether to target a
     * package directly.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        return IntentUtil.isInstalled(context,packageName);
    }

    /**
     * If the file at path is missing, only text is shared.
     */
    public static void shareImage(Activity context, String path, String chooserTitle, String subject, String text) {
        Uri uri;
        Intent intent = new Intent("android.intent.action.SEND");
        // new File throws NullPointerException on a null path, so path must be non-null, although
        // the file itself may be missing.
        File file = new File(path);
        if (file.exists()) {
            if (Build.VERSION.SDK_INT >= 23) {
                // getUriForFile throws IllegalArgumentException for a file outside the provider's
                // configured paths, and this method does not catch it.
                uri = FileProvider.getUriForFile(context, ConfigManager.getInstance().getDescription(context), file);
                // So the receiving app can open the content URI.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                uri = Uri.fromFile(file);
            }
            intent.setType("image/*");
            intent.putExtra("android.intent.extra.STREAM", uri);
        } else {
            intent.setType("text/plain");
        }
        // Subject and text are added in both branches, so a text-only share still carries them.
        intent.putExtra("android.intent.extra.SUBJECT", subject);
        intent.putExtra("android.intent.extra.TEXT", text);
        // No target package is set; the chooser titled chooserTitle lets the user pick the
        // receiving app.
        context.startActivity(Intent.createChooser(intent, chooserTitle));

    }

    /**
     * Shares the image at path directly to packageName, using request code 5 for Instagram and 4
     * otherwise. If the app is missing or won't start, a dialog offers the store page or a generic
     * share. With an empty path nothing happens at all.
     */
    public static void shareImageToApp(final Activity context, final String packageName, final String path) {
        boolean isInstagram = TextUtils.equals(packageName, "com.instagram.android");
        Intent intent = new Intent("android.intent.action.SEND");
        boolean isAppInstalled = isAppInstalled(context, packageName);
        if (isAppInstalled && !TextUtils.isEmpty(path)) {
            intent.setPackage(packageName);
            File file = new File(path);
            // A content URI is used only above API 23, whereas shareImage and shareToApp switch at
            // 23; at API 23 itself the file: URI branch runs.
            if (Build.VERSION.SDK_INT > 23) {
                try {
                    // The authority is this app's package name with PrefConstants.mutableValue
                    // appended; getUriForFile throws IllegalArgumentException when the file lies
                    // outside that provider's configured paths.
                    String authority = context.getPackageName() + PrefConstants.mutableValue;

                    Uri uri =FileProvider.getUriForFile(context, authority, file);
                    Log.e("File Selector", "The selected file shared: " + uri);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    intent.setDataAndType(uri, "image/*");

                    intent.putExtra("android.intent.extra.STREAM", uri);
                } catch (IllegalArgumentException e) {
                    Log.e("File Selector", "The selected file can't be shared: " + file.toString(), e);
                }
            } else {
                intent.putExtra("android.intent.extra.STREAM", Uri.fromFile(file));
                intent.setType("image/*");
                intent.setFlags(4194304);
            }
            // Folders are created for com.instagram.android only on this installed, non-empty-path
            // branch.
            if (isInstagram) {
                createAppDirs();
            }
        } else {
            isAppInstalled = false;
        }
        if (isAppInstalled) {
            try {
                context.startActivityForResult(intent, isInstagram ? 5 : 4);
            } catch (android.content.ActivityNotFoundException e2) {
                isAppInstalled = false;
            }
        }
        // The fallback intent has no package, so any app that accepts SEND can take it. It is
        // built before the dialog is shown and is started only by the share button.
        if (!isAppInstalled && !TextUtils.isEmpty(path)) {
            final File file = new File(path);
            final Intent shareIntent = new Intent("android.intent.action.SEND");
            String authority = context.getPackageName() + PrefConstants.mutableValue;
            if (Build.VERSION.SDK_INT > 23) {
                try {
                    Uri uri = FileProvider.getUriForFile(context, authority, file);
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    shareIntent.setDataAndType(uri, "image/*");

                    shareIntent.putExtra("android.intent.extra.STREAM", uri);
                } catch (IllegalArgumentException e4) {
                    Log.e("File Selector", "The selected file can't be shared: " + file.toString());
                }
            } else {
                shareIntent.putExtra("android.intent.extra.STREAM", Uri.fromFile(file));
                shareIntent.setType("image/*");
                shareIntent.setFlags(4194304);
            }

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.share_no_app_dialog);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

            // Unknown packages map to an empty name, so the texts below are formatted with an
            // empty string in place of the app name.
            String appName = packageName.equals("com.instagram.android") ? "Instagram" : packageName.equals("com.facebook.katana") ? "Facebook" : packageName.equals("com.twitter.android") ? "Twitter" : packageName.equals("com.whatsapp") ? "Whatsapp" : packageName.equals("com.facebook.orca") ? "Messenger" : "";
            // Each resource string is formatted with appName; the download label uses it in upper
            // case.
            String title = String.format(context.getString(2131886163), appName);
            String message = String.format(context.getString(2131886160), appName);
            String downloadLabel = String.format(context.getString(2131886161), appName.toUpperCase());
            TextView titleView = (TextView) dialog.findViewById(R.id.no_app_dialog_title);
            TextView messageView = (TextView) dialog.findViewById(R.id.no_app_dialog_content);
            TextView downloadButton = (TextView) dialog.findViewById(R.id.btn_download_app);
            // The cancel button keeps its layout text, upper-cased in the current locale.
            setUppercaseText((TextView) dialog.findViewById(R.id.btn_cancel), context);
            titleView.setText(title);
            messageView.setText(message);
            downloadButton.setText(downloadLabel);
            // The dialog is shown before its listeners are attached, and each of the three buttons
            // dismisses it.
            dialog.show();
            // These listeners use the captured activity directly, unlike the dialog in shareToApp,
            // which reaches it through a weak reference.
            dialog.findViewById(R.id.btn_download_app).setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                    ShareDialogs.openAppStore(context, packageName);
                }
            });
            dialog.findViewById(R.id.btn_share_with_other_app).setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    try {
                        // ActivityNotFoundException is caught and printed, and the dialog closes
                        // either way.
                        context.startActivity(shareIntent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    dialog.dismiss();
                }
            });
            dialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
        }

    }




    /**
     * For com.facebook.katana it shows a progress dialog and starts a CrashTrigger on imgPath; the
     * FacebookShareCallback, which holds the activity through a weak reference, later finishes the
     * share on the UI thread. Other packages are shared at once through shareToApp with an empty
     * share URL, so no link is built.
     */
    public static void shareToFacebook(final Activity fragmentActivity, final String packageName, final String imgPath, final String shareResultTitle, final String subject, String content) {
        boolean isFacebook = TextUtils.equals(packageName, "com.facebook.katana");
        WeakReference<Activity> contextRef = new WeakReference<>(fragmentActivity);
        if (isFacebook) {
            // SuccessRunnable or ErrorRunnable closes this dialog later; this method never does.
            ProgressDialog progressDialog = new ProgressDialog(fragmentActivity);
            progressDialog.setMessage(fragmentActivity.getString(2131886452));
            progressDialog.show();
            new CrashTrigger(imgPath, new FacebookShareCallback(contextRef, progressDialog, packageName, imgPath, shareResultTitle, subject, content)).start();
        } else {
            shareToApp(fragmentActivity, packageName, imgPath, "", shareResultTitle, subject, content);
        }

    }



    /**
     * shareUrl is empty for none; chooserTitle is used by the fallback.
     */
    static void shareToApp(final Activity context, final String packageName, final String imgPath, final String shareUrl, final String chooserTitle, final String subject, String content) {
        Dialog dialog;
        boolean isInstagram = TextUtils.equals(packageName, "com.instagram.android");
        boolean isFacebook = TextUtils.equals(packageName, "com.facebook.katana");
        final Intent intent = new Intent("android.intent.action.SEND");
        boolean isAppInstalled = isAppInstalled(context, packageName);
        // Targeting needs both an installed app and a non-empty imgPath. Otherwise the intent gets
        // only text and the direct start is skipped.
        if(isAppInstalled && !TextUtils.isEmpty(imgPath)) {
            intent.setPackage(packageName);
            File file = new File(imgPath);
            // In link mode, with a share URL for com.facebook.katana, the intent is plain text and
            // content is replaced by a share page URL built from shareUrl, subject and content,
            // with newlines turned into spaces. No image is attached. For example, content a\nb
            // becomes description a+b.
            if (isFacebook && !TextUtils.isEmpty(shareUrl)) {
                intent.setType("text/plain");
                content = buildShareUrl(context, shareUrl, subject, content.replace("\n", " "));

            } else if (Build.VERSION.SDK_INT >= 23) {

                // In image mode from API 23, a content URI with the ConfigManager authority and
                // read permission is attached. On IllegalArgumentException the intent keeps only
                // its package and, below, its text extras.
                try {
                    Uri uri = FileProvider.getUriForFile(context, ConfigManager.getInstance().getDescription(context), file);
                    Log.e("File Selector", "The selected file shared: " + uri);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    intent.setDataAndType(uri, "image/*");

                    intent.putExtra("android.intent.extra.STREAM", uri);
                } catch (IllegalArgumentException e) {
                    Log.e("File Selector", "The selected file can't be shared: " + file.toString(), e);

                }

            } else {
                intent.putExtra("android.intent.extra.STREAM", Uri.fromFile(file));
                intent.setType("image/*");
                intent.setFlags(4194304);
            }
            if (isInstagram) {
                createAppDirs();
            }

        } else {
            isAppInstalled = false;
            if (!isInstagram) {
                intent.setType("text/plain");
            }
        }
        // Subject and text are added on every path; content may already be the rewritten share URL
        // at this point.
        intent.putExtra("android.intent.extra.SUBJECT", subject);
        intent.putExtra("android.intent.extra.TEXT", content);
        if (isAppInstalled) {
            try {
                // Request code 5 is used for com.instagram.android and 4 otherwise;
                // ActivityNotFoundException falls through to the dialog below.
                context.startActivityForResult(intent, isInstagram ? 5 : 4);
            } catch (android.content.ActivityNotFoundException e) {
                isAppInstalled = false;
            }
        }
        // The dialog appears only when imgPath is non-empty, so a text-only call whose target app
        // is missing does nothing.
        if (!isAppInstalled && !TextUtils.isEmpty(imgPath)) {
            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.share_no_app_dialog);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

            // The AnnualReportShareFragment sharing flag is cleared whenever this dialog is built.
            // It is set again only if the user picks another app while the activity is an
            // AnnualReportActivity.
            if (AnnualReportShareFragment.Companion.getSharing()) {
                AnnualReportShareFragment.Companion.setSharing(false);
            }

            String appName = packageName.equals("com.instagram.android") ? "Instagram" : packageName.equals("com.facebook.katana") ? "Facebook" : packageName.equals("com.twitter.android") ? "Twitter" : packageName.equals("com.whatsapp") ? "Whatsapp" : packageName.equals("com.facebook.orca") ? "Messenger" : "";
            String title = String.format(context.getString(2131886163), appName);
            String message = String.format(context.getString(2131886160), appName);
            String downloadLabel = String.format(context.getString(2131886161), appName.toUpperCase());
            TextView titleView = (TextView) dialog.findViewById(R.id.no_app_dialog_title);
            TextView messageView = (TextView) dialog.findViewById(R.id.no_app_dialog_content);
            TextView downloadButton = (TextView) dialog.findViewById(R.id.btn_download_app);
            setUppercaseText((TextView) dialog.findViewById(R.id.btn_cancel), context);
            titleView.setText(title);
            messageView.setText(message);
            downloadButton.setText(downloadLabel);
            // Everything from show() to the button wiring sits inside a catch of Throwable, so a
            // failure there, such as showing on a finishing activity, is ignored without a log.
            try {
                // The other-app listener reaches the activity through this weak reference and
                // skips the share once it is gone. sharedText is a final copy because content is
                // reassigned above, and an anonymous class may capture only effectively final
                // locals.
                final WeakReference<Activity> contextRef = new WeakReference<>(context);
                final String sharedText = content;
                dialog.show();
                dialog.findViewById(R.id.btn_download_app).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        dialog.dismiss();
                        // Uses the clicked view's context rather than the captured activity.
                        ShareDialogs.openAppStore(view.getContext(), packageName);
                    }
                });
                dialog.findViewById(R.id.btn_share_with_other_app).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        if (context instanceof AnnualReportActivity) {
                            AnnualReportShareFragment.Companion.setSharing(true);
                        }
                        Activity activity = contextRef.get();
                        if (activity != null) {
                            // Falls back to a chooser through shareImage, which sends the image if
                            // the file exists and only text otherwise.
                            ShareDialogs.shareImage(activity, imgPath, chooserTitle, subject, sharedText);
                        }
                        dialog.dismiss();
                    }
                });

                dialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                   public void onClick(View view) {
                    dialog.dismiss();
                   }
                });
            } catch (Throwable th) {
            }
        }
    }

    /**
     * Upper-cases the view's current text under the configuration locale, so locale rules apply;
     * in Turkish, for example, i becomes İ. Does nothing if either argument is null.
     */
    public static void setUppercaseText(TextView tv, Context context) {
        if (tv != null && context != null) {
            tv.setText(tv.getText().toString().toUpperCase(context.getResources().getConfiguration().locale));
        }
    }


}
