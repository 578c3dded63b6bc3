/*
 * Runs a live workout screen: a three-second countdown, then a step count, distance, calories and
 * an elapsed timer that ticks once a second, with pause/resume, stop, a lock that hides the
 * controls, and a screenshot share. Training state arrives as intents (the launch intent,
 * onNewIntent or the not-exported status broadcast), and each one goes through handleIntent, which
 * copies the counters into SettingsHelper's static training fields and calls switchTraining. User
 * actions instead broadcast a trigger intent so that the receiving side owns the training itself.
 * A SafeHandler runs timer ticks (6), countdown start (5) and the screenshot steps (0 capture, 1
 * saved, 2 failed) on the main thread, while the JPEG is written on a worker thread.
 */
package pedometer.stepcounter.calorieburner.pedometerforwalking.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import hh.SafeHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.math.BigDecimal;

import pedometer.stepcounter.calorieburner.pedometerforwalking.activity.BaseActivity;

import utils.DeviceUtils;
import app.util.EventLogger;
import app.util.FileUtils;
import utils.GoogleMapWrapper;
import app.util.LocaleUtils;
import nh.SettingsHelper;
import app.util.StepUtils;
import app.util.SpeedCalculator;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;
import pedometer.stepcounter.calorieburner.pedometerforwalking.provider.MyFileProvider;
import pedometer.stepcounter.calorieburner.pedometerforwalking.view.PressImageView;

import app.featureflag.DateUtils;

public class TrainingPlayActivity extends BaseActivity implements View.OnClickListener, SafeHandler.MessageCallback {
    TextView stepUnitView = null;
    TextView stepCounterView = null;
    TextView distanceView = null;
    TextView calorieView = null;
    TextView walkingTimeView = null;
    TextView pausedView = null;
    ImageView walkingManView = null;
    ImageView lockView = null;
    ImageView playPauseView = null;
    ImageView shareView = null;
    ImageView stopLockView = null;
    ImageView stopView = null;
    TextView stopLabelView = null;
    TextView playPauseLabelView = null;
    TextView stopLockLabelView = null;
    TextView countDownView = null;
    FrameLayout countDownLayout = null;
    // 0 = running, 1 = paused, 2 = finished
    int trainingStatus = -1;
    LocalStatusReceiver localStatusReceiver = null;
    NotifyStatusReceiver notifyStatusReceiver = null;
    SafeHandler<TrainingPlayActivity> handler = null;
    /**
     * One animator is replayed once per countdown digit; its listener decides whether to replay it
     * or to start training.
     */
    AnimatorSet countDownAnimator = null;
    /**
     * True from hideBottomBar until showAdLayout, so a second share tap while a capture is pending
     * is ignored.
     */
    boolean sharing = false;
    /**
     * Digits left in the countdown; -1 marks a cancelled countdown so the animator's end callback
     * neither replays nor starts training.
     */
    int countDownRemaining = 0;

    /**
     * elapsedRealtime base of the running clock, or -1 while paused or not yet started; while
     * running, elapsed = now - startTime.
     */
    long startTime = -1;
    /**
     * Milliseconds accumulated while paused; on resume startTime is rebuilt as now - elapsedTime,
     * so 90000 ms paused resumes the display at 90 seconds.
     */
    long elapsedTime = 0;
    private TextView distanceLabelView = null;

    /**
     * Undoes hideBottomBar; called after a share succeeds, after a failed save, and after a denied
     * permission, so sharing is cleared on those paths.
     */
    private void showAdLayout() {
        if (bottomBar != null) {
            bottomBar.setVisibility(View.VISIBLE);
        }
        sharing = false;
    }

    /**
     * Locked shows only the unlock button; unlocked shows lock, play/pause and share. Stop appears
     * only when paused (status 1) and unlocked, is always hidden while running (status 0), and is
     * left as it is for any other status.
     */
    private void updateControlVisibility(boolean locked) {
        final int lockVi = locked ? View.VISIBLE : View.INVISIBLE;
        final int unlockVi = locked ? View.INVISIBLE : View.VISIBLE;
        stopLockView.setVisibility(lockVi);
        stopLockLabelView.setVisibility(lockVi);
        lockView.setVisibility(unlockVi);
        if (trainingStatus == 1) {
            stopView.setVisibility(unlockVi);
            stopLabelView.setVisibility(unlockVi);
        } else if (trainingStatus == 0) {
            stopView.setVisibility(View.GONE);
            stopLabelView.setVisibility(View.GONE);
        }
        playPauseView.setVisibility(unlockVi);
        playPauseLabelView.setVisibility(unlockVi);
        shareView.setVisibility(unlockVi);
    }


