/*
 * Shows a bottom dialog saying a notification permission is required, with a confirm button and a
 * close icon. Each click sets result (1 for confirm, 2 for close) and then calls dismiss, which
 * reads result to decide whether to send a local broadcast. Confirm sends its own broadcast
 * straight from onClick. Close, or a dismissal with no click when sendOnDismiss is set, sends a
 * different broadcast from dismiss. Events are logged on construction, on each start and on each
 * click.
 */
package app.dialog;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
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

public class PermissionTipDialog extends AlertDialog implements View.OnClickListener {

    /**
     * Used both as the event category and as the page name. The constructor decodes the same
     * string again rather than reading this field.
     */
    public static final String eventCategory = TextDecoder.decode("lq7u5M-NjrTM6MGBgI7n5vqD1LyL5_WX", "testflag");

    /**
     * Set true on any click and never reset in this class.
     */
    protected boolean clicked = false;
    private boolean sendOnDismiss = false;
    /**
     * 0 means no click yet, 1 means confirm and 2 means close. Only dismiss reads it.
     */
    private int result = 0;

    public PermissionTipDialog(@NonNull Context context) {
        this(context, false);
    }

    /**
     * When sendOnDismiss is true, leaving with result 0 sends the close broadcast. Only outside
     * taps are disabled here, so a back press still cancels the dialog, and Dialog.cancel ends in
     * dismiss with result 0.
     */
    public PermissionTipDialog(@NonNull Context context, boolean sendOnDismiss) {
        super(context, R.style.BottomDialogStyle);
        this.sendOnDismiss = sendOnDismiss;
        LayoutInflater inflater = LayoutInflater.from(context);
        View contentView = inflater.inflate(R.layout.dialog_permission_required_tip, null);
        bindViews(contentView);
        setView(contentView);
        setCanceledOnTouchOutside(false);
        EventLogger.logEventWithValues(
                context,
                TextDecoder.decode(
                        "lq7u5M-NjrTM6MGBgI7n5vqD1LyL5_WX", "testflag"
                ),
                TextDecoder.decode(
                        "lY785u-DjLz75ci8g7zW582X1LGn5_u6kpWw", "testflag"
                ), ""
        );
    }

    private void bindViews(View contentView) {
        Context context = contentView.getContext();
        // Returning here leaves both click targets without listeners.
        if (null == context) {
            return;
        }

        ImageView closeView = contentView.findViewById(R.id.iv_close);
        contentView.findViewById(R.id.tv_confirm_button).setOnClickListener(this);
        contentView.findViewById(R.id.iv_close).setOnClickListener(this);
        TextView messageTv = contentView.findViewById(R.id.tv_sub);
        Resources res = context.getResources();

        // The same notification string fills both placeholders of the tip format.
        String notification = res.getString(R.string.notification);
        messageTv.setText(res.getString(
                R.string.dialog_permission_required_unopen_tips,
                notification, notification
        ));

    }

    private String getPageName() {
        return eventCategory;
    }

    @Override
    public void dismiss() {
        // Broadcast when closed, or when dismissed without a choice if requested
        if (2 == result || (sendOnDismiss && (0 == result))) {
            // With result 1 nothing is sent here, because confirm has already broadcast its own
            // action in onClick.
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(
                    new Intent(
                            TextDecoder.decode(
                                    "A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rTDxDNUwtQjtPL0QkQTVUMEMrT2JFbVAaUjlJNlM6TzpfIUUlVTtSLEQxVC5Q",
                                    "testflag"
                            )
                    )
            );
        }
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        clicked = true;
        Context context = v.getContext();
        final int id = v.getId();
        if (id == R.id.iv_close) {
            // Set before dismiss, which reads it to send the close broadcast.
            result = 2;
            EventLogger.logEventWithValues(
                    context, eventCategory,
                    TextDecoder.decode(
                            "loXH6eWtjoLX5eC7gJWw", "testflag"
                    ), ""
            );

        } else if (id == R.id.tv_confirm_button) {
            result = 1;
            EventLogger.logEventWithValues(
                    context, eventCategory,
                    TextDecoder.decode(
                            "MmwYbwUgjoLX5eC7gJWw", "testflag"
                    ), ""
            );
            // Confirm broadcasts at once; the later dismiss sends nothing more, since result is 1.
            LocalBroadcastManager.getInstance(context).sendBroadcast(
                    new Intent(
                            TextDecoder.decode(
                                    "A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rTDxDNUwtQjtPL0QkQTVUMEEgUnRFbVAaUjlJNlM6TzpfIUUlVTtSLEQxVC5Q",
                                    "testflag"
                            )
                    )
            );
        }

        dismiss();
    }

    @Override
    public void onStart() {
        // Logs the page view on each start, then gives the window full width and content height at
        // the bottom centre, with the no_color resource as background.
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
