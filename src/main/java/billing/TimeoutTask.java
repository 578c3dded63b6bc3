/*
 * Acts as a timeout guard scheduled to run after a delay. If the future has neither completed nor
 * been cancelled by then, it is cancelled with interruption, a warning is logged and the optional
 * callback runs; otherwise run does nothing.
 */
package billing;

import com.google.android.gms.internal.play_billing.zzb;

import java.util.concurrent.Future;

public final class TimeoutTask implements Runnable {
    public final Future future;
    public final Runnable callback;

    public TimeoutTask(Future future, Runnable runnable) {
        this.future = future;
        this.callback = runnable;
    }

    @Override
    public final void run() {
        Future future = this.future;
        Runnable runnable = this.callback;
        if (!future.isDone() && !future.isCancelled()) {
            future.cancel(true);
            zzb.zzk("BillingClient", "Async task is taking too long, cancel it!");
            if (runnable != null) {
                runnable.run();
            }
        }
    }
}
