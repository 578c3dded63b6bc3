/*
 * One shared instance holds a list of runnables. run calls them in list order on the caller's
 * thread, and an exception from one stops the rest.
 */
package startup;

/**
 * Work that FeatureFlags.initialize runs once the flag caches are cleared.
 */
public final class StartupTasks {
    public static final StartupTasks INSTANCE = new StartupTasks();
    private final java.util.List<Runnable> tasks = new java.util.ArrayList<>();

    private StartupTasks() {
    }

    public void run() {
        for (Runnable task : tasks) {
            task.run();
        }
    }
}
