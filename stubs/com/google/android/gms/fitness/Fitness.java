package com.google.android.gms.fitness;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

/**
 * Stand-in for Google Fit's entry point (play-services-fitness, not served): clients for the
 * signed-in account, working on the Fit history kept on this machine (LocalFitStore).
 */
public class Fitness {
    private Fitness() {
    }

    public static HistoryClient getHistoryClient(Context context, GoogleSignInAccount account) {
        return new HistoryClient(context, accountName(account));
    }

    public static RecordingClient getRecordingClient(Context context, GoogleSignInAccount account) {
        return new RecordingClient(context, accountName(account));
    }

    public static ConfigClient getConfigClient(Context context, GoogleSignInAccount account) {
        return new ConfigClient(context, accountName(account));
    }

    private static String accountName(GoogleSignInAccount account) {
        if (account == null || account.getEmail() == null) {
            throw new IllegalStateException("4: The user must be signed in to make this API call.");
        }
        return account.getEmail();
    }
}
