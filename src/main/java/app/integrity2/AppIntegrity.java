/*
 * Checks the app's signing certificate and ends the process when the check fails. verifyIntegrity
 * gets the signature through getSafeSignature, which returns an empty string when the package
 * manager's mPM object is a dynamic proxy or when isHookedApplication reports true. It then
 * compares the characters at indexes 151 to 181 of that text against a fixed hex string. Any
 * exception, including a signature too short to slice, also ends the process through terminateApp.
 */
package app.integrity2;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Process;

import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.charset.Charset;
import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;

import kotlin.random.Random;
import kotlin.random.RandomKt;

public final class AppIntegrity {

    public static final AppIntegrity INSTANCE = new AppIntegrity();
    /**
     * Seeded from the clock when the class loads; used only to pick the length of the compared
     * prefix.
     */
    private static final Random timeSeed = RandomKt.Random(System.currentTimeMillis());

    private AppIntegrity() { }

    /**
     * Kills its own process and then calls System.exit; the trailing throw runs only if both
     * return.
     */
    private void terminateApp() {
        int exitCode = 0;
        Process.killProcess(Process.myPid());
        System.exit(exitCode);
        throw new RuntimeException("System.exit returned normally, while it was supposed to halt JVM.");
    }

    private String getSafeSignature(Context context) {
        try {
            // Each detection returns an empty signature, which then fails the slice in
            // verifyIntegrity and ends the app.
            if (isProxiedPackageManager(context)) {
                return "";
            }
            if (isHookedApplication(context)) {
                return "";
            }
            return readSignature(context);
        } catch (Exception ignored) {
            return "";
        }
    }

    private boolean isProxiedPackageManager(Context context) {
        try {
            // Reads the private mPM field of the concrete PackageManager by reflection. If the
            // field is missing or inaccessible, the catch returns false and this check passes.
            Field mPM = context.getPackageManager().getClass().getDeclaredField("mPM");
            Intrinsics.checkNotNullExpressionValue(mPM, "context.packageManager.j\u2026s.getDeclaredField(\"mPM\")");
            mPM.setAccessible(true);
            Class proxyClass = mPM.get(context.getPackageManager()).getClass();
            return Proxy.isProxyClass(proxyClass);
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    // Walks the superclasses of the application class looking for an injected one.
    private boolean isHookedApplication(Context context) {
        Context appContext = context.getApplicationContext();
        String simpleName = appContext.getClass().getSimpleName();
        // An application class whose simple name isn't MyApp counts as hooked outright.
        if (!Intrinsics.areEqual(simpleName, "MyApp")) {
            return true;
        }
        // Walks upward until android.app.Application, which ends the search as not hooked. A
        // superclass whose name contains "Killer" before that point counts as hooked.
        for (Class superClass = appContext.getClass().getSuperclass(); superClass != null; superClass = superClass.getSuperclass()) {
            String className = superClass.getName();
            if (Intrinsics.areEqual(className, "android.app.Application")) {
                return false;
            }
            String name = superClass.getName();
            Intrinsics.checkNotNullExpressionValue(name, "superClass.name");
            if (StringsKt.contains(name, "Killer", false)) {
                return true;
            }
        }
        return false;
    }

    private String readSignature(Context context) {
        String signature = "";
        try {
            PackageManager packageManager = context.getPackageManager();
            String packageName = context.getPackageName();
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            Signature[] signatures = packageInfo.signatures;
            // Only the first signature is read.
            signature = signatures[0].toCharsString();
            Intrinsics.checkNotNullExpressionValue(signature, "{\n            @SuppressL\u2026toCharsString()\n        }");
        } catch (PackageManager.NameNotFoundException ignored) {
            // signature remains empty string
        }
        return signature;
    }

    // Compares a slice of the signing certificate with the expected bytes and kills the process on mismatch.
    public static final void verifyIntegrity(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        try {
            AppIntegrity app = INSTANCE;
            String signature = app.getSafeSignature(context);
            // Takes 31 characters, at indexes 151 through 181; a shorter string throws, and the
            // catch terminates the app.
            String expectedSignature = signature.substring(151, 182);
            Intrinsics.checkNotNullExpressionValue(expectedSignature, "this as java.lang.String\u2026ing(startIndex, endIndex)");
            Charset charset = Charsets.UTF_8;
            byte[] expectedBytes = expectedSignature.getBytes(charset);
            Intrinsics.checkNotNullExpressionValue(expectedBytes, "this as java.lang.String).getBytes(charset)");
            // Encoded with the same charset so the two arrays can be compared byte for byte.
            byte[] checkSignature = "54368696e6131133011060355040a13".getBytes(charset);
            Intrinsics.checkNotNullExpressionValue(checkSignature, "this as java.lang.String).getBytes(charset)");
            long now = System.currentTimeMillis();
            // The parity of the current milliseconds picks the comparison: even values compare a
            // random prefix, odd values compare the whole array.
            boolean isEven = now % 2 == 0;
            byte[] expectedData;
            byte[] actualData;
            if (isEven) {
                // Only a random-length prefix is compared.
                expectedData = expectedBytes;
                actualData = checkSignature;
                int i = 0;
                int halfLen = expectedData.length / 2;
                // With 31 bytes, halfLen is 15, so light falls between 0 and 14, and the loop
                // compares the first light + 1 bytes, from 1 to 15 of them.
                int light = timeSeed.nextInt(0, halfLen);
                while (true) {
                    if (i > light) {
                        isEven = true;
                        break;
                    }
                    if (expectedData[i] != actualData[i]) {
                        isEven = false;
                        break;
                    }
                    i++;
                }
                if (!isEven) {
                    // A mismatch within the prefix ends the process; otherwise the method returns
                    // without the full comparison.
                    INSTANCE.terminateApp();
                }
                return;
            } else {
                expectedData = expectedBytes;
                actualData = checkSignature;
            }
            // A full-length comparison, so the lengths must match as well as every byte.
            if (!Arrays.equals(actualData, expectedData)) {
                app.terminateApp();
            }
        } catch (Exception e) {
            // Every exception in the check ends the process, not just a failed comparison.
            e.printStackTrace();
            INSTANCE.terminateApp();
        }
    }
}
