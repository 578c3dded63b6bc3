/*
 * Abstract base for an achievement track: a value from getValue is mapped against thresholds to a
 * level. That level then picks labels, descriptions, and level and step icons for normal views,
 * remote views or a canvas. Subclasses supply the value, the label texts and the formatted
 * strings. Five tracks are cached in a static array that getAllTracks rebuilds when the locale
 * changes. updateUnlocks refreshes each track's level and sends one event for each level newly
 * reached.
 */
package app.unlock;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Build;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.Locale;

import app.achievement4.AchievementHolder;
import app.achievement3.ProgressTracker;
import app.achievement3.PickerStringIds;
import app.thresholds.GoalTables;
import picker.BestCacheBundle;
import picker.ValuePickerAdapter;
import picker.ComboLevelMarker;
import picker.TotalDayMarker;
import picker.TotalDistanceBoldMarker;
import picker.TotalDistanceMarker;

public abstract class UnlockTrack extends ProgressTracker {
    /**
     * One icon per level, indexed by level.
     */
    protected final int[] levelIcons;
    /**
     * Icons shared by groups of stepSize levels, so level L uses index L / stepSize + 1 and entry
     * 0 serves negative or unmapped steps; may be null.
     */
    protected final int[] stepIcons;
    protected WeakReference<Context> contextRef;
    /**
     * One label per level, filled by the subclass in initLabels.
     */
    public final String[] labels;
    /**
     * Level from the last refreshLevel; levels at or below it count as passed in getDescription
     * and setLevelText.
     */
    public int currentLevel;
    /**
     * Highest level already announced through sendEvent. It is -1 before any announcement, so the
     * first updateUnlocks reports every level up to the current one.
     */
    public int lastNotifiedLevel = -1;
    private final int stepSize;
    private int[] imageIds;
    /**
     * Locale at construction, compared by getAllTracks to decide on a rebuild; a cleared reference
     * counts as changed.
     */
    private final WeakReference<Locale> localeRef;

    public UnlockTrack(Context context, int[] thresholds, int[] levelIcons,
                       int[] stepIcons, int stepSize) {
        // Order matters: super must set up the thresholds before levelCount sizes labels.
        // initLabels and refreshLevel then call subclass overrides before the subclass constructor
        // body has run, so those overrides may rely only on state the superclass provides. Only
        // the application context is kept, and only through a weak reference.
        super(AchievementHolder.getAchievement().getPreferences(context), thresholds);
        this.contextRef = new WeakReference<>(context.getApplicationContext());
        this.levelIcons = levelIcons;
        this.stepIcons = stepIcons;
        this.stepSize = stepSize;
        this.labels = new String[levelCount()];
        this.localeRef = new WeakReference<>(app.util.LocaleUtils.getCurrentLocale(context));
        initLabels(context, labels);
        refreshLevel();
    }

    /**
     * Raw measured value that refreshLevel and levelForCurrent map to a level.
     */
    public abstract double getValue();

    /**
     * Maps a level to an index into GoalTables.textIds.
     */
    protected abstract int getTextIndex(int level);

    /**
     * Used by setLevelText for levels still ahead; gap is the distance from the current value to
     * that level.
     */
    public abstract CharSequence formatLevelText(Context context, float gap, int step);

    public CharSequence getLabel(Context context, int level) {
        // Returns null for a level outside labels. The text id comes from GoalTables.textIds at
        // the subclass's getTextIndex, and the level is passed as the third argument.
        if (level < 0 || level >= labels.length) return null;
        return formatLabel(context, GoalTables.textIds[getTextIndex(level)], level);
    }

    /**
     * Describes the step to the next level using the gap to level + 1. Levels below currentLevel
     * are already passed and give null.
     */
    public CharSequence getDescription(Context context, int level) {
        if (level < currentLevel) return null;
        return formatLevelDescription(context, (float) getGapTo(level + 1), level + 1);
    }

    protected abstract CharSequence formatLabel(Context context, int labelIndex, int stepSize);

    public int levelForCurrent() {
        return levelForValue(getValue());
    }

    public int levelForValue(double value) {
        // Delegates to the inherited threshold lookup.
        return indexFor(value);
    }

