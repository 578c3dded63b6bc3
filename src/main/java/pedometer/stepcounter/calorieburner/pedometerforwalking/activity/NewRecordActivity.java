/*
 * Celebrates a step record on a full-screen page. onCreate shows today's step count, then
 * showRibbon calls StepUtils.checkMaxRecord, starts the cheer sound and replaces any earlier
 * confetti view with a new one. loadSound releases the old SoundPool before building a new one,
 * and the sound plays from the load-complete callback. onDestroy releases the pool, and the close
 * button finishes the screen.
 */
package pedometer.stepcounter.calorieburner.pedometerforwalking.activity;

import app.util.StepUtils;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import app.web.VolumeHelper;

import nl.dionsegijn.konfetti.models.Shape;
import nl.dionsegijn.konfetti.models.Size;

import pedometer.stepcounter.calorieburner.pedometerforwalking.activity.BaseActivity;

import utils.DeviceUtils;
import app.util.ConfettiCleaner;
import nh.SettingsHelper;

import nl.dionsegijn.konfetti.KonfettiView;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

public class NewRecordActivity extends BaseActivity implements View.OnClickListener {

    KonfettiView confettiView = null;
    SoundPool soundPool = null;

    @Override
    public String getPageName() {
        return "新纪录界面";
    }

    private void showRibbon() {
        StepUtils.checkMaxRecord
                (this, StepUtils.sTodaySteps, "_source_ribbon");

        loadSound();

        // Detaches a confetti view left by an earlier call before a new one is made.
        if (confettiView != null) {
            ViewGroup parent = (ViewGroup) confettiView.getParent();
            if (parent != null) {
                parent.removeView(confettiView);
            }
        }

        confettiView = new KonfettiView(this);
        confettiView.setId(R.id.main_ribbon_id);

        ViewGroup vp = findViewById(R.id.root);
        View v;
        // findViewById returns one match at a time, so the loop removes every leftover view
        // carrying the ribbon id.
        while ((v = vp.findViewById
                (R.id.main_ribbon_id)) != null) {
            vp.removeView(v);
        }

        vp.addView(confettiView);

        // These params come from addView and are edited in place so the view fills the root.
        ViewGroup.LayoutParams lp = confettiView.getLayoutParams();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;

        int[] colors = new int[]{
                getResources().getColor(R.color.lt_yellow),
                getResources().getColor(R.color.lt_orange),
                getResources().getColor(R.color.lt_purple),
                getResources().getColor(R.color.lt_pink)
        };
        confettiView.build()
                .addColors(colors)
                .setDirection(0.0, 359.0)
                .setSpeed(4.0f, 9.0f)
                .setFadeOutEnabled(true)
                .setTimeToLive(1800L)
                .addShapes(Shape.RECT, Shape.CIRCLE)
                .addSizes(new Size(12, 6.0f))
                .setPosition(-50f, getResources().getDisplayMetrics().widthPixels + 50f, -50f, -50f)
                .streamFor(getResources().getDisplayMetrics().widthPixels > 720 ? 200 : 100, 2000L);
        ConfettiCleaner.clearConfettiOnFinish(confettiView);
    }

    private void loadSound() {
        // Releasing first keeps a repeated call from leaving the previous pool open.
        if (soundPool != null) {
            soundPool.release();
        }

        // SoundPool.Builder exists from API 21; older devices use the legacy constructor on the
        // music stream, with up to 7 streams either way.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            soundPool = new SoundPool.Builder()
                    .setMaxStreams(7)
                    .setAudioAttributes(
                            new AudioAttributes.Builder()
                                    .setUsage(AudioAttributes.USAGE_MEDIA)
                                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                                    .build())
                    .build();
        } else {
            soundPool = new SoundPool(7, AudioManager.STREAM_MUSIC, 0);
        }

        // Loading is asynchronous, so the sample plays once it is ready: volume fraction on both
        // channels, priority 1, no loop, normal rate.
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                float v = VolumeHelper.getVolumeFraction(NewRecordActivity.this);
                int id = soundPool.play(sampleId, v, v, 1, 0, 1.0f);
                Log.d("NewRecordActivity",
                        "sound play return " + id);
            }
        });

        soundPool.load(this, R.raw.cheer, 1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        DeviceUtils.prepareWindow(this);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_record);
        findViewById(R.id.iv_close).setOnClickListener(this);
        ((TextView) findViewById(R.id
                .tv_step_count)).setText(String.valueOf(StepUtils.sTodaySteps));
        showRibbon();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the pool's native sound resources when the screen closes.
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.iv_close:
                finish();
                return;

            default:
                break;
        }
    }
}
