/*
 * Callback pair for delete and logout, each given a Context and flag.
 */
package app.reset;

import android.content.Context;

public interface ResetCallback {
    void onDelete(Context context, boolean flag);

    void onLogout(Context context, boolean flag);
}
