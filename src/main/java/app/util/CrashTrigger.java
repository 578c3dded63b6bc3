/*
 * Has no members and a private constructor, so it cannot be instantiated and serves only as a type
 * name.
 */
package app.util;

/**
 * Marks the test crashes of debug builds: the crash handler drops an exception thrown here.
 */
public final class CrashTrigger {
    private CrashTrigger() {
    }
}