    /**
     * Level icons are indexed by step directly. Step icons first turn a non-negative step into its
     * group, so with stepSize 5, step 7 maps to 7 / 5 + 1 = 2. An out-of-range index falls back to
     * entry 0, and a missing or empty array yields 0, meaning no icon.
     */
    public int getIconId(int step, boolean isLevel) {
        int[] icons = isLevel ? levelIcons : stepIcons;
        if (icons == null || icons.length <= 0) return 0;
        if (!isLevel && step >= 0) step = step / stepSize + 1;
        if (step < 0 || step >= icons.length) return icons[0];
        return icons[step];
    }

    /**
     * Fills the labels array, whose length is levelCount(); called from the constructor.
     */
    protected abstract void initLabels(Context context, String[] labels);

    protected abstract CharSequence formatLabelAt(Context context, int labelIndex, int stepSize);

    public CharSequence getLabelText(Context context, int index) {
        if (index < 0 || index >= labels.length) return null;
        return formatLabelAt(context, GoalTables.textIds[getTextIndex(index)], index);
    }

    public CharSequence getLabelAt(int level) {
        if (level < 0 || level >= labels.length) return null;
        return labels[level];
    }

    /**
     * Progress toward the level after the current one, using the inherited getRemainingRatio.
     */
    public float getProgress() {
        int cur = getCurrentLevel();
        return getProgressAt(cur);
    }

    public float getProgressAt(int step) {
        return getRemainingRatio(step + 1, true);
    }

    public boolean isSourceUnlocked(String source) {
        return saveReached(source, false, null);
    }

    public boolean isLocaleChanged(Locale newLoc) {
        Locale storedLoc = localeRef.get();
        if (storedLoc == null) return true;
        return !storedLoc.equals(newLoc);
    }

    public int getCurrentLevel() {
        // Read through the inherited getMaxLevel, not from the currentLevel field.
        return getMaxLevel(null);
    }

    /** Whether the top row shows the calorie unit under it; no step track counts calories. */
    public boolean showsSubtitle() {
        return false;
    }

    public void setLabelText(TextView textView, int level) {
        if (textView == null) return;
        // A level outside labels gives null, which clears the view.
        CharSequence label = getLabelAt(level);
        textView.setText(label);
    }

    /**
     * Only levels above currentLevel get text, built from the gap to that level; the current level
     * and lower ones clear the view. subLevel is passed through as the step argument.
     */
    public void setLevelText(TextView textView, int level, int subLevel) {
        if (textView == null) return;
        if (level < 0 || level >= labels.length) return;
        CharSequence text = null;
        if (level >= currentLevel + 1) {
            text = formatLevelText(textView.getContext(), (float) getGapTo(level), subLevel);
        }
        textView.setText(text);
    }

    public int[] applyIcons(ImageView stepView, ImageView levelView, int step) {
        // A negative step shows level 0 with step icon entry 0. Otherwise subLevel -1 makes
        // applyIconsAt derive the step group from the level.
        int subLevel = 0;
        if (step < 0) {
            step = 0;
        } else {
            subLevel = -1;
        }
        return applyIconsAt(stepView, levelView, step, subLevel);
    }

    /**
     * Example: with stepSize 3, level 7 and subLevel -1, the step index is 7 / 3 + 1 = 3. A level
     * outside levelIcons leaves both resources 0, and a resource of 0 clears that view's drawable.
     */
    public int[] applyIconsAt(ImageView stepView, ImageView levelView, int level, int subLevel) {
        int levelRes = 0;
        int stepRes = 0;
        if (level >= 0 && level < levelIcons.length) {
            levelRes = levelIcons[level];
            if (stepIcons != null) {
                int index = subLevel >= 0 ? subLevel : level / stepSize + 1;
                if (index >= 0 && index < stepIcons.length) stepRes = stepIcons[index];
            }
        }
        if (imageIds == null || imageIds.length < 2) imageIds = new int[]{levelRes, stepRes};
        if (stepView != null) {
            if (stepRes > 0) {
                stepView.setImageResource(stepRes);
            } else {
                stepView.setImageDrawable(null);
            }
        }
        if (levelView != null) {
            if (levelRes > 0) {
                levelView.setImageResource(levelRes);
            } else {
                levelView.setImageDrawable(null);
            }
        }
        return imageIds;
    }

