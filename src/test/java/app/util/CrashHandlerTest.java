/*
 * Waits up to about two seconds for the default uncaught-exception handler to become a
 * FilteringExceptionHandler. It then lets a new thread die with an IllegalStateException and reads
 * the primary log file, expecting that exception's text.
 */
package app.util;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job: a worker thread's crash passes the filter that the start installs on to CrashReporter2, which writes it to the log file. */
@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

    @Test
    public void workerThreadCrashIsWrittenToTheLogFile() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        // CrashReporter installs its filter from a thread of its own.
        for (int i = 0; i < 200 && !(Thread.getDefaultUncaughtExceptionHandler() instanceof FilteringExceptionHandler); i++) {
            Thread.sleep(10);
        }

        Thread worker = new Thread(() -> {
            throw new IllegalStateException("counter thread died");
        });
        worker.start();
        // The uncaught handler runs on the dying thread before it ends, so once join returns the
        // log has been written.
        worker.join();

        String log = new String(Files.readAllBytes(FileLogger.getInstance().primaryLogFile(application).toPath()), StandardCharsets.UTF_8);
        // The expected text is the exception's toString: class name, colon, message.
        assertTrue(log.contains("java.lang.IllegalStateException: counter thread died"));
    }
}
