/*
 * Shows a bottom dialog with close, cancel and confirm views. Confirm sends a local broadcast
 * whose intent carries a boolean extra set to true. Close and cancel only log a tagged event.
 * Every click ends in dismiss. onStart logs a page view and positions the window at the bottom of
 * the screen.
 */
package app.dialog;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.lifecycle.TextDecoder;
import app.util.EventLogger;
import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

public class QueryFitDialog extends AlertDialog implements View.OnClickListener {

    /**
     * Assigned in bindViews. setListeners dereferences the three clickable ones, so it must run
     * after bindViews.
     */
    ImageView closeIcon;
    TextView titleView;
    TextView descView;
    TextView confirmButton;
    TextView cancelButton;

    public QueryFitDialog(@NonNull Context context) {
        super(context, R.style.BottomUpDialog);
        LayoutInflater inflater = LayoutInflater.from(context);
        View contentView = inflater.inflate(R.layout.dialog_query_fit, null);
        bindViews(contentView);
        setListeners(context);
        setView(contentView);
    }

    private void bindViews(View contentView) {
        closeIcon = contentView.findViewById(R.id.iv_close);

        confirmButton = contentView.findViewById(R.id.tv_confirm_button);
        cancelButton = contentView.findViewById(R.id.tv_cancel_button);
        titleView = contentView.findViewById(R.id.tv_title);
        descView = contentView.findViewById(R.id.tv_sub);
    }

    private String getPageName() {
        return TextDecoder.decode("moL06N23jb3R5_OoIGkb5du51qqX", "testflag");
    }

    private void setListeners(Context context) {
        closeIcon.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    /**
     * A click on any id, even one matching no branch, still ends in dismiss.
     */
    @Override
    public void onClick(View v) {
        Context context = v.getContext();
        final int id = v.getId();
        if (id == R.id.iv_close) {
            EventLogger.logEventWithTag(
                    context,
                    TextDecoder.decode("lILN5fW7", "testflag"), getPageName(), TextDecoder.decode(
                            "loXH6eWt", "testflag"
                    ), null
            );
        } else if (id == R.id.tv_cancel_button) {
            EventLogger.logEventWithTag(
                    context,
                    TextDecoder.decode("lILN5fW7", "testflag"), getPageName(),
                    TextDecoder.decode("l73L5-aojIbr59qugrzP5uOf1Jmo", "testflag"), null
            );
        } else if (id == R.id.tv_confirm_button) {
            // Receivers registered with LocalBroadcastManager for this action get the confirm
            // result; the true extra marks it.
            Intent intent = new Intent(
                    TextDecoder.decode(
                            "A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rTDxDNUwtQjtPL0QkQTVUMEcoT3ZMd18ZSSBfMU8sQSFUSA==",
                            "testflag"
                    )
            );
            intent.putExtra(TextDecoder.decode("GGUNXxVvBmcCZThmD3QwdAhfUm9cbjpjdA==", "testflag"), true);
            LocalBroadcastManager.getInstance(context).sendBroadcast(
                    intent
            );
            // The confirm event is logged after the broadcast is sent.
            EventLogger.logEventWithTag(
                    context,
                    TextDecoder.decode("lILN5fW7", "testflag"), getPageName(),
                    TextDecoder.decode("lrz05eKvLm8BZwtlIGl0", "testflag"), null
            );

        }

        dismiss();
    }

    @Override
    public void onStart() {
        // Logs a page view on each start, then makes the window full width and content height,
        // pinned to the bottom centre with the no_color background. Back presses and outside taps
        // are not disabled, so they close the dialog without any click event.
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
