/*
 * Shows the summary screen after a stretching routine. It reads the elapsed time and calories from
 * the fragment arguments, increments a stored completion counter and fills the labels, then plays
 * a cheer sample and streams confetti over the layout. onCreateView calls bindViews, then
 * loadSettings, then populateViews, because populating needs both the bound views and the loaded
 * values. The SoundPool is shared between playCheerSound, which creates it, and onDestroyView,
 * which releases it. Tapping the action view is the only click handled, and it calls finishScreen.
 */
package app.music;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.logging.Logger;
import app.util.ConfettiCleaner;
import app.util.SpeedCalculator;
import app.util.StepUtils;
import app.web.NotificationHelper;
import app.web.VolumeHelper;
import app.lifecycle.TextDecoder;
import app.workout2.ThemeUtils;

import java.lang.ref.WeakReference;

import nl.dionsegijn.konfetti.KonfettiView;
import nl.dionsegijn.konfetti.models.Shape;
import nl.dionsegijn.konfetti.models.Size;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

public class StretchDoneFragment extends BaseStretchFragment implements View.OnClickListener {
    public static final String KEY_TIME_SECONDS = TextDecoder.decode("B2kZZQ==", "testflag");
    public static final String KEY_CALORIES = TextDecoder.decode("GGMVbA==", "testflag");

    /**
     * Seconds as passed in the arguments; cut to a whole int only when formatted.
     */
    private float timeSeconds;
    private float calorieValue;
    /**
     * Count as read before this visit is stored; with no stored value it falls back to 1, so a
     * first visit shows 1 and writes 2.
     */
    private int playCount;

    private TextView titleView;
    private TextView descView;
    private TextView timeDataView;
    private TextView timeLabelView;
    private TextView calorieDataView;
    private TextView calorieLabelView;
    private TextView actionView;
    private KonfettiView confettiView;
    /**
     * The inflated root, reused as the parent that the confetti view is added to.
     */
    private ViewGroup container;
    private SoundPool soundPool;

    private void bindViews(View rootView) {
        titleView = rootView.findViewById(R.id.tv_title);
        descView = rootView.findViewById(R.id.tv_desc);

        timeDataView = rootView.findViewById(R.id.tv_time_data);
        timeLabelView = rootView.findViewById(R.id.tv_time_label);
        calorieDataView = rootView.findViewById(R.id.tv_calorie_data);
        calorieLabelView = rootView.findViewById(R.id.tv_calorie_label);

        actionView = rootView.findViewById(R.id.tv_action);

        container = (ViewGroup) rootView;
    }

    private void loadSettings(Context context) {
        timeSeconds = getArgFloat(KEY_TIME_SECONDS, 0.0F);
        calorieValue = getArgFloat(KEY_CALORIES, 0.0F);
        // The call with null as the value is the read, with 1 as the fallback; the next call
        // writes playCount + 1 under the same key, so the number shown includes this visit.
        playCount = StepUtils.accessIntPref(context, TextDecoder.decode("GGUNXwF0G2UaYw9fBW8abnQ=", "testflag"), null, 1);
        // store the incremented count
        StepUtils.accessIntPref(context, TextDecoder.decode("GGUNXwF0G2UaYw9fBW8abnQ=", "testflag"), playCount + 1, 1);
    }

    private void populateViews(Context context) {
        // For example 125.7 seconds becomes 125 before formatting; fractional seconds are dropped,
        // not rounded.
        timeDataView.setText(NotificationHelper.formatDuration((int) timeSeconds, false));
        calorieDataView.setText(String.valueOf(SpeedCalculator.roundToOneDecimal(calorieValue)));
        descView.setText(context.getString(R.string.repeat_times, String.valueOf(playCount)));
        actionView.setOnClickListener(this);

        // Sound and confetti start as soon as the views are filled, which is still inside
        // onCreateView.
        playCheerSound(context);
        showConfetti(context, container);
    }