    /**
     * Opens the new-record screen when today's step total counts as a new maximum.
     */
    private void openNewRecordIfNeeded() {
        if (StepUtils.isNewMaxRecord(this,
                StepUtils.sTodaySteps, "_source_ribbon")) {
            SettingsHelper.startActivitySafely(this, new Intent(this, NewRecordActivity.class));
        }
    }

    private void bindViews() {
        walkingManView = findViewById(R.id.iv_walking_man);
        stepCounterView = findViewById(R.id.tv_step_counter);
        distanceView = findViewById(R.id.data_distance);
        calorieView = findViewById(R.id.data_calorie);
        walkingTimeView = findViewById(R.id.data_walking_time);
        stepUnitView = findViewById(R.id.tv_step_unit);
        pausedView = findViewById(R.id.tv_paused);
        lockView = findViewById(R.id.iv_lock);
        stopView = (PressImageView) findViewById(R.id.iv_stop);
        playPauseView = findViewById(R.id.iv_play_pause);
        shareView = findViewById(R.id.iv_share);
        stopLockView = findViewById(R.id.iv_stop_lock);
        stopLabelView = findViewById(R.id.tv_stop);
        playPauseLabelView = findViewById(R.id.tv_play_pause);
        stopLockLabelView = findViewById(R.id.tv_stop_lock);
        countDownLayout = findViewById(R.id.fl_count_down);
        countDownView = findViewById(R.id.tv_count_down);
        distanceLabelView = findViewById(R.id.tv_label_distance);
    }

    /**
     * Read from persisted settings, so the lock survives the activity being recreated.
     */
    private boolean isLocked() {
        return SettingsHelper.getBoolean(this, "key_training_locked");
    }


    /**
     * Applies an incoming status and returns true only when the intent has a status of 0 or more
     * and a positive relative start time; any other intent is ignored, which makes initData begin
     * a fresh countdown.
     */
    private boolean handleIntent(Intent intent) {
        if (intent == null) {
            return false;
        }
        int status = intent.getIntExtra("bundle_key_training_status", -1);
        Log.d("TEST_TRAINING", "handleIntent " + status);
        if (status < 0) {
            return false;
        }
        long start = intent.getLongExtra("bundle_key_training_relative_start", 0L);
        if (start > 0L) {
            // Adopts this intent only when there is none, so switchTraining has an intent to write
            // the current state back into.
            if (getIntent() == null) {
                setIntent(intent);
            }
            int step = intent.getIntExtra("bundle_key_training_steps", 0);
            int seconds = intent.getIntExtra("bundle_key_training_seconds", 0);
            double calorie = intent.getDoubleExtra("bundle_key_training_calorie", 00);
            Log.d("TEST_TRAINING", "step " + step + " seconds " + seconds + " calorie " + calorie + " start " + start);
            // If any one of the three incoming values is higher, all three are replaced together:
            // with 100 steps stored, an intent of 90 steps but more seconds sets the steps to 90.
            if (SettingsHelper.trainingSteps < step
                    || SettingsHelper.trainingSeconds < seconds
                    || SettingsHelper.trainingCalorie < calorie) {
                SettingsHelper.trainingSteps = step;
                SettingsHelper.trainingSeconds = seconds;
                SettingsHelper.trainingCalorie = calorie;
            }
            // Running: the received start is an elapsedRealtime base, so elapsed = now - start.
            // Paused: elapsed comes from the stored seconds and startTime is -1, so
            // switchTraining's pause branch leaves it alone.
            if (status == 0) {
                startTime = start;
                elapsedTime = SystemClock.elapsedRealtime() - startTime;
            } else {
                elapsedTime = (SettingsHelper.trainingSeconds * 1000L);
                startTime = -1L;
            }
            // Training is already under way, so any queued or running countdown is cancelled; -1
            // keeps its end callback from starting training a second time.
            handler.removeMessages(5);
            countDownRemaining = -1;
            if (countDownAnimator != null) {
                countDownAnimator.cancel();
            }
            countDownLayout.setVisibility(View.GONE);
            countDownLayout.setBackgroundResource(R.color.no_color);
            // trigger is false because the state came from outside; broadcasting it back is not
            // needed.
            switchTraining(status, false);
            updateControlVisibility(isLocked());
            updateStats(SettingsHelper.trainingSteps, SettingsHelper.trainingCalorie);
            openNewRecordIfNeeded();
            return true;
        }
        return false;
    }

