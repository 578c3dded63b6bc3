package app.integrity;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Process;

import kotlin.text.StringsKt;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;

import kotlin.random.Random;
import kotlin.random.RandomKt;

/**
 * Process-wide singleton that checks a slice of the app's signing signature and kills the process
 * on any mismatch or error.
 */
public final class AppIntegrityGuard {
    public static final AppIntegrityGuard instance;
    private static final Random random;

    static {
        instance = new AppIntegrityGuard();
        // Seeded from the clock when the class loads; used only to pick the prefix length in
        // verifySignature.
        random = RandomKt.Random(System.currentTimeMillis());
    }

    private AppIntegrityGuard() {
    }

    /**
     * Never returns normally. The throw runs only if both the kill and the exit calls return.
     */
    private final void killProcess() {
        Process.killProcess(Process.myPid());
        System.exit(0);
        throw new RuntimeException("System.exit returned normally, while it was supposed to halt JVM.");
    }

    /**
     * Get signature safely with hooking detection
     */
    private final String getSafeSignature(Context context) {
        // Every failure path returns an empty string, so the substring in verifySignature throws
        // and the process is killed.
        try {
            // Check if PackageManager is proxied
            if (isPackageManagerProxied(context)) {
                return "";
            }

            // Check if application is hooked
            if (isHookedApplication(context)) {
                return "";
            }

            // Get signature safely
            return getSignature(context);
        } catch (Exception e) {
            // If any error occurs, return empty signature
            return "";
        }
    }

    /**
     * Check if PackageManager is proxied
     */
    private final boolean isPackageManagerProxied(Context context) {
        try {
            // If the mPM field is absent or unreadable, the exception is swallowed and the check
            // reports not proxied.
            Field field = context.getPackageManager().getClass().getDeclaredField("mPM");
            Intrinsics.checkNotNullExpressionValue(field, "context.packageManager.j\u2026s.getDeclaredField(\"mPM\")");
            field.setAccessible(true);

            // Get the PackageManager's internal object
            Object pm = field.get(context.getPackageManager());

            // Check if it's a Proxy instance
            return Proxy.isProxyClass(pm.getClass());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Check if application is hooked (simple detection)
     */
    private final boolean isHookedApplication(Context context) {
        Context appContext = context.getApplicationContext();

        // The application class is expected to be named MyApp
        if (!Intrinsics.areEqual(appContext.getClass().getSimpleName(), "MyApp")) {
            return true;
        }

        // Check class hierarchy for suspicious classes
        Class<?> superClass = appContext.getClass();
        // Starts at the superclass and stops at android.app.Application or the top of the
        // hierarchy. Any class name in between containing Killer counts as hooked.
        while (true) {
            superClass = superClass.getSuperclass();

            // We've reached the top of hierarchy
            if (superClass == null || Intrinsics.areEqual(superClass.getName(), "android.app.Application")) {
                return false;
            }

            String name = superClass.getName();
            Intrinsics.checkNotNullExpressionValue(name, "superClass.name");

            // Check for killer-related classes
            if (StringsKt.contains(name, "Killer", false)) {
                return true;
            }
        }
    }

    /**
     * Get signature from package manager
     */
    private final String getSignature(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_SIGNATURES);
            // Only the first signature is read. A missing package yields an empty string, which
            // fails later.
            return packageInfo.signatures[0].toCharsString();
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Verify application signature (public API)
     */
    public static final void verifySignature(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");

        try {
            AppIntegrityGuard guard = instance;

            // Get signature with hooking detection
            String signature = guard.getSafeSignature(context);

            // Only characters 1182 through 1212 are compared, 31 in all, matching the 31-character
            // expected value. A shorter signature throws here and ends in killProcess.
            String substring = signature.substring(1182, 1213);
            Intrinsics.checkNotNullExpressionValue(substring, "this as java.lang.String\u2026ing(startIndex, endIndex)");

            byte[] bytes = substring.getBytes(kotlin.text.Charsets.UTF_8);
            Intrinsics.checkNotNullExpressionValue(bytes, "this as java.lang.String).getBytes(charset)");

            String substring2 = "1d0e0416041468d83845424b7d1ec0a";
            byte[] bytes2 = substring2.getBytes(kotlin.text.Charsets.UTF_8);

            // Alternate between a random-length prefix check and a full comparison
            if (System.currentTimeMillis() % 2 == 0L) {
                // Compare a random-length prefix
                int min = random.nextInt(0, bytes.length / 2);
                boolean mismatch = false;

                for (int i = 0; i <= min; i++) {
                    if (bytes[i] != bytes2[i]) {
                        mismatch = true;
                        break;
                    }
                }

                if (mismatch) {
                    instance.killProcess();
                }
            } else {
                // Standard array comparison
                if (!Arrays.equals(bytes2, bytes)) {
                    guard.killProcess();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Kill app on any error
            instance.killProcess();
        }
    }
}
