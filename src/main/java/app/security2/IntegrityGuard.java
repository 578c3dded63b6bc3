/*
 * Checks at runtime that part of the app's signing certificate matches an embedded value, and ends
 * the process otherwise. verifySignature gets the signature from readSignatureOrEmpty, which
 * returns an empty string when the package manager field looks proxied or the Application class
 * looks altered. It takes characters 104 to 134 and compares them either in full or up to a random
 * index from launchTime. Any exception also ends the process.
 */
package app.security2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;

import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.charset.Charset;
import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;

import app.random.BaseRandom;
import app.random.RandomFactory;

public final class IntegrityGuard {
    public static final IntegrityGuard INSTANCE = new IntegrityGuard();
    /**
     * 启动时间戳随机数生成器
     */
    private static final BaseRandom launchTime = RandomFactory.create(System.currentTimeMillis());

    private IntegrityGuard() {}

    private void killProcess() {
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
        // Reached only if both calls above return; the throw keeps callers from continuing.
        throw new RuntimeException("System.exit returned normally, while it was supposed to halt JVM.");
    }

    private String readSignatureOrEmpty(Context context) {
        try {
            if (isProxiedPackageManager(context)) return "";
            if (isTamperedApplication(context)) return "";
            return readSignature(context);
        } catch (Exception e) {
            return "";
        }
    }

    private boolean isProxiedPackageManager(Context context) {
        try {
            // Reads the non-public mPM field of the PackageManager's concrete class by reflection;
            // a missing field throws, is printed, and yields false.
            Field mPMField = context.getPackageManager().getClass().getDeclaredField("mPM");
            mPMField.setAccessible(true);
            Object mPM = mPMField.get(context.getPackageManager());
            if (Proxy.isProxyClass(mPM.getClass())) return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private boolean isTamperedApplication(Context context) {
        Context app = context.getApplicationContext();
        // Any application class whose simple name is not MyApp counts as altered.
        if (!Intrinsics.areEqual(app.getClass().getSimpleName(), "MyApp")) return true;

        Class<?> cls = app.getClass();
        do {
            cls = cls.getSuperclass();
            if (cls == null) return false;
            // Reaching android.app.Application or the top of the hierarchy means no superclass
            // name contained Killer, matched case-sensitively.
            if (Intrinsics.areEqual(cls.getName(), "android.app.Application")) return false;
        } while (!StringsKt.contains(cls.getName(), "Killer", false));

        return true;
    }

    private String readSignature(Context context) {
        String result;
        try {
            @SuppressLint("PackageManagerGetSignatures")
            android.content.pm.PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // Uses only the first entry of signatures; an unknown package name yields an empty
            // string.
            result = info.signatures[0].toCharsString();
        } catch (PackageManager.NameNotFoundException e) {
            result = "";
        }
        return result;
    }

    public static void verifySignature(Context context) {
        try {
            String signature = IntegrityGuard.INSTANCE.readSignatureOrEmpty(context);
            // A 31-character window, the same length as the literal below; a signature shorter
            // than 135 characters throws, and the catch kills the process.
            String targetSegment = signature.substring(104, 135);

            Charset charset = Charsets.UTF_8;
            byte[] sigBytes = targetSegment.getBytes(charset);
            byte[] targetBytes = "0c0603550408130548656e616e310e3".getBytes(charset);

            boolean isMatch;
            // An even millisecond clock value picks the partial comparison, and an odd one picks
            // the full Arrays.equals.
            if (System.currentTimeMillis() % 2 == 0L) {
                // 只比较随机长度的前缀
                BaseRandom random = IntegrityGuard.launchTime;
                int length = sigBytes.length / 2;
                int startIndex = 0;
                // sigBytes has 31 bytes, so length is 15, and the loop compares indices 0 through
                // endIndex inclusive.
                int endIndex = random.nextInt(startIndex, length);
                isMatch = true;
                if (startIndex <= endIndex) {
                    while (true) {
                        if (sigBytes[startIndex] != targetBytes[startIndex]) {
                            isMatch = false;
                            break;
                        }
                        if (startIndex == endIndex) break;
                        startIndex++;
                    }
                }
                int flag = isMatch ? 0x08000000 : 16;
                // A match gives 0x08000000 ^ 0x8000000 = 0 and the process survives; a mismatch
                // gives 16 ^ 0x8000000 = 0x8000010, which is nonzero and kills it.
                flag = flag ^ 0x8000000;
                if (flag != 0) {
                    INSTANCE.killProcess();
                }
            } else {
                isMatch = Arrays.equals(targetBytes, sigBytes);
                if (!isMatch) {
                    INSTANCE.killProcess();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            INSTANCE.killProcess();
        }
    }
}
