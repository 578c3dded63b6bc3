/*
 * Click listener base that forwards a click to onDebouncedClick only if over 1000 ms of
 * elapsedRealtime passed since the last forwarded one.
 */
package app.strings;

import android.os.SystemClock;
import android.view.View;

public abstract class DebouncedClickHandler implements View.OnClickListener {

    private long lastClickTime = 0;

    /** 子类实现具体的点击业务逻辑 */
    public abstract void onDebouncedClick(View v);

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime > 1000) { // 1秒内只允许一次
            // Only forwarded clicks reset the window, so clicks at 5000 and 5600 ms forward only
            // the first.
            lastClickTime = now;
            onDebouncedClick(v);
        }
    }
}