    private void playCheerSound(Context context) {
        // Releasing an earlier pool means a second call does not leave the old one allocated.
        if (soundPool != null) {
            soundPool.release();
        }
        // The load listener runs later, so it holds the context only weakly; the volume lookup
        // receives whatever get() returns at that moment, which may be null.
        WeakReference<Context> contextRef = new WeakReference<>(context);
        // SoundPool.Builder and AudioAttributes exist only from API 21; older devices use the
        // older constructor with the music stream and the same limit of 7 streams.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build();
            soundPool = new SoundPool.Builder()
                    .setMaxStreams(7)
                    .setAudioAttributes(audioAttributes)
                    .build();
        } else {
            soundPool = new SoundPool(7, AudioManager.STREAM_MUSIC, 0);
        }


        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundpool, int sampleId, int status) {
                float volume = VolumeHelper.getVolumeFraction(contextRef.get());
                // Priority 1, loop 0 so the sample plays once, and rate 1.0; left and right get
                // the same volume fraction.
                int streamId = soundpool.play(sampleId, volume, volume, 1, 0, 1.0F);
                Log.d(TextDecoder.decode("PmEdbg==", "testflag"), TextDecoder.decode("AG8BbhYgGWwPeUdyA3Qacgkg", "testflag") + streamId);
            }
        });

        // Playback starts only in the load-complete listener once this load finishes, not here.
        soundPool.load(context, R.raw.cheer, 1);
    }

    @Override
    public CharSequence getTitle(Context context) {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Context context = inflater.getContext();
        View rootView = inflater.inflate(R.layout.frag_stretch_done, container, false);
        int colorId = ThemeUtils.Companion.resolveThemeAttr(getContext(), R.attr.drawablePlanFinishExercise);
        sendEvent259(colorId);
        bindViews(rootView);
        loadSettings(context);
        populateViews(context);

        return rootView;
    }

    public void showConfetti(Context context, ViewGroup container) {
        // A confetti view from an earlier call is detached from whatever parent holds it before a
        // new one is created.
        if (confettiView != null) {
            ViewGroup parent = (ViewGroup) confettiView.getParent();
            if (parent != null) {
                parent.removeView(confettiView);
            }
        }
        try {
            confettiView = new KonfettiView(context);
            confettiView.setId(R.id.main_ribbon_id);
            // Removes each view with the ribbon id that findViewById still finds, so the add below
            // leaves only one confetti view with that id.
            while (true) {
                View oldRibbon = container.findViewById(R.id.main_ribbon_id);
                if (oldRibbon == null) {
                    break;
                }
                container.removeView(oldRibbon);
            }
            container.addView(confettiView);
            // The layout params exist only after addView, so they are set afterwards to fill the
            // container.
            ViewGroup.LayoutParams confettiLP = confettiView.getLayoutParams();
            confettiLP.width = ViewGroup.LayoutParams.MATCH_PARENT;
            confettiLP.height = ViewGroup.LayoutParams.MATCH_PARENT;

            // The emitter runs from 50 px left of the screen to 50 px past its right edge, at y =
            // -50, just above the top. On a 1080 px wide screen that is -50 to 1130 with 200
            // particles. A screen 720 px wide or narrower gets 100 particles. Both stream for 2000
            // ms.
            confettiView.build().addColors(
                    getResources().getColor(R.color.lt_yellow),
                    getResources().getColor(R.color.lt_orange),
                    getResources().getColor(R.color.lt_purple),
                    getResources().getColor(R.color.lt_pink))
                    .setDirection(0.0, 359.0)
                    .setSpeed(4.0f, 9.0f)
                    .setFadeOutEnabled(true)
                    .setTimeToLive(1800L)
                    .addShapes(Shape.RECT, Shape.CIRCLE)
                    .addSizes(new Size(12, 6.0f))
                    .setPosition(-50.0f, getResources().getDisplayMetrics().widthPixels + 50.0f, -50.0f, -50.0f)
                    .streamFor(getResources().getDisplayMetrics().widthPixels > 720 ? 200 : 100, 2000L);
            ConfettiCleaner.clearConfettiOnFinish(confettiView);
        } catch (OutOfMemoryError e) {
            // Creating the view or the particles can run out of memory; the error is only logged
            // and the screen goes on without confetti.
            Logger.logError();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the listener's reference to this fragment once its views are gone.
        actionView.setOnClickListener(null);
        if (soundPool != null) {
            soundPool.release();
            // Set to null so that playCheerSound's release check skips the pool already released
            // here.
            soundPool = null;
        }
    }

    @Override
    public String getSubtitle() {
        return TextDecoder.decode("mpTP5_C8jK7i5u-Qj6G1", "testflag");
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_action:
                finishScreen();
                break;
        }
    }
}