    /**
     * Normally shows the next level (current + 1) and returns the progress toward it. On the last
     * level the index stays at the current level. For a BestCacheBundle track only, the views then
     * show the max-level title and the top value of GoalTables.percentValues, and -1 is returned.
     * Any view may be null.
     */
    public float bindViews(ImageView iconStepView, ImageView iconLevelView,
                           TextView labelView, TextView levelView, TextView descView) {
        int level = getCurrentLevel();
        int levelIndex = level + 1;
        boolean isLast = false;
        if (isLastLevel(level)) {
            levelIndex = level;
            isLast = this instanceof BestCacheBundle;
        }
        applyIcons(iconStepView, iconLevelView, levelIndex);
        float progress = -1;
        if (!isLast) {
            setLabelText(labelView, levelIndex);
            setLevelText(levelView, levelIndex, 0);
            progress = getProgressAt(level);
        } else {
            if (labelView != null) {
                Context context = labelView.getContext();
                // The title variant depends on the achievement's enabled flag.
                labelView.setText(context.getString(
                        AchievementHolder.getAchievement().isEnabled(context)
                                ? PickerStringIds.maxLevelTitleAlt : PickerStringIds.maxLevelTitle));
            }
            if (descView != null) {
                Context context = descView.getContext();
                float[] vals = GoalTables.percentValues;
                float max = vals[vals.length - 1];
                descView.setText(UnlockText.percentSpan(context, max, true));
            }
        }
        return progress;
    }

    public int refreshLevel() {
        // setProgress maps the current value to a level; updateUnlocks compares currentLevel
        // before and after this call to detect a change.
        currentLevel = setProgress(getValue());
        return currentLevel;
    }

    public boolean isSourceTested(String source) {
        return saveReached(source, true, null);
    }

    /**
     * An iconId below 0 uses the first icons. An iconId at or past levelIcons.length leaves both
     * resources 0, which clears both images. On API 21 and later resources are bound by id, unless
     * loadAsBmp asks for a bitmap loaded through the achievement. An image id of 0 skips that
     * view. Returns true when at least one image was bound.
     */
    public boolean updateRemoteViews(Context context, RemoteViews views, int imgCurId, int imgNextId,
                                     int iconId, boolean loadAsBmp) {
        if (context == null || views == null) return false;
        boolean bindResult = false;
        int levelRes = 0;
        int stepRes = 0;
        if (iconId < 0) {
            levelRes = levelIcons[0];
            if (stepIcons != null) stepRes = stepIcons[0];
        } else if (iconId < levelIcons.length) {
            levelRes = levelIcons[iconId];
            if (stepIcons != null) stepRes = stepIcons[iconId / stepSize + 1];
        }
        boolean bindRes = Build.VERSION.SDK_INT >= 21;
        if (loadAsBmp) bindRes = false;
        try {
            if (imgCurId != 0) {
                if (stepRes > 0) {
                    if (bindRes) {
                        views.setImageViewResource(imgCurId, stepRes);
                    } else {
                        Bitmap bmp = AchievementHolder.getAchievement().getBitmap(context, stepRes);
                        views.setImageViewBitmap(imgCurId, bmp);
                    }
                    bindResult = true;
                } else {
                    views.setImageViewBitmap(imgCurId, null);
                }
            }
            if (imgNextId != 0) {
                if (levelRes > 0) {
                    if (bindRes) {
                        views.setImageViewResource(imgNextId, levelRes);
                    } else {
                        Bitmap bmp = AchievementHolder.getAchievement().getBitmap(context, levelRes);
                        views.setImageViewBitmap(imgNextId, bmp);
                        bindResult = true;
                    }
                    bindResult = true;
                } else {
                    views.setImageViewBitmap(imgNextId, null);
                }
            }
        } catch (Exception e) {
            // keep whatever was bound before the failure
        }
        return bindResult;
    }

    public static synchronized UnlockTrack getTrack(Context context, int index) {
        UnlockTrack[] tracks = getAllTracks(context);
        // Bounds-checked lookup in the cache; gives null for an index outside the five slots.
        if (index < 0 || index >= tracks.length) return null;
        return tracks[index];
    }

    /**
     * Cached track array shared by the static helpers; only getAllTracks assigns it.
     */
    private static UnlockTrack[] instances;

    /** This track's slot in getAllTracks, which is also its achievement page type; -1 when not cached there. */
    public int getTrackId() {
        UnlockTrack[] tracks = instances;
        for (int i = 0; tracks != null && i < tracks.length; i++) {
            if (tracks[i] == this) return i;
        }
        return -1;
    }

