/*
 * Builds a Thread that runs the Kotlin block. It applies the daemon flag, priority, name and
 * context class loader only when they are given, and starts the thread only on request. The
 * defaults variant fills arguments from a bit mask before delegating.
 */
package app.thread;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Intrinsics;

public final class ThreadStarter {
    public static final Thread newThread(boolean start, boolean daemon, ClassLoader contextClassLoader, String name, int priority, final Function0<Unit> block) {
        Intrinsics.checkNotNullParameter(block, "block");

        final Thread thread = new Thread() {
            @Override
            public void run() {
                block.invoke();
            }
        };
        if (daemon) {
            thread.setDaemon(true);
        }
        // Zero or a negative priority keeps the inherited priority. Thread.setPriority throws
        // IllegalArgumentException outside the range 1 to 10.
        if (priority > 0) {
            thread.setPriority(priority);
        }
        if (name != null) {
            thread.setName(name);
        }
        if (contextClassLoader != null) {
            thread.setContextClassLoader(contextClassLoader);
        }
        // When start is false, the caller receives an unstarted thread and must call start itself.
        if (start) {
            thread.start();
        }
        return thread;
    }

    // Applies the default for every argument whose bit is set in mask
    public static Thread newThreadWithDefaults(boolean start, boolean daemon, ClassLoader contextClassLoader, String name, int priority, Function0<Unit> block, int mask, Object marker) {
        // For example, mask 9 (bits 1 and 8) forces start=true and name=null and passes the other
        // arguments through. The default priority of -1 skips setPriority.
        return newThread((mask & 1) != 0 ? true : start, (mask & 2) != 0 ? false : daemon, (mask & 4) != 0 ? null : contextClassLoader, (mask & 8) != 0 ? null : name, (mask & 16) != 0 ? -1 : priority, block);
    }
}
