/*
 * Shows a bottom dialog with confirm and cancel buttons about adding a widget. Confirm calls
 * ShortcutWidgetHelper.requestPinWidget, while cancel only logs. Each button logs a tagged event
 * under the page name and a value event under the category used at construction, and each ends in
 * dismiss. onStart logs a page view and positions the window at the bottom.
 */
package app.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import app.lifecycle.TextDecoder;
import app.util.EventLogger;
import app.util.ShortcutWidgetHelper;
import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

public class QueryWidgetDialog extends AlertDialog implements View.OnClickListener {

    /**
     * Assigned in bindViews; only the two buttons get click listeners.
     */
    TextView titleView;
    TextView descView;
    TextView confirmButton;
    TextView cancelButton;

    public QueryWidgetDialog(@NonNull Context context) {
        super(context, R.style.BottomUpDialog);
        LayoutInflater inflater = LayoutInflater.from(context);
        View contentView = inflater.inflate(R.layout.dialog_query_widget, null);
        bindViews(contentView);
        setListeners(context);
        setView(contentView);
        // This event is logged when the dialog is built, so constructing it without calling show
        // still records it.
        EventLogger.logEventWithValues(
                context,
                TextDecoder.decode("lrD76fGojbvY5duVg6-8", "testflag"), TextDecoder.decode(
                        "lrHh59a6j5Ww", "testflag"
                ), null
        );
    }

    private void bindViews(View contentView) {

        confirmButton = contentView.findViewById(R.id.tv_confirm_button);
        cancelButton = contentView.findViewById(R.id.tv_cancel_button);
        titleView = contentView.findViewById(R.id.tv_title);
        descView = contentView.findViewById(R.id.tv_desc);
    }

    private String getPageName() {
        return TextDecoder.decode("moL06N23j7fV5e2gg7Dg6eSo1buE5eO5k6qX", "testflag");
    }

    private void setListeners(Context context) {

        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Context context = v.getContext();
        final int id = v.getId();
        // Cancel logs two events: a tagged one under the page name, and a value one under the same
        // category as the constructor's event.
        if (id == R.id.tv_cancel_button) {
            EventLogger.logEventWithTag(
                    context,
                    TextDecoder.decode("lILN5fW7", "testflag"), getPageName(), TextDecoder.decode(
                            "l7j55sW7jIrO5dePj4PH5Ny2", "testflag"
                    ), null
            );
            EventLogger.logEventWithValues(
                    context,
                    TextDecoder.decode("lrD76fGojbvY5duVg6-8", "testflag"),
                    TextDecoder.decode("PW8AIDxvHub7sA==", "testflag"), null
            );
        } else if (id == R.id.tv_confirm_button) {
            // The pin request is made before the events are logged; what the user then sees
            // depends on the helper.
            ShortcutWidgetHelper.requestPinWidget(context, false, "");
            EventLogger.logEventWithTag(
                    context, TextDecoder.decode("lILN5fW7", "testflag"),
                    getPageName(),
                    TextDecoder.decode("lbfP5figjLDh6eSogru2", "testflag"), null
            );
            EventLogger.logEventWithValues(
                    context,
                    TextDecoder.decode("lrD76fGojbvY5duVg6-8", "testflag"),
                    TextDecoder.decode("lILN5fW7j4n95duAgJWw", "testflag"), null
            );
        }

        // Both buttons end here, so the dialog closes whether or not the pin request succeeds.
        dismiss();
    }

    @Override
    public void onStart() {
        // Logs a page view on each start, then sets full width, content height, bottom centre
        // gravity and the no_color background. Back presses and outside taps stay enabled and
        // close the dialog without logging.
        super.onStart();
        EventLogger.logMessage(getContext(), getPageName());
        Window window = getWindow();
        if (null != window) {
            window.setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            window.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.color.no_color));
        }
    }
}
