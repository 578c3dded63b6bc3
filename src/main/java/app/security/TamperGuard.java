/*
 * Checks at runtime that the app's signing certificate matches a stored value, and kills the
 * process when it does not or when the check itself fails. verifyIntegrity reads the certificate
 * string through getSafeSignature and compares a fixed 31-character slice of it with the stored
 * string. getSafeSignature returns an empty string when the package manager is a dynamic proxy or
 * the Application class looks replaced. Any exception, including the substring call failing on an
 * empty or short signature, ends in killApp.
 */
package app.security;

import android.content.Context;
import android.content.pm.PackageManager;

import kotlin.jvm.internal.Intrinsics;
import app.random.BaseRandom;
import app.random.RandomFactory;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Arrays;

public final class TamperGuard {
    public static final TamperGuard INSTANCE = new TamperGuard();

    private static final BaseRandom seedSource = RandomFactory.create(System.currentTimeMillis());

    private TamperGuard() {}

    // -- public api --

    public static void verifyIntegrity(Context ctx) {
        Intrinsics.checkNotNullParameter(ctx, "context");
        try {
            TamperGuard guard = INSTANCE;
            String raw = guard.getSafeSignature(ctx);
            // fragment of the signing certificate, compared against the expected value
            String slice = raw.substring(1426, 1457);

            byte[] actual = slice.getBytes(Charsets.UTF_8);
            byte[] expected = "5dd1fc06df68bfd6c9ccf9ba19b3b2e".getBytes(Charsets.UTF_8);

            boolean ok;
            long tick = System.currentTimeMillis();
            // On an even timestamp only limit + 1 leading bytes are compared, with limit drawn
            // from the random source using bounds 0 and actual.length / 2 (15 for a 31-byte
            // slice); on an odd timestamp the whole arrays are compared.
            if (tick % 2 == 0L) {
                // byte-wise check with random early-exit depth
                int limit = seedSource.nextIntInRange(0, actual.length / 2);
                boolean eq = true;
                for (int i = 0; i <= limit; i++) {
                    if (actual[i] != expected[i]) {
                        eq = false;
                        break;
                    }
                }
                ok = eq;
            } else {
                ok = Arrays.equals(expected, actual);
            }

            if (!ok) {
                guard.killApp();
            }
        } catch (Exception e) {
            e.printStackTrace();
            INSTANCE.killApp();
        }
    }

    // -- internals --

    private void killApp() {
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
        throw new RuntimeException("System.exit returned normally, while it was supposed to halt JVM.");
    }

    /**
     * Any detected hook or exception yields an empty string, which makes the substring in
     * verifyIntegrity throw and so ends in killApp.
     */
    private String getSafeSignature(Context ctx) {
        try {
            if (isHookedPackageManager(ctx)) return "";
            if (isHookedApplication(ctx)) return "";
            return readSignature(ctx);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Reads the package manager's private mPM field by reflection and reports true when its value
     * is a java.lang.reflect.Proxy instance; a reflection failure is printed and counts as not
     * hooked.
     */
    private boolean isHookedPackageManager(Context ctx) {
        try {
            Field f = ctx.getPackageManager().getClass().getDeclaredField("mPM");
            Intrinsics.checkNotNullExpressionValue(f, "context.packageManager.j…s.getDeclaredField(\"mPM\")");
            f.setAccessible(true);
            return Proxy.isProxyClass(f.get(ctx.getPackageManager()).getClass());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Treats the application as replaced when its simple class name is not MyApp, or when any
     * superclass below android.app.Application has a name containing Killer.
     */
    private boolean isHookedApplication(Context ctx) {
        Context app = ctx.getApplicationContext();
        if (!Intrinsics.areEqual(app.getClass().getSimpleName(), "MyApp")) {
            return true;
        }
        Class<?> klazz = app.getClass();
        do {
            klazz = klazz.getSuperclass();
            if (klazz == null || Intrinsics.areEqual(klazz.getName(), "android.app.Application")) {
                break;
            }
            String name = klazz.getName();
            Intrinsics.checkNotNullExpressionValue(name, "superClass.name");
            if (StringsKt.contains(name, "Killer", false)) {
                return true;
            }
        } while (true);
        return false;
    }

    /**
     * Returns the first signature as a hex character string, or an empty string when the package
     * is not found.
     */
    private String readSignature(Context ctx) {
        String sig;
        try {
            sig = ctx.getPackageManager()
                    .getPackageInfo(ctx.getPackageName(), PackageManager.GET_SIGNATURES)
                    .signatures[0]
                    .toCharsString();
            Intrinsics.checkNotNullExpressionValue(sig, "{\n            @SuppressL…toCharsString()\n        }");
        } catch (PackageManager.NameNotFoundException e) {
            sig = "";
        }
        return sig;
    }
}
