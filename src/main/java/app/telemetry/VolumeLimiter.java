/*
 * Lowers the music stream to a percentage of its maximum that depends on the hour of day, and
 * later puts back the volume it replaced. A JSON string stored through AdUtils can switch the
 * behaviour off or override the day window and both percentages. limitVolume records the previous
 * and applied volumes in the singleton's fields, and restoreVolume reads them, so a restore only
 * acts after a limit on the same instance.
 */
package app.telemetry;

import android.content.Context;
import android.media.AudioManager;
import android.text.TextUtils;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

import app.ads.AdUtils;
import app.lifecycle.TextDecoder;
import app.logging.ErrorReporter;

public class VolumeLimiter {

    // singleton
    private static VolumeLimiter instance;
    private VolumeLimiter() {
    }

    public static synchronized VolumeLimiter getInstance() {
        if (instance == null) {
            instance = new VolumeLimiter();
        }
        return instance;
    }

    /**
     * -1 means no pending restore. The defaults give a 9:00–21:00 day window at 30% of maximum and
     * 10% outside it.
     */
    private int originalVolume = -1;
    private int dayStartHour = 9;
    private int dayEndHour = 21;
    private int dayVolumePercent = 30;
    private int nightVolumePercent = 10;
    private int limitedVolume = -1;

    /**
     * Returns false only when the switch field is present and not 1, because a missing field
     * defaults to 1. An empty setting or a JSON error returns true and keeps whatever window and
     * percentages earlier calls loaded.
     */
    private boolean loadConfig(Context context) {
        try {
            String configValue = AdUtils.getStringValue(context, TextDecoder.decode("EmQrdh1pCmUxYwhuAGln","testflag"), "");
            if (!TextUtils.isEmpty(configValue)) {
                JSONObject jsonObject = new JSONObject(configValue);
                if (!(jsonObject.optInt(TextDecoder.decode("GnM7cBdu","testflag"), 1) == 1)) {
                    return false;
                }
                dayStartHour = jsonObject.optInt(TextDecoder.decode("F2ENUwZhG3Q6aQpl","testflag"), 9);
                dayEndHour = jsonObject.optInt(TextDecoder.decode("F2ENRRxkPWkDZQ==","testflag"), 21);
                dayVolumePercent = jsonObject.optInt(TextDecoder.decode("F2ENVh1pCmU=","testflag"), 30);
                nightVolumePercent = jsonObject.optInt(TextDecoder.decode("HWkTaAZWBmkNZQ==","testflag"), 10);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Any failure, including a null service, is caught and reported as not playing.
     */
    public static boolean isMusicPlaying(Context context) {
        try {
            AudioManager audioManager = (AudioManager) context.getSystemService(TextDecoder.decode("EnUQaW8=","testflag"));
            return audioManager.isMusicActive();
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Does nothing when the config switch is off, an ad is showing, or music is already active. It
     * only ever lowers the volume.
     */
    public void limitVolume(Context context) {
        if (!loadConfig(context)) {
            return;
        }
        if (AdUtils.isAdShowing(context)) {
            return;
        }
        try {
            AudioManager audioManager = (AudioManager) context.getSystemService(TextDecoder.decode("EnUQaW8=","testflag"));

            if (audioManager.isMusicActive()) {
                return;
            }
            int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            ErrorReporter.getInstance().logMessage(context, TextDecoder.decode("PmEMVh1sHG0LOg==","testflag")+maxVolume + TextDecoder.decode("U0MBcgBlB3Q4bwt1C2U6","testflag")+currentVolume);

            Calendar calendar = Calendar.getInstance();
            int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
            // The hour dayEndHour itself counts as night, and if dayStartHour >= dayEndHour every
            // hour is night. With a maximum of 15, 14:00 gives (int)(15*30/100.0) = 4 and 22:00
            // gives (int)1.5 = 1.
            int targetVolume = (currentHour >= dayStartHour && currentHour < dayEndHour) ? (int) (maxVolume * dayVolumePercent / 100.0f) : (int) (maxVolume * nightVolumePercent / 100.0f);

            if (currentVolume > targetVolume) {
                // Records both values so restoreVolume can later check that the stream still holds
                // the volume set here.
                originalVolume = currentVolume;
                limitedVolume = targetVolume;
                // Flag 0 sets the volume without showing volume UI or playing a sound.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, targetVolume, 0);
                ErrorReporter.getInstance().logMessage(context, TextDecoder.decode("IWUQdRFlSWEbZA5vRnYAbBJtVCBGbyA=","testflag")+limitedVolume);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void restoreVolume(Context context) {
        if (!loadConfig(context)) {
            return;
        }
        try {
            AudioManager audioManager = (AudioManager) context.getSystemService(TextDecoder.decode("EnUQaW8=","testflag"));
            int nowVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            // restore only while the volume is still the one set by limitVolume
            if (originalVolume != -1) {
                // If the stream is already back at the original volume, there is nothing to
                // restore.
                if (originalVolume != nowVolume) {
                    if (limitedVolume == nowVolume) {
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, originalVolume, 0);
                        ErrorReporter.getInstance().logMessage(context, TextDecoder.decode("IWUHdR9lSWEbZA5vRnYAbBJtVCBGbyA=","testflag")+ originalVolume);
                    }
                }
            }
            // The pending restore is cleared even when no change was made. A volume the user
            // changed in the meantime therefore cancels the restore for good.
            originalVolume = -1;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
