package com.google.android.gms.fitness;

import android.content.Context;

import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DataReadResponse;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for Google Fit's HistoryClient (play-services-fitness, not served): reads the account's
 * history from the store on this machine.
 */
public class HistoryClient {
    private final Context context;
    private final String account;

    HistoryClient(Context context, String account) {
        this.context = context;
        this.account = account;
    }

    public Task<DataReadResponse> readData(DataReadRequest request) {
        try {
            // Runs the query on the calling thread and hands back an already finished task, while
            // the real client finishes its task later, off the caller's thread.
            return Tasks.forResult(new DataReadResponse(LocalFitStore.get(context).read(account, request)));
        } catch (RuntimeException e) {
            return Tasks.forException(e);
        }
    }
}
