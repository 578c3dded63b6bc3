package com.google.android.gms.fitness;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for Google Fit's ConfigClient (play-services-fitness, not served).
 */
public class ConfigClient {
    private final Context context;
    private final String account;

    ConfigClient(Context context, String account) {
        this.context = context;
        this.account = account;
    }

    /** Ends the account's subscriptions and removes its history kept on this machine. */
    public Task<Void> disableFit() {
        LocalFitStore.get(context).disable(account);
        return Tasks.forResult(null);
    }
}