    /**
     * Slot order is fixed: 0 BestCacheBundle, 1 ValuePickerAdapter, 2 ComboLevelMarker, 3
     * TotalDayMarker, and 4 a distance track whose class follows the achievement's isFirstRun
     * flag. The whole cache is rebuilt when it has the wrong size, when slot 0 is missing, or when
     * slot 0's stored locale differs from the current one. Otherwise only slot 4 is swapped, and
     * only if its class no longer matches the flag.
     */
    public static synchronized UnlockTrack[] getAllTracks(Context context) {
        boolean useRemoteView = AchievementHolder.getAchievement().isFirstRun(context, "");
        UnlockTrack[] tracks = instances;
        if (tracks != null) {
            if (tracks.length != 5
                    || tracks[0] == null || tracks[0].isLocaleChanged(app.util.LocaleUtils.getCurrentLocale(context))) {
                tracks = null;
            }
        }
        if (tracks == null) {
            tracks = new UnlockTrack[5];
            BestCacheBundle cacheBundle = new BestCacheBundle(context);
            ValuePickerAdapter stepBundle = new ValuePickerAdapter(context);
            ComboLevelMarker comboBundle = new ComboLevelMarker(context);
            TotalDayMarker totalDayBundle = new TotalDayMarker(context);
            UnlockTrack distanceBundle;
            if (useRemoteView) {
                distanceBundle = new TotalDistanceBoldMarker(context);
            } else {
                distanceBundle = new TotalDistanceMarker(context);
            }
            tracks[0] = cacheBundle;
            tracks[1] = stepBundle;
            tracks[2] = comboBundle;
            tracks[3] = totalDayBundle;
            tracks[4] = distanceBundle;
        } else {
            if (useRemoteView && !(tracks[4] instanceof TotalDistanceBoldMarker)) {
                tracks[4] = new TotalDistanceBoldMarker(context);
            } else if (!useRemoteView && !(tracks[4] instanceof TotalDistanceMarker)) {
                tracks[4] = new TotalDistanceMarker(context);
            }
        }
        // Fresh instances start with lastNotifiedLevel -1, so after a rebuild the next
        // updateUnlocks announces every level up to the current one again.
        instances = tracks;
        return tracks;
    }

    /**
     * Refreshes every track and returns true if any level moved. Each track class maps to an event
     * name and a title table. The TotalDayMarker slot matches no branch and sends no events.
     */
    public static synchronized boolean updateUnlocks(Context context) {
        boolean hasChanged = false;
        UnlockTrack[] tracks = getAllTracks(context);
        for (UnlockTrack track : tracks) {
            int prevLevel = track.currentLevel;
            int level = track.refreshLevel();
            if (!hasChanged && prevLevel != level) hasChanged = true;

            String typeName = null;
            String[] keys = null;
            if (track instanceof BestCacheBundle) {
                typeName = "level_unlock";
                keys = GoalTables.labelsLong;
            } else if (track instanceof ValuePickerAdapter) {
                typeName = "dailystep_unlock";
                keys = GoalTables.labelsThousand;
            } else if (track instanceof ComboLevelMarker) {
                typeName = "comboday_unlock";
                keys = GoalTables.labelsDays;
            } else if (track instanceof TotalDistanceBoldMarker) {
                typeName = "totaldistance_unlock";
                keys = GoalTables.labelsK;
            } else if (track instanceof TotalDistanceMarker) {
                typeName = "totaldistance_unlock";
                keys = GoalTables.labelsK;
            }
            if (typeName != null && keys != null) {
                notifyLevelChanges(context, track, typeName, keys);
            }
        }
        return hasChanged;
    }

    /**
     * Sends one event for each level above lastNotifiedLevel up to the current level, so a
     * previous level of 1 and a current level of 4 send titles 2, 3 and 4. A level with no title
     * in contents is skipped. If the level dropped, nothing is sent, but lastNotifiedLevel still
     * follows it down, so climbing back announces those levels again.
     */
    private static void notifyLevelChanges(Context context, UnlockTrack track, String type, String[] contents) {
        int prevLevel = track.lastNotifiedLevel;
        int level = track.getCurrentLevel();
        if (prevLevel != level) {
            for (int i = 0; i <= level; i++) {
                if (i > prevLevel) {
                    String title = stringAt(contents, i);
                    if (title != null) {
                        AchievementHolder.getAchievement().sendEvent(context, type, title);
                    }
                }
            }
            track.lastNotifiedLevel = level;
        }
    }

