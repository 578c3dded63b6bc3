/*
 * Keeps process-wide static state for three A/B experiments: tracker, training UI and default TTS.
 * It also stores two further remote values. fetchRemoteSwitches copies the remote switch strings
 * into static fields. When getLaunchCount() is at least 5, logTrainingStart first fills any
 * unassigned experiment type. A switch of exactly "1" gives a coin flip between "1" and "2"; any
 * other switch gives "0". The type is saved through PrefsStore, then one event is logged per
 * experiment, and logTrainingEnd logs the matching end events. shouldShowTts turns the TTS type
 * into a boolean and assigns the type on demand. For a random split, the switches must be fetched
 * before any assignment; while they are still "", every type becomes "0".
 */
package app.util3;

import android.content.Context;
import android.widget.Toast;

import app.util.EventLogger;
import app.storage.PrefsStore;

import app.ads.AdUtils;
import app.analytics.Analytics;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import kotlin.random.Random;

//**************************************************************************      ABTest配置类       ******************************************************
public final class AbTestConfig {

  /**
   * Single holder for the instance-side logic; everything it touches is the static state below.
   */
  public static final Companion Companion = new Companion(null);

  /**
   * When true, each event is also shown as a toast, and shouldShowTts returns ttsEnabled instead
   * of the experiment result.
   */
  private static boolean debugMode;
  private static boolean ttsEnabled = true;

  /**
   * Raw remote switch values; only the exact string "1" enables the random split for the matching
   * experiment.
   */
  private static String switchTrackerType = "";
  private static String switchTrainingUIType = "";
  private static String switchDefaultHasTTSType = "";
  private static String editStepType = "";
  private static String switchReduceFullAdVolume = "";

  /**
   * Assigned experiment arm: "" means unassigned, "0" default, "1" or "2" one of the two test
   * arms.
   */
  private static String trackerType = "";
  private static String trainingUIType = "";
  private static String defaultHasTTSType = "";

  /**
   * Starts at -1; every gated method compares it against 5, so nothing is assigned or logged while
   * it stays below that.
   */
  private static long launchCount = -1L;
  private static int trainingCount = 0;

  private static boolean showTrainingHint = true;

  private static boolean showTtsHint = true;

  private static boolean showDefaultTtsHint = true;

  public static final class Companion {
    private Companion() {
    }

    /**
     * The marker argument is ignored; it only gives the outer class a public way to build the
     * single Companion.
     */
    public Companion(DefaultConstructorMarker marker) {
      this();
    }

    /**
     * Updates the in-memory count first so the stored value under "pi_stt" matches it.
     */
    private final void incrementTrainingCount(Context context) {
      setTrainingCount(getTrainingCount() + 1);
      PrefsStore.getInstance(context).putInt("pi_stt", getTrainingCount());
    }

    /**
     * 分配TTS的类型。
     */
    private final void assignTtsType(Context context, boolean isNewUser) {
      String str;
      // With isNewUser true, a roll of 0..49 gives "1" (TTS on) and 50..99 gives "2" (off);
      // otherwise the type is "0".
      if (isNewUser) {
        if (rollHalfChance()) {
          logEvent(context, "分配TTS值_开");
          str = "1";
        } else {
          logEvent(context, "分配TTS值_关");
          str = "2";
        }
      } else {
        // 默认行为。
        logEvent(context, "分配TTS值_默认开");
        str = "0";
      }
      // The field is set before it is persisted, so getters called later in the same run already
      // see the new arm.
      setDefaultHasTTSType(str);
      PrefsStore.getInstance(context).putString("ps_adhtt", getDefaultHasTTSType());
    }

    /**
     * 分配Tracker的类型。
     */
    private final void assignTrackerType(Context context, boolean isNewUser) {
      String str;
      if (isNewUser) {
        if (rollHalfChance()) {
          logEvent(context, "分配Tracker值_新");
          str = "1";
        } else {
          logEvent(context, "分配Tracker值_老");
          str = "2";
        }
      } else {
        // 默认行为。
        logEvent(context, "分配Tracker值_默认新");
        str = "0";
      }
      // Same pattern as the TTS assignment, saved under "ps_att".
      setTrackerType(str);
      PrefsStore.getInstance(context).putString("ps_att", getTrackerType());
    }

