/*
 * Pulls step and calorie history from Google Fit and merges it into the app's local per-day step
 * records. On create, the service registers a pause receiver. If the device is online and the
 * account has Fit permission, it starts a worker thread that calls fetchFitnessData in a loop.
 * Each cycle works out a time range from a saved fetch stamp and reads daily buckets to find days
 * where Fit reports more steps than the database. It then rereads those days hourly, merges them
 * in batches through SyncStorage, and advances the stamp. The worker reports back through handler
 * messages, and handleMessage broadcasts a status and then either stops the service or spends one
 * retry. The volatile paused flag is checked between steps so work can be dropped early.
 */
package pedometer.stepcounter.calorieburner.pedometerforwalking.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;

import hh.SafeHandler;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import app.steps2.TrackStore;
import app.steps2.StepRecord;
import app.steps2.DailySteps;

import app.util.FileLogger;
import app.util.StepUtils;
import app.util.EventLogger;
import app.util2.SystemUtils;
import nh.SettingsHelper;
import app.util.SpeedCalculator;
import app.util.AnalyticsLogger;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import config.DebugFlags;

import app.featureflag.DateUtils;
import app.featureflag.SignInHelper;
import app.featureflag.StepRecordDao;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import app.drive.SyncStorage;

import app.handler.ReceiverHolder;

import com.google.android.gms.fitness.Fitness;

import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.Field;

import com.google.android.gms.fitness.request.DataReadRequest;

/**
 * Handler messages arrive in handleMessage through SafeHandler.MessageCallback, and the pause
 * broadcast arrives in onReceive through ReceiverHolder.ReceiverCallback.
 */
