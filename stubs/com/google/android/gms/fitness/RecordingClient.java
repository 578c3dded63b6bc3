package com.google.android.gms.fitness;

import android.content.Context;

import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for Google Fit's RecordingClient (play-services-fitness, not served): a subscription
 * makes the store on this machine record the phone's steps for the account.
 */
public class RecordingClient {
    private final Context context;
    private final String account;

    RecordingClient(Context context, String account) {
        this.context = context;
        this.account = account;
    }

    public Task<Void> subscribe(DataType dataType) {
        // The task is finished at once, and only step-delta subscriptions ever get points
        // recorded.
        LocalFitStore.get(context).subscribe(account, dataType);
        return Tasks.forResult(null);
    }
}