    /**
     * Without a usable intent, this starts from zero, shows the countdown and asks for the current
     * training status; if training is already running, the reply reaches NotifyStatusReceiver and
     * handleIntent cancels the countdown.
     */
    private void initData() {
        Log.d("TEST_TRAINING", "initData");
        if (!handleIntent(getIntent())) {
            SettingsHelper.resetTraining(this);
            updateStats(0, 0d);
            countDownLayout.setVisibility(View.VISIBLE);
            handler.sendEmptyMessage(5);
            Intent request = new Intent("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_BROADCAST_REQ_TRAINING_STATUS");
            request.setPackage("pedometer.stepcounter.calorieburner.pedometerforwalking");
            sendBroadcast(request);
        }
    }

    /**
     * Besides wiring clicks, this builds the countdown animator around half the screen height and
     * sets up the ad layout. Message 5 sets the count to 3, so the screen shows 3, 2 and 1, and
     * the third natural end starts training.
     */
    private void setupListeners() {
        lockView.setOnClickListener(this);
        stopView.setOnClickListener(this);
        playPauseView.setOnClickListener(this);
        shareView.setOnClickListener(this);
        stopLockView.setOnClickListener(this);
        int windowHeight = getResources().getDisplayMetrics().heightPixels;
        int centerY = windowHeight / 2;
        countDownAnimator = GoogleMapWrapper.createCountDownAnimator(countDownView, countDownView.getTextSize(), centerY);
        countDownAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Set when each run starts, so the text shown is the digit that run counts down.
                countDownView.setText(String.valueOf(countDownRemaining));
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                countDownRemaining--;
                // Only natural ends reach 0; after a cancel the count is -1, and an end callback
                // that follows turns it into -2, so neither branch runs.
                if (countDownRemaining == 0) {
                    countDownLayout.setVisibility(View.GONE);
                    countDownLayout.setBackgroundResource(R.color.no_color);
                    setLocked(false);
                    updateControlVisibility(false);
                    // Countdown done: unlock and broadcast status 0 so the training actually
                    // starts.
                    triggerTraining(0);
                } else if (countDownRemaining > 0) {
                    countDownAnimator.start();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        SettingsHelper.setupAdLayout(this, R.id.ad_layout);
    }

    /**
     * Marks a share in progress and hides the bottom bar before the capture, which onClick delays
     * by 200 ms.
     */
    private void hideBottomBar() {
        sharing = true;
        if (bottomBar != null) {
            bottomBar.setVisibility(View.GONE);
        }
    }

    private void setLocked(boolean locked) {
        SettingsHelper.putBoolean(this, "key_training_locked", locked);
    }

    /**
     * A user-initiated change: it broadcasts the new status as well as updating this screen.
     */
    private void triggerTraining(int status) {
        switchTraining(status, true);
    }

    /**
     * Sets the status, optionally broadcasts it, updates the play/pause controls and the clock,
     * and writes the status and startTime back into the current intent. While paused the stored
     * start is -1, which handleIntent rejects.
     */
    private void switchTraining(int status, boolean trigger) {
        Log.d("TEST_TRAINING", "switchTraining " + status + " trigger " + trigger);
        if (trigger) {
            Intent action = new Intent("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_BROADCAST_TRIGGER_TRAINING");
            action.setPackage("pedometer.stepcounter.calorieburner.pedometerforwalking");
            action.putExtra("bundle_key_training_status", status);
            sendBroadcast(action);
        }
        trainingStatus = status;
        switch (trainingStatus) {
            case 0:
                stopView.setVisibility(View.GONE);
                stopLabelView.setVisibility(View.GONE);
                playPauseView.setImageResource(R.drawable.ic_training_pause);
                playPauseLabelView.setText(R.string.pause);
                // Only when handleIntent has not set a base: with elapsedTime 60000, startTime
                // becomes now - 60000, so the timer continues from 60 seconds.
                if (startTime < 0L) {
                    startTime = SystemClock.elapsedRealtime() - elapsedTime;
                }
                // Removing before sending keeps a single tick chain; without it each resume would
                // add another once-a-second loop.
                handler.removeMessages(6);
                handler.sendEmptyMessage(6);
                break;
            case 1:
                stopView.setVisibility(View.VISIBLE);
                stopLabelView.setVisibility(View.VISIBLE);
                playPauseView.setImageResource(R.drawable.ic_training_resume);
                playPauseLabelView.setText(R.string.resume);
                handler.removeMessages(6);
                // Freezes the time at the moment of pausing and clears the base so the displayed
                // value stops advancing.
                if (startTime > 0) {
                    elapsedTime = SystemClock.elapsedRealtime() - startTime;
                    startTime = -1;
                }
                refreshElapsedTime(false);
                break;
            case 2:
                finish();
                break;
        }
        Intent intent = getIntent();
        if (intent != null) {
            intent.putExtra("bundle_key_training_status", trainingStatus);
            intent.putExtra("bundle_key_training_relative_start", startTime);
        }
    }

    /**
     * Integer division truncates, so 59999 ms shows as 59 seconds; with nextTask, the next tick is
     * scheduled one second later, which keeps the loop going until message 6 is removed.
     */
    private void refreshElapsedTime(boolean nextTask) {
        if (startTime > 0L) {
            elapsedTime = SystemClock.elapsedRealtime() - startTime;
        }
        String time = DateUtils.formatSeconds((int)(elapsedTime / 1000));
        DeviceUtils.setText(walkingTimeView, time);
        if (nextTask) {
            handler.sendEmptyMessageDelayed(6, 1000L);
        }
    }

    /**
     * Distance comes from the step count and is converted from kilometres to miles when the unit
     * setting is not 0. Values are rounded half-up, then printed as floats, so a calorie value of
     * 12.35 shows as 12.4 and 1.50 shows as 1.5.
     */
    private void updateStats(int step, double calorie) {
        float distance = SpeedCalculator.getInstance(this).ticksToDistance(step);
        if (SettingsHelper.getUnitType(this) != 0) {
            distance = SpeedCalculator.kilometersToMiles(distance);
            distanceLabelView.setText(R.string.unit_miles);
        } else {
            distanceLabelView.setText(R.string.unit_km);
        }
        distanceView.setText(String.valueOf(BigDecimal.valueOf(distance).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue()));
        calorieView.setText(String.valueOf(BigDecimal.valueOf(calorie).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue()));
        stepCounterView.setText(String.valueOf(step));
        stepUnitView.setText(LocaleUtils.getIntPluralString(this, step));
    }

    @Override
    public String getPageName() {
        return "正在锻炼页";
    }

    /**
     * Runs on the handler's thread; cases 3 and 4 are sent from the permission result, and cases 1
     * and 2 come from the save thread.
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // take screenshot
            case 0:
                takeScreenshot();
                break;
            // screenshot saved, share it
            case 1:
                if (msg.obj instanceof String) {
                    shareImage((String) msg.obj);
                }
                showAdLayout();
                break;
            // screenshot could not be saved
            case 2:
                Toast.makeText(this, R.string.share_error, Toast.LENGTH_SHORT).show();
                showAdLayout();
                break;
            // start count down
            case 5:
                if (countDownAnimator != null) {
                    countDownRemaining = 3;
                    countDownAnimator.start();
                }
                break;
            // refresh elapsed time every second
            case 6: {
                refreshElapsedTime(true);
                break;
            }
            case 4:
                Toast.makeText(this, R.string.permission_denied, Toast.LENGTH_SHORT).show();
                break;
            case 3:
                Toast.makeText(this, R.string.guide_to_settings, Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * On Android 6 and later without storage permission, this asks for it with request code 256
     * and returns; the permission result calls this method again. Otherwise it draws the step
     * counter's parent into a bitmap at double size with the canvas scaled by 2, so a 540x960 view
     * yields a 1080x1920 image, and hands the bitmap to a save thread.
     */
    void takeScreenshot() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && !FileUtils.hasStoragePermission(this)) {
            Toast.makeText(this, R.string.require_permission, Toast.LENGTH_SHORT).show();
            requestPermissions(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 256);
            return;
        }
        Toast.makeText(this, getString(R.string.taking_screenshot), Toast.LENGTH_SHORT).show();
        View parent = (View) stepCounterView.getParent();
        Bitmap bitmap = Bitmap.createBitmap(parent.getWidth() * 2,
                parent.getHeight() * 2,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.setBitmap(bitmap);
        canvas.scale(2f, 2f);
        parent.draw(canvas);
        new ScreenshotSaveThread(this, bitmap).start();
    }

