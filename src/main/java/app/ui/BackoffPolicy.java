/*
 * Delay gate for repeated calls. nextDelay grows the delay, by doubling in exponential mode or by
 * adding initialDelay otherwise, and caps it at maxDelay. shouldRetry compares the gap since the
 * previous call, in elapsed realtime, against that grown delay to decide whether a call goes
 * through. reset restores the initial delay.
 */
package app.ui;

import android.os.SystemClock;

public class BackoffPolicy
{
    private static final int MODE_EXPONENTIAL = 1;

    private final int mode; // MODE_EXPONENTIAL 或线性
    private final int initialDelay; // 初始延迟时间（毫秒）
    private final int maxDelay; // 最大延迟时间（毫秒）
    private long currentDelay; // 当前延迟时间（毫秒）
    private long lastCallTime = 0; // 上次调用时间（毫秒）
    private long lastRequestTime = 0; // 上次请求时间（毫秒）

    /**
     * 构造 BackoffPolicy 实例
     * @param initialDelay 初始延迟时间（毫秒）
     * @param maxDelay 最大延迟时间（毫秒）
     * @param mode 延迟时间增长模式（线性或指数）
     */
    public BackoffPolicy(int initialDelay, int maxDelay, int mode) {
        this.mode = mode;
        this.initialDelay = initialDelay;
        this.maxDelay = maxDelay;
        this.currentDelay = initialDelay;
    }

    /**
     * 计算下一个延迟时间（毫秒）
     * @return 下一个延迟时间（毫秒）
     */
    public long nextDelay() {
        // The delay grows before it is returned. Example with initial 100 and max 500: exponential
        // gives 200, 400, 500, 500, and linear gives 200, 300, 400, 500.
        if (mode == MODE_EXPONENTIAL)
        {
            currentDelay *= 2;
        }
        else
        {
            currentDelay += initialDelay;
        }

        if (currentDelay > maxDelay)
        {
            currentDelay = maxDelay;
        }

        return currentDelay;
    }

    public boolean shouldRetry(long reqInterval)
    {
        long currentTime = SystemClock.elapsedRealtime();
        // The delay advances on every call, even when it is only compared. The first call always
        // passes because lastCallTime starts at 0.
        boolean shouldIgnore = currentTime > lastCallTime + nextDelay();
        lastCallTime = currentTime;
        // A call within the current delay of the previous call resets the delay, and is refused if
        // it also falls within reqInterval of the last accepted request.
        if (!shouldIgnore)
        {
            reset();
            if (currentTime < lastRequestTime + reqInterval)
            {
                return false;
            }
        }
        // Only accepted calls update lastRequestTime.
        lastRequestTime = currentTime;
        return true;
    }

    /**
     * 重置当前延迟时间为初始延迟时间
     */
    public void reset() {
        currentDelay = initialDelay;
    }
}
