/*
 * Manages one shared TextToSpeech engine for the app: choosing an engine, checking its voice data
 * through the engine's check activity, setting up a language, and speaking text with optional
 * audio focus handling. getInstance keeps a single TtsManager that holds the latest Activity
 * weakly, and every dialog needs that Activity. startInit calls initTts when an engine name is
 * stored and otherwise calls selectEngine, which stores the chosen engine and starts
 * startCheckTtsData. The host Activity must pass its onActivityResult to handleActivityResult,
 * which walks engines through ExperimentConfig.engineIndex. initTts builds the engine, and its
 * InitListener marks readiness in ExperimentConfig and runs any pending retryAction; speaking
 * depends on that readiness, and release tears everything down.
 */
package prefs;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import je.UtteranceListener;

/**
 * Implements OnAudioFocusChangeListener so that it can be passed to requestAudioFocus and
 * abandonAudioFocus; the callback itself ignores focus changes.
 */
public class TtsManager implements AudioManager.OnAudioFocusChangeListener {

    /**
     * Null until initTts builds it from the engine name stored under tts_engine_name. shutdownTts
     * and the init dialog's Cancel button set it back to null, so the next initTts call builds a
     * fresh engine.
     */
    public TextToSpeech tts;
    /**
     * Always the application context, because setContext calls getApplicationContext on whatever
     * context it receives.
     */
    public Context appContext;
    /**
     * Created lazily by getInstance and set to null by release, so the next getInstance after
     * release builds a new manager.
     */
    private static TtsManager instance;

    private AudioManager audioManager;
    /**
     * Read by InitListener to log the time that initialisation took, in whole seconds.
     */
    private long initStartTime;//初始化起始时间
    /**
     * Passed as the third argument to LocaleUtils.getLocale together with the stored voice
     * language. Only setLocale assigns it, so it can still be null.
     */
    private Locale locale;

    /**
     * The Activity class that the positive button of showNoTtsTip opens; startInit sets it, and
     * the button does nothing while it is null.
     */
    private Class<?> settingsClass;
    public boolean autoRetry = true;
    /**
     * Counts failed speak results in a row and is reset to 0 by a successful one. With maxRetries
     * at 1, only the first failure of a run reports and calls initTts.
     */
    private int retryCount = 0;
    private final int maxRetries = 1;

    /**
     * A single pending action that InitListener runs on the UI thread once initialisation ends.
     * speakWithCallback sets it to replay the test phrase, and the action clears itself after it
     * runs.
     */
    public RetryAction retryAction;

    /**
     * Set to true by selectEngine and handleCheckResult. While it is true, initTts skips the
     * progress dialog and showLoadingSafely skips the loading dialog. checkTtsData also passes it
     * as the retry flag.
     */
    public volatile boolean engineSelected = false;

    /**
     * Static and written only by the utterance callbacks in speakWithListener, so isSpeaking
     * reflects the most recent start, done or error event.
     */
    private static volatile boolean speaking = false;//语音是否播放中

    /**
     * Sent as KEY_PARAM_VOLUME with every speak call, as a float on API 21+ and as a string on
     * older APIs.
     */
    private static float volume = 1.0f;//默认音量1.0f

    /**
     * Guards tts while InitListener sets the language on its background thread and while
     * shutdownTts stops the engine, so the two steps cannot overlap.
     */
    private Object lock = new Object();

    /**
     * Posts the delayed FocusReleaseTask on the main looper. release clears all of its pending
     * callbacks.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * speakWithListener resets this to false on every call. setDelay must therefore run after
     * speaking starts and before onDone for the delayed focus release to apply.
     */
    private volatile boolean delayRequested = false;//播放结束后是否延时释放焦点

    private long delayMillis = 1000L;//播放结束后延时释放焦点时长

    /**
     * Set to true at the end of every InitListener run, whether initialisation succeeded or
     * failed.
     */
    public volatile boolean initFinished = false;

    /**
     * Created on the first onDone that needs a delayed release and reused afterwards. onStart and
     * onError remove it from the handler so that focus is not released in the middle of speech.
     */
    private FocusReleaseTask focusReleaser;
    /**
     * Weak, so the singleton does not keep a finished Activity alive. It changes only when
     * setContext receives an Activity.
     */
    private WeakReference<Activity> activityRef = null;


    /**
     * An indeterminate dialog. showLoadingDialog creates it, and hideLoadingDialog dismisses it
     * and sets it to null only if it was showing.
     */
    private ProgressDialog loadingDialog;



    // 在后台线程中执行语音播报的异步任务
    private class SpeakTask extends AsyncTask<String, Void, Void> {
        /**
         * The callback is handed to showInstallDialog after the test phrase. If the user picks
         * "not heard" and then "select", the callback's onSelectEngine runs in place of the
         * built-in selectEngine.
         */
        private AppChecker callback;

        public SpeakTask(AppChecker callback) {
            this.callback = callback;
        }

        @Override
        protected void onPreExecute() {
            Log.v("testTTS","showLoading");
            // 在任务开始之前显示加载对话框 UI线程
            showLoadingSafely();
        }