    /**
     * 分配TrainingUI的类型。
     */
    private final void assignTrainingUIType(Context context, boolean isNewUser) {
      String str;
      if (isNewUser) {
        if (rollHalfChance()) {
          logEvent(context, "分配TrainingUI值_新");
          str = "1";
        } else {
          logEvent(context, "分配TrainingUI值_老");
          str = "2";
        }
      } else {
        // 默认行为。
        logEvent(context, "分配TrainingUI值_默认新");

        str = "0";
      }
      // Same pattern, saved under "ps_atut".
      setTrainingUIType(str);
      PrefsStore.getInstance(context).putString("ps_atut", getTrainingUIType());
    }

    private final boolean rollHalfChance() {
      // nextInt(0, 100) yields 0..99; the 50 values 0..49 pass, giving exactly even odds.
      return Random.Default.nextInt(0, 100) < 50;
    }

    /**
     * 为缺失的类型，进行分配。
     */
    private final void assignMissingTypes(Context context) {

      // Each type is assigned only while it is empty, so an existing arm is never re-rolled by
      // this method.
      boolean z = getTrackerType().length() == 0;
      if (z) {
        // 如果没有获取到Tracker类型，则进行分配。
        if (Intrinsics.areEqual("1", getSwitchTrackerType())) {
          // 开关开了，测试用户。
          assignTrackerType(context, true);

        } else {
          // 开关关了，默认行为。
          assignTrackerType(context, false);

        }
      }

      z = getTrainingUIType().length() == 0;
      if (z) {
        // 如果没有获取到TrainingUI类型，则进行分配。
        if (Intrinsics.areEqual("1", getSwitchTrainingUIType())) {
          // 开关开了，测试用户。
          assignTrainingUIType(context, true);

        } else {
          // 开关关了，默认行为。
          assignTrainingUIType(context, false);

        }
      }
      z = getDefaultHasTTSType().length() == 0;
      if (z) {
        // 如果没有获取到DefaultHasTTS类型，则进行分配。
        if (Intrinsics.areEqual("1", getSwitchDefaultHasTTSType())) {
          // 开关开了，测试用户。
          assignTtsType(context, true);

        } else {
          // 开关关了，默认行为。
          assignTtsType(context, false);

        }
      }
    }

    /**
     * The toast is extra in debug mode; the event is sent to EventLogger in every mode, with an
     * empty final value.
     */
    private final void logEvent(Context context, String str) {
      if (isDebugMode()) {
        Toast.makeText(context, "ABTest事件 " + str, Toast.LENGTH_SHORT)
            .show();
      }
      EventLogger.logEventWithValues(context, "ABTest事件", str, "");
    }

    /**
     * 训练结束。
     *
     * @param isByExit 是否是通过退出主动结束了训练。
     */
    public final void logTrainingEnd(Context context, boolean isByExit) {
      Intrinsics.checkNotNullParameter(context, "context");
      // Unlike logTrainingStart, nothing is assigned here, so an experiment whose type is still ""
      // logs no end event.
      if (AbTestConfig.getLaunchCount() >= 5) {
        // Suffix for each event name; for example trackerType "2" with isByExit true gives
        // "Tracker值_老_结束锻炼_退出".
        String tag2 = isByExit ? "退出" : "完成";
        String str;
        switch (AbTestConfig.getTrackerType()) {
          case "0":
            StringBuilder sb = new StringBuilder();
            sb.append("Tracker值_默认新_结束锻炼_");
            sb.append(tag2);
            str = sb.toString();
            logEvent(context, str);
            break;
          case "1":
            StringBuilder sb2 = new StringBuilder();
            sb2.append("Tracker值_新_结束锻炼_");
            sb2.append(tag2);
            str = sb2.toString();
            logEvent(context, str);
            break;
          case "2":
            StringBuilder sb3 = new StringBuilder();
            sb3.append("Tracker值_老_结束锻炼_");
            sb3.append(tag2);
            str = sb3.toString();
            logEvent(context, str);
            break;

        }
        switch (AbTestConfig.getTrainingUIType()) {
          case "0":
            StringBuilder sb4 = new StringBuilder();
            sb4.append("TrainingUI值_默认新_结束锻炼_");
            sb4.append(tag2);
            str = sb4.toString();
            logEvent(context, str);
            break;
          case "1":
            StringBuilder sb5 = new StringBuilder();
            sb5.append("TrainingUI值_新_结束锻炼_");
            sb5.append(tag2);
            str = sb5.toString();
            logEvent(context, str);
            break;
          case "2":
            StringBuilder sb6 = new StringBuilder();
            sb6.append("TrainingUI值_老_结束锻炼_");
            sb6.append(tag2);
            str = sb6.toString();
            logEvent(context, str);
            break;

        }
        switch (AbTestConfig.getDefaultHasTTSType()) {
          case "0":
            StringBuilder sb7 = new StringBuilder();
            sb7.append("TTS值_默认开_结束锻炼_");
            sb7.append(tag2);
            str = sb7.toString();
            logEvent(context, str);
            break;
          case "1":
            StringBuilder sb8 = new StringBuilder();
            sb8.append("TTS值_开_结束锻炼_");
            sb8.append(tag2);
            str = sb8.toString();
            logEvent(context, str);
            break;
          case "2":
            StringBuilder sb9 = new StringBuilder();
            sb9.append("TTS值_关_结束锻炼_");
            sb9.append(tag2);
            str = sb9.toString();
            logEvent(context, str);
            break;
          // Returning here has the same effect as falling out of the switch, because this is the
          // last statement of the method.
          default:
            return;
        }
      }
    }

