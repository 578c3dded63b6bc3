package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.steps.widgets.imitategoogleratelayout.RateLayout;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

/**
 * Star rating prompt. The user picks 1-5 stars and confirms: 5 stars report onRated, fewer
 * report onFeedback. Closing it in any way reports onDismissed.
 */
public class RateDialog extends Dialog {
    /** Store app that the rate link is handed to. */
    public static String storePackage = "com.android.vending";

    private final boolean darkMode;
    private RateCallback callback;
    private RateLayout rateLayout;
    private TextView submitView;

    /** showTitle: whether the question above the stars shows. */
    private final boolean showTitle;

    public RateDialog(Context context, boolean showTitle, boolean darkMode) {
        super(context);
        this.showTitle = showTitle;
        this.darkMode = darkMode;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_rate);
        View root = findViewById(R.id.ll_rate_root);
        root.setBackgroundResource(darkMode ? R.color.dark_1e2128 : R.color.p8_dialog_bg);
        findViewById(R.id.tv_rate_title).setVisibility(showTitle ? View.VISIBLE : View.GONE);
        rateLayout = findViewById(R.id.rate_layout);
        submitView = findViewById(R.id.tv_rate_submit);
        submitView.setEnabled(false);
        rateLayout.setClickListener(new RateLayout.OnRateClickListener() {
            @Override
            public void onRateClick(int star) {
                submitView.setEnabled(star > 0);
                if (callback != null) {
                    callback.onRateEvent("rate_dialog", "star", String.valueOf(star));
                }
            }
        });
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int star = rateLayout.getStarValue();
                if (star <= 0) {
                    return;
                }
                dismiss();
                if (callback != null) {
                    if (star >= 5) {
                        callback.onRated(star);
                    } else {
                        callback.onFeedback(star);
                    }
                }
            }
        });
        findViewById(R.id.iv_rate_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void show(Activity activity, RateCallback callback) {
        this.callback = callback;
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (RateDialog.this.callback != null) {
                    RateDialog.this.callback.onDismissed();
                }
            }
        });
        if (activity.isFinishing()) {
            return;
        }
        try {
            show();
        } catch (RuntimeException e) {
            callback.onError(e);
            return;
        }
        callback.onDialogOpened();
    }
}