public class GoogleFitService extends Service implements SafeHandler.MessageCallback,
        ReceiverHolder.ReceiverCallback {
    private static final String TAG = "GoogleFitService";

    /**
     * Message codes for handleMessage: start and retry restart the fetch loop, done and merge
     * success broadcast status 0, and the three failure codes share one path that may retry.
     */
    private final int msgStart = 1;
    private final int msgSyncFailed = 2;
    private final int msgRetry = 3;
    private final int msgConnectFailed = 4;
    private final int msgMergeSuccess = 5;
    private final int msgDone = 6;
    private final int msgMergeFailed = 7;
    private final int msgAccountSignedOut = 8;

    /**
     * Volatile because onReceive sets it on the receiver's thread while the fetch thread reads it
     * between steps; apart from onCreate, nothing in the code sets it back to false.
     */
    private volatile boolean paused = false;
    private SafeHandler<GoogleFitService> handler;
    private ReceiverHolder<GoogleFitService> receiver;
    /**
     * Counts the further attempts handleMessage may start after an attempt finishes. It is set to
     * 2 in onCreate and forced to 0 on no network, on exceptions, on done, and when the cycle cap
     * is reached.
     */
    private int retryCount = 0;
    /**
     * Lets computeTimeRange step back seven extra days only on its first call with a saved stamp
     * in this service instance.
     */
    private boolean firstFetch = true;
    /**
     * Counts fetch cycles for the whole life of the service and is not reset by retries, so the
     * cap of 100 covers every loop started by this instance.
     */
    private int cycleCount = 0;

    /**
     * Binding is refused, so the service can only be started.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        paused = false;
        EventLogger.setSessionActive(false, true);
        super.onCreate();

        // With 2 here, one sync run can make up to three connect attempts in total before
        // handleMessage stops the service.
        retryCount = 2;
        handler = new SafeHandler<>(this);
        receiver = new ReceiverHolder<>(this);
        IntentFilter filter = new IntentFilter("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_BROADCAST_PAUSE_STEP_COUNTER");
        // The matching unregisterReceiver call is in onDestroy.
        StepUtils.registerNotExportedReceiver(this, receiver, filter);

        logBuilder.setLength(0);
        String tz = TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);
        logBuilder.append("GoogleFit onCreate tz: ").append(tz);
        Log.i(TAG, logBuilder.toString());
        FileLogger.getInstance().appendSecondary(this, logBuilder.toString());

        // Each creation of the service starts one sync attempt straight away.
        checkNetworkAndSync();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventLogger.setSessionActive(false, false);
        FileLogger.getInstance().appendSecondary(this, "GoogleFitService onDestroy");

        unregisterReceiver(receiver);
    }

    /**
     * Without a network it broadcasts status 1 (or 2 if paused), clears the retries and stops
     * itself, so no retry is tried offline; otherwise it moves on to connectFitness.
     */
    private void checkNetworkAndSync() {
        if (SystemUtils.isNetworkConnected(this)) {
            connectFitness();
        } else {
            logBuilder.setLength(0);
            logBuilder.append("fit:no net");
            FileLogger.getInstance().appendSecondary(this, logBuilder.toString());

            sendSyncResult(1);
            retryCount = 0;
            stopSelf();
        }
    }

    private void connectFitness() {
        EventLogger.logEventWithDetails(this, "GoogleFit", "下载", "连接服务器", null);
        FileLogger.getInstance().appendSecondary(this, "GoogleFitService start connect " + retryCount);

        // Cached in the field so the worker thread can build Fit clients without looking the
        // account up again.
        account = SignInHelper.getLastSignedInAccount(this);
        boolean authed = GoogleSignIn.hasPermissions(account, SignInHelper.getSignInClient());

        if (!authed) {
            Log.i(TAG, "-Fitness 没授权 ");
            SettingsHelper.putBoolean(this, "key_google_fit_authed", false);
            EventLogger.logEventWithDetails(this, "GoogleFit", "下载", "连接失败", null);
            FileLogger.getInstance().appendSecondary(this, "GoogleFitService onConnectionFailed ");

            // Routes to the shared failure case in handleMessage, which retries through
            // checkNetworkAndSync while retryCount is above zero.
            handler.sendEmptyMessage(msgConnectFailed);
            Intent intent = new Intent("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_UPDATE_SETTING_LIST");
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        } else {
            Log.d(TAG, "-Fitness 已授权");
            // The authorised broadcast is sent only when the stored flag changes from false to
            // true, so listeners hear it once, not on every sync.
            if (!SettingsHelper.getBoolean(this, "key_google_fit_authed")) {
                SettingsHelper.putBoolean(this, "key_google_fit_authed", true);
                Intent intent = new Intent("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_GOOGLE_FIT_AUTHED");
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            }
            Log.i(TAG, "initFitnessClient: connect success");

            startFetchLoop();
        }
    }

    /**
     * Runs on a new thread because Tasks.await blocks and cannot be called on the main thread. The
     * one-element array works as an out parameter: a cycle ends by leaving it false unless
     * fillStepInfoFromBuckets asks for another pass, and the loop also stops once cycleCount
     * reaches 100.
     */
    private void startFetchLoop() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean[] canFetchLatter = new boolean[]{true};
                while (canFetchLatter[0] && cycleCount < 100) {
                    // Cleared before each cycle, so the loop goes on only if this cycle sets it
                    // again.
                    canFetchLatter[0] = false;
                    cycleCount++;

                    if (isDebug()) Log.e(TAG, "cycleCount: " + cycleCount);
                    if (cycleCount > 9) {
                        FileLogger.getInstance().appendSecondary(GoogleFitService.this, "fit拉取循环次数(大于10):" + cycleCount);
                    }
                    fetchFitnessData(canFetchLatter);
                }
            }
        }).start();
    }

    private boolean isDebug() {
        return DebugFlags.enabled;
    }

    /**
     * Runs one cycle on the worker thread. It subscribes, reads daily buckets to pick candidate
     * days, rereads the candidates hourly in grouped ranges, and merges in batches with a final
     * flush. It saves the next fetch stamp, then reports the outcome with a handler message, but
     * only when no later cycle was requested. Exceptions end the loop with no retries left.
     */
    private void fetchFitnessData(boolean[] canFetchLatter) {
        boolean mergeSuccess = false;
        // Set once the fetched data has been handled, reported on the first connection
        boolean fetchDone = false;

        try {
            // A third element of 1 means no fetch stamp was saved yet, which also turns on server
            // queries in buildReadRequest.
            long[] range = computeTimeRange();
            long start = range[0];
            long end = range[1];
            boolean isFirstFetch = range[2] == 1;

            boolean canRequest = true;
            // If not already paused, it checks whether step counting is on; when it is off, paused
            // is set, the Fit reads are skipped and later broadcasts report status 2.
            if (!paused) {
                canRequest = SettingsHelper.isStepCounting(this);
                if (!canRequest){
                    paused = true;
                }
            }

            Map<Long, DailySteps> stepData = new HashMap<>();
            // Maps a day key to the daily step total Fit reported for it. fillStepInfoFromBuckets
            // fills it, and addExtraSteps consumes it.
            Map<Long, Integer> expectedByDay = new HashMap<>();

            List<Bucket> dailyBuckets = null;
            logBuilder.setLength(0);
            logBuilder.append("fit can request: ").append(!paused);
            if (!paused) {
                if (account == null) {
                    account = SignInHelper.getLastSignedInAccount(this);
                }

                // Subscribes to cumulative step recording before reading history and waits at most
                // 20 seconds; a timeout throws and lands in the catch block.
                Task<Void> subscribeTask = Fitness.getRecordingClient(this, account).subscribe(DataType.TYPE_STEP_COUNT_CUMULATIVE);
                Tasks.await(subscribeTask, 20L, TimeUnit.SECONDS);

                SettingsHelper.onFitSubscribed(this);

                // One bucket per day across the whole range; these buckets only choose which days
                // need an hourly reread.
                DataReadRequest.Builder requestBuilder = buildReadRequest(start, end, TimeUnit.DAYS, isFirstFetch);
                DataReadRequest request = requestBuilder.build();
                dailyBuckets = Tasks.await(Fitness.getHistoryClient(this, account).readData(request), 30L, TimeUnit.SECONDS).getBuckets();
                FileLogger.getInstance().appendSecondary(GoogleFitService.this, "FitService readData getBuckets");
            }

            // Returns the day keys whose Fit total is above the stored total, and may set
            // canFetchLatter when the bucket walk stopped early.
            List<Long> dayHourResult = fillStepInfoFromBuckets(this, start, end, expectedByDay, dailyBuckets, canFetchLatter);
            if (dayHourResult != null && dayHourResult.size() > 0) {
                logBuilder.append(" ,data: ").append(dayHourResult.size());

                // Sorted ascending so the loop below can walk from the newest day backwards and
                // group neighbours.
                Collections.sort(dayHourResult);
                int totalCount = dayHourResult.size();

                FileLogger.getInstance().appendSecondary(this, "FitService for dayHourResult");
                mergeSuccess = true;
                long maxSavedStartTime = 0;
                boolean first1 = true;
                // Walks the sorted days from newest to oldest and folds earlier days into the
                // current group while each step between numeric day keys is under 3. Example: keys
                // 96, 101, 103, 105 give i=3 at 105; 103 and 101 join the group and 96 does not
                // (gap 5). One hourly request then covers the start of 101 to the end of 105, and
                // the next pass handles 96 alone.
                for (int i = dayHourResult.size() - 1; i >= 0; --i) {
                    long currDay = dayHourResult.get(i);
                    Calendar calendar = DateUtils.parseDate(currDay);
                    long startTime = calendar.getTimeInMillis();
                    // The end is the last millisecond of the newest day in the group.
                    long endTime = DateUtils.addDays(calendar, 1) - 1L;

                    // Days less than 3 apart are read with a single request
                    long continueDay = currDay;
                    int nextIndex = i - 1;
                    while (nextIndex >= 0 && continueDay - dayHourResult.get(nextIndex) < 3) {
                        continueDay = dayHourResult.get(nextIndex);
                        nextIndex--;
                    }

                    if (continueDay != currDay) {
                        startTime = DateUtils.parseDate(continueDay).getTimeInMillis();
                    }

                    // Set so that the loop's --i lands on the first day that was not grouped.
                    i = nextIndex + 1;

                    // Checked before each hourly request; it ends the loop and reports done
                    // instead of merging more data.
                    if (paused) {
                        canFetchLatter[0] = false;
                        handler.sendEmptyMessage(msgDone);
                        break;
                    }

                    // Hour buckets with calories added, so fillStepInfoMap can work out a duration
                    // per hour.
                    DataReadRequest request = buildReadRequest(startTime, endTime, TimeUnit.HOURS, isFirstFetch)
                            .aggregate(DataType.TYPE_CALORIES_EXPENDED)
                            .build();

                    if (account == null) {
                        account = SignInHelper.getLastSignedInAccount(this);
                    }
                    // Without a timeout, this call blocks until the read completes or fails.
                    List<Bucket> bucketList = Tasks.await(Fitness.getHistoryClient(this, account)
                            .readData(request)).getBuckets();
                    // maxSavedStartTime carries over between groups and ends as the latest hour
                    // bucket that had steps.
                    maxSavedStartTime = fillStepInfoMap(this, stepData, bucketList, maxSavedStartTime);

                    int stepDataSize = stepData.size();
                    // Flushes a batch once more than a third of the candidate days is collected,
                    // or on the first batch once it passes 7 days; && binds before ||. Example:
                    // with 30 candidates, a flush happens at 8 days first and then whenever more
                    // than 10 are held.
                    if (stepDataSize > totalCount / 3 || first1 && stepDataSize > 7) {
                        // Merge the collected days into the db in batches
                        addExtraSteps(this, stepData, expectedByDay, false);
                        mergeSuccess = mergeAndUpdateDb(this, stepData);
                        stepData.clear();

                        // A failed merge leaves mergeSuccess false, which skips the remaining
                        // groups and the final flush.
                        if (!mergeSuccess) {
                            break;
                        }
                        first1 = false;
                    }
                }

                Log.e(TAG, "mergeSuccess: " + mergeSuccess);
                if (mergeSuccess) {
                    // The final pass with last=true visits every day still in expectedByDay,
                    // including days whose hourly read gave no steps.
                    addExtraSteps(this, stepData, expectedByDay, true);
                    mergeSuccess = mergeAndUpdateDb(this, stepData);
                    if (mergeSuccess && !paused) {
                        Log.d(TAG, "===maxSavedStartTime1: " + maxSavedStartTime);
                        FileLogger.getInstance().appendSecondary(this, "maxSavedStartTime:" + maxSavedStartTime);

                        // The next stamp is midnight of the latest bucket's day, or of the
                        // following day if that bucket starts at or after noon. Example: the last
                        // steps at 14:00 on day D give midnight of D+1, and 09:00 gives midnight
                        // of D.
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTimeInMillis(maxSavedStartTime);
                        if (calendar.get(Calendar.HOUR_OF_DAY) >= 12) {
                            calendar.add(Calendar.DAY_OF_YEAR, 1);
                        }

                        long nextStamp = DateUtils.clearTime(calendar).getTimeInMillis();
                        SettingsHelper.accessLong(this, "key_google_fit_fetch_stamp", nextStamp, 0L);
                    }
                }

                fetchDone = true;
                if (mergeSuccess) {
                    EventLogger.logEventWithDetails(this, "GoogleFit", "下载", "成功合并成功", null);
                    // Results are reported only on the last cycle; if another cycle is pending,
                    // the loop runs on without a message.
                    if (!canFetchLatter[0]) {
                        handler.sendEmptyMessage(msgMergeSuccess);
                    }
                    FileLogger.getInstance().appendSecondary(this, "GoogleFitService merge success");
                } else {
                    EventLogger.logEventWithDetails(this, "GoogleFit", "下载", "成功合并失败", null);
                    if (!canFetchLatter[0]) {
                        handler.sendEmptyMessage(msgSyncFailed);
                    }
                    FileLogger.getInstance().appendSecondary(this, "GoogleFitService merge failed");
                }
            } else {
                logBuilder.append(" ,data 0");
                fetchDone = true;
                EventLogger.logEventWithDetails(this, "GoogleFit", "下载", "成功无数据", null);
                Log.e(TAG, "=============run: FETCH_NO_DATA (canFetchLatterData: " + canFetchLatter[0]);
                if (!canFetchLatter[0]) {
                    handler.sendEmptyMessage(msgDone);
                }
            }

            Log.d(TAG, "fetchDataInThread: " + logBuilder.toString());
            FileLogger.getInstance().appendSecondary(this, logBuilder.toString());
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "download with exception " + e);
            e.printStackTrace();
            EventLogger.logException(GoogleFitService.this, "Exception-fetchFitnessData", e, false);
            FileLogger.getInstance().appendSecondary(this, "GoogleFitService " + e);
            EventLogger.logEventWithDetails(this, "GoogleFit", "下载", "失败-exception", null);
            canFetchLatter[0] = false;

            String str = e.getMessage();
            retryCount = 0;
            // Errors whose message contains either substring go to the signed-out handling, which
            // clears the stored auth flag; all other errors count as a sync failure.
            if (str != null && (str.contains("4:") || str.contains(" The user must be signed in"))) {
                handler.sendEmptyMessage(msgAccountSignedOut);
            } else {
                handler.sendEmptyMessage(msgSyncFailed);
            }
        } finally {
            // At the cycle cap the retries are cleared and done is sent, so handleMessage
            // broadcasts status 0 and stops the service.
            if (cycleCount >= 100) {
                if (isDebug()) Log.e(TAG, "循环大于100，则停止");
                retryCount = 0;
                handler.sendEmptyMessage(msgDone);
            }
        }

        // While the first-connection status is 1, it records a one-time success event if data was
        // handled and then stores 2, so this block runs once.
        if (SettingsHelper.accessInt(this, "key_fit_first_con_status", null, 0) == 1) {
            if (fetchDone) {
                AnalyticsLogger.instance.recordOncePair(this, "GoogleFit首次", "获取步数成功", "");
            }

            SettingsHelper.accessInt(this,
                    "key_fit_first_con_status",
                    2, 0);
        }
    }

    /**
     * Returns {start millis, end millis, first flag}. With no stamp, the start is a fixed base
     * day. Otherwise the start is today, or the stamp if it is more than 24 hours old, moved back
     * 7 days on the first call per instance and cleared to midnight. Example: a stamp three days
     * old on that first call gives midnight ten days ago. The end is always the last millisecond
     * of today.
     */
    private long[] computeTimeRange() {
        logBuilder.setLength(0);
        logBuilder.append("GoogleFit:");

        long[] range = new long[3];
        boolean first = false;

        Calendar calendar = Calendar.getInstance();
        long now_fit = calendar.getTimeInMillis();
        long thisStartTime = SettingsHelper.accessLong(this, "key_google_fit_fetch_stamp", null, 0L);

        Log.e(TAG, "run: " + ",thisT:" + thisStartTime + " ,now:"+now_fit);
        logBuilder.append(" thisStartTime:").append(thisStartTime);

        long firstTime;
        if (thisStartTime == 0) {
            // A day key in the same numeric form that DateUtils.parseDate reads, turned into
            // millis on the next line.
            firstTime = 20141101L;
            firstTime = DateUtils.parseDate(firstTime).getTimeInMillis();
            first = true;
        } else {
            long yestoday = now_fit - 86400000L;
            if (thisStartTime < yestoday) {
                calendar.setTimeInMillis(thisStartTime);
                logBuilder.append(" ,<yesterday");
            }

            if (firstFetch) {
                firstFetch = false;
                calendar.add(Calendar.DAY_OF_YEAR, -7);
                logBuilder.append(" ,-7");
            }

            firstTime = DateUtils.clearTime(calendar).getTimeInMillis();
        }

        // Reset to now, because the branch above may have moved the calendar to the stamp or back
        // 7 days.
        calendar.setTimeInMillis(now_fit);

        long endRange = DateUtils.addDays(calendar, 1) - 1L;

        logBuilder.append(" ,start:").append(firstTime)
                .append(" ,end:").append(endRange)
                .append(", isCount:").append(!paused);

        Log.d(TAG, logBuilder.toString());
        FileLogger.getInstance().appendSecondary(this, logBuilder.toString());

        range[0] = firstTime;
        range[1] = endRange;
        range[2] = first ? 1 : 0;

        return range;
    }

    /**
     * Loads the stored record for every fetched day into dbData and shapes the fetched data before
     * the merge. It copies the stored reset time into the fetched day and zeroes fetched hours
     * before the reset hour when the reset falls on that same day. It also zeroes any fetched hour
     * where the stored hour has a status. Days with no stored record are left as fetched.
     */
    private void fillFromDb(Context context, TrackStore memoryData,
                            TrackStore dbData, Map<Long, DailySteps> stepData) {
        dbData.items = new ArrayList<DailySteps>(stepData.size());

        DailySteps data;
        Calendar calendar;
        Log.d("SYNC_INFO", "fit sync read db to fill");
        for (long theDay : stepData.keySet()) {
            data = StepRecordDao.getStepRecord(context, theDay);
            if (data == null) {
                continue;
            }

            dbData.items.add(data);

            long dbStartTime;
            dbStartTime = data.getResetTime();
            DailySteps memoryCurrent = stepData.get(theDay);
            // A reset time of 0 is treated as no reset, and nothing is copied.
            if (dbStartTime != 0 && memoryCurrent != null) {
                memoryCurrent.setResetTime(dbStartTime);
                calendar = Calendar.getInstance();
                calendar.setTimeInMillis(dbStartTime);
                long day = DateUtils.toDateNumber(calendar);
                if (theDay == day) {
                    int hour = DateUtils.getHour(calendar);
                    for (int i = 0; i < hour; i++) {
                        memoryCurrent.setHourSteps(context, i, 0, 0, false);
                    }
                }
            }

            if (!data.isHasActivity()) {
                continue;
            }

            data.activateHours();
            for (int hour : data.hourRecords.keySet()) {
                StepRecord item = data.hourRecords.get(hour);
                if (item == null || !item.hasStatus()) {
                    continue;
                }

                if (memoryCurrent == null) {
                    continue;
                }
                memoryCurrent.setHourSteps(context, hour, 0, 0, false);
            }
        }

        dbData.ensureLists();

        memoryData.items = new ArrayList<DailySteps>(stepData.values());
        memoryData.ensureLists();
    }

    /**
     * Only a merge that reports a conflict writes to the database, and it returns the write
     * result. Being paused, or a merge with no conflict, returns true without writing.
     */
    private boolean mergeAndUpdateDb(Context context, Map<Long, DailySteps> stepData) {
        TrackStore memoryData = new TrackStore();
        TrackStore dbData = new TrackStore();

        fillFromDb(context, memoryData, dbData, stepData);

        if (!paused) {
            SyncStorage.MergeResult syncResult = SyncStorage.merge(memoryData, dbData);
            // paused is checked again after the merge, because the pause broadcast can arrive
            // while the merge runs.
            if (syncResult.conflict && !paused) {
                boolean updateSuccess = updateDb(context, syncResult.result);
                if (updateSuccess) {
                    StepUtils.onSyncFinished(context, syncResult.result);
                }

                return updateSuccess;
            }
        }

        return true;
    }

    /**
     * Puts each hour bucket with nonzero steps into its day's DailySteps under that hour and
     * returns the updated latest bucket start. The calorie sum held in weight feeds
     * converter.estimateEnergy when it is nonzero. If the result is 0, it falls back to 750 per
     * step; for example, 1000 steps give 750000.
     */
    private long fillStepInfoMap(Context context, Map<Long, DailySteps> stepData, List<Bucket> buckets,
                                 long maxSavedStartTime) {
        if (buckets != null) {
            Calendar calendar = Calendar.getInstance();
            SpeedCalculator converter = SpeedCalculator.getInstance(context);
            for (Bucket bucket : buckets) {
                long originStartTime = bucket.getStartTime(TimeUnit.MILLISECONDS);
                calendar.setTimeInMillis(originStartTime);
                long day = DateUtils.toDateNumber(calendar);

                int count = sumField(bucket, DataType.AGGREGATE_STEP_COUNT_DELTA, Field.FIELD_STEPS, 0).intValue();

                if (isDebug()) {
                    Log.i(TAG, "fillStepInfoMap: " + day + " ,hour- "
                            + DateUtils.getHour(calendar) + " ,step- " + count);
                }
                // Zero-step hours are skipped before they can raise maxSavedStartTime or create an
                // empty day entry.
                if (count == 0) {
                    continue;
                }

                if (maxSavedStartTime < originStartTime) {
                    maxSavedStartTime = originStartTime;
                }

                float weight = sumField(bucket, DataType.AGGREGATE_CALORIES_EXPENDED, Field.FIELD_CALORIES, 1).floatValue();

                DailySteps sd = stepData.get(day);
                if (sd == null) {
                    sd = new DailySteps(context, -1, day, null);
                    stepData.put(day, sd);
                }
                int hour = DateUtils.getHour(calendar);
                long time = 0;
                if (weight != 0) {
                    time = converter.estimateEnergy(count, weight - 70f);
                }

                if (time == 0) {
                    time = 750L * count;
                }

                sd.setHourSteps(context, hour, count, time, false);

                final String result = String.format(Locale.ENGLISH, "%d %d, step %d, duration %d, calorie %.2f",
                        day, hour, count, time, weight);
                if (isDebug()) {
                    Log.d("FIT_INFO", result);
                }
                FileLogger.getInstance().appendSecondary(context, result);
            }
        }

        return maxSavedStartTime;
    }

    /**
     * Saves the days in list order and returns false at the first failed save; days saved before
     * it stay written, and the debug text is logged only when every save succeeds.
     */
    private boolean updateDb(Context context, TrackStore data) {
        Log.d("SYNC_INFO", "fit sync update db");
        StringBuilder builder = new StringBuilder();
        builder.append("update fit data\n");
        for (DailySteps stepData : data.items) {
            builder.append(stepData.toDebugString());
            builder.append("\n");
            boolean success = StepRecordDao.saveStepRecord(context, stepData);
            if (!success) {
                EventLogger.logEventWithDetails(context, "GoogleFit", "更新本地", "合并计步失败", null);
                return false;
            }
        }

        FileLogger.getInstance().appendSecondary(context, builder.toString());

        return true;
    }

    /**
     * Checks each visited day's expected Fit total against the steps collected. It creates an
     * empty DailySteps for an expected day missing from stepData and logs any shortfall; for
     * example, expected 5000 with 4200 held logs 800. Every visited day is removed from days, so a
     * later call does not visit it again.
     */
    private void addExtraSteps(Context context, Map<Long, DailySteps> stepData, Map<Long, Integer> days,
                               boolean last) {
        Set<Long> stepKeys = stepData.keySet();
        Set<Long> keys = last ? days.keySet() : stepKeys;
        Set<Long> addStepDay = new HashSet<Long>();

        Integer count;
        for (Long theDay: keys) {
            DailySteps sd = stepData.get(theDay);
            count = days.get(theDay);
            addStepDay.add(theDay);

            // Days with no expected total, or a total of 0 or less, are still marked for removal
            // but get no entry.
            if (count == null || count <= 0) {
                continue;
            }

            if (sd == null) {
                sd = new DailySteps(context, -1, theDay, null);
                stepData.put(theDay, sd);
            }

            int add = count - sd.getTotalSteps();
            if (add > 0) {
                final String result = String.format(Locale.ENGLISH, "F:%d, add extra %d", theDay, add);
                if (isDebug()) {
                    Log.d("FIT_INFO", result);
                }
                FileLogger.getInstance().appendSecondary(context, result);
            }
        }

        // Removal waits until after the loop because, when last is true, the loop iterates
        // days.keySet() itself, and removing during it would throw
        // ConcurrentModificationException.
        for (Long theDay : addStepDay) {
            days.remove(theDay);
        }
    }

    /**
     * Adds up daily buckets into days until the first bucket that does not start at hour 0, which
     * ends the walk. It then compares the totals with stored records between start and end. Days
     * where Fit exceeds the stored total, or where no record exists and the total is positive, are
     * returned; days where the store already holds as many or more steps are dropped from days. It
     * returns an empty list when buckets is null or the service is paused.
     */
    private List<Long> fillStepInfoFromBuckets(Context context, long start, long end,
                                               Map<Long, Integer> days, List<Bucket> buckets, boolean[] canFetchLatter) {
        StringBuilder builder = new StringBuilder();
        List<Long> result = new ArrayList<Long>();
        if (buckets == null) {
            return result;
        }
        if (paused) {
            return result;
        }
        Calendar calendar = Calendar.getInstance();
        long originStartTime;
        long originEndTime;
        boolean isBreak = false;
        FileLogger.getInstance().appendSecondary(context, "FitService for getToUpdateDays- fetch-rT: " + start);

        for (Bucket bucket : buckets) {
            originStartTime = bucket.getStartTime(TimeUnit.MILLISECONDS);
            originEndTime = bucket.getEndTime(TimeUnit.MILLISECONDS);

            calendar.setTimeInMillis(originStartTime);
            long day = DateUtils.toDateNumber(calendar);
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            // A bucket not starting at midnight stores a new stamp: that day's midnight if the
            // hour is before 12, otherwise the next midnight. Example: a bucket starting at 13:00
            // on day D stores midnight of D+1.
            if (hour != 0) {
                builder.setLength(0);
                long nextFetch;
                Calendar next = (Calendar) calendar.clone();
                if (hour < 12) {
                    nextFetch = DateUtils.clearTime(next).getTimeInMillis();
                } else {
                    next.add(Calendar.DAY_OF_YEAR, 1);
                    nextFetch = DateUtils.clearTime(next).getTimeInMillis();
                }

                long next_start_t = SettingsHelper.accessLong(context, "key_google_fit_fetch_stamp", nextFetch, 0L);

                builder.append("break!\n");
                builder.append("!").append("0").append("next fetch ,hour:").append(hour)
                        .append(" ,ms: ").append(next_start_t).append("\n");
                isBreak = true;
            }

            if (!isBreak) {
                if (isDebug()) {
                    Log.d(TAG, "originStart: "+originStartTime+" - "+originEndTime);
                }
                int count = sumField(bucket, DataType.AGGREGATE_STEP_COUNT_DELTA, Field.FIELD_STEPS, 0).intValue();
                if (count == 0) {
                    if (isDebug()) {
                        Log.i(TAG, "filter："+day);
                    }
                    continue;
                }
                // Totals are added when several buckets fall on the same day key.
                Integer v = days.get(day);
                if (v == null) {
                    days.put(day, count);
                } else {
                    days.put(day, v + count);
                }

                builder.setLength(0);
                builder.append(String.format(Locale.ENGLISH, "%d, step %d", day, count));
                if (isDebug()) {
                    Log.d(TAG, "has step："+count+" - "+builder);
                    Log.d("FIT_INFO", builder.toString());
                }
                FileLogger.getInstance().appendSecondary(context, builder.toString());
                continue;
            }

            // Fetching stops here; later days are fetched in another cycle if the saved stamp is before today
            Calendar current = (Calendar) calendar.clone();
            current.clear();
            current.setTimeInMillis(System.currentTimeMillis());
            long today = DateUtils.toDateNumber(current);
            long savedStart = SettingsHelper.accessLong(context, "key_google_fit_fetch_stamp", null, 0L);
            current.clear();
            current.setTimeInMillis(savedStart);
            long savedDay = DateUtils.toDateNumber(current);
            // A positive gap means the stamp just saved is before today, so another loop cycle
            // will run from it.
            int diff = DateUtils.daysBetween(savedDay, today);
            builder.append("!0stopped: ,now:");
            builder.append(System.currentTimeMillis());
            builder.append(" ,start:");
            builder.append(originStartTime);
            builder.append(" ,td:");
            builder.append(today);
            builder.append(" ,sd:");
            builder.append(savedDay);
            builder.append(" ,diff:");
            builder.append(diff);
            builder.append("\n");
            if (diff > 0) {
                canFetchLatter[0] = true;
            }
            builder.append("!0 stop ,canFetchLatterD:");
            builder.append(canFetchLatter[0]);
            builder.append("\n");
            if (isDebug()) {
                Log.e(TAG, builder.toString());
            }
            FileLogger.getInstance().appendSecondary(this, builder.toString());
            break;
        }

        FileLogger.getInstance().appendSecondary(context, "FitService getToUpdateDays isBreak:" + isBreak);

        long startDay = DateUtils.toDateNumberFromMillis(start);
        long endDay = DateUtils.toDateNumberFromMillis(end);

        // A copy, so that removing days with a stored record leaves only the days that have no
        // record at all.
        Set<Long> dayKeySet = new HashSet<Long>(days.keySet());
        DailySteps dbData;
        Integer stepCount;
        Log.d("SYNC_INFO", "fit sync read db from " + startDay + " to " + endDay);
        DailySteps[] data = StepRecordDao.getStepRecordsBetween(context, startDay, endDay);
        if (data != null && data.length > 0) {
            Log.e(TAG, "get db data:"+data.length+" ,startEnd:"+startDay+" - "+endDay);
            for (DailySteps stepData : data) {
                dbData = stepData;
                stepCount = days.get(dbData.dayStart);
                dayKeySet.remove(dbData.dayStart);

                // A stored day with no Fit total is left out of both the result and days.
                if (stepCount != null) {
                    if (stepCount > dbData.getTotalSteps()) {
                        result.add(dbData.dayStart);

                        builder.setLength(0);
                        builder.append(String.format(Locale.ENGLISH, "L:%d, may %d, is %d, %s",
                                dbData.dayStart, stepCount, dbData.getTotalSteps(), dbData.toDebugString()));

                        if (isDebug()) {
                            Log.d("FIT_INFO", builder.toString());
                        }
                        FileLogger.getInstance().appendSecondary(context, builder.toString());
                    } else {
                        // Dropped here so that addExtraSteps later ignores days that need no
                        // update.
                        days.remove(dbData.dayStart);
                    }
                }
            }
        }

        if (dayKeySet.size() > 0) {
            for (Long key : dayKeySet) {
                stepCount = days.get(key);
                if (stepCount == null || stepCount <= 0) {
                    continue;
                }

                result.add(key);

                builder.setLength(0);
                builder.append(String.format(Locale.ENGLISH, "L:%d, may %d, is 0", key, stepCount));

                if (isDebug()) {
                    Log.d("FIT_INFO", builder.toString());
                }
                FileLogger.getInstance().appendSecondary(context, builder.toString());
            }
        }

        return result;
    }

    /**
     * Describes the derived (type 1) estimated step-delta stream from the Google Play services
     * package; it is used as the aggregate source of every read request.
     */
    private DataSource buildDataSource() {
        DataSource dataSource = new DataSource.Builder()
                .setDataType(DataType.TYPE_STEP_COUNT_DELTA)
                .setType(1)
                .setStreamName("estimated_steps")
                .setAppPackageName("com.google.android.gms")
                .build();

        return dataSource;
    }

    /**
     * Aggregates the step source into one bucket per bucketType unit (day or hour) over [start,
     * end]. Server queries are turned on only for the first fetch. It returns the builder so that
     * callers can add aggregates, as the hourly read does with calories.
     */
    private DataReadRequest.Builder buildReadRequest(long start, long end, TimeUnit bucketType, boolean first) {
        DataReadRequest.Builder builder = new DataReadRequest.Builder();

        builder.aggregate(buildDataSource())
                .bucketByTime(1, bucketType)
                .setTimeRange(start, end, TimeUnit.MILLISECONDS);
        if (first) {
            builder.enableServerQueries();
        }

        return builder;
    }

    /**
     * Returns 0 when the bucket has no data set for the type. With fieldType 0 it sums int values.
     * Otherwise it sums float values, cutting the running total to int after each point; for
     * example, points 1.5 and 1.5 give (int)1.5=1, then (int)2.5=2. The result is always a whole
     * number.
     */
    private static Number sumField(Bucket bucket, DataType dataType, Field field, int fieldType) {
        DataSet dataSet = bucket.getDataSet(dataType);
        int sum = 0;
        Integer result = 0;
        if (dataSet != null) {
            Iterator<DataPoint> iterator = dataSet.getDataPoints().iterator();
            if (fieldType != 0) {
                while (iterator.hasNext()) {
                    sum = (int) (sum + iterator.next().getValue(field).asFloat());
                }
            } else {
                while (iterator.hasNext()) {
                    sum += iterator.next().getValue(field).asInt();
                }
            }
            result = sum;
        }

        return result;
    }

    /**
     * Failure codes broadcast -1 only when no retries are left. Signed out broadcasts -1 and
     * clears the auth flag. Start and retry restart the loop and skip the finish step. Merge
     * success falls into done, which broadcasts 0 and clears the retries. Example: starting from
     * 2, connect failures retry with 1, then 0, and the third failure broadcasts -1 and stops.
     */
    @Override
    public void handleMessage(Message msg) {
        boolean finish = true;
        switch (msg.what) {
            case msgSyncFailed:
            case msgMergeFailed:
            case msgConnectFailed: {
                EventLogger.logEventWithDetails(GoogleFitService.this, "GoogleFitService",
                        msg.what == msgSyncFailed ? "同步失败" :
                                (msg.what == msgConnectFailed ? "连接失败" : "合并失败"),
                        "", null);

                if (retryCount <= 0) {
                    sendSyncResult(-1);
                }
                break;
            }
            case msgAccountSignedOut: {
                EventLogger.logEventWithDetails(GoogleFitService.this, "GoogleFitService",
                        "fit账户没有登录", "", null);

                sendSyncResult(-1);

                SettingsHelper.putBoolean(this, "key_google_fit_authed", false);
                Intent intent = new Intent("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_UPDATE_SETTING_LIST");
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                break;
            }
            case msgStart:
            case msgRetry: {
                startFetchLoop();
                finish = false;
                break;
            }
            case msgMergeSuccess: {
                if (DebugFlags.enabled) {
                    Toast.makeText(this, "Synchronization was successful. You can check it in Google Fit.",
                            Toast.LENGTH_LONG).show();
                }
            }
            // falls through
            case msgDone: {
                sendSyncResult(0);
                retryCount = 0;
                break;
            }
            default:
                break;
        }

        // Finishing either stops the service or spends one retry by running the network check and
        // connect again from the start.
        if (finish) {
            if (retryCount <= 0) {
                stopSelf();
            } else {
                retryCount--;

                checkNetworkAndSync();
            }
        }
    }

    /**
     * Status codes used in the code: 0 for done, 1 for no network, -1 for failure. Any of them is
     * replaced by 2 while paused, so listeners can tell an abandoned sync apart.
     */
    private void sendSyncResult(int result) {
        if (paused) {
            result = 2;
        }

        Intent intent = new Intent("pedometer.stepcounter.calorieburner.pedometerforwalking.action.SYNC_RESULT");
        intent.putExtra("google_fit_sync_status", result);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Shared by the main thread (connectFitness) and the worker thread, which looks it up again if
     * it is still null before each Fit call.
     */
    private GoogleSignInAccount account;

    /**
     * Sets paused at once, so the worker stops at its next check. Only the time of the pause is
     * written to the file log, and that happens on a separate thread.
     */
    @Override
    public void onReceive(Context context, String action, Intent intent) {
        if ("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_BROADCAST_PAUSE_STEP_COUNTER".equals(action)) {
            paused = true;
            final long pausedAt = System.currentTimeMillis();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(pausedAt);

                    FileLogger.getInstance().appendSecondary(GoogleFitService.this, "GoogleFitService receive count paused at " + calendar.toString());
                }
            }).start();
        }
    }

    /**
     * One builder reused by onCreate, checkNetworkAndSync, computeTimeRange and fetchFitnessData;
     * each resets it with setLength(0) first, so the text built in computeTimeRange is replaced
     * when fetchFitnessData starts its own line.
     */
    private final StringBuilder logBuilder = new StringBuilder();
}
