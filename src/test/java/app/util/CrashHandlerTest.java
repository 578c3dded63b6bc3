package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 34: the crash handler that MyApp installs passes a crash it does not filter on to the handler before it. */
@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

    @Test
    public void unfilteredBackgroundCrashReachesThePreviousHandler() throws Exception {
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> seen = new ArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> seen.add(e));
        try {
            CrashReporter.getInstance().installExceptionHandler(RuntimeEnvironment.getApplication());
            for (int i = 0; i < 200 && !(Thread.getDefaultUncaughtExceptionHandler() instanceof FilteringExceptionHandler); i++) {
                Thread.sleep(10);
            }
            assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof FilteringExceptionHandler);

            Thread worker = new Thread(() -> {
                throw new IllegalStateException("counter thread died");
            });
            worker.start();
            worker.join();
            assertEquals("counter thread died", seen.get(0).getMessage());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}