    private static String stringAt(String[] array, int index) {
        if (array == null) return null;
        if (index < 0 || index >= array.length) return null;
        return array[index];
    }

    public boolean saveSources(int result, int threshold, SharedPreferences.Editor editor) {
        boolean edit = false;
        String[] settingKeys = new String[]{"_source_test", "_source_notification", "_source_ui"};
        for (String key : settingKeys) {
            // The non-short-circuit |= runs updateIfBelow for every key even after one reports an
            // edit; the result is true if any key changed.
            edit |= updateIfBelow(key, result, threshold, editor);
        }
        return edit;
    }

    // sourceLevelId carries the track index in the high byte and the level in the low byte
    public static void drawIcon(Context context, int sourceLevelId, Canvas canvas,
                                float offsetX, float offsetY, int size) {
        // Example: packIds(2, 7) gives 0x207, whose low byte yields level 7 and whose next byte
        // yields track 2.
        int sourceIndex = (sourceLevelId & 0xff);
        int typeIndex = (sourceLevelId & 0xff00) >> 8;
        UnlockTrack track = UnlockTrack.getTrack(context, typeIndex);
        if (track == null) return;
        Rect bmpRect = new Rect();
        Rect iconRect = new Rect();
        // Both icons come from the same level index; getIconId turns it into a step group for the
        // step icon.
        int resLevel = track.getIconId(sourceIndex, true);
        int resStep = track.getIconId(sourceIndex, false);
        Bitmap bmpLevel = null;
        Bitmap bmpStep = null;
        if (resLevel != 0) bmpLevel = AchievementHolder.getAchievement().getBitmap(context, resLevel);
        if (resStep != 0) bmpStep = AchievementHolder.getAchievement().getBitmap(context, resStep);
        int bmpLeft, bmpTop, bmpRight, bmpBottom;
        // Each bitmap is scaled to fit a size-by-size square and centered. A 200x100 bitmap (ratio
        // 2) with size 100 gets top (100 - 50) / 2 = 25 and bottom 75.
        if (bmpStep != null) {
            bmpRect.set(0, 0, bmpStep.getWidth(), bmpStep.getHeight());
            float ratio = bmpRect.width() * 1f / bmpRect.height();
            bmpLeft = bmpTop = 0;
            bmpRight = bmpBottom = size;
            if (ratio >= 1) {
                bmpTop = (int) ((bmpBottom - bmpBottom / ratio) / 2);
                bmpBottom -= bmpTop;
            } else {
                // Tall bitmaps are centered horizontally instead: ratio 0.5 with size 100 gives
                // left 25 and right 75.
                bmpLeft = (int) ((bmpRight - bmpRight * ratio) / 2);
                bmpRight -= bmpLeft;
            }
            iconRect.set(bmpLeft, bmpTop, bmpRight, bmpBottom);
            iconRect.offset((int) offsetX, (int) offsetY);
            canvas.drawBitmap(bmpStep, bmpRect, iconRect, null);
        }
        // The level icon is drawn second, so it lands on top of the step icon.
        if (bmpLevel != null) {
            bmpRect.set(0, 0, bmpLevel.getWidth(), bmpLevel.getHeight());
            float ratio = bmpRect.width() * 1f / bmpRect.height();
            bmpLeft = bmpTop = 0;
            bmpRight = bmpBottom = size;
            if (ratio >= 1) {
                bmpTop = (int) ((bmpBottom - bmpBottom / ratio) / 2);
                bmpBottom -= bmpTop;
            } else {
                bmpLeft = (int) ((bmpRight - bmpRight * ratio) / 2);
                bmpRight -= bmpLeft;
            }
            iconRect.set(bmpLeft, bmpTop, bmpRight, bmpBottom);
            iconRect.offset((int) offsetX, (int) offsetY);
            canvas.drawBitmap(bmpLevel, bmpRect, iconRect, null);
        }
    }

    /**
     * Inverse of the decoding in drawIcon. sourceIndex keeps only its low byte, so 300 becomes 44,
     * while typeIndex is shifted up 8 bits.
     */
    public static int packIds(int typeIndex, int sourceIndex) {
        return (typeIndex << 8) | (sourceIndex & 0xff);
    }

    /**
     * tier is the level whose gap is described; getDescription passes level + 1.
     */
    public abstract CharSequence formatLevelDescription(Context context, float gap, int tier);
}
