/*
 * Handler that passes each message to a weakly referenced target, so pending messages do not keep
 * the target alive, and drops messages once the target is gone. Exceptions from the target are
 * printed. When the target is a Context, they are also logged with the target's class name and the
 * message code in hex.
 */
package app.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import app.lifecycle.TextDecoder;
import app.util.EventLogger;

import java.lang.ref.WeakReference;

public class WeakHandler<T extends WeakHandler.MessageTarget> extends Handler
{

    private WeakReference<T> target;

    /**
     * 创建一个可安全持有弱引用对象的 Handler。
     *
     * @param target The target to hold a weak reference to.
     */
    public WeakHandler(T target) {
        this.target = new WeakReference<>(target);
    }

    @Override
    public void handleMessage(Message msg)
    {
        T inst = target.get();
        if (inst != null) {
            try {
                inst.handle(msg);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
                if (inst instanceof Context) {
                    EventLogger.logException((Context) inst, TextDecoder.decode("G2EaZB5lJGUdcwZnAyA=", "testflag") + inst.getClass().getSimpleName() + TextDecoder.decode("UzB4", "testflag") + Integer.toHexString(msg.what), throwable, false);
                }
            }
        }
    }

    public interface MessageTarget
    {
        /**
         * Called with every message the handler processes while the target is still reachable.
         */
        void handle(Message message);
    }
}