    /**
     * 读取AbTest开关的值，用于确定是否是测试用户。
     */
    public final void fetchRemoteSwitches(Context context) {
      Intrinsics.checkNotNullParameter(context, "context");
      // Every key falls back to ""; the check below throws if the call returns null.
      String remoteConfig = AdUtils.getRemoteConfigABTest(context, "android_tracker_type", "");
      Intrinsics.checkNotNullExpressionValue(remoteConfig, "getRemoteConfigABTest(co…_TRACKER_TYPE_SWITCH, \"\")");
      setSwitchTrackerType(remoteConfig);
      remoteConfig = AdUtils.getRemoteConfigABTest(context, "android_training_ui_type", "");
      Intrinsics.checkNotNullExpressionValue(remoteConfig, "getRemoteConfigABTest(co…INING_UI_TYPE_SWITCH, \"\")");
      setSwitchTrainingUIType(remoteConfig);
      remoteConfig = AdUtils.getRemoteConfigABTest(context, "android_default_has_tts", "");
      Intrinsics.checkNotNullExpressionValue(remoteConfig, "getRemoteConfigABTest(co…FAULT_HAS_TTS_SWITCH, \"\")");
      setSwitchDefaultHasTTSType(remoteConfig);
      remoteConfig = AdUtils.getRemoteConfigABTest(context, "android_has_edit_step", "");
      Intrinsics.checkNotNullExpressionValue(remoteConfig, "getRemoteConfigABTest(co…E_HAS_EDIT_STEP_TYPE, \"\")");
      setEditStepType(remoteConfig);
      remoteConfig = AdUtils.getRemoteConfigABTest(context, "android_is_reduce_full_ad_volume", "");
      Intrinsics.checkNotNullExpressionValue(remoteConfig, "getRemoteConfigABTest(co…EDUCE_FULL_AD_VOLUME, \"\")");
      setReduceFullAdVolume(remoteConfig);
      // Writes two diagnostic lines to Analytics, one with the fetched switches and one with the
      // currently assigned types.
      StringBuilder sb = new StringBuilder();
      sb.append("switchTrackerType = ");
      sb.append(AbTestConfig.getSwitchTrackerType());
      sb.append("  switchTrainingUIType = ");
      sb.append(AbTestConfig.getSwitchTrainingUIType());
      sb.append("  switchDefaultHasTTSType = ");
      sb.append(AbTestConfig.getSwitchDefaultHasTTSType());
      sb.append(" editStepType = ");
      sb.append(AbTestConfig.getEditStepType());
      Analytics.log(sb.toString());
      sb = new StringBuilder();
      sb.append("trackerType = ");
      sb.append(AbTestConfig.getTrackerType());
      sb.append("  trainingUIType = ");
      sb.append(AbTestConfig.getTrainingUIType());
      sb.append("  defaultHasTTSType = ");
      sb.append(AbTestConfig.getDefaultHasTTSType());
      Analytics.log(sb.toString());
    }

    public final boolean isDebugMode() {
      return AbTestConfig.isDebugMode();
    }

    /**
     * 是否显示TTS。
     *
     * @return true：显示，false：不显示。
     */
    public final boolean shouldShowTts(Context context) {
      Intrinsics.checkNotNullParameter(context, "context");
      // Debug mode bypasses the experiment entirely.
      if (isDebugMode()) {
        return AbTestConfig.isTtsEnabled();
      }
      // Below the launch threshold, TTS is always shown and no type is assigned.
      if (AbTestConfig.getLaunchCount() >= 5) {
        switch (AbTestConfig.getDefaultHasTTSType()) {
          case "0":
            // 默认开
            return true;
          case "1":
            // 开
            return true;
          case "2":
            // 关。
            return false;
        }
        // 尚未分配类型。
        if (Intrinsics.areEqual("1", AbTestConfig.getSwitchDefaultHasTTSType())) {
          // 开启。
          assignTtsType(context, true);
          // True only when the coin flip chose "1"; for example a roll of 72 stores "2" and
          // returns false.
          return Intrinsics.areEqual(AbTestConfig.getDefaultHasTTSType(), "1");
        } else {
          // 关闭。
          assignTtsType(context, false);
          // The non-test path always stores "0", which means TTS on.
          return true;
        }
      }
      return true;
    }

