/*
 * Builds a shareable card showing either yesterday's step totals or one stored workout, lets the
 * user swap its background image, and shares a JPEG of the card. onCreate loads the figures first,
 * because bindDataViews reads useDefaultData, shareLevel and displayMode to map each text onto a
 * layout slot; renderShareCard then fills the slots and decodes a background on a worker thread.
 * Worker threads report back through messageHandler. A decode for level 2 or 3 triggers a capture,
 * and ScreenshotSaveThread writes the file whose path handleMessage passes to ShareDialogs using
 * the targetPackage chosen in onClick. Missing storage permissions go out as local broadcasts and
 * come back through onRequestPermissionsResult, which repeats the interrupted action.
 */
package pedometer.stepcounter.calorieburner.pedometerforwalking.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.zaldadex.stepcounter.activity.ShareActivity;

import hh.SafeHandler;

import app.track.Workout;

import app.workout2.ShareDialogs;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Calendar;
import java.util.Locale;

import app.steps2.DailySteps;

import pedometer.stepcounter.calorieburner.pedometerforwalking.activity.BaseActivity;

import nh.DeviceUtils;
import app.util.EventLogger;
import app.util.FileUtils;
import app.util.BitmapLoader;
import nh.SettingsHelper;
import app.util.SpeedCalculator;

import dialog.PromptDrivePermissionDialog;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;
import pedometer.stepcounter.calorieburner.pedometerforwalking.provider.MyFileProvider;
import pedometer.stepcounter.calorieburner.pedometerforwalking.view.BgView;


import app.featureflag.DateUtils;
import app.featureflag.StepRecordDao;


import app.handler.ReceiverHolder;

import app.workout2.WorkoutDbUtils;
import app.workout2.WorkoutUtils;

/**
 * The activity serves as its own SafeHandler callback, local-broadcast receiver callback and click
 * listener, so every asynchronous result comes back to handleMessage, onReceive or
 * onRequestPermissionsResult.
 */
