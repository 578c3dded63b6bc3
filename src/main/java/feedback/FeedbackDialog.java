/*
 * An AlertDialog with two buttons: the positive one starts FeedbackActivity from the given context
 * and closes the dialog, and the negative one only dismisses.
 */
package feedback;

import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

/** Asked after a workout the user did not like: offers the feedback page. */
public class FeedbackDialog extends AlertDialog {

    public FeedbackDialog(Context context) {
        super(context);
        setTitle(R.string.feedback_title);
        setMessage(context.getString(R.string.feedback_message));
        setButton(BUTTON_POSITIVE, context.getString(R.string.feedback_send),
                (dialog, which) -> context.startActivity(new Intent(context, FeedbackActivity.class)));
        setButton(BUTTON_NEGATIVE, context.getString(R.string.feedback_later), (dialog, which) -> dialog.dismiss());
    }
}
