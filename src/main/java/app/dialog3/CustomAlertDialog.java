/*
 * Shows an alert with a title, a message, positive and negative buttons and a close icon, set up
 * through the nested AlertDialogBuilder. The builder collects texts, listeners and flags. build
 * copies them into a new dialog whose constructor has already inflated dialog_alert and bound its
 * views. create then calls applyContent to push those values into the views and attach click
 * handling before showing the dialog. A dialog from build alone keeps the layout's default texts
 * and its buttons do nothing.
 */
package app.dialog3;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

import app.lifecycle.TextDecoder;

public class CustomAlertDialog extends androidx.appcompat.app.AlertDialog implements View.OnClickListener {

    public static final String KEY_ALERT = TextDecoder.decode("JFA1bBdyHUQHYQtvZw==", "testflag");
    private TextView titleView;
    private TextView messageView;
    private View positiveButton;
    private TextView negativeButton;
    private ImageView closeButton;
    private TextView positiveTextView;

    private String title;
    private String message;
    private CharSequence positiveText;
    private CharSequence negativeText;
    private OnClickListener positiveListener;
    private OnClickListener negativeListener;

    /**
     * -1 means "not set", so applyContent leaves the layout's own background and text color;
     * positiveTextColor holds a color resource id, not an ARGB value.
     */
    private int positiveBackgroundRes = -1;
    private int positiveTextColor = -1;

    protected CustomAlertDialog(Context context) {
        super(context);
        // Inflated with a null parent because setView places the view inside the dialog's own
        // container.
        View content = LayoutInflater.from(context).inflate(R.layout.dialog_alert, null);
        bindViews(content);
        initHook();
        setView(content);
    }

    private void bindViews(View content) {
        titleView = (TextView) content.findViewById(R.id.title);
        messageView = (TextView) content.findViewById(R.id.tv_message);
        positiveButton = content.findViewById(R.id.btn_positive);
        negativeButton = (TextView) content.findViewById(R.id.tv_negative);
        positiveTextView = (TextView) content.findViewById(R.id.tv_positive);
        closeButton = (ImageView) content.findViewById(R.id.iv_close);
    }

    private void initHook() {
    }

    /**
     * Reads the fields that build copied in, so it must run after build; create is the only caller
     * and does this before show.
     */
    private void applyContent() {
        titleView.setText(title);
        messageView.setText(message);
        positiveTextView.setText(positiveText);
        negativeButton.setText(negativeText);
        if (positiveBackgroundRes != -1) {
            positiveButton.setBackgroundResource(positiveBackgroundRes);
        }
        if (positiveTextColor != -1) {
            // The id is resolved through getResources().getColor, so passing a raw color value
            // here would fail the resource lookup.
            positiveTextView.setTextColor(getContext().getResources().getColor(positiveTextColor));
        }
        positiveButton.setOnClickListener(this);
        negativeButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Positive and negative taps run their listener (if any) and fall through to dismiss; the
        // close icon cancels instead.
        if (id == R.id.btn_positive) {
            if (positiveListener != null) {
                positiveListener.onClick(this, BUTTON_POSITIVE);
            }
        } else if (id == R.id.iv_close) {
            // cancel fires the cancel listener and dismisses the dialog itself, so the return
            // skips the second dismiss below.
            cancel();
            return;
        } else if (id != R.id.tv_negative) {
            return;
        } else {
            if (negativeListener != null) {
                negativeListener.onClick(this, BUTTON_NEGATIVE);
            }
        }
        // Runs after the button listener, so that listener still sees the dialog showing.
        dismiss();
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getWindow();
        if (window != null) {
            // -2 is WRAP_CONTENT for both sides, and the no_color drawable replaces the default
            // window background so the layout's own shape shows.
            window.setLayout(-2, -2);
            window.setBackgroundDrawable(androidx.core.content.ContextCompat.getDrawable(getContext(), R.color.no_color));
        }
    }

    public static class AlertDialogBuilder {
        private Context context;
        private String title;
        private String message;
        private CharSequence positiveText;
        private OnClickListener positiveListener;
        private OnClickListener negativeListener;
        private OnDismissListener dismissListener;
        private OnCancelListener cancelListener;
        private CharSequence negativeText;
        private int positiveBackgroundRes = -1;
        private int positiveTextColor = -1;
        private boolean cancelable = true;
        private boolean canceledOnTouchOutside = true;

        public AlertDialogBuilder(Context context) {
            // Only the application context is kept; the dialog itself is built from the context
            // passed to build or create.
            this.context = context.getApplicationContext();
        }

        public CustomAlertDialog build(Context context) {
            CustomAlertDialog dialog = new CustomAlertDialog(context);
            dialog.title = this.title;
            dialog.message = this.message;
            dialog.positiveText = this.positiveText;
            dialog.positiveListener = this.positiveListener;
            dialog.negativeText = this.negativeText;
            dialog.negativeListener = this.negativeListener;
            dialog.positiveBackgroundRes = positiveBackgroundRes;
            dialog.positiveTextColor = positiveTextColor;
            // A null dismiss or cancel listener is passed through unchanged, leaving that event
            // without a callback.
            dialog.setOnDismissListener(dismissListener);
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            dialog.setOnCancelListener(cancelListener);
            return dialog;
        }

        public AlertDialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public AlertDialogBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * A null listener still lets the negative tap dismiss the dialog, because onClick only
         * skips the callback.
         */
        public AlertDialogBuilder setNegativeButton(String text, OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public AlertDialogBuilder setOnCancelListener(OnCancelListener listener) {
            this.cancelListener = listener;
            return this;
        }

        public AlertDialogBuilder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public AlertDialogBuilder setPositiveButton(String text, OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public AlertDialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        // Builds the dialog, fills in its views and shows it
        public CustomAlertDialog create(Context context) {
            CustomAlertDialog dialog = build(context);
            dialog.applyContent();
            dialog.show();
            return dialog;
        }
    }
}
