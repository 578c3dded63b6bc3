/*
 * Bottom-anchored share dialog with four icons. Tapping any of the four posts a fixed message code
 * for that icon to the given Handler and then closes the dialog. The Handler is held weakly, so
 * clicks after it has been collected only dismiss.
 */
package app.share;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import java.lang.ref.WeakReference;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

/**
 * 分享半屏弹窗，点击后退出。
 */

public class SharePopupDialog extends AlertDialog implements View.OnClickListener {

    /**
     * Weak, so the dialog does not keep the handler, or anything it references, alive.
     */
    private WeakReference<Handler> handlerRef;

    public SharePopupDialog(Context context, Handler handler) {
        super(context);

        handlerRef = new WeakReference<>(handler);

        View v = LayoutInflater.from(context).inflate(R.layout.dialog_share_popup, null);
        // Listeners are bound before setView. All four ids must exist in the inflated layout, or
        // findViewById returns null and this call throws.
        bindClickListeners(v);

        setView(v);
    }

    private void bindClickListeners(View v) {
        v.findViewById(R.id.iv_fb).setOnClickListener(this);
        v.findViewById(R.id.iv_twitter).setOnClickListener(this);
        v.findViewById(R.id.iv_ins).setOnClickListener(this);
        v.findViewById(R.id.iv_more).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Handler mainHandler = handlerRef.get();
        if (mainHandler != null) {
            int id = v.getId();
            if (id == R.id.iv_fb) {
                mainHandler.sendEmptyMessage(1280);
            } else if (id == R.id.iv_twitter) {
                mainHandler.sendEmptyMessage(1282);
            } else if (id == R.id.iv_ins) {
                mainHandler.sendEmptyMessage(1281);
            } else if (id == R.id.iv_more) {
                mainHandler.sendEmptyMessage(1283);
            }
        }
        // Runs for every click, even when the handler is gone or the id matched none of the four.
        dismiss();
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getWindow();
        if (window != null) {
            // Set in onStart, once the window exists, so the dialog spans the full width, wraps
            // its content height and sits at the bottom centre on a color-resource background.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            window.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.color.black_87));
        }
    }
}
