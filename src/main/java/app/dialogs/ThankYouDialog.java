/*
 * Non-cancelable bottom dialog with a single OK button, which dismisses the dialog and then calls
 * the listener's positive click. showResult picks one of two text sets, depending on whether the
 * given type equals the shared currentType.
 */
package app.dialogs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import app.lifecycle.TextDecoder;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

public class ThankYouDialog extends NonCancelableBottomDialog {

    /**
     * Both views are assigned in bindViews, which runs inside the super constructor before this
     * class's constructor body.
     */
    private TextView titleView;
    private TextView descriptionView;
    // Type for which the already-rated message is shown
    public static int currentType = 1;
    // Any other type shows the plain thank-you message
    public static final int TYPE_DEFAULT = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.layout_dialog_feedback_thank;
    }

    @Override
    public String getScreenName() {
        return TextDecoder.decode("NWURZDBhCmuIhPjo1qKKvN7nm5c=", "testflag");
    }

    public ThankYouDialog(Context context, DialogCallback listener) {
        super(context, listener);
    }

    @Override
    protected void bindViews(View view) {
        titleView = view.findViewById(R.id.tv_title);
        descriptionView = view.findViewById(R.id.tv_description);
        final View okView = view.findViewById(R.id.tv_ok);
        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss() goes through NonCancelableBottomDialog, so the listener receives
                // onDismiss before onPositiveClick(null).
                dismiss();
                if (listener != null) {
                    listener.onPositiveClick(null);
                }
            }
        });
    }

    @SuppressLint("SetTextI18n")
    public void showResult(int type) {
        // Either view is null only if the layout lacks that id; showResult then leaves the texts
        // unchanged.
        if (descriptionView == null || titleView == null) {
            return;
        }
        Context ctx = descriptionView.getContext();
        // With currentType at its initial value of 1, showResult(1) shows the combined title and
        // hides the description. showResult(TYPE_DEFAULT) shows a separate title and a visible
        // description. Because currentType is static, changing it affects every instance.
        if (currentType == type) {
            // The title joins a formatted string and a second string with a newline, so all the
            // text sits in the title view.
            titleView.setText(ctx.getString(2131886860, ctx.getString(2131886159)) + "\n" + ctx.getString(2131886641));
            descriptionView.setVisibility(View.GONE);
        } else {
            titleView.setText(ctx.getString(2131886864));
            descriptionView.setVisibility(View.VISIBLE);
            descriptionView.setText(ctx.getString(2131886863));
        }
    }
}
