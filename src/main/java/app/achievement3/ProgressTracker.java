/*
 * Tracks progress against an array of level thresholds and stores the highest level reached per
 * source channel in SharedPreferences. setProgress sets the current progress and level, and the
 * other methods read them. indexFor maps a progress value to the index of the highest threshold it
 * meets. The ratio and gap methods measure the distance to a target threshold. The save and update
 * methods write a level only when it is higher than the stored one. Those writes either join a
 * caller's editor, which the caller then commits, or apply their own.
 */
package app.achievement3;

import android.content.SharedPreferences;
import android.text.TextUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;

public abstract class ProgressTracker {
    protected final SharedPreferences prefs;
    /**
     * Indexed by level; level i is reached once progress is at least thresholds[i].
     */
    protected final int[] thresholds;
    /**
     * Index returned by indexFor for the last setProgress, or -1 when progress is below every
     * threshold; it stays 0 until setProgress is first called.
     */
    private int level;
    private double progress;

    public ProgressTracker(final SharedPreferences prefs, final int[] thresholds) {
        super();
        this.prefs = prefs;
        this.thresholds = thresholds;
    }

    /**
     * Both floats go through their Float.toString decimal form, so the subtraction works on those
     * digits rather than on the binary values, and 100 minus 37.4 yields 62.6 rather than a value
     * with float noise.
     */
    private float diff(final float a, final float b) {
        return new BigDecimal(a + "").subtract(new BigDecimal(b + "")).floatValue();
    }

    private float truncateToTenth(final float f) {
        return new BigDecimal(f + "").setScale(1, RoundingMode.DOWN).floatValue();
    }