    /**
     * Writes the bitmap off the main thread, holding the activity only weakly so the thread does
     * not keep a closed screen alive. If the activity is gone or permission is missing, it returns
     * without posting anything.
     */
    private static class ScreenshotSaveThread extends Thread {
        final WeakReference<TrainingPlayActivity> activityRef;
        Bitmap bitmap;

        public ScreenshotSaveThread(TrainingPlayActivity activity, Bitmap bitmap) {
            activityRef = new WeakReference<>(activity);
            this.bitmap = bitmap;
        }

        @Override
        public void run() {
            TrainingPlayActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            SafeHandler handler = activity.handler;
            if (!FileUtils.hasStoragePermission(activity)) {
                return;
            }
            String dir = FileUtils.getExternalCacheDirPath(activity);
            // Uses a fixed name in the external cache directory, so each share overwrites the
            // previous screenshot.
            File screenshot = new File(dir, "screen_shot.jpg");
            try {
                FileOutputStream fos = new FileOutputStream(screenshot);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 85, fos);
                fos.flush();
                fos.close();
                bitmap = null;

                // Posts the saved path as message 1, which shares it on the main thread.
                Message message = Message.obtain(handler, 1, screenshot.getAbsolutePath());
                message.sendToTarget();
            } catch (Exception e) {
                handler.sendEmptyMessage(2);
                e.printStackTrace();
            }
        }
    }

    /**
     * Shares the saved image with a link and subject through the system chooser. A plain file URI
     * is used only for paths outside the cache directory on versions before Android 7; otherwise a
     * content URI from the FileProvider authority is used, with a read grant. Failures to start
     * the chooser are logged, not thrown.
     */
    void shareImage(String filePath) {
        Context context = MyFileProvider.getDeviceProtectedContext(this);
        if (!FileUtils.hasStoragePermission(context)) return;
        boolean internalPath = filePath.startsWith(context.getCacheDir().getAbsolutePath());
        File file = new File(filePath);
        Uri uriImage = !internalPath && Build.VERSION.SDK_INT < Build.VERSION_CODES.N
                ? Uri.fromFile(file)
                : FileProvider.getUriForFile(context,
                "pedometer.stepcounter.calorieburner.pedometerforwalking.fileprovider", file);
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        StringBuffer link = new StringBuffer().append("https://app-link.example/inpage");
        String subject = getString(R.string.share_title, getString(R.string.app_name));
        shareIntent.putExtra(Intent.EXTRA_TEXT, link.toString());
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uriImage);
        shareIntent.setType("image/*");
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(Intent.createChooser(shareIntent, getString(R.string.share_with)));
        } catch (Exception e) {
            EventLogger.logException(this, "shareScreenShot", e, false);
        }
    }

    /**
     * Back leaves the screen only during the countdown, which it cancels first; once training has
     * started it shows a toast instead, so the stop button is the way out.
     */
    @Override
    public void onBackPressed() {
        if (countDownRemaining > 0) {
            countDownRemaining = -1;
            if (countDownAnimator != null) {
                countDownAnimator.cancel();
            }
            super.onBackPressed();
        } else {
            Toast.makeText(this, R.string.end_training, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Play/pause does nothing while the status is still -1 before the countdown ends. Stop sends
     * status 2, which also finishes this screen through switchTraining.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch(id) {
            case R.id.iv_lock:
                EventLogger.logEventWithDetails(v.getContext(), "点击", "锻炼界面", "锁定",  null);
                setLocked(true);
                updateControlVisibility(true);
                break;
            case R.id.iv_stop_lock:
                EventLogger.logEventWithDetails(v.getContext(), "点击", "锻炼界面", "解锁", null);
                setLocked(false);
                updateControlVisibility(false);
                break;
            case R.id.iv_play_pause:
                if (trainingStatus == 0) {
                    EventLogger.logEventWithDetails(v.getContext(), "点击", "锻炼界面", "暂停锻炼", null);
                    triggerTraining(1);
                } else if (trainingStatus == 1) {
                    EventLogger.logEventWithDetails(v.getContext(), "点击", "锻炼界面", "继续锻炼", null);
                    triggerTraining(0);
                }
                break;
            case R.id.iv_stop:
                EventLogger.logEventWithDetails(v.getContext(), "点击", "锻炼界面", "停止锻炼", null);
                EventLogger.logEvent(v.getContext(), "完成锻炼数");
                triggerTraining(2);
                break;
            case R.id.iv_share:
                EventLogger.logEventWithDetails(v.getContext(), "点击", "锻炼界面", "分享", null);
                if (!sharing) {
                    hideBottomBar();
                    handler.sendEmptyMessageDelayed(0, 200L);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Order matters here: the handler, the views and the countdown animator must exist before
     * initData, which may send message 5 or cancel the animator. The status receiver is registered
     * before the status request that initData broadcasts.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new SafeHandler<>(this);
        notifyStatusReceiver = new NotifyStatusReceiver();
        IntentFilter ntfFilter = new IntentFilter("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_BROADCAST_NOTIFY_TRAINING_STATUS");
        StepUtils.registerNotExportedReceiver(this, notifyStatusReceiver, ntfFilter);
        DeviceUtils.prepareWindow(this);
        setContentView(R.layout.activity_training_play);
        lightStatusBar = false;
        bindViews();
        setupListeners();
        initData();
        localStatusReceiver = new LocalStatusReceiver();
        IntentFilter filter = new IntentFilter("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_UPDATE_STATUS");
        filter.addAction("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_NEW_RECORD");
        LocalBroadcastManager.getInstance(this).registerReceiver(localStatusReceiver, filter);
    }

    /**
     * Unregisters both receivers; the null checks and resets keep a repeated call from
     * unregistering twice.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (localStatusReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(localStatusReceiver);
            localStatusReceiver = null;
        }
        if (notifyStatusReceiver != null) {
            unregisterReceiver(notifyStatusReceiver);
            notifyStatusReceiver = null;
        }
        Log.d("TEST_TRAINING", "onDestroy");
    }

    /**
     * A relaunch while this screen is open applies the new state without restarting the countdown;
     * intents without valid state are ignored.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d("TEST_TRAINING", "onNewIntent");
        handleIntent(intent);
    }

    /**
     * Refreshes the figures on each update broadcast, but only while a training is active, and
     * checks for a new record when that broadcast arrives.
     */
    class LocalStatusReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            if ("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_UPDATE_STATUS".equals(action)) {
                if (SettingsHelper.trainingActive) {
                    updateStats(SettingsHelper.trainingSteps, SettingsHelper.trainingCalorie);
                }
            } else if ("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_NEW_RECORD".equals(action)) {
                openNewRecordIfNeeded();
            }
        }
    }
    /**
     * Receives the reply to initData's status request and any later status changes, and applies
     * them exactly like a launch intent.
     */
    class NotifyStatusReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            if ("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_BROADCAST_NOTIFY_TRAINING_STATUS".equals(action)) {
                Log.d("TEST_TRAINING", "onReceive");
                handleIntent(intent);
            }
        }
    }

    /**
     * Request code 256 comes from takeScreenshot. When granted, the capture is retried. When
     * denied without a rationale, the permission can no longer be requested, so app settings are
     * opened; otherwise only a toast is shown. Either way the bottom bar returns.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 256) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                takeScreenshot();
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        handler.sendEmptyMessage(3);
                        SettingsHelper.openAppSettings(this);
                    } else {
                        handler.sendEmptyMessage(4);
                    }
                }
                showAdLayout();
            }
        }
    }
}
