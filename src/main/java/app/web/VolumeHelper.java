/*
 * Reads, sets and handles focus for the music stream (AudioManager stream 3), and computes a
 * volume cap that depends on the time. Focus is requested and abandoned with the same lazily
 * created listener, so abandonFocus releases the focus that requestFocus took.
 * computeAdjustedVolume returns either the capped level or the factor by which to scale the
 * current level.
 */
package app.web;

import static app.lifecycle.TextDecoder.decode;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

import java.util.Calendar;

import kotlin.Lazy;
import kotlin.LazyKt;

public final class VolumeHelper {
  public static final VolumeHelper instance = new VolumeHelper();

  private VolumeHelper() {
  }


  /**
   * Created on first use and then reused, so requestFocus and abandonFocus pass the identical
   * listener object.
   */
  private static final Lazy<AudioManager.OnAudioFocusChangeListener> focusListener =
    LazyKt.lazy(FocusListenerFactory.instance);


  public static final void abandonFocus(Context context) {
    try {
      AudioManager audioManager = (AudioManager)context.getSystemService(decode("EnUQaW8=", "testflag"));
      if (audioManager != null)
        audioManager.abandonAudioFocus(instance.getFocusListener());
    } catch (Exception exception) {
      exception.printStackTrace();
    }
  }

  private final AudioManager.OnAudioFocusChangeListener getFocusListener() {
    return focusListener.getValue();
  }


  public static final float getVolumeFraction(Context context) {
    return computeAdjustedVolume(context, true);
  }

  public static final float computeAdjustedVolume(Context context, boolean isFraction) {
    AudioManager audioManager = (AudioManager)context.getApplicationContext().getSystemService(decode("EnUQaW8=", "testflag"));
    if (audioManager != null) {
      int max = audioManager.getStreamMaxVolume(3);
      int current = audioManager.getStreamVolume(3);
      float current_volume = (float) current / max;
      Log.d(decode("FGUAVh1sHG1l", "testflag"), decode("EHUGchduHVYBbBJtAzog", "testflag") + current_volume);
      Calendar calendar = Calendar.getInstance();
      int hour = calendar.get(Calendar.HOUR_OF_DAY);
      int minute_of_hour = calendar.get(Calendar.MINUTE);
      // DAY_OF_WEEK starts at 1 for Sunday, so after subtracting 1 Sunday is 0 and 1 to 6 are
      // Monday to Saturday.
      int day_of_week = calendar.get(Calendar.DAY_OF_WEEK) - 1;
      // Limits the volume depending on the time of day and the day of the week
      float rest_volume;
      // Quiet hours force 0 from 23:00 through 07:00 and from 13:00 through 14:00 exactly; 07:01
      // to 07:59 and 14:01 to 14:59 keep the current level.
      if (hour == 23 || (0 <= hour && hour < 8) || (13 <= hour && hour < 15)) {
        if ((hour == 14 || hour == 7) && minute_of_hour > 0) {
          Log.d(decode("FGUAVh1sHG1l", "testflag"), decode("FGUAVh1sHG0LOkfl47OGl8rprrPUldfm47aMl8fm2rVT5MyNlLvI6NizgZ3H5NS2", "testflag"));
          rest_volume = current_volume;
        } else {
          rest_volume = 0.0F;
        }
      } else {
        rest_volume = current_volume;
      }
      float expected_volume = 0.0F;
      // Monday to Saturday, 08:00 to 17:59, caps at the lesser of the current level and 0.1,
      // except 13:00 to 14:00 exactly, which stay 0, and 17:01 to 17:59, which keep the quiet-hour
      // result; Sundays and other hours use the quiet-hour result.
      if (1 <= day_of_week && day_of_week < 7 && 8 <= hour && hour < 18) {
        if (hour == 17 && minute_of_hour > 0) {
          Log.d(decode("FGUAVh1sHG1l", "testflag"), decode("FGUAVh1sHG0LOkfk3ouKje811oKL5OSlkZDr78-MkLj-5s-hmraz", "testflag"));
          expected_volume = rest_volume;
        } else if (hour != 13 && (hour != 14 || minute_of_hour != 0)) {
          expected_volume = (current_volume < 0.1F) ? current_volume : 0.1F;
        }
      } else {
        expected_volume = rest_volume;
      }
      Log.d(decode("FGUAVh1sHG1l", "testflag"), decode("G28Bckgg", "testflag") + hour + ':' + minute_of_hour + decode("Uy0QYQtPD1cLZQwg", "testflag") + day_of_week + decode("U3IRdEgg", "testflag") + expected_volume);
      // Example: Tuesday 10:30 with current 0.5 gives a cap of 0.1, so the fraction is 0.1 / 0.5 =
      // 0.2 and the plain result is 0.1; at or below the cap, the fraction is 1 and the plain
      // result is the current level.
      return isFraction ? ((current_volume > expected_volume) ? (expected_volume / current_volume) : 1.0F) : ((current_volume > expected_volume) ? expected_volume : current_volume);
    }
    // 0.7 is returned when no audio manager is available.
    return 0.7F;
  }


  public static final int getMusicVolume(Context context) {
    int v = -1;
    try {
      AudioManager audioManager = (AudioManager)context.getApplicationContext().getSystemService(decode("EnUQaW8=", "testflag"));
      // -1 marks an unavailable or failed read, and setMusicVolume ignores negative values, so
      // passing this result back changes nothing.
      v = (audioManager != null) ? audioManager.getStreamVolume(3) : -1;
    } catch (Exception exception) {
      exception.printStackTrace();
    }
    Log.d(decode("FGUAVh1sHG1l", "testflag"), decode("FGUAUwtzP28CdQplIA==", "testflag") + v);
    return v;
  }


  public static final void requestFocus(Context context) {
    try {
      AudioManager audioManager = (AudioManager)context.getSystemService(decode("EnUQaW8=", "testflag"));
      if (audioManager != null)
        audioManager.requestAudioFocus(instance.getFocusListener(), 3, 1);
    } catch (Exception exception) {
      exception.printStackTrace();
    }
  }

  public static final void setMusicVolume(Context context, int v) {
    if (v < 0)
      return;
    try {
      AudioManager audioManager = (AudioManager)context.getSystemService(decode("EnUQaW8=", "testflag"));
      if (audioManager != null)
        audioManager.setStreamVolume(3, v, 0);
      Log.d(decode("FGUAVh1sHG1l", "testflag"), decode("AGUAUwtzP28CdQplIA==", "testflag") + v);
    } catch (Exception exception) {
      exception.printStackTrace();
    }
  }
}