    /**
     * 开始训练时，分配缺失的类型并记录事件，然后增加训练次数。
     */
    public final void logTrainingStart(Context context) {
      Intrinsics.checkNotNullParameter(context, "context");
      // Missing types are filled before logging so that each experiment reports its arm from the
      // first start event.
      if (AbTestConfig.getLaunchCount() >= 5) {
        assignMissingTypes(context);
        String str;
        switch (AbTestConfig.getTrackerType()) {
          case "0":
            str = "Tracker值_默认新_开始锻炼";
            logEvent(context, str);
            break;
          case "1":
            str = "Tracker值_新_开始锻炼";
            logEvent(context, str);
            break;
          case "2":
            str = "Tracker值_老_开始锻炼";
            logEvent(context, str);
            break;

        }
        switch (AbTestConfig.getTrainingUIType()) {
          case "0":
            str = "TrainingUI值_默认新_开始锻炼";
            logEvent(context, str);
            break;
          case "1":
            str = "TrainingUI值_新_开始锻炼";
            logEvent(context, str);
            break;
          case "2":
            str = "TrainingUI值_老_开始锻炼";
            logEvent(context, str);
            break;

        }
        switch (AbTestConfig.getDefaultHasTTSType()) {
          case "0":
            str = "TTS值_默认开_开始锻炼";
            logEvent(context, str);
            break;
          case "1":
            str = "TTS值_开_开始锻炼";
            logEvent(context, str);
            break;
          case "2":
            str = "TTS值_关_开始锻炼";
            logEvent(context, str);
            break;
        }
      }
      // Runs on every call, also below the launch threshold.
      incrementTrainingCount(context);
    }

  }


  // <editor-fold defaultstate="collapsed" desc=" Getter / Setter ">

  public static final String getDefaultHasTTSType() {
    return AbTestConfig.defaultHasTTSType;
  }

  public static final String getEditStepType() {
    return AbTestConfig.editStepType;
  }

  /**
   * Nothing shown here changes this value; it is only read by the gated methods.
   */
  public static final long getLaunchCount() {
    return launchCount;
  }

  public static final int getTrainingCount() {
    return trainingCount;
  }

  public static final String getSwitchDefaultHasTTSType() {
    return AbTestConfig.switchDefaultHasTTSType;
  }

  public static final String getSwitchTrackerType() {
    return AbTestConfig.switchTrackerType;
  }

  public static final String getSwitchTrainingUIType() {
    return AbTestConfig.switchTrainingUIType;
  }

  public static final String getTrackerType() {
    return AbTestConfig.trackerType;
  }

  public static final String getTrainingUIType() {
    return AbTestConfig.trainingUIType;
  }

  public static final boolean isDebugMode() {
    return debugMode;
  }

  public static final boolean isTtsEnabled() {
    return ttsEnabled;
  }

  /**
   * Setters change memory only; the values are persisted by the assign methods in Companion.
   */
  public static final void setDefaultHasTTSType(String str) {
    defaultHasTTSType = str;
  }

  public static final void setEditStepType(String str) {
    editStepType = str;
  }

  /**
   * Writes the switchReduceFullAdVolume field.
   */
  public static final void setReduceFullAdVolume(String str) {
    switchReduceFullAdVolume = str;
  }

  /**
   * Only incrementTrainingCount calls this in the code here, and it then saves the value under
   * "pi_stt".
   */
  public static final void setTrainingCount(int i) {
    trainingCount = i;
  }

  public static final void setSwitchDefaultHasTTSType(String str) {
    switchDefaultHasTTSType = str;
  }

  public static final void setSwitchTrackerType(String str) {
    switchTrackerType = str;
  }

  public static final void setSwitchTrainingUIType(String str) {
    switchTrainingUIType = str;
  }

  public static final void setTrackerType(String str) {
    trackerType = str;
  }

  public static final void setTrainingUIType(String str) {
    trainingUIType = str;
  }
// </editor-fold>
}
