/*
 * Checks the app's own signing certificate and ends the process on a mismatch or on any error.
 * First, the certificate's character form is read, unless a proxied package manager or an
 * application superclass whose name contains "Killer" is found. Then a 31-character slice of it is
 * compared with a fixed literal. The time parity decides whether the comparison is a full
 * comparison or a prefix of random length.
 */
package security;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.Signature;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.charset.Charset;
import java.util.Arrays;

import app.random.BaseRandom;
import app.random.RandomFactory;
import kotlin.text.Charsets;

public final class SignatureGuard {
    public static final SignatureGuard INSTANCE = new SignatureGuard();

    private SignatureGuard() {
    }

    /**
     * Seeded once with the current time when the class loads, and used only to choose the prefix
     * length.
     */
    private static final BaseRandom key = RandomFactory.create(System.currentTimeMillis());

    public static void verify(Context context) {
        try {
            SignatureGuard signatureGuard = SignatureGuard.INSTANCE;
            // When getSafeSignature returns an empty string, this substring throws. The catch
            // below then ends the process, so any detected hook is treated as a mismatch.
            String signature = INSTANCE.getSafeSignature(context).substring(333, 364);
            Charset charset = Charsets.UTF_8;
            byte[] realSignature = signature.getBytes(charset);
            byte[] fakeSignature = "6303232393035353333345a306c310b".getBytes(charset);
            if (System.currentTimeMillis() % 2 == 0) {
                // Compares only a random-length prefix of the signature bytes
                int i = 0;
                // Indices 0 through upperBound are compared inclusively. With 31 bytes, the bound
                // passed is 15, so a short prefix can match even when later bytes differ.
                int upperBound = key.nextIntInRange(0, realSignature.length / 2);
                boolean result = true;
                while (true) {
                    if (i > upperBound) {
                        break;
                    }
                    if (realSignature[i] != fakeSignature[i]) {
                        result = false;
                        break;
                    }
                    i++;
                }
                if (!result) {
                    INSTANCE.killApp();
                }
            } else {
                // Compares all 31 bytes, which also requires both arrays to have the same length.
                boolean equals = Arrays.equals(fakeSignature, realSignature);
                if (!equals) {
                    signatureGuard.killApp();
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            INSTANCE.killApp();
        }
    }

    private void killApp() {
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
        // Reached only if both termination calls return.
        throw new RuntimeException("System.exit returned normally, while it was supposed to halt JVM.");
    }

    /**
     * Returns an empty string whenever a hook is detected or any exception occurs.
     */
    private String getSafeSignature(Context context) {
        String sign;
        try {
            if (isProxyHooked(context)) {
                sign = "";
            } else if (hasKillerSuperclass(context)) {
                sign = "";
            } else {
                sign = getSignatureChars(context);
            }
        } catch (Exception exception) {
            sign = "";
        }
        return sign;
    }

    /**
     * Reads the private mPM field of the package manager's class by reflection. The check is true
     * only if that field's value belongs to a dynamic java.lang.reflect.Proxy class. Any failure
     * to read the field counts as not hooked.
     */
    private boolean isProxyHooked(Context context) {
        try {
            Field mPMField = context.getPackageManager().getClass().getDeclaredField("mPM");
            mPMField.setAccessible(true);
            if (Proxy.isProxyClass(mPMField.get(context.getPackageManager()).getClass())) {
                return true;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return false;
    }

    private boolean hasKillerSuperclass(Context context) {
        Context appContext = context.getApplicationContext();
        // An application class whose simple name is anything other than MyApp counts as tampered.
        if (!appContext.getClass().getSimpleName().equals("MyApp")) {
            return true;
        }
        String appName = "android.app.Application";
        Class<?> cls = appContext.getClass();
        // Walks up the superclass chain. The walk returns false on reaching
        // android.app.Application or the top of the chain, and true as soon as a superclass name
        // contains Killer.
        while (true) {
            Class<?> superClass = cls.getSuperclass();
            if (superClass == null) {
                return false;
            }
            if (appName.equals(superClass.getName())) {
                return false;
            }
            String superClassName = superClass.getName();
            if (superClassName.contains("Killer")) {
                return true;
            }
            cls = superClass;
        }
    }

    private String getSignatureChars(Context context) {
        String sign;
        try {
            // Only the first signature is used. Exceptions other than NameNotFoundException go to
            // getSafeSignature's catch, which also returns an empty string.
            Signature[] signatures = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            @SuppressLint("PackageManagerGetSignatures") String sign1 = signatures[0].toCharsString();
            sign = sign1;
        } catch (NameNotFoundException exception) {
            sign = "";
        }
        return sign;
    }
}