        @Override
        protected Void doInBackground(String... texts) {
            // 在后台线程中执行语音播报 后台线程
            if (texts != null && texts.length >= 1) {
                Log.v("testTTS","doInBackground-"+System.currentTimeMillis());
                // initTts returns the existing engine or starts a new one, and it returns null
                // when no engine name is stored. Readiness is set later by InitListener, so an
                // engine that was just created usually takes the waiting branch below.
                TextToSpeech tts = initTts();
                if (tts != null && ExperimentConfig.getInstance().isTtsReady(appContext)) {
                    // 如果语音合成引擎已经设置完成
                    tts.speak(texts[0],TextToSpeech.QUEUE_FLUSH,null);
                    Log.v("TTSInit", "speak test tts text:" + texts[0]);
                } else {
                    // 如果语音合成引擎还未设置好，等待3秒后再播放测试音频
                    try {
                        // A fixed 3000 ms pause gives InitListener time to finish. The phrase is
                        // then spoken whether or not the engine has become ready, and the speak
                        // result is ignored.
                        Thread.sleep(3000L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (tts != null) {
                        tts.speak(texts[0],TextToSpeech.QUEUE_FLUSH,null);
                    }
                }
            }
            try {
                // This extra 1500 ms means the "did you hear it" dialog appears after the phrase.
                // On the not-ready path the task takes about 4.5 s before onPostExecute runs.
                Thread.sleep(1500L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            //以上用于保证语音播放完
            Log.v("testTTS","doInBackground--"+System.currentTimeMillis());
            return null;
        }


        @Override
        protected void onPostExecute(Void result) {
            // 在任务执行完毕后，隐藏加载对话框，并显示安装对话框 UI线程
            hideLoadingSafely();
            // Asks the user whether the test phrase was audible; "not heard" leads to
            // showNotHeardDialog with the same callback.
            showInstallDialog(callback);
            Log.v("testTTS","hideLoading");
        }
    }


    private TtsManager(Context context) {
        setContext(context);
        try {
            // If the lookup throws, the exception or error is printed and audioManager stays null.
            audioManager = (AudioManager) appContext.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    public static void openTtsSettings(Context context){
        try {
            Intent speechIntent = new Intent();
            speechIntent.setAction("com.android.settings.TTS_SETTINGS");
            speechIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context. A missing
            // settings screen is only printed.
            context.startActivity(speechIntent);
        } catch (ActivityNotFoundException a) {
            a.printStackTrace();
        }
    }

    public static void openTtsStore(Context context) {
        try {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri content_url = Uri.parse("https://play.google.com/store/search?q=text to speech");
            intent.setData(content_url);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The first attempt is limited to the store app's package. On any failure the same
            // VIEW intent is sent again without a package, so any app that handles the link, such
            // as a browser, can open it.
            intent.setPackage("com.android.vending");
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            //没有GooglePlay给浏览器打开
            try {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse("https://play.google.com/store/search?q=text to speech");
                intent.setData(content_url);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }


    public static void openTtsDataInstall(Context context) {
        try {
            Intent intent = new Intent();
            intent.setAction("android.speech.tts.engine.INSTALL_TTS_DATA");
            // The install request is aimed at the engine package stored under tts_engine_name, not
            // at the system default engine.
            intent.setPackage(getEngineName(context));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException a) {
            a.printStackTrace();
        }
    }

    public static TextToSpeech.EngineInfo findEngineByName(String engineName, List<TextToSpeech.EngineInfo> engines) {
        // Returns null for an empty name or an empty list; otherwise it returns the first engine
        // whose name matches exactly. engines must not be null.
        if (TextUtils.isEmpty(engineName) || engines.size() < 1) {
            return null;
        }
        for (TextToSpeech.EngineInfo engine : engines) {
            if (!TextUtils.isEmpty(engine.name) && engineName.equals(engine.name)) {
                return engine;
            }
        }
        return null;
    }


    /**
     * Handles the result of ACTION_CHECK_TTS_DATA for one engine and returns true only when that
     * engine can be used. When isDefaultEngine is true, an engine is accepted only if its voices
     * include the device language and it is not the pico engine. A rejected engine makes this
     * method start the check for the next engine in ExperimentConfig.engines, whose result comes
     * back later through handleActivityResult. voice_config is written on success, as JSON
     * {"result":"success","data":"[...voices]"}, or as "failed" when the result code is not PASS.
     */
    private boolean handleCheckResult(Activity context, int resultCode, Intent data, boolean isDefaultEngine) {
        boolean useVoice = false;
        JSONObject jsonObject = new JSONObject();

        if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
            // Once has_checked_default_engine is true, the default-engine screening below is
            // skipped and any PASS result is accepted.
            boolean hasCheckedDefaultEngine = SharedPrefs.getBoolean(context, "has_checked_default_engine", false);
            if (hasCheckedDefaultEngine) isDefaultEngine = false;
            TextToSpeech.EngineInfo defaultEngine = null;
            // defaultEngine is read only when engineIndex is inside the engine list. If it stays
            // null in default mode, the engine is treated as unusable further down.
            if (isDefaultEngine
                    && ExperimentConfig.getInstance().engineIndex < ExperimentConfig.getInstance().engines.size()) {
                defaultEngine = ExperimentConfig.getInstance().engines.get(ExperimentConfig.getInstance().engineIndex);
            }

            // Without the availableVoices extra the method returns false straight away, without
            // writing voice_config or moving to the next engine.
            ArrayList<String> availableLanguages = (ArrayList<String>) data.getSerializableExtra("availableVoices");
            if (availableLanguages == null) return false;

            JSONArray jsonArray = new JSONArray();
            boolean hasLocalLanguage = false;
            Locale currentLocale = context.getResources().getConfiguration().locale;
            for (String lang : availableLanguages) {
                if (lang == null) continue;
                // Splits a voice code into parts, so "eng-USA" becomes ["eng","USA"] and "en"
                // becomes ["en"].
                String[] values = lang.split("-");
                // Only two-part codes count toward the device-language match, which compares
                // display names in the default locale. For example, "en-US" matches a device
                // locale of en_GB because both show as "English".
                if (isDefaultEngine) {
                    if (values != null && values.length == 2) {
                        Locale locale = new Locale(values[0]);
                        if (currentLocale != null) {
                            if (TextUtils.equals(currentLocale.getDisplayLanguage(), locale.getDisplayLanguage())) {
                                hasLocalLanguage = true;
                            }
                        }
                    }
                }
                // Removes duplicates before storing. An entry counts as present when it has the
                // same number of parts and the same first part, and, for codes with two or more
                // parts, the same second part. So "en-US" seen twice is stored once, while "en"
                // and "en-US" are both kept.
                boolean isExist = false;
                try {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        String[] languages = jsonArray.getString(i).split("-");
                        if (languages.length != values.length) {
                            isExist = false;
                        } else {
                            if (languages.length == 1) {
                                if (languages[0].equals(values[0])) {
                                    isExist = true;
                                    break;
                                } else {
                                    isExist = false;
                                }
                            } else if (languages.length > 1) {
                                if (languages[0].equals(values[0])) {
                                    isExist = languages[1].equals(values[1]);
                                    if (isExist) break;
                                } else {
                                    isExist = false;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    isExist = false;
                    e.printStackTrace();
                }
                if (!isExist) {
                    jsonArray.put(lang);
                }

            }

            // In non-default mode, any PASS result with a voice list is accepted.
            useVoice = true;
            if (isDefaultEngine) {
                //不包含系统语言、没有引擎或者是PICO引擎时都不可用，需要检测其他引擎
                if (!hasLocalLanguage || defaultEngine == null || TextUtils.equals(defaultEngine.name, "com.svox.pico")) {

                    // The pico engine is remembered as a fallback only when it covers the device
                    // language; its label and voice list are kept in ExperimentConfig for the
                    // last-engine case below.
                    if (hasLocalLanguage && defaultEngine != null && TextUtils.equals(defaultEngine.name, "com.svox.pico")) {
                        ExperimentConfig.getInstance().picoAvailable = true;
                        ExperimentConfig.getInstance().picoLabel = defaultEngine.label;
                        ExperimentConfig.getInstance().picoVoices = jsonArray;
                    }
                    useVoice = false;
                }
            }

            if (!useVoice) {//不能使用的语言数据
                // Moves to the next engine and starts its check with isDefaultEngine true. This
                // call still returns false now; the next verdict arrives through
                // handleActivityResult, which uses the moved index to hold back the no-TTS tip.
                if (ExperimentConfig.getInstance().engineIndex < ExperimentConfig.getInstance().engines.size() - 1) {
                    ExperimentConfig.getInstance().engineIndex++;
                    startCheckTtsData(context, ExperimentConfig.getInstance().engines.get(ExperimentConfig.getInstance().engineIndex).name, true, true);//遍历其他引擎检测语音数据
                } else if (ExperimentConfig.getInstance().engineIndex == ExperimentConfig.getInstance().engines.size() - 1) {
                    // On the last engine, a recorded pico fallback is accepted: its voices replace
                    // the list and its name and label are copied into defaultEngine.
                    if (ExperimentConfig.getInstance().picoAvailable) {
                        jsonArray = ExperimentConfig.getInstance().picoVoices;
                        if (defaultEngine != null) {
                            defaultEngine.name = "com.svox.pico";
                            defaultEngine.label = ExperimentConfig.getInstance().picoLabel;
                        }
                        useVoice = true;
                    } else {

                        // No engine qualified, so the scan state is reset. The temporary
                        // TextToSpeech is created only to read the system default engine for
                        // logging and is shut down right away.
                        ExperimentConfig.getInstance().engineIndex = 0;
                        ExperimentConfig.getInstance().engines.clear();
                        //重置测试次数0

                        //---------- 所有引擎已经检测完成 ------------
                        TextToSpeech textToSpeech = new TextToSpeech(context.getApplicationContext(), null);
                        List<TextToSpeech.EngineInfo> engines = textToSpeech.getEngines();
                        TtsLogger.getInstance().recordEngine(context, findEngineByName(textToSpeech.getDefaultEngine(), engines));
                        textToSpeech.shutdown();

                        // The "not heard" dialog is shown at most once per
                        // has_show_tts_not_available_dialog flag; resetPreferences clears that
                        // flag.
                        if (!SharedPrefs.getBoolean(context, "has_show_tts_not_available_dialog", false)) {
                            TtsLogger.getInstance().logEvent("TTS\u8bbe\u7f6e\u9ed8\u8ba4\u5f15\u64ce", "\u65e0\u53ef\u7528\u5f15\u64ce");
                            TtsManager.getInstance(context).showNotHeardDialog(null);
                            SharedPrefs.putBoolean(context, "has_show_tts_not_available_dialog", true);
                        }
                    }
                }
            }

            if (!useVoice) {
                return false;
            }
            //设置引擎数据
            try {
                jsonObject.put("result", "success");
                jsonObject.put("data", jsonArray.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            //记录TTS设置的引擎的名字
            if (defaultEngine != null) {
                TtsLogger.getInstance().logEvent("TTS\u8bbe\u7f6e\u9ed8\u8ba4\u5f15\u64ce", defaultEngine.name);
            }
            TtsLogger.getInstance().recordEngine(context, defaultEngine);
            // The engine is restarted with engineSelected set to true, so initTts builds a new
            // engine without the progress dialog. initTts reads the engine name stored under
            // tts_engine_name.
            shutdownTts();
            TtsManager ttsManager = TtsManager.getInstance(context);
            ttsManager.engineSelected = true;
            initTts();
        } else {
            try {
                jsonObject.put("result", "failed");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Reached only on success or on a result code other than PASS; a rejected PASS result has
        // already returned false.
        SharedPrefs.putString(context, "voice_config", jsonObject.toString());
        return useVoice;
    }

    public static synchronized TtsManager getInstance(Context context) {
        if (instance == null) {
            instance = new TtsManager(context);
        }
        // Every call swaps in the caller's context, so the most recent Activity becomes the host
        // for later dialogs.
        instance.setContext(context);
        return instance;
    }

    public static String getEngineLabel(Context context) {
        // The key is spelled "tts_engine_lable", and that spelling must match selectEngine and
        // resetPreferences.
        return SharedPrefs.getString(context, "tts_engine_lable", "");
    }

    public static String getEngineName(Context context) {
        return SharedPrefs.getString(context, "tts_engine_name", "");
    }

    private Activity getActivity() {
        // Returns null when no Activity was ever given or the one given has been
        // garbage-collected; every dialog path checks for this.
        if (activityRef != null && activityRef.get() != null) {
            return activityRef.get();
        } else {
            return null;
        }
    }

    public static String getVoiceLanguage(Context context) {
        return SharedPrefs.getString(context, "voice_language", "");
    }

    private void retryPending() {
        // Called on the UI thread after initialisation ends. The action set by speakWithCallback
        // clears retryAction itself.
        if (retryAction != null) {
            retryAction.run();
        }
    }

    /**
     * 判断当前是否为主线程
     *
     * @return 当前是否为主线程
     */
    private boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    /**
     * Tts是否正在播放音频
     *
     * @return 是否正在播放
     */
    public static boolean isSpeaking() {
        return speaking;
    }

    private void hideLoadingDialog() {
        try {
            Log.v("testTTS","hideLoading indeterminateProgressDialog != null ?"+(loadingDialog != null));
            // Does nothing when no dialog is showing. It must run on the UI thread, which is why
            // callers go through hideLoadingSafely.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                Log.v("testTTS","hideLoading indeterminateProgressDialog.isShowing() ?"+loadingDialog.isShowing());
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    private void showLoadingDialog(final Activity context) {
        Log.v("testTTS","showLoading context="+context.toString());
        // Replaces the field without dismissing an older dialog, so showLoadingSafely hides the
        // current one first. It runs on the UI thread through runOnUiThread.
        loadingDialog = new ProgressDialog(context);
        loadingDialog.setMessage(appContext.getString(StringRes.loading));
        loadingDialog.setCancelable(true);
        loadingDialog.setIndeterminate(true);
        loadingDialog.show();
    }

    /**
     * 显示未听见对话框
     * @param callback
     */
    private void showNotHeardDialog(final AppChecker callback) {
        try {
            // The PathResolver instance offers two actions, more engines and select engine, and it
            // is shown through the Activity's support fragment manager. Any exception here is
            // swallowed.
            final PathResolver notHeardDialog = new PathResolver();
            notHeardDialog.setOnMoreClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TtsLogger.getInstance().logEvent("TTS\u542c\u4e0d\u89c1\u58f0\u97f3", "\u70b9\u51fb\u66f4\u591aTTS\u5f15\u64ce");
                    //-------------------- 跳转谷歌市场 --------------------------
                    openTtsStore(appContext);
                }
            });
            notHeardDialog.setOnSelectClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TtsLogger.getInstance().logEvent("TTS\u542c\u4e0d\u89c1\u58f0\u97f3", "\u70b9\u51fb\u9009\u62e9TTS\u5f15\u64ce");
                    // A null callback falls back to selectEngine with the application context. In
                    // that case selectEngine's engine-click handler hides the loading dialog
                    // instead of starting a voice data check, because that context is not an
                    // Activity.
                    if (callback == null) {
                        //进入选择引擎的步骤
                        selectEngine(appContext);
                    } else {
                        callback.onSelectEngine();
                    }
                }
            });
            Activity context = getActivity();
            // Only an AppCompatActivity host can show the dialog; any other host, or none, shows
            // nothing.
            if (context != null && context instanceof AppCompatActivity) {
                notHeardDialog.show(((AppCompatActivity) context).getSupportFragmentManager(), "TTSLibNotHearDialog");
            }
        } catch (Exception e) {
        }
    }

    /**
     * Records whether focus was granted, so focus is requested once per run of speech and
     * abandoned only after a grant.
     */
    private boolean focusRequested = false;

    /**
     * 获取或释放焦点
     *
     * @param request
     */
    private void setAudioFocus(boolean request) {
        //语音焦点检测开关
        boolean isEnable = SharedPrefs.getBoolean(appContext, "speaker_enable_request_audio_focus", false);
        // When the speaker_enable_request_audio_focus switch is off, no focus call is made at all.
        if (isEnable) {//设置开关已经打开的情况
            if (request && !focusRequested) {
                int result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);
                // A denied request leaves the flag false, so the next onStart asks again.
                focusRequested = result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
            } else if (!request && focusRequested) {
                audioManager.abandonAudioFocus(this);
                focusRequested = false;
            }
        }
    }


    public static void resetVoiceLanguage(Context context) {
        SharedPrefs.putString(context, "voice_language", "");
    }

    public static void clearVoiceLanguage(Context context) {
        SharedPrefs.commitString(context, "voice_language", "");
    }


    /**
     * Built by showInitDialog and dismissed by dismissInitDialog, or when FakeProgressTask
     * finishes.
     */
    AlertDialog initDialog;//初始化Dialog

    private FakeProgressTask fakeProgress;// 虚拟进度条的任务，提供对虚拟进度条的停止操作

    private Thread progressThread;// 处理虚拟进度条的线程，执行前面定义的Runnable

    private void showInitDialog() {
        final Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Here the code is already on the UI thread, so dismissInitDialog's
                    // runOnUiThread runs at once and the old dialog closes before the new one is
                    // built.
                    dismissInitDialog();
                    try {
                        initDialog = new AlertDialog.Builder(activity)
                                .setTitle(StringRes.initializing)
                                .setView(StyleRes.progressLayout)
                                .setPositiveButton(StringRes.cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        // Cancel shuts the engine down and interrupts the progress
                                        // thread. InitListener may then never report, and the next
                                        // initTts builds a new engine.
                                        if(tts!=null){
                                            tts.shutdown();
                                            tts=null;
                                        }

                                        if (progressThread != null) {
                                            progressThread.interrupt();
                                            progressThread = null;
                                        }
                                        TtsLogger.getInstance().logEvent("TTS\u521d\u59cb\u5316\u5f39\u7a97", "\u70b9\u51fbCancel");
                                    }
                                })
                                .setCancelable(false)
                                .create();
                        // The dialog is shown only while the Activity is not finishing; otherwise
                        // it is built but never displayed.
                        if (!activity.isFinishing()) {
                            initDialog.show();
                            TtsLogger.getInstance().logEvent("TTS\u521d\u59cb\u5316\u5f39\u7a97", "\u5f39\u51fa");
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        }
    }

    private void dismissInitDialog() {
        // Safe to call from any thread, because the dismissal is posted to the Activity's UI
        // thread. It does nothing when there is no Activity.
        final Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (initDialog != null && initDialog.isShowing()) {
                            StringResolver.log(appContext,"--fakeprogress set 100 3--" );
                            initDialog.dismiss();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * 此Runnable通过停止标志和中断方式来控制虚拟进度条的结束
     */
    private class FakeProgressTask implements Runnable {
        private final int maxProgress = 80;// 虚拟进度条的最大值
        private int progress = 0;// 虚拟进度条的当前进度值
        private volatile boolean stopped = false;//虚拟进度条的停止标志
        private int lastProgress = 0;// 虚拟进度条最后的进度值

        public FakeProgressTask() {
        }

        /**
         * 设置虚拟进度条的停止标志。
         */
        public void setStopped(boolean stopped) {
            this.stopped = stopped;
        }


        /**
         * Moves the progress bar slowly until it reaches 80 or until stopped is set. Values 1 to
         * 19 wait 1 s each, 20 to 39 wait 1.5 s, 40 to 59 wait 2 s, and 60 to 80 wait 2.5 s, so
         * reaching 80 without a stop takes about 141.5 s. After that the bar is set to 100 and the
         * dialog is dismissed.
         */
        public void run() {
            try {
                if (!Thread.currentThread().isInterrupted()) {
                    while (progress < maxProgress && !stopped) {
                        progress++;
                        // 根据进度值的范围决定进度条增长的速度。进度值越大，增长速度越慢
                        if (progress < 20) {
                            Thread.sleep(1000);
                        } else if (progress >= 20 && progress < 40) {
                            Thread.sleep(1500);
                        } else if (progress >= 40 && progress < 60) {
                            Thread.sleep(2000);
                        } else {
                            Thread.sleep(2500);
                        }
                        // 由于是在后台线程中执行，因此需要使用runOnUiThread方法确保更新UI操作在主UI线程中执行
                        Activity activity = getActivity();
                        if (activity != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The posted Runnable reads the progress field when it runs,
                                    // not when it is posted.
                                    updateProgress(progress);
                                }
                            });
                        }
                        lastProgress = progress;
                    }

                    if (stopped) {
                        // 当虚拟进度条停止时，需要快速执行完剩下的进度值
                        for (int i = 0; i < 4; i++) {
                            if (i < 3) {
                                // Fills the rest in four 100 ms steps. For example, with
                                // lastProgress at 30 each step adds (100-30)/4 = 17 in integer
                                // maths, giving 47, 64 and 81, and the fourth step sets exactly
                                // 100.
                                progress = progress + (100 - lastProgress) / 4;
                            } else {
                                progress = 100;
                            }
                            Activity activity = getActivity();
                            if (activity != null) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        updateProgress(progress);
                                    }
                                });
                            }
                            Thread.sleep(100);
                        }
                    }
                    StringResolver.log(appContext,"--fakeprogress set 100--"+appContext );
                    // updateProgress posts itself to the UI thread, so calling it from this
                    // background thread is fine.
                    updateProgress(100);
                    dismissInitDialog();
                }
            } catch (InterruptedException e) {
                // An interrupt from shutdownTts, release or the Cancel button ends the task
                // without filling to 100 or dismissing the dialog.
                Thread.currentThread().interrupt();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private void updateProgress(final int progress) {
        final Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The update is ignored once the dialog is gone. The text shows the value and
                    // the bar's maximum from the dialog layout.
                    if (initDialog != null && initDialog.isShowing()) {
                        ProgressBar progressBar = initDialog.findViewById(IdRes.progressBar);
                        progressBar.setProgress(progress);
                        TextView progressText = initDialog.findViewById(IdRes.progressText);
                        progressText.setText(String.format("%1d/%2d", progress, progressBar.getMax()));
                    }
                }
            });
        }
    }


    private void showNoVoiceDataDialog(final String engineName) {
        final Activity activity = getActivity();
        if (SharedPrefs.getBoolean(appContext,"has_show_no_voice_data_dialog",false)){
            return;
        }
        // The flag is set before the dialog is shown, even when there is no Activity. The dialog
        // therefore appears at most once until resetPreferences clears
        // has_show_no_voice_data_dialog.
        SharedPrefs.putBoolean(appContext,"has_show_no_voice_data_dialog",true);
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setMessage(StringRes.noVoiceData);
                    builder.setPositiveButton(StringRes.install, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            openTtsDataInstall(activity);
                            // For this engine package, clearing voice_config makes
                            // checkVoiceConfig run a fresh voice data check the next time it is
                            // called.
                            if (TextUtils.equals(engineName, "com.samsung.SMT")) {
                                SharedPrefs.commitString(appContext, "voice_config", "");
                            }
                        }
                    });
                    builder.setNegativeButton(StringRes.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create();
                    try {
                        if (!activity.isFinishing()
                                && !activity.isDestroyed()) {
                            builder.show();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }
            });
        }
    }

    private class InitListener implements TextToSpeech.OnInitListener {
        public InitListener() {
        }

        @Override
        public void onInit(final int status) {
            // The setup work runs on a new background thread. Every UI follow-up is posted to the
            // Activity.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Stops the progress bar at once, so the init dialog does its quick fill to
                    // 100 whether initialisation succeeded or failed.
                    if (fakeProgress != null) {
                        fakeProgress.setStopped(true);
                    }
                    if (status == TextToSpeech.SUCCESS) {
                        try {
                            if (tts != null) {
                                //读取设置的语言
                                String voiceLanguage = SharedPrefs.getString(appContext, "voice_language", "");
                                // The locale comes from the voice_language stored by
                                // chooseVoiceLanguage, with the locale field passed as the third
                                // argument.
                                Locale loc = LocaleUtils.getLocale(appContext, voiceLanguage, locale);
                                synchronized (lock) {
                                    int checkResult;
                                    // If isLanguageAvailable throws, the language is treated as
                                    // available and setLanguage is attempted.
                                    try{
                                        checkResult = tts.isLanguageAvailable(loc);
                                    }catch (Throwable throwable){
                                        throwable.printStackTrace();
                                        checkResult = TextToSpeech.LANG_AVAILABLE;
                                    }
                                    // For an unsupported language the code falls back to English.
                                    // If English is also unavailable, readiness stays false as
                                    // initTts left it, so speak calls skip until the engine is
                                    // rebuilt.
                                    if (checkResult != TextToSpeech.LANG_AVAILABLE
                                            && checkResult != TextToSpeech.LANG_COUNTRY_AVAILABLE
                                            && checkResult != TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE) {
                                        // 首先尝试使用本地语言，如果不支持再尝试设置为英文
                                        int result = tts.isLanguageAvailable(Locale.ENGLISH);
                                        if (result == TextToSpeech.LANG_AVAILABLE
                                                || result == TextToSpeech.LANG_COUNTRY_AVAILABLE
                                                || result == TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE) {
                                            tts.setLanguage(Locale.ENGLISH);
                                            tts.setSpeechRate(0.8f);
                                            tts.setPitch(1.0f);
                                            ExperimentConfig.getInstance().setTtsReady(appContext, true);
                                        }
                                        //检测引擎是否为三星
                                        String engine = getEngineName(appContext);
                                        // For this engine package, tts_data_not_install records
                                        // whether the requested language was missing;
                                        // checkTtsDataInstalled reads it later.
                                        if (TextUtils.equals(engine, "com.samsung.SMT")) {
                                            SharedPrefs.putBoolean(appContext, "tts_data_not_install", true);
                                        }
                                    } else {
                                        tts.setLanguage(loc);
                                        tts.setSpeechRate(0.8f);
                                        tts.setPitch(1.0f);
                                        ExperimentConfig.getInstance().setTtsReady(appContext, true);
                                        String engine = getEngineName(appContext);
                                        if (TextUtils.equals(engine, "com.samsung.SMT")) {
                                            SharedPrefs.putBoolean(appContext, "tts_data_not_install", false);
                                        }
                                    }
                                }
                                Log.v("TTSInit", "TTSInit End time=" + System.currentTimeMillis());
                                TtsLogger.getInstance().logEvent("TTS\u521d\u59cb\u5316", "\u6210\u529f");
                                // Uses integer division, so 2750 ms elapsed is logged as "2".
                                TtsLogger.getInstance().logEvent("TTS\u521d\u59cb\u5316\u8017\u65f6", (System.currentTimeMillis() - initStartTime) / 1000 + "");
                            } else {
                                TtsLogger.getInstance().logEvent("TTS\u521d\u59cb\u5316\u5931\u8d25", "tts=null");
                            }
                            String engine = getEngineName(appContext);
                            // For this engine on API 21+, a voice feature that contains
                            // "notInstalled" sets tts_data_not_install, and its absence clears the
                            // flag. A null voice or null feature set leaves the flag as it was.
                            if (TextUtils.equals(engine, "com.google.android.tts")) {
                                //如果是Google引擎检测语音数据是否安装
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    if (tts != null) {
                                        final Voice ttsVoice = tts.getVoice();
                                        if (ttsVoice != null) {
                                            final Set<String> features = ttsVoice.getFeatures();
                                            if (features != null) {
                                                boolean result = false;
                                                for (String featuresDescription : features) {
                                                    if (featuresDescription != null && featuresDescription.contains("notInstalled")) {
                                                        result = true;
                                                        break;
                                                    }
                                                }
                                                if (result) {
                                                    //说明没有检测到安装
                                                    SharedPrefs.putBoolean(appContext, "tts_data_not_install", true);
                                                } else {
                                                    SharedPrefs.putBoolean(appContext, "tts_data_not_install", false);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            TtsLogger.getInstance().logEvent("TTS\u521d\u59cb\u5316\u5931\u8d25", ex.getClass() + " " + ex.getMessage());
                        }
                    } else {
                        TtsLogger.getInstance().logEvent("TTS\u521d\u59cb\u5316\u5931\u8d25", "status=" + status);
                    }
                    // Set even after a failure status or an exception, so it signals that
                    // initialisation ended, not that it succeeded.
                    initFinished = true;
                    final Activity activity = getActivity();
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The pending retryAction runs only when an Activity is still
                                // held, because it is posted through that Activity's
                                // runOnUiThread.
                                if (!engineSelected && fakeProgress != null) {
                                    fakeProgress.setStopped(true);
                                }
                                retryPending();
                            }
                        });
                    }
                }
            }).start();

        }
    }

    public interface RetryAction {
        /**
         * The action that InitListener runs once after initialisation ends.
         */
        void run();
    }

    public void setContext(Context context) {
        // A non-Activity context updates only appContext and keeps the previous Activity
        // reference.
        if (context instanceof Activity) {
            activityRef = new WeakReference<>((Activity) context);
        }
        appContext = context.getApplicationContext();
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    /**
     * Clears the once-only dialog flags, the cached voice config, the engine choice and the voice
     * language, so the next startInit goes back to engine selection. show_no_tts_tip and
     * tts_data_not_install are not touched.
     */
    public static void resetPreferences(Context context) {
        SharedPrefs.putBoolean(context, "has_show_no_voice_data_dialog", false);
        SharedPrefs.putBoolean(context, "has_checked_default_engine", false);
        SharedPrefs.commitString(context, "voice_config", "");
        SharedPrefs.putBoolean(context, "has_show_tts_not_available_dialog", false);
        SharedPrefs.commitString(context, "tts_engine_name", "");
        SharedPrefs.commitString(context, "tts_engine_lable", "");
        clearVoiceLanguage(context);
    }

    /**
     * Synchronized and does nothing when an engine already exists. With no stored engine name, tts
     * stays null and null is returned. Readiness is cleared until InitListener sets it. The
     * loading dialog is always hidden on the way out.
     */
    public synchronized TextToSpeech initTts() {
        if (tts == null) {
            TtsLogger.getInstance().logEvent("TTS\u521d\u59cb\u5316", "\u5f00\u59cb");
            initStartTime = System.currentTimeMillis();
            ExperimentConfig.getInstance().setTtsReady(appContext, false);
            String engine = SharedPrefs.getString(appContext, "tts_engine_name", "");
            if (!TextUtils.isEmpty(engine)) {
                // The progress dialog appears only on the first, unselected start; a run that
                // follows an engine choice or a voice check has engineSelected set to true.
                if (!engineSelected) {
                    showInitDialog();
                    fakeProgress = new FakeProgressTask();
                    progressThread = new Thread(fakeProgress);
                    progressThread.start();
                }
                // The third argument makes the engine the stored package instead of the system
                // default.
                tts = new TextToSpeech(appContext.getApplicationContext(), new InitListener(), engine);
                //此处设置默认的语言
                String voiceLanguage = SharedPrefs.getString(appContext, "voice_language", "");
                LocaleUtils.initLocale(appContext, voiceLanguage);
            }
        }
        hideLoadingSafely();
        return tts;
    }

    public void checkVoiceConfig(Activity context) {
        // A check runs only when voice_config is empty. It uses the stored engine with
        // isDefaultEngine true, so the result comes back with request code 1002.
        String voice_config = SharedPrefs.getString(context, "voice_config", "");
        if (TextUtils.isEmpty(voice_config)) {
            //没有语音配置时检测当前引擎的语音数据
            startCheckTtsData(context, SharedPrefs.getString(context, "tts_engine_name", ""), true, true);
        }
    }

    protected void hideLoadingSafely() {
        // Off the main thread with no Activity held, nothing is hidden.
        Runnable hideRunnable = () -> hideLoadingDialog();

        Activity activity = getActivity();
        if (isMainThread()) {
            hideRunnable.run();
        } else if (activity != null) {
            activity.runOnUiThread(hideRunnable);
        }
    }

    protected void showLoadingSafely() {
        // Hides any existing dialog first, so showLoadingDialog never leaves an older one on
        // screen.
        hideLoadingSafely();
        //引擎已经选择好了就不显示加载对话框了
        if (!engineSelected) {
            try {
                final Activity activity = getActivity();
                if (activity != null && !activity.isFinishing()) {
                    activity.runOnUiThread(() -> showLoadingDialog(activity));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public void startInit(Class<?> clazz) {
        //开始初始化TTS引擎
        Log.v("TTSInit", "start initTTS");
        settingsClass = clazz;
        showLoadingSafely();
        // Below API 14 the voice check runs with an empty engine name, so startCheckTtsData
        // targets the first installed engine.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            String engine = SharedPrefs.getString(appContext, "tts_engine_name", "");
            // An engine already chosen, either during this session or stored earlier, goes
            // straight to initialisation; otherwise the user is asked to pick one.
            if (engineSelected || !TextUtils.isEmpty(engine)) {
                //初始化语音播放引擎
                initTts();
            } else {
                //进入选择引擎的步骤
                selectEngine(appContext);
            }
        } else {
            Activity activity = getActivity();
            if (activity != null) {
                checkTtsData(activity, "", true);
            }
        }
    }

    public void resetDelay() {
        // Requests the default 1000 ms delay before focus is released after the next utterance
        // ends.
        setDelay(1000L);
    }

    public void setDelay(long delayMillis) {
        // Any call, even with the same value, turns the delay on for the current utterance.
        delayRequested = true;
        if (this.delayMillis != delayMillis) {
            this.delayMillis = delayMillis;
        }
    }


    public void selectEngine(final Context context) {

        final TtsManager ttsManager = getInstance(context);
        // Set on the shared instance before the dialog opens, so the initTts that follows a choice
        // skips the progress dialog.
        ttsManager.engineSelected = true;
        // A temporary engine used only to list the installed engines. It is shut down at the end
        // of this method, while the dialog's listener keeps only the list it read.
        final TextToSpeech textToSpeech = new TextToSpeech(context.getApplicationContext(), null);
        final List<TextToSpeech.EngineInfo> engines = textToSpeech.getEngines();
        // With no engines installed, no dialog appears and the method only hides the loading
        // dialog.
        final int countNum = engines.size();
        if (countNum > 0) {
            String[] engineLable = new String[countNum];
            for (int i = 0; i < countNum; i++) {
                engineLable[i] = engines.get(i).label;
            }
            Activity activity = getActivity();
            if (activity != null) {
                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(StringRes.selectEngine);
                    builder.setSingleChoiceItems(engineLable, -1, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //更改最新的Engine
                            TextToSpeech.EngineInfo engineInfo = engines.get(which);
                            // The clicked index maps back into engines because the labels were
                            // built in the same order.
                            String oldEngineName = SharedPrefs.getString(context, "tts_engine_name", "");
                            // The old engine is shut down before the new name is stored, so that
                            // the next initTts builds an engine with the new package.
                            TtsLogger.getInstance().logEvent("TTS tts change", "TTS Engine change from=" + oldEngineName + ",to=" + engineInfo.name);
                            //关闭引擎
                            shutdownTts();
                            //清除缓存语音
                            TtsCacheCleaner.getInstance(context).clear();
                            //恢复默认语言
                            resetVoiceLanguage(context);
                            //告诉全局 已经选择好Tts引擎
                            SharedPrefs.putString(context, "tts_engine_lable", engineInfo.label);
                            SharedPrefs.putString(context, "tts_engine_name", engineInfo.name);

                            SharedPrefs.putBoolean(context, "is_selected_preferred_tts_engine", true);

                            TtsLogger.getInstance().logEvent("TTS\u7528\u6237\u9009\u62e9\u5f15\u64ce", engineInfo.name);
                            showLoadingSafely();
                            // withEngineName false makes startCheckTtsData use request code 1003,
                            // which handleCheckResult treats as non-default, so any PASS result is
                            // accepted.
                            if (context instanceof Activity) {
                                checkTtsData((Activity) context, engineInfo.name, false);
                            } else {
                                hideLoadingSafely();
                            }
                            dialog.dismiss();
                        }
                    });
                    builder.create();
                    builder.show();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        textToSpeech.shutdown();
        hideLoadingSafely();
    }

    public void chooseVoiceLanguage(final Context context, final DialogInterface.OnClickListener listener) {
        String voiceData = SharedPrefs.getString(context, "voice_config", "");
        try {
            JSONObject jsonObject = new JSONObject(voiceData);
            // An empty voice_config makes the JSONObject constructor throw, so that case ends in
            // the catch block below, which opens the install screen without a Toast. A "failed"
            // result opens the same screen here, and shows a Toast when no install screen exists.
            if (voiceData.equals("") || jsonObject.getString("result").equals("failed")) {
                try {
                    Intent intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setAction("android.speech.tts.engine.INSTALL_TTS_DATA");
                    context.startActivity(intent);
                } catch (ActivityNotFoundException a) {
                    a.printStackTrace();
                    Toast.makeText(context, context.getString(StringRes.noTtsEngine), Toast.LENGTH_LONG).show();
                }
            } else {
                String voiceVal = SharedPrefs.getString(context, "voice_language", "");
                final JSONArray voices = new JSONArray(jsonObject.getString("data"));
                int selected = -1;
                String[] languages = new String[voices.length()];
                for (int i = 0; i < voices.length(); i++) {
                    String voice = voices.optString(i);
                    // The checked row is the last voice equal to the stored voice_language; if
                    // there is no match, it stays -1 and nothing is checked.
                    if (voice.equals(voiceVal)) {
                        selected = i;
                    }
                    // Labels are built in the device locale: for example "en-US" shows as "English
                    // - United States" and "fr" as "French".
                    String[] valuse = voice.split("-");
                    Locale sysLocale = context.getResources().getConfiguration().locale;
                    if (valuse.length == 1) {
                        //只有语言
                        Locale loc = new Locale(valuse[0]);
                        languages[i] = loc.getDisplayLanguage(sysLocale);
                    } else if (valuse.length > 1) {
                        Locale loc = new Locale(valuse[0], valuse[1]);
                        languages[i] = loc.getDisplayLanguage(sysLocale) + " - " + loc.getDisplayCountry(sysLocale);
                    } else {
                        languages[i] = "";
                    }
                }
                final Activity activity = getActivity();
                if (activity != null) {
                    AlertDialog.Builder langBuilder = new AlertDialog.Builder(activity)
                            .setSingleChoiceItems(languages, selected, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    try {
                                        SharedPrefs.putString(context, "voice_language", voices.getString(which));
                                        TtsLogger.getInstance().logEvent("TTS\u70b9\u51fb\u5207\u6362tts\u8bed\u8a00", "");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    //关闭重新初始化tts
                                    shutdownTts();
                                    // The engine is shut down first because initTts does nothing
                                    // while an engine exists. The rebuilt engine's InitListener
                                    // then applies the new voice_language.
                                    initTts();
                                    //清除缓存
                                    TtsCacheCleaner.getInstance(context).clear();
                                    if (listener != null)
                                        listener.onClick(dialog, which);
                                }
                            });
                    langBuilder.show();
                }
            }
        } catch (final JSONException e) {
            e.printStackTrace();
            try {
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction("android.speech.tts.engine.INSTALL_TTS_DATA");
                context.startActivity(intent);
            } catch (ActivityNotFoundException a) {
                a.printStackTrace();
            }
        }
    }

    public void shutdownTts() {
        // Readiness is cleared first, so speak calls skip while the engine is torn down.
        ExperimentConfig.getInstance().setTtsReady(appContext, false);
        if (fakeProgress != null) {
            // 进度条立即执行完成
            fakeProgress.setStopped(true);
            fakeProgress = null;
        }
        if (progressThread != null) {
            progressThread.interrupt();
            progressThread = null;
        }
        synchronized (lock) {
            try {
                // Stopped under lock so that shutdown does not overlap InitListener's language
                // setup on its own thread.
                if (tts != null) {
                    tts.stop();
                    tts.shutdown();
                    tts = null;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public void speakWithContext(Context context, String text, boolean interrupt) {
        //播放操作
        speakWithListener(context, text, interrupt, null);
    }

    /**
     * Lowercases the text and turns an empty text into "". It calls initTts and then speaks only
     * if the engine is marked ready; otherwise it returns silently, and an engine that initTts has
     * just started will only be ready later.
     */
    public void speakWithListener(final Context context, String text, boolean interrupt, final UtteranceListener listener) {
        if (!TextUtils.isEmpty(text)) {
            //转小写
            text = text.toLowerCase();
        } else {
            text = "";
        }
        TextToSpeech tts = initTts();
        delayRequested = false;
        if (tts != null && ExperimentConfig.getInstance().isTtsReady(context)) {
            try {
                int result;
                // The text itself serves as the utterance id, so listeners get the spoken text
                // back; identical texts share one id.
                final String uttId = text;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Bundle params = new Bundle();
                    params.putFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME, volume);
                    // interrupt selects QUEUE_FLUSH, which drops queued utterances; otherwise the
                    // text is queued behind them.
                    result = tts.speak(text, interrupt ? TextToSpeech.QUEUE_FLUSH : TextToSpeech.QUEUE_ADD, params, uttId);
                } else {
                    HashMap<String, String> params = new HashMap<>();
                    params.put(TextToSpeech.Engine.KEY_PARAM_VOLUME, "" + volume);
                    params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, uttId);
                    result = tts.speak(text, interrupt ? TextToSpeech.QUEUE_FLUSH : TextToSpeech.QUEUE_ADD, params);
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    // The progress listener is replaced on every call, so the latest caller's
                    // listener also receives callbacks for utterances that are still queued from
                    // earlier calls.
                    tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                        @Override
                        public void onStart(String utteranceId) {
                            speaking = true;
                            setAudioFocus(true);

                            // Cancels a pending delayed release so that back-to-back utterances
                            // keep focus without a gap.
                            if (focusReleaser != null) {
                                handler.removeCallbacks(focusReleaser);
                            }
                        }

                        @Override
                        public void onDone(String utteranceId) {
                            speaking = false;
                            if (!delayRequested) {
                                setAudioFocus(false);

                                if (focusReleaser != null) {
                                    handler.removeCallbacks(focusReleaser);
                                }
                            } else {
                                // With a delay requested, focus release is re-posted; each onDone
                                // restarts the delayMillis countdown.
                                if (focusReleaser == null) {
                                    focusReleaser = new FocusReleaseTask(TtsManager.this);
                                }

                                handler.removeCallbacks(focusReleaser);
                                handler.postDelayed(focusReleaser, delayMillis);
                            }
                            //播放结束执行回调
                            if (listener != null) {
                                listener.onFinished(utteranceId);
                            }
                        }

                        @Override
                        public void onError(String utteranceId) {
                            speaking = false;
                            setAudioFocus(false);

                            if (focusReleaser != null) {
                                handler.removeCallbacks(focusReleaser);
                            }
                            //播放结束执行回调
                            if (listener != null) {
                                listener.onFinished(utteranceId);
                            }
                        }
                    });
                } else {
                    tts.setOnUtteranceCompletedListener(new TextToSpeech.OnUtteranceCompletedListener() {
                        @Override
                        public void onUtteranceCompleted(String utteranceId) {
                            speaking = false;
                            setAudioFocus(false);
                            //播放结束执行回调
                            if (listener != null) {
                                listener.onFinished(utteranceId);
                            }
                        }
                    });
                }

                if (result != TextToSpeech.SUCCESS) {
                    // Reports and calls initTts only for the first maxRetries failures in a row;
                    // each failure is logged regardless.
                    if (retryCount < maxRetries) {
                        TtsLogger.getInstance().reportSpeakFailure(context);
                        initTts();
                        retryCount++;
                    }
                    TtsLogger.getInstance().logEvent("TTS\u64ad\u653e\u5931\u8d25", "" + result);
                } else {
                    retryCount = 0;
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                TtsLogger.getInstance().logEvent("TTS\u64ad\u653eERROR", e.getClass() + " " + e.getMessage());
            }
        }
    }

    /**
     * The focus change is received but ignored, so speech goes on when another app takes focus.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        // Only request audio focus, but don't handle state change.
    }


    public void speakText(String text) {
        // Speaks through the same path as speakWithCallback with no callback, which includes the
        // "did you hear it" dialog afterwards.
        speakWithCallback(text, null);
    }


    public void speakWithCallback(final String text, final AppChecker callback) {
        Log.v("testTTS","text="+text);
        // If the engine is ready, the test phrase plays at once. Otherwise the engine is rebuilt
        // and the phrase is saved as retryAction, which InitListener runs after initialisation,
        // provided an Activity is still held.
        if (ExperimentConfig.getInstance().isTtsReady(appContext)) {
            new SpeakTask(callback).execute(text);
        } else {
            shutdownTts();
            initTts();
            retryAction = new RetryAction() {
                @Override
                public void run() {
                    new SpeakTask(callback).execute(text);
                    retryAction = null;
                }
            };
        }
    }

    /**
     * 处理检测语音数据Activity返回的结果，返回值表示语音数据是否可用
     *
     * @param context
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public boolean handleActivityResult(Activity context, int requestCode, int resultCode, Intent data) {
        // Only request codes 1002 (default-engine screening) and 1003 (user-chosen engine) are
        // handled; any other code returns false.
        boolean useVoice = false;
        boolean isSelectEngine;
        if ((requestCode == 1003) || (requestCode == 1002)) {
            isSelectEngine = requestCode == 1002;
            // The index is captured before the check so that, if handleCheckResult moves on to
            // another engine, the no-TTS tip waits for the final verdict.
            int scanIndex = ExperimentConfig.getInstance().engineIndex;
            useVoice = handleCheckResult(context, resultCode, data, isSelectEngine);
            if (!useVoice) {
                hideLoadingSafely();
                // A moved index means the scan goes on with the next engine, so no tip yet.
                if (!engineSelected && ExperimentConfig.getInstance().engineIndex <= scanIndex) {
                    // Shown only when the user has not picked an engine; that engine's own failure
                    // is handled in selectEngine's flow.
                    showNoTtsTip(context, true);
                }
            } else {
                //初始化语音播放引擎
                initTts();
            }
        }
        return useVoice;
    }


    public void checkTtsData(Activity context, String engineName, boolean withEngineName) {
        //安装语音相关
        startCheckTtsData(context, engineName, engineSelected, withEngineName);
    }

    public void startCheckTtsData(final Activity context, final String engineName, final boolean retry, final boolean isDefaultEngine) {
        try {
            Intent checkIntent = new Intent();
            checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
            // An empty name targets the first installed engine. If no engine is installed, the
            // intent carries no package.
            if (!engineName.equals("")) {
                checkIntent.setPackage(engineName);
            } else {
                TextToSpeech ttsTemp = new TextToSpeech(context.getApplicationContext(), null);
                if (ttsTemp.getEngines().size() >= 1) {
                    checkIntent.setPackage(ttsTemp.getEngines().get(0).name);
                }
                ttsTemp.shutdown();
            }
            if (isDefaultEngine) {
                context.startActivityForResult(checkIntent, 1002);
            } else{
                context.startActivityForResult(checkIntent, 1003);
            }
        } catch (final Exception ex) {
            ex.printStackTrace();
            // A failed launch, for example when no check activity exists, shows the no-TTS tip
            // only when retry is false.
            if (!retry) {
                showNoTtsTip(context, false);
            }
        }
    }

    public void showInstallDialog(final AppChecker callback) {
        try {
            final Activity activity = getActivity();
            if (activity != null) {
                // Shown after the test phrase. "heard" only closes the dialog; "not heard" opens
                // showNotHeardDialog with the caller's callback.
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage(StringRes.heardQuestion);
                builder.setPositiveButton(StringRes.heard, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton(StringRes.notHeard, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showNotHeardDialog(callback);
                    }
                });
                builder.create();
                builder.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void checkTtsDataInstalled(final Context context) {

        // Nothing happens unless tts_data_not_install was set by InitListener.
        if (SharedPrefs.getBoolean(context, "tts_data_not_install", false)) {
            final String engineName = getEngineName(context);
            if (TextUtils.equals(engineName, "com.google.android.tts")) {
                boolean checkVoiceData = false;
                String manufacturer = Build.MANUFACTURER;
                if (!TextUtils.isEmpty(manufacturer)) {
                    manufacturer = manufacturer.trim();
                    String model = Build.MODEL;
                    // On four specific manufacturer and model pairs, the MessageHandler checks are
                    // skipped and the missing-data dialog is always shown. On other devices, or
                    // when the manufacturer is empty, the dialog is skipped if both checks pass.
                    if ((!"coolpad".equalsIgnoreCase(manufacturer) || !model.contains("1904"))
                            && (!"samsung".equalsIgnoreCase(manufacturer) || !model.contains("a10s"))
                            && (!"xiaomi".equalsIgnoreCase(manufacturer) || !model.contains("merlinnfc"))
                            && (!"nokia".equalsIgnoreCase(manufacturer) || !model.contains("WSP_sprout"))) {
                        checkVoiceData = true;
                    }
                } else {
                    checkVoiceData = true;
                }
                if (checkVoiceData) {
                    if (MessageHandler.hasVoiceSupport(context)) {
                        if (MessageHandler.hasVoiceData(context)) {
                            return;
                        }
                    }
                }
            } else {
                // Apart from the two engine packages named in this method, no engine ever gets the
                // missing-data dialog.
                if (!TextUtils.equals(engineName, "com.samsung.SMT")) {
                    return;
                }
            }
            showNoVoiceDataDialog(engineName);
        }
    }

    public void showNoTtsTip(final Context context, boolean afterCheckTtsData) {
        // Both buttons set show_no_tts_tip, so the tip appears at most once, and resetPreferences
        // does not clear it. The context must be able to host a dialog.
        if (SharedPrefs.getBoolean(context, "show_no_tts_tip", false)) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(StringRes.noTtsTitle);
        builder.setMessage(StringRes.noTtsEngine);
        builder.setPositiveButton(afterCheckTtsData ? StringRes.goSettings : StringRes.noTtsConfirm, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                SharedPrefs.putBoolean(context, "show_no_tts_tip", true);

                if (settingsClass != null) {
                    try {
                        Intent intent = new Intent(context, settingsClass);
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException a) {
                        a.printStackTrace();
                        Toast.makeText(context, context.getString(StringRes.noTtsEngine), Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
        builder.setNegativeButton(StringRes.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SharedPrefs.putBoolean(context, "show_no_tts_tip", true);
            }
        });
        builder.create();
        builder.show();
    }

    public void release() {
        // Drops the Activity, pending focus releases, progress work, dialogs and the pending
        // retry, and then shuts the engine down. Clearing instance means the next getInstance
        // builds a fresh manager.
        if (activityRef != null) {
            activityRef.clear();
            activityRef = null;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (focusReleaser != null) {
            focusReleaser = null;
        }
        if (fakeProgress != null) {
            fakeProgress.setStopped(true);
            fakeProgress = null;
        }
        if (progressThread != null) {
            progressThread.interrupt();
            progressThread = null;
        }
        if (loadingDialog != null) {
            loadingDialog.cancel();
        }
        if (initDialog != null) {
            initDialog.cancel();
        }
        if(retryAction !=null){
            retryAction=null;
        }
        shutdownTts();
        instance = null;
    }

    public interface AppChecker {
        /**
         * Lets a caller replace the built-in engine picker when the user taps "select engine" in
         * the "not heard" dialog.
         */
        void onSelectEngine();
    }

    /**
     * A static class with a weak reference, so a delayed post on the main handler does not keep
     * the manager alive; if the manager has been collected, the task does nothing.
     */
    private static class FocusReleaseTask implements Runnable {
        final WeakReference<TtsManager> managerRef;

        public FocusReleaseTask(TtsManager manager) {
            managerRef = new WeakReference<>(manager);
        }

        @Override
        public void run() {
            final TtsManager manager = managerRef.get();
            if (manager != null) {
                manager.setAudioFocus(false);
            }
        }
    }
}
