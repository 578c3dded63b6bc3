/*
 * Turns a scheduled job run into a broadcast: the job id minus AlarmScheduler's base id gives a
 * version number, and the receiver intent built for that version is sent.
 */
package pedometer.stepcounter.calorieburner.pedometerforwalking.service;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.util.Log;

import app.util.AlarmScheduler;

@TargetApi(21)
public class CheckJobService extends JobService {

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        Log.d("CheckJobService", "onStartJob");
        // Job ids are offset by AlarmScheduler.jobIdBase, so subtracting it recovers the version;
        // e.g. base 1000 and job id 1003 give 3.
        int version = jobParameters.getJobId() - AlarmScheduler.jobIdBase;
        Intent intent = AlarmScheduler.createReceiverIntent(version);
        intent.setFlags(32);
        sendBroadcast(intent);

        // Returning false tells the system the work finished on this call, so jobFinished is never
        // needed.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        // false asks the system not to reschedule the job when it is stopped early.
        return false;
    }
}