    /**
     * Returns true when the current level is in range and higher than the stored one. With
     * saveToPrefs false it only checks and writes nothing. A passed editor is filled but not
     * applied, so the caller controls the commit.
     */
    public boolean saveReached(final String sourceChannel, final boolean saveToPrefs, SharedPreferences.Editor editor) {
        if (this.level >= 0 && this.level < this.thresholds.length) {
            final String key = this.buildKey(sourceChannel);
            if (this.prefs.getInt(key, -1) < this.level) {
                if (saveToPrefs) {
                    boolean doCommit = false;
                    if (editor == null) {
                        editor = this.prefs.edit();
                        doCommit = true;
                    }
                    // also save timestamp of level reach
                    editor.putInt(key, this.level).putLong(key + "_reach_ts", System.currentTimeMillis());
                    if (doCommit) {
                        editor.apply();
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Scans from the last index down and stops at the first threshold that level is not below,
     * giving the highest such index. With thresholds {10, 50, 100} and level 60, index 2 is
     * skipped (60 < 100) and 1 is returned. A level of 5 runs the loop out and returns -1.
     */
    public int indexFor(final double level) {
        int i;
        for (i = this.thresholds.length - 1; i >= 0; --i) {
            if (this.useFloatCompare()) {
                if ((float) level < this.thresholds[i]) {
                    continue;
                }
                break;
            } else if (level < this.thresholds[i]) {
                continue;
            } else {
                break;
            }
        }
        return i;
    }

    /**
     * An empty or null channel falls back to a fixed default suffix, so null callers such as
     * getReachTimestamp share one key per type id.
     */
    protected String buildKey(final String sourceChannel) {
        String extra = sourceChannel;
        if (TextUtils.isEmpty(sourceChannel)) {
            extra = "_source_notification";
        }
        return "ach_k_ach" + this.getTypeId() + extra;
    }

    public int levelCount() {
        return this.thresholds.length;
    }

    /**
     * A negative selector targets the next level. A target past the last threshold gives -1, and a
     * threshold already met gives 1. Otherwise the result is 1 minus remaining over span. Example:
     * thresholds {10, 50, 100}, progress 30, level 0, target 1. Remaining is 20 and the local span
     * is 50 - 10 = 40, giving 0.5. With globalResolve the span is 50, giving 0.6.
     */
    public float getRemainingRatio(final int levelSelector, final boolean globalResolve) {
        int target;
        if ((target = levelSelector) < 0) {
            target = this.level + 1;
        }
        if (target > this.thresholds.length - 1) {
            return -1.0f;
        }
        final int thresh = this.thresholds[target];
        double numerator;
        final double remaining = numerator = thresh - this.progress;
        if (remaining <= 0.0) {
            return 1.0f;
        }
        // With level -1 there is no lower threshold to subtract, so the whole threshold is used as
        // the span.
        if (globalResolve || this.level < 0) {
            numerator = remaining / thresh;
        } else {
            numerator = remaining / (thresh - this.thresholds[this.level]);
        }
        return (float) (1.0 - numerator);
    }

    /**
     * Reads the default-channel key only, and returns 0 unless the stored level equals the current
     * level.
     */
    public long getReachTimestamp() {
        if (this.level >= 0 && this.level < this.thresholds.length) {
            final String key = this.buildKey(null);
            final int storedLevel = this.prefs.getInt(key, -1);
            if (storedLevel == this.level) {
                return this.prefs.getLong(key + "_reach_ts", 0L);
            }
        }
        return 0L;
    }

    /**
     * Unlike getRemainingRatio, a target past the end is clamped to the last threshold instead of
     * failing.
     */
    public double getGapTo(final int levelOrNext) {
        int target;
        if ((target = levelOrNext) < 0) {
            target = this.level + 1;
        }
        final int maxIdx = this.thresholds.length - 1;
        if (target > maxIdx) {
            target = maxIdx;
        }
        // Progress is cut toward zero to one decimal before subtracting: threshold 100 and
        // progress 37.46 give 100 - 37.4 = 62.6. A negative gap is reported as 0.
        final float diff = this.diff(this.thresholds[target], this.truncateToTenth((float) this.progress));
        if (diff < 0.0f) {
            return 0.0;
        }
        return diff;
    }

    public abstract int getTypeId();

    public boolean isMaxLevel() {
        return this.level == this.thresholds.length - 1;
    }

    public boolean isLastLevel(final int i) {
        return i >= this.thresholds.length - 1;
    }

    protected boolean useFloatCompare() {
        return false;
    }

    /**
     * A missing key reads as -1, so any value of 0 or more is written the first time. A negative
     * cap disables the cap check. Otherwise the write is skipped once the stored value has reached
     * the cap.
     */
    public boolean updateIfBelow(final String sourceChannel, final int value, final int cap, SharedPreferences.Editor editor) {
        final String key = this.buildKey(sourceChannel);
        final int stored = this.prefs.getInt(key, -1);
        if (stored < value && (cap < 0 || stored < cap)) {
            boolean doCommit = false;
            if (editor == null) {
                editor = this.prefs.edit();
                doCommit = true;
            }
            editor.putInt(key, value);
            if (doCommit) {
                editor.apply();
            }
            return true;
        }
        return false;
    }

    /**
     * Same write-if-higher rule as updateIfBelow, with no cap.
     */
    public boolean setLevelIfLower(final String sourceChannel, final int level, SharedPreferences.Editor editor) {
        final String key = this.buildKey(sourceChannel);
        final int stored = this.prefs.getInt(key, -1);
        if (stored < level) {
            boolean doCommit = false;
            if (editor == null) {
                editor = this.prefs.edit();
                doCommit = true;
            }
            editor.putInt(key, level);
            if (doCommit) {
                editor.apply();
            }
            return true;
        }
        return false;
    }

    public int getMaxLevel(final String sourceChannel) {
        return Math.max(this.getStoredLevel(sourceChannel), this.level);
    }

    /**
     * Clamps stored levels above the last index down to it, while a missing key still yields -1.
     */
    public int getStoredLevel(final String sourceChannel) {
        final String key = this.buildKey(sourceChannel);
        final int stored = this.prefs.getInt(key, -1);
        int max;
        if ((max = stored) > this.thresholds.length - 1) {
            max = this.thresholds.length - 1;
        }
        return max;
    }

    /**
     * The level is recomputed on every call, so it can move down as well as up.
     */
    public int setProgress(final double progress) {
        this.progress = progress;
        return this.level = this.indexFor(progress);
    }
}
