/*
 * Calls FeedbackMailer.sendFeedback on a fresh activity. It checks that the next activity started
 * carries some String extra containing the feedback text.
 */
package app.util;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job: the feedback text is handed to an e-mail intent. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackMailTest {

    @Test
    public void feedbackTextGoesIntoTheMail() {
        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FeedbackMailer.sendFeedback(activity, "steps stop at night", FeedbackMailer.typeEcho);

        // Robolectric records started activities instead of launching them. Null would mean none
        // was started.
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertNotNull(mail);
        Bundle extras = mail.getExtras();
        boolean found = false;
        // Every extra is scanned, so the test does not depend on which key holds the text, only on
        // some String value containing it.
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            if (value instanceof String && ((String) value).contains("steps stop at night")) {
                found = true;
            }
        }
        assertTrue(found);
    }
}
