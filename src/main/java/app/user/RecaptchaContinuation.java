/*
 * Continuation that turns a task producing a RecaptchaTasksClient into a token task. If s() is
 * true it runs the stored action on the client. A RecaptchaConfigException becomes an empty-string
 * result, and any other failure passes on as a failed task.
 */
package app.user;

import android.util.Log;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.recaptcha.RecaptchaAction;
import com.google.android.recaptcha.RecaptchaTasksClient;

import tasks.Continuation;
import tasks.Task;
import tasks.Tasks;

final class RecaptchaContinuation implements Continuation<RecaptchaTasksClient, Task<String>> {
   final RecaptchaAction action;

   RecaptchaContinuation(RecaptchaHandler handler, RecaptchaAction action) {
      this.action = action;
   }

   @Override
   public final Task<String> then(Task<RecaptchaTasksClient> task) {
      if (task.s()) {
         return ((RecaptchaTasksClient)task.getResult()).executeTask(action);
      } else {
         // checkNotNull throws if the task reports no exception, so this branch needs a failed
         // task that carries one.
         Exception exception = Preconditions.checkNotNull(task.getException());
         // A failed config fetch is not fatal: continue with an empty token.
         if (exception instanceof RecaptchaConfigException) {
            // The message is built and logged only when INFO is loggable for this tag.
            if (Log.isLoggable("RecaptchaHandler", 4)) {
               String message = exception.getMessage();
               Log.i("RecaptchaHandler", "Ignoring error related to fetching recaptcha config - ".concat(String.valueOf(message)));
            }

            return Tasks.forResult("");
         } else {
            return Tasks.forException(exception);
         }
      }
   }
}
