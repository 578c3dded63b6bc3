/*
 * Shows and cancels one full-width custom toast, keeping a soft reference to the latest toast in
 * ToastHolder.INSTANCE. showToast inflates the layout, picks the network-error text or another
 * string resource, and stores the new toast before showing it. cancelToast cancels whatever that
 * reference still holds and then clears the holder.
 */
package app.dialog2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import app.lifecycle.TextDecoder;
import app.toast.ToastFactory;
import app.util.DimenUtil;

import java.lang.ref.SoftReference;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

public final class ToastHelper {
    public static final String logTag = TextDecoder.decode("KXUbTXU=","testflag");

    public static final void cancelToast() {
        // The toast may already have been reclaimed through the soft reference, in which case
        // nothing is cancelled; the holder is cleared in every case.
        ToastHolder holder = ToastHolder.INSTANCE;
        SoftReference<Toast> reference = holder.getToast();
        if (reference != null) {
            Toast toast = reference.get();
            if (toast != null) {
                toast.cancel();
            }
        }
        SoftReference<Toast> staleReference = holder.getToast();
        if (staleReference != null) {
            staleReference.clear();
        }
        holder.setToast(null);
    }

    @SuppressLint("SetTextI18n")
    public static final void showToast(Context context, boolean isError) {
        if(context == null){
            return;
        }
        try {
            LayoutInflater inflater = LayoutInflater.from(context);
            View v = inflater.inflate(R.layout.layout_toast_pg_custom, (ViewGroup)null);
            int screenWidth = DimenUtil.getScreenWidth(context);
            ViewGroup.LayoutParams layoutParams = v.findViewById(R.id.fl_root).getLayoutParams();
            // Makes the root span the whole screen width, since the view is inflated with no
            // parent.
            layoutParams.width = screenWidth;
            TextView textView = (TextView)v.findViewById(R.id.text);

            String text = isError ? context.getString(R.string.dialog_loading_error_network) : context.getString(2131886603);
            textView.setText(text);
            // Built with the application context, so the toast does not hold the caller's context.
            Toast toast = ToastFactory.create(context.getApplicationContext());

            ToastHolder.INSTANCE.setToast(new SoftReference<>(toast));
            toast.setView((View)v);
            toast.setDuration(0);
            int top = context.getResources().getDimensionPixelOffset(R.dimen.cm_dp_52);
            toast.setGravity(49, 0, top);
            toast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