public class ShareReportActivity extends BaseActivity implements
        SafeHandler.MessageCallback,
        ReceiverHolder.ReceiverCallback, View.OnClickListener {
    /**
     * Local-broadcast action meaning the screenshot path needs storage write permission; onReceive
     * maps it to request code 102.
     */
    private static final String ACTION_SHARE_START_SCREEN_SHOT =
            "pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_SHARE_START_SCREEN_SHOT";
    /**
     * Local-broadcast action meaning the gallery path needs storage read permission; onReceive
     * maps it to request code 101.
     */
    private static final String ACTION_SHARE_START_GALLERY =
            "pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_SHARE_START_GALLERY";

    private Toolbar toolbar;

    /**
     * Not fixed to the on-screen card: bindDataViews reassigns it to whichever inflated layout it
     * is given, so captureViewToFile(shareArea) captures the off-screen rectangle or square card
     * until refreshShareScreenshot rebinds it.
     */
    ConstraintLayout shareArea;
    ViewGroup shareAreaParent;

    // Data views
    BgView shareBgView;
    /**
     * Each slot field below may be null after bindDataViews; renderShareCard skips null slots, so
     * a slot left unbound keeps the text the layout inflated with.
     */
    TextView dateView;
    TextView mainValueView;
    TextView mainLabelView;
    TextView value1View;
    TextView label1View;
    TextView value2View;
    TextView label2View;
    TextView value3View;
    TextView label3View;
    TextView secondaryValueView;
    TextView secondaryLabelView;

    // 标题文字
    private TextView titleTextView;

    // Form 数据
    CharSequence dateText;
    /**
     * Display strings are filled once, by loadYesterdayData or loadWorkoutData, and reused by
     * every later renderShareCard call, including the off-screen cards.
     */
    CharSequence timeText;
    CharSequence timeLabelText;
    CharSequence distanceText;
    CharSequence distanceLabelText;
    CharSequence caloriesText;
    CharSequence calorieLabelText;
    CharSequence stepsText;
    CharSequence stepsLabelText;

    /**
     * Duration strings are set only by loadWorkoutData; in yesterday mode they stay null, and
     * bindDataViews binds no secondary slot then.
     */
    CharSequence durationText;
    CharSequence durationLabelText;
    /**
     * True when the intent carried no workout date; it selects the fixed four-slot mapping in
     * bindDataViews.
     */
    boolean useDefaultData;

    TextView cameraTextView;

    ImageView facebookIcon;
    ImageView twitterIcon;
    ImageView instagramIcon;
    ImageView moreIcon;

    /**
     * Read in onCreate before setupViews, because renderShareCard and both off-screen layouts size
     * themselves from widthPixels.
     */
    DisplayMetrics displayMetrics;

    /**
     * Null until the camera or gallery returns an image; while null, renderShareCard falls back to
     * a bundled drawable.
     */
    Uri imageUri;
    /**
     * Level and type copied from the loaded workout; both stay 0 when no workout is found, which
     * sends bindDataViews to its default branch with displayMode 0.
     */
    int shareLevel;
    int displayMode;

    /**
     * Opens the gallery directly if read access is already granted; otherwise requests it with
     * code 101, and a grant later reaches pickFromGallery through onRequestPermissionsResult.
     */
    private void pickImageWithPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED) {
            pickFromGallery();
        } else {
            requestReadStoragePermission();
        }
    }

    /**
     * Maps the loaded texts onto the four layout slots (data_main, data_1, data_2, data_3). For
     * example, level 2 with displayMode 0 puts duration in data_1, value3 in data_main, distance
     * in data_3 and steps in data_2, and leaves value2 unbound.
     */
    private void bindDataViews(View rootView) {
        shareArea = rootView.findViewById(R.id.share_area);

        shareBgView = shareArea.findViewById(R.id.cs_bv_image);

        dateView = shareArea.findViewById(R.id.cs_tv_date);

        // Yesterday mode uses a fixed mapping: steps in the main slot, then distance, time and
        // calories. It binds no duration slot.
        if (useDefaultData) {
            mainValueView = shareArea.findViewById(R.id.cs_tv_data_main);
            mainLabelView = shareArea.findViewById(R.id.cs_tv_data_main_label);
            value1View = shareArea.findViewById(R.id.cs_tv_data_1);
            label1View = shareArea.findViewById(R.id.cs_tv_data_1_label);
            value2View = shareArea.findViewById(R.id.cs_tv_data_2);
            label2View = shareArea.findViewById(R.id.cs_tv_data_2_label);
            value3View = shareArea.findViewById(R.id.cs_tv_data_3);
            label3View = shareArea.findViewById(R.id.cs_tv_data_3_label);
            secondaryValueView = null;
            secondaryLabelView = null;
        } else {
            switch (shareLevel) {
                case 1:
                    // Type 2 puts distance in the large main slot and duration in slot 1; any
                    // other type swaps them.
                    if (displayMode == 2) {
                        value1View = shareArea.findViewById(R.id.cs_tv_data_main);
                        label1View = shareArea.findViewById(R.id.cs_tv_data_main_label);
                        secondaryValueView = shareArea.findViewById(R.id.cs_tv_data_1);
                        secondaryLabelView = shareArea.findViewById(R.id.cs_tv_data_1_label);
                    } else {
                        secondaryValueView = shareArea.findViewById(R.id.cs_tv_data_main);
                        secondaryLabelView = shareArea.findViewById(R.id.cs_tv_data_main_label);
                        value1View = shareArea.findViewById(R.id.cs_tv_data_1);
                        label1View = shareArea.findViewById(R.id.cs_tv_data_1_label);
                    }
                    // Only type 0 shows steps, and it takes slot 2, which otherwise holds the time
                    // or pace text; one of the two pairs is always nulled.
                    if (displayMode == 0) {
                        mainValueView = shareArea.findViewById(R.id.cs_tv_data_2);
                        mainLabelView = shareArea.findViewById(R.id.cs_tv_data_2_label);
                        value2View = null;
                        label2View = null;
                    } else {
                        value2View = shareArea.findViewById(R.id.cs_tv_data_2);
                        label2View = shareArea.findViewById(R.id.cs_tv_data_2_label);
                        mainValueView = null;
                        mainLabelView = null;
                    }
                    value3View = shareArea.findViewById(R.id.cs_tv_data_3);
                    label3View = shareArea.findViewById(R.id.cs_tv_data_3_label);
                    break;
                case 2:
                    secondaryValueView = shareArea.findViewById(R.id.cs_tv_data_1);
                    secondaryLabelView = shareArea.findViewById(R.id.cs_tv_data_1_label);
                    // At level 2, type 2 keeps distance in main and value3 in slot 3; other types
                    // put value3 in main and move distance to slot 3.
                    if (displayMode == 2) {
                        value1View = shareArea.findViewById(R.id.cs_tv_data_main);
                        label1View = shareArea.findViewById(R.id.cs_tv_data_main_label);
                        value3View = shareArea.findViewById(R.id.cs_tv_data_3);
                        label3View = shareArea.findViewById(R.id.cs_tv_data_3_label);
                    } else {
                        value3View = shareArea.findViewById(R.id.cs_tv_data_main);
                        label3View = shareArea.findViewById(R.id.cs_tv_data_main_label);
                        value1View = shareArea.findViewById(R.id.cs_tv_data_3);
                        label1View = shareArea.findViewById(R.id.cs_tv_data_3_label);
                    }
                    if (displayMode == 0) {
                        mainValueView = shareArea.findViewById(R.id.cs_tv_data_2);
                        mainLabelView = shareArea.findViewById(R.id.cs_tv_data_2_label);
                        value2View = null;
                        label2View = null;
                    } else {
                        value2View = shareArea.findViewById(R.id.cs_tv_data_2);
                        label2View = shareArea.findViewById(R.id.cs_tv_data_2_label);
                        mainValueView = null;
                        mainLabelView = null;
                    }
                    break;
                default:
                    // Levels other than 1 and 2, including 0 when no workout was found, always
                    // show distance in main and duration in slot 1.
                    value1View = shareArea.findViewById(R.id.cs_tv_data_main);
                    label1View = shareArea.findViewById(R.id.cs_tv_data_main_label);
                    secondaryValueView = shareArea.findViewById(R.id.cs_tv_data_1);
                    secondaryLabelView = shareArea.findViewById(R.id.cs_tv_data_1_label);
                    if (displayMode == 0) {
                        mainValueView = shareArea.findViewById(R.id.cs_tv_data_2);
                        mainLabelView = shareArea.findViewById(R.id.cs_tv_data_2_label);
                        value2View = null;
                        label2View = null;
                    } else {
                        value2View = shareArea.findViewById(R.id.cs_tv_data_2);
                        label2View = shareArea.findViewById(R.id.cs_tv_data_2_label);
                        mainValueView = null;
                        mainLabelView = null;
                    }
                    value3View = shareArea.findViewById(R.id.cs_tv_data_3);
                    label3View = shareArea.findViewById(R.id.cs_tv_data_3_label);
                    break;
            }
        }
    }

    /**
     * Binds against the on-screen card parent; bindDataViews must run after loadIntentData,
     * because its branch depends on the loaded mode.
     */
    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        shareAreaParent = findViewById(R.id.view_group_share_area_father);
        cameraTextView = findViewById(R.id.tv_camera);
        facebookIcon = findViewById(R.id.iv_fb);
        twitterIcon = findViewById(R.id.iv_twitter);
        instagramIcon = findViewById(R.id.iv_ins);
        moreIcon = findViewById(R.id.iv_more);
        bindDataViews(shareAreaParent);
        titleTextView = findViewById(R.id.tv_title);
    }

    /**
     * Builds the same target every call (camera.jpg in the cache directory), so onActivityResult
     * can rebuild the URI instead of storing it. On M and later it is a content URI under the
     * package name plus ".fileprovider" authority; before that it is a plain file URI.
     */
    private Uri createCameraImageUri() {
        File cameraImagePath = new File(FileUtils.getCacheDirPath(MyFileProvider.getDeviceProtectedContext(this)), "camera.jpg");
        Uri photoURI;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            photoURI = FileProvider.getUriForFile(ShareReportActivity.this,
                    getPackageName() + ".fileprovider", cameraImagePath);
        } else {
            photoURI = Uri.fromFile(cameraImagePath);
        }
        return photoURI;
    }


    /**
     * Selects the link suffix in buildShareLink; onClick overwrites it before each capture, and 2
     * is the value for the generic share.
     */
    int shareTarget = 2;
    /**
     * Empty means the generic share sheet; a package name makes handleMessage use the targeted
     * share. The permission retry also uses it to pick which card to rebuild.
     */
    String targetPackage = "";

    private String getShareChooserTitle() {
        return "Select App";
    }

    private String getShareLink() {
        return buildShareLink(shareTarget);
    }

    /**
     * Targets 3, 4 and 5 get their own path segment; any other value, including the default 2,
     * falls back to "share". The result is built from this segment and a constant prefix.
     */
    public static String buildShareLink(int target) {
        String shareTargetStr = "share";
        switch (target) {
            case 3: {
                shareTargetStr = "m6ab";
                break;
            }
            case 5: {
                shareTargetStr = "uz1t";
                break;
            }
            case 4: {
                shareTargetStr = "kf3z";
                break;
            }
        }
        return "https://share.example/" + shareTargetStr;
    }

    private String getShareText() {
        return getString(R.string.share_with_your_friends);
    }

    /**
     * A zero or missing key_date selects yesterday's step totals; any other date loads that
     * workout. The method returns true on both paths.
     */
    private boolean loadIntentData() {
        long workoutDate = 0;
        int level = 1;
        int week = 1;
        int day = 1;
        Intent intent = getIntent();
        if (intent != null) {
            level = intent.getIntExtra("key_level", 1);
            week = intent.getIntExtra("key_week", 1);
            day = intent.getIntExtra("key_day", 1);
            workoutDate = intent.getLongExtra("key_date", 0);
        }

        if (workoutDate == 0) {
            useDefaultData = true;
            loadYesterdayData();
        } else {
            useDefaultData = false;
            loadWorkoutData(level, week, day, workoutDate);
        }
        return true;
    }

    /**
     * The ratio sets the decode height: with widthPixels 1080 and ratio 0.525, the bitmap is
     * requested at 1080 by 567. With no picked image, level 2 uses the square drawable, level 3
     * the rectangle drawable and any other level the default one. The level also travels in the
     * decode message, where handleMessage uses it to decide whether to capture.
     */
    private void renderShareCard(float ratio, int shareLevel, Uri imageUri) {
        dateView.setText(dateText);
        if (secondaryValueView != null) {
            secondaryValueView.setText(durationText);
        }
        if (secondaryLabelView != null) {
            secondaryLabelView.setText(durationLabelText);
        }

        if (value1View != null) {
            value1View.setText(distanceText);
        }
        if (label1View != null) {
            label1View.setText(distanceLabelText);
        }

        if (value2View != null) {
            value2View.setText(timeText);
        }
        if (label2View != null) {
            label2View.setText(timeLabelText);
        }
        if (mainValueView != null) {
            mainValueView.setText(stepsText);
        }
        if (mainLabelView != null) {
            mainLabelView.setText(stepsLabelText);
        }
        if (value3View != null) {
            value3View.setText(caloriesText);
        }
        if (label3View != null) {
            label3View.setText(calorieLabelText);
        }

        // The decode always uses the full screen width, even for off-screen cards that are
        // measured with AT_MOST that width.
        int screenWidth = displayMetrics.widthPixels;

        generateBitmapAsync(this, screenWidth, (int) ((float) screenWidth * ratio),
                imageUri == null ? SettingsHelper.getDrawableUri(this, shareLevel != 2 ?
                        shareLevel != 3 ? R.drawable.share_default_img :
                                R.drawable.share_default_img_rectangle : R.drawable.share_default_img_square) : imageUri,
                shareLevel);
    }

    /**
     * Reads the step record keyed by yesterday's date number, in the unit chosen in settings (0
     * means kilometres). Distance is rounded to 2 places and calories to 0 places, half up; with
     * no record every value shows as zero.
     */
    private void loadYesterdayData() {
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        long yesterdayStart = DateUtils.toDateNumber(yesterday);
        dateText = DateUtils.getDateFormat(this).format(yesterday.getTime());

        DailySteps stepData = StepRecordDao.getStepRecord(this, yesterdayStart);

        boolean isKmUnit = SettingsHelper.getUnitType(this) == 0;
        int totalSteps;
        float distance;
        distanceLabelText = getString(isKmUnit ? R.string.unit_km : R.string.unit_miles);
        timeLabelText = getString(R.string.walking_time);
        stepsLabelText = getString(R.string.steps);

        calorieLabelText = getString(R.string.kcal);
        if (stepData != null) {
            totalSteps = stepData.getTotalSteps();
            stepsText = String.valueOf(totalSteps);
            distance = (float) stepData.getTotalDistance();
            if (!isKmUnit) {
                // Stored distance is converted only for the non-kilometre setting, then rounded;
                // for example 3.456 becomes "3.46".
                distance = SpeedCalculator.kilometersToMiles(distance);
            }
            distanceText = BigDecimal.valueOf(distance).setScale(2, RoundingMode.HALF_UP).toString();

            caloriesText = BigDecimal.valueOf(stepData.getTotalCalories()).setScale(0, RoundingMode.HALF_UP).toString();

            timeText = DateUtils.formatSeconds(stepData.getTotalSeconds());

            // A total of exactly one switches the label to the singular string.
            if (totalSteps == 1) {
                stepsLabelText = getString(R.string.step);
            }
        } else {
            stepsText = "0";
            distanceText = "0.00";
            caloriesText = "0";
            timeText = "0:00";
        }
    }


    /**
     * Draws the on-screen card at level 1; handleMessage treats level 1 as display only, so this
     * first decode never triggers a capture.
     */
    private void setupViews() {
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setElevation(0);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(getHomeIndicator());
        }
        // The numbers 3 and 280 are handed unchanged to DeviceUtils.fitText.
        DeviceUtils.fitText(titleTextView, getString(R.string.share_with_your_friends), 3, 280);


        renderShareCard(0.525F, 1, imageUri);

        cameraTextView.setOnClickListener(this);
        facebookIcon.setOnClickListener(this);
        twitterIcon.setOnClickListener(this);
        instagramIcon.setOnClickListener(this);
        moreIcon.setOnClickListener(this);

    }

    /**
     * Formats one workout. The stored getters are used as follows: getAccuracy() divided by 1000
     * is the distance, getElevation() the peak speed, getSpeed() and getAverageSpeed() second
     * counts, and getAltitude() the calorie value. Type 2 shows two speeds; other types show
     * calories, pace and steps.
     */
    private void loadWorkoutData(int level, int week, int day, long date) {
        dateText = DateUtils.getDateFormat(this).format(date);
        Workout workoutInfo = WorkoutDbUtils.loadWorkout(this, level, week, day, date);
        int unitType = SettingsHelper.getUnitType(this);
        boolean isKm = unitType == 0;

        distanceLabelText = getString(isKm ? R.string.unit_km : R.string.unit_miles);
        // Default label for the pace text; type 2 replaces it with the max-speed label.
        timeLabelText = getString(isKm ? R.string.unit_min_km : R.string.unit_min_miles);

        calorieLabelText = getString(R.string.kcal);
        durationLabelText = getString(R.string.duration);
        stepsLabelText = getString(R.string.steps);

        if (workoutInfo != null) {
            shareLevel = level;
            displayMode = workoutInfo.getType();

            float distance;
            // Divides the stored getAccuracy() value by 1000 before any unit conversion; for
            // example 5230 gives 5.23, shown as "5.23".
            distance = workoutInfo.getAccuracy() / 1000f;
            if (!isKm) {
                distance = SpeedCalculator.kilometersToMiles(distance);
            }
            distanceText = BigDecimal.valueOf(distance).setScale
                    (2, RoundingMode.HALF_UP).toString();

            if (displayMode == 2) {
                timeLabelText = getString(R.string.max_speed);
                calorieLabelText = getString(R.string.avg_speed);

                float maxSpeed = workoutInfo.getElevation();
                float avgSpeed = 0;

                float duration;
                boolean getAvgSpeedFromServer = false;
                // Above level 1, getAverageSpeed() is read as the in-motion duration in seconds,
                // and a positive value gives the average speed directly: 5 km over 1800 s is 5 /
                // (1800 / 3600) = 10 per hour.
                if (shareLevel != 1) {
                    duration = workoutInfo.getAverageSpeed();
                    if (duration > 0) {
                        getAvgSpeedFromServer = true;
                        avgSpeed = distance / (duration / 3600f);
                    }

                    durationLabelText = getString(R.string.in_motion);
                    durationText = DateUtils.formatSeconds((int) duration);
                } else {
                    // At level 1 the in-motion figure is never used, so the average always comes
                    // from the fallback below.
                    duration = workoutInfo.getSpeed();

                    durationText = DateUtils.formatSeconds((int) duration);
                }
                // fall back to the total duration when no in-motion speed is available
                if (!getAvgSpeedFromServer || avgSpeed == 0) {
                    // The fallback divides the distance by getSpeed() taken as total seconds; it
                    // is skipped for zero seconds, and the average then stays 0.
                    if (workoutInfo.getSpeed() > 0) {
                        avgSpeed = distance / (workoutInfo.getSpeed() / 3600);
                    }
                }
                Log.e("testt", "initWorkout: " + maxSpeed + " - " + avgSpeed);
                if (!isKm) {
                    // Peak speed is multiplied by 3.6 in both units; for miles the product is then
                    // passed through kilometersToMiles.
                    maxSpeed = SpeedCalculator.kilometersToMiles(maxSpeed * 3.6f);
                } else {
                    maxSpeed *= 3.6f;
                }

                String speedUnit = this.getString(isKm ? R.string.unit_km_h : R.string.unit_mph);
                // Raises the peak to the average when it would show lower, so the card never
                // displays a maximum below the mean.
                if (maxSpeed < avgSpeed) {
                    maxSpeed = avgSpeed;
                }
                timeText = ShareActivity.formatSpeed(maxSpeed, speedUnit);
                caloriesText = ShareActivity.formatSpeed(avgSpeed, speedUnit);
            } else {
                caloriesText = BigDecimal.valueOf(workoutInfo.getAltitude()).setScale(0, RoundingMode.HALF_UP).toString();

                float avgPace = 0;
                if (workoutInfo.getSpeed() > 0) {
                    // Raw distance divided by seconds feeds WorkoutUtils.calcPace, which applies
                    // the unit setting; a zero duration leaves the pace at 0.
                    avgPace = workoutInfo.getAccuracy() / workoutInfo.getSpeed();
                }
                int pace = (int) (WorkoutUtils.calcPace(avgPace, unitType));
                timeText = WorkoutUtils.formatDuration(pace, false);
                durationText = DateUtils.formatSeconds((int) workoutInfo.getSpeed());
                // Step text comes from getInfo(); when that is null the method returns here, after
                // everything else has been set.
                if (workoutInfo.getInfo() == null) {
                    return;
                }
                int totalSteps = workoutInfo.getInfo().steps;
                if (totalSteps == 1) {
                    stepsLabelText = getString(R.string.step);
                }
                stepsText = String.valueOf(totalSteps);
            }
        } else {
            // No matching workout: placeholder zeros are shown, and shareLevel and displayMode
            // keep their previous values.
            stepsText = "0";
            distanceText = "0.00";
            caloriesText = "0";
            timeText = "0:00";
            durationText = "00:00:00";
        }
    }

    /**
     * Writes a captured bitmap to screen_shot.jpg in the cache directory at JPEG quality 85,
     * replacing the previous file. It posts the absolute path as MSG_SCREENSHOT_SAVED, or posts
     * MSG_SCREENSHOT_SAVE_FAILED if writing throws. The weak reference keeps the thread from
     * holding a finished activity; if the activity is already gone, nothing is written.
     */
    private static class ScreenshotSaveThread extends Thread {
        final WeakReference<ShareReportActivity> activityRef;
        Bitmap bitmap;

        public ScreenshotSaveThread(ShareReportActivity imageSavingFragment, Bitmap bitmap) {
            activityRef = new WeakReference<>(imageSavingFragment);
            this.bitmap = bitmap;
        }

        @Override
        public void run() {
            ShareReportActivity activity = activityRef.get();
            if (activity == null) {
                Log.e("ShareReportActivity-", "run: null==mFragmentRef.get()");
                return;
            }
            File file = new File(FileUtils.getCacheDirPath(activity), "screen_shot.jpg");
            try {
                FileOutputStream fos = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 85, fos);
                fos.flush();
                fos.close();
                // Drops the thread's reference to the bitmap once it is compressed; the message
                // then carries only the file path.
                bitmap = null;
                Message message = Message.obtain(activity.messageHandler, MSG_SCREENSHOT_SAVED, file.getAbsolutePath());
                message.sendToTarget();
            } catch (Exception e) {
                activity.messageHandler.sendEmptyMessage(MSG_SCREENSHOT_SAVE_FAILED);
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true when the caller must stop because a permission request has been started. On
     * Android 10 and later, an available external cache directory is taken as enough and no check
     * is made. Otherwise a missing permission becomes an intent carrying broadcastAction, handed
     * to LocalBroadcastManager; onReceive turns that action into the matching request.
     */
    private boolean requestPermissionOrBroadcast(String permission, String broadcastAction) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            File cacheDir = getExternalCacheDir();
            if (cacheDir != null) {
                return false;
            }
        }

        if (ContextCompat.checkSelfPermission(ShareReportActivity.this, permission) !=
                PackageManager.PERMISSION_GRANTED) {
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(ShareReportActivity.this).sendBroadcast(new Intent(broadcastAction));
            return true;
        } else {
            return false;
        }
    }

    /**
     * Asks a camera app to write into camera.jpg and returns with request code 2. On Lollipop and
     * earlier the URI is also attached as ClipData so the write-grant flag has a URI to apply to.
     * Any failure is only logged.
     */
    private void launchCamera() {
        try {
            Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            Uri photoURI = createCameraImageUri();
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
                openCameraIntent.setClipData(ClipData.newRawUri("", photoURI));
            }
            openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            openCameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            openCameraIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
            startActivityForResult(openCameraIntent, 2);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("ShareReportActivity", e.toString());
        }
    }

    /**
     * Tries ACTION_PICK on external images first; if no app resolves it, or starting it throws,
     * falls back to the GET_CONTENT chooser. Both paths use request code 1, so onActivityResult
     * handles them the same way.
     */
    private void pickFromGallery() {
        try {
            Intent pickImgIntent = new Intent(Intent.ACTION_PICK);
            pickImgIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            if (pickImgIntent.resolveActivity(getApplicationContext().getPackageManager()) != null) {
                startActivityForResult(pickImgIntent, 1);
            } else {
                pickImageFromChooser();
            }
        } catch (Exception e) {
            e.printStackTrace();
            pickImageFromChooser();
        }
    }

    private void pickImageFromChooser() {
        try {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(Intent.createChooser(intent, null),
                    1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Redraws the card into an off-screen rectangle layout for the iv_fb share. bindDataViews
     * repoints every slot field and shareArea at the inflated view, the on-screen image matrix is
     * copied onto the new background, and level 3 makes the finished decode trigger
     * MSG_REFRESH_SHARE_AREA. The capture itself happens later in refreshShareScreenshot.
     */
    private void shareRectangleScreenshot() {
        if (requestPermissionOrBroadcast(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                ACTION_SHARE_START_SCREEN_SHOT)) {
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(this);
        RelativeLayout tempParent = new RelativeLayout(this);
        View shareRectangle = inflater.inflate(R.layout.common_share_rectangle, tempParent, true);
        tempParent.setLayoutParams(new RelativeLayout.LayoutParams
                (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(displayMetrics.widthPixels,
                View.MeasureSpec.AT_MOST);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        // The matrix is read before rebinding because bindDataViews replaces shareBgView, which
        // would lose the position and scale of the on-screen image.
        Matrix matrix = shareBgView.getDrawMatrix();
        bindDataViews(shareRectangle);
        shareBgView.setDrawMatrix(matrix);
        renderShareCard(0.524F, 3, imageUri);
        // The view is measured and laid out now, so that captureViewToFile later sees a nonzero
        // measured size; without this step the capture is skipped.
        shareRectangle.measure(widthMeasureSpec, heightMeasureSpec);
        shareRectangle.layout(0, 0, shareRectangle.getMeasuredWidth(), shareRectangle.getMeasuredHeight());
    }

    /**
     * Square variant of shareRectangleScreenshot for the iv_ins share: ratio 1 makes the decode
     * width by width, and level 2 selects the square default drawable. The capture again waits for
     * the decode.
     */
    private void shareSquareScreenshot() {
        if (requestPermissionOrBroadcast(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                ACTION_SHARE_START_SCREEN_SHOT)) {
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(this);
        RelativeLayout tempParent = new RelativeLayout(this);
        View shareSquare = inflater.inflate(R.layout.common_share_square, tempParent, true);

        tempParent.setLayoutParams(new RelativeLayout.LayoutParams
                (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(displayMetrics.widthPixels,
                View.MeasureSpec.AT_MOST);

        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        Matrix matrix = shareBgView.getDrawMatrix();
        bindDataViews(shareSquare);
        shareBgView.setDrawMatrix(matrix);


        renderShareCard(1, 2, imageUri);
        shareSquare.measure(widthMeasureSpec, heightMeasureSpec);
        shareSquare.layout(0, 0, shareSquare.getMeasuredWidth(), shareSquare.getMeasuredHeight());
    }

    /**
     * Request code 101 ties the result to pickFromGallery on grant, or to the gallery broadcast
     * action on denial.
     */
    private void requestReadStoragePermission() {
        try {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 101);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Captures the current shareArea, which is the off-screen card at this point, and then binds
     * the fields back to the on-screen parent so that later renders and captures use it again.
     */
    private void refreshShareScreenshot() {
        captureViewToFile(shareArea);
        bindDataViews(shareAreaParent);
    }

    /**
     * Runs the main-thread half of every worker result.
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_SCREENSHOT_SAVED:
                // The target package set in onClick decides between the generic share and a
                // targeted share; both receive the saved file path in msg.obj.
                if (TextUtils.isEmpty(targetPackage)) {
                    ShareDialogs.shareImage(this, (String) msg.obj, getShareChooserTitle(), getShareText(), getShareLink());
                } else {
                    ShareDialogs.shareToFacebook(this, targetPackage, (String) msg.obj,
                            getShareChooserTitle(), getShareText(), getShareLink());
                }
                break;

            case MSG_OPEN_TARGET_APP:
                ShareDialogs.openStoreListing(this, targetPackage, "");
                break;

            case MSG_REFRESH_SHARE_AREA:
                refreshShareScreenshot();
                break;

            // msg.arg1 carries the level given to generateBitmapAsync: 1 (initial render) and 0
            // (new photo) only set the image, while 2 and 3 start a capture. The background must
            // be drawn before the card is captured, which is why capture waits for this message.
            case MSG_IMAGE_GENERATE_FINISHED:
                if (msg.obj instanceof Bitmap) {
                    shareBgView.setImage((Bitmap) msg.obj);

                    switch (msg.arg1) {
                        case 1:
                            break;
                        case 3:
                        case 2:
                            messageHandler.sendEmptyMessage(MSG_REFRESH_SHARE_AREA);
                            break;
                    }

                }
                break;
        }
    }

    private static final int MSG_IMAGE_GENERATE_FINISHED = 0;
    private static final int MSG_OPEN_TARGET_APP = 3;
    private static final int MSG_REFRESH_SHARE_AREA = 4;
    private static final int MSG_SCREENSHOT_SAVED = 6;
    public static final int MSG_SCREENSHOT_SAVE_FAILED = 7;
    SafeHandler<ShareReportActivity> messageHandler;

    @Override
    public void onReceive(Context context, String action, Intent intent) {
        int requestCode;
        String permission;
        if (ACTION_SHARE_START_SCREEN_SHOT.equals(action)) {
            requestCode = 102;
            permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        } else if (ACTION_SHARE_START_GALLERY.equals(action)) {
            requestCode = 101;
            permission = Manifest.permission.READ_EXTERNAL_STORAGE;
        } else {
            return;
        }
        try {
            ActivityCompat.requestPermissions(this,
                    new String[]{permission}, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public String getPageName() {
        return "拍照分享页面";
    }

    /**
     * Needs WRITE_EXTERNAL_STORAGE first, and does nothing when the view has not been measured.
     * Otherwise it draws the view into an ARGB_8888 bitmap of its measured size and hands the file
     * writing to ScreenshotSaveThread.
     */
    void captureViewToFile(View view) {
        if (requestPermissionOrBroadcast(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                ACTION_SHARE_START_SCREEN_SHOT)) {
            return;
        }

        if (view.getMeasuredWidth() > 0 &&
                view.getMeasuredHeight() > 0) {
            Toast.makeText(this, getString(R.string.taking_screenshot), Toast.LENGTH_SHORT).show();
            Log.d("screenShot", String.format(Locale.getDefault(), "w,h (%d,%d), measured w,h (%d,%d)",
                    view.getWidth(), view.getHeight(), view.getMeasuredWidth(), view.getMeasuredHeight()));

            Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(),
                    view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.setBitmap(bitmap);
            view.draw(canvas);

            new ScreenshotSaveThread(this, bitmap).start();
        }
    }

    /**
     * Only successful results are handled. Code 2 rebuilds the camera URI and broadcasts a media
     * scan; code 1 takes the picked URI. The image is then decoded at the on-screen parent's size
     * with level 0, so it only replaces the background. Cancelled or unmatched results go to the
     * superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            Uri uri = null;
            if (requestCode == 2) {
                uri = createCameraImageUri();
                Intent mediaScan = new Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                sendBroadcast(mediaScan);
            } else if (requestCode == 1) {
                if (data == null) {
                    return;
                }
                uri = data.getData();
            }
            if (uri != null) {
                imageUri = uri;
                generateBitmapAsync(this, shareAreaParent.getWidth(),
                        shareAreaParent.getHeight(), uri, 0);
                return;
            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Decodes the image through BitmapLoader on a worker thread and posts it as
     * MSG_IMAGE_GENERATE_FINISHED with the level in arg1. Decode errors, including Throwables such
     * as out-of-memory, are caught and logged, so no message is sent and the card keeps its
     * previous background.
     */
    private static class GenerateBitmapThread extends Thread {
        private int width;
        private int height;
        private WeakReference<Context> mContextRef;
        private SafeHandler<ShareReportActivity> messageHandler;
        private Uri imageUri;
        private int shareLevel;

        GenerateBitmapThread(Context context, int width, int height, Uri imageUri,
                             SafeHandler<ShareReportActivity> messageHandler, int shareLevel) {
            mContextRef = new WeakReference<>(context);
            this.width = width;
            this.height = height;
            this.imageUri = imageUri;
            this.messageHandler = messageHandler;
            this.shareLevel = shareLevel;
        }

        @Override
        public void run() {
            Context context = mContextRef.get();
            if (context != null) {
                Message msg = Message.obtain();
                msg.what = MSG_IMAGE_GENERATE_FINISHED;
                msg.arg1 = shareLevel;
                try {
                    msg.obj = BitmapLoader.decodeSampledBitmap(context, width, height,
                            imageUri, Bitmap.Config.ARGB_8888);

                    messageHandler.sendMessage(msg);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void generateBitmapAsync(Context context, int width, int height, Uri uri, int shareLevel) {
        new Thread(new GenerateBitmapThread(context, width, height, uri, messageHandler,
                shareLevel)).start();
    }

    /**
     * Each share button sets shareTarget and targetPackage before starting a capture, because
     * handleMessage reads them only after the file is saved. iv_fb and iv_ins rebuild the card
     * off-screen; iv_twitter and iv_more capture the on-screen card as it is. Unknown ids return
     * without logging an event.
     */
    @Override
    public void onClick(View v) {
        Context context = v.getContext();
        String eventAction = "点击";
        String eventLabel;
        switch (v.getId()) {
            case R.id.iv_fb:
                shareTarget = 3;
                eventLabel = "facebook";
                targetPackage = "com.facebook.katana";
                shareRectangleScreenshot();
                break;
            case R.id.tv_camera:
                new ShareSelectDialog(this).show();
                eventLabel="更换封面";
                break;
            case R.id.iv_ins:
                eventLabel="instagram";
                targetPackage = "com.instagram.android";
                shareTarget = 4;
                shareSquareScreenshot();
                break;
            case R.id.iv_twitter:
                eventLabel="twitter";
                targetPackage = "com.twitter.android";
                shareTarget = 5;

                captureViewToFile(shareArea);
                break;
            case R.id.iv_more:
                eventLabel="更多";
                targetPackage = "";
                shareTarget = 2;
                captureViewToFile(shareArea);
                break;
            default:
                return;
        }
        EventLogger.logEventWithDetails(context, eventAction, getPageName(), eventLabel, null);
    }

    /**
     * Start point for callers; a workoutDate of 0 opens the card in yesterday-steps mode.
     */
    public static void launch(Context context, int level, int week, int day, long workoutDate) {
        Intent intent = new Intent(context, ShareReportActivity.class);
        intent.putExtra("key_level", level);
        intent.putExtra("key_week", week);
        intent.putExtra("key_day", day);
        intent.putExtra("key_date", workoutDate);
        SettingsHelper.startActivitySafely(context, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        EventLogger.setSessionActive(true, true);
        super.onCreate(savedInstanceState);

        // Created before setupViews, because the first decode thread captures the handler when it
        // starts.
        messageHandler = new SafeHandler<>(this);

        if (!loadIntentData()) {
            finish();
            return;
        }

        // Load order matters here: intent data, then display metrics, then views, then setup,
        // since each step reads state set by the one before it.
        displayMetrics = getResources().getDisplayMetrics();
        setContentView(R.layout.activity_share_report);

        initViews();
        setupViews();

        // The receiver is registered after the views exist and is removed in onDestroy; it carries
        // the permission broadcasts sent by requestPermissionOrBroadcast.
        shareReceiver = new ReceiverHolder<>(this);
        IntentFilter intentFilter = new IntentFilter(ACTION_SHARE_START_SCREEN_SHOT);
        intentFilter.addAction(ACTION_SHARE_START_GALLERY);
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).registerReceiver(shareReceiver, intentFilter);
    }

    private ReceiverHolder<ShareReportActivity> shareReceiver;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (shareReceiver != null) {
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).unregisterReceiver(shareReceiver);
            shareReceiver = null;
        }
        EventLogger.setSessionActive(true, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Bottom sheet offering camera, gallery or cancel. Any button marks a selection before
     * dismissing, so onDismiss logs the back-out event only when the dialog closes without a
     * choice.
     */
    public class ShareSelectDialog extends androidx.appcompat.app.AlertDialog implements View.OnClickListener,
            DialogInterface.OnDismissListener {
        TextView captureOption;
        TextView browserOption;
        TextView cancelOption;
        boolean optionSelected = false;

        public ShareSelectDialog(Context context) {
            super(context);

            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.dialog_share_select, null);
            bindOptionViews(view);
            setOptionListeners();
            setView(view);
            setOnDismissListener(this);
        }

        private void bindOptionViews(View view) {
            captureOption = view.findViewById(R.id.tv_capture);
            browserOption = view.findViewById(R.id.tv_browser);
            cancelOption = view.findViewById(R.id.tv_cancel);
        }

        private void setOptionListeners() {
            captureOption.setOnClickListener(this);
            browserOption.setOnClickListener(this);
            cancelOption.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            String eventAction = "点击";
            Context context = getContext();
            String eventLabel;
            switch (v.getId()) {
                case R.id.tv_capture:
                    launchCamera();
                    eventLabel = "拍摄照片";
                    EventLogger.logEventWithDetails(context, eventAction, getPageName(), eventLabel, null);
                    EventLogger.logEventWithDetails(context, "用户统计",
                            "分享选择", eventLabel, null);
                    break;
                case R.id.tv_browser:
                    pickImageWithPermission();
                    eventLabel = "相册选择";
                    EventLogger.logEventWithDetails(context, eventAction, getPageName(), eventLabel, null);
                    EventLogger.logEventWithDetails(context, "用户统计",
                            "分享选择", eventLabel, null);
                    break;
                case R.id.tv_cancel:
                    eventLabel = "取消";
                    EventLogger.logEventWithDetails(context, eventAction, getPageName(), eventLabel, null);
                    EventLogger.logEventWithDetails(context, "用户统计",
                            "分享选择", eventLabel, null);
                    break;
                default:
                    break;

            }
            // Set before dismiss(), because dismissing runs onDismiss, which reads this flag.
            optionSelected = true;
            dismiss();
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            if (!optionSelected) {
                EventLogger.logEventWithDetails(getContext(), "用户统计",
                        "分享选择", "直接返回", null);
            }
        }

        /**
         * Sizes the window to its content at the bottom centre, with the background taken from
         * R.color.no_color; this runs in onStart because the window is only ready once the dialog
         * is shown.
         */
        @Override
        public void onStart() {
            super.onStart();
            Window window = getWindow();
            if (window != null) {
                window.setLayout(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

                window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

                window.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.color.no_color));
            }


        }
    }

    /**
     * Only the first grant result is read. A denial shows PromptDrivePermissionDialog with the
     * matching broadcast action, passing true when the system reports no rationale should be
     * shown. A grant repeats the interrupted action: the gallery for 101, and for 102 the card
     * type chosen from targetPackage.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0) {
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                String broadcastPermission;
                String permission;
                switch (requestCode) {
                    default:
                        return;
                    case 101: {
                        broadcastPermission = ACTION_SHARE_START_GALLERY;
                        permission = Manifest.permission.READ_EXTERNAL_STORAGE;
                        break;
                    }
                    case 102: {
                        broadcastPermission = ACTION_SHARE_START_SCREEN_SHOT;
                        permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                        break;
                    }
                }
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                    new PromptDrivePermissionDialog(this, true, broadcastPermission, null).show();
                } else {
                    new PromptDrivePermissionDialog(this, false, broadcastPermission, null).show();
                }

            } else {
                switch (requestCode) {
                    default:
                        return;
                    case 101: {
                        pickFromGallery();
                        break;
                    }
                    case 102: {
                        // The package set by the last click picks the layout again: the square
                        // card, the rectangle card, or the on-screen card for every other target.
                        if ("com.instagram.android".equals(targetPackage)) {
                            shareSquareScreenshot();
                        } else if ("com.facebook.katana".equals(targetPackage)) {
                            shareRectangleScreenshot();
                        } else {
                            captureViewToFile(shareArea);
                        }
                        break;
                    }
                }
            }
        }
    }
}
