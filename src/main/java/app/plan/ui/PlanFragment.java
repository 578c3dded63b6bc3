/*
 * Builds and drives a two-column grid of workout plan cards. loadData reads preferences and the
 * workout database to fill the fields for this week's progress, a per-category last-used time and
 * a ranking of categories. buildItems turns those fields into ListItemData rows in the shared
 * items list, so loadData must run before it. Missing card images are collected during a build and
 * loaded from a downloaded archive on a worker thread, which then posts a delayed refresh through
 * the handler. Broadcasts, activity results and row taps come back in through onReceive,
 * onActivityResult and onItemAction.
 */
package app.plan.ui;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.OnItemActionListener;
import app.adapter.PlanAdapter;
import app.handler.ReceiverHolder;
import app.handler.WeakHandler;
import app.featureflag.DateUtils;
import app.lifecycle.TextDecoder;
import app.logging.Logger;
import app.media.SpacingItemDecoration;
import app.prefs.AdPlacement;
import app.prefs.AdSlot;
import app.prefs.ShowOnceTracker;
import app.premium.PremiumChecker;
import app.timing.ListItemData;
import app.timing.PlanItemType;
import app.timing.ReminderSlot;
import app.track.Workout;
import app.util.EventLogger;
import app.util.LocaleUtils;
import app.util.StepUtils;
import app.web.BitmapCache;
import app.workout.ResourceDownloader;
import app.workout2.WorkoutDbUtils;
import app.workout2.WorkoutUtils;

import annualreport.BasePositionFragment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipFile;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;
import pedometer.stepcounter.calorieburner.pedometerforwalking.external.plans.activity.ContainerActivity;
import pedometer.stepcounter.calorieburner.pedometerforwalking.external.plans.activity.TitleLessContainerActivity;
import pedometer.stepcounter.calorieburner.pedometerforwalking.feedback.MyFeedbackActivity;

/**
 * Acts as its own adapter tap listener, local broadcast callback and handler callback, so every
 * asynchronous step returns to this instance through handleMessage, onReceive or onItemAction.
 */
public class PlanFragment extends BasePositionFragment implements OnItemActionListener
        , ReceiverHolder.ReceiverCallback2
        , WeakHandler.HandlerCallback {
    /**
     * Message codes for handleMessage; TAG_UPDATE_CHECKED and TAG_RELOAD_ALL are removed before
     * each send, so bursts of requests collapse into one delayed message.
     */
    private static final int MSG_INIT_FETCH = 1000;
    private static final int TAG_DOWNLOAD_DEFAULT_IMAGES = 1001;
    private static final int TAG_UPDATE_CHECKED = 1002;
    private static final int TAG_RELOAD_ALL = 1003;
    /**
     * handleMessage reads the value in arg1 for this code, and treats anything above 100 as a
     * finished download.
     */
    private static final int MSG_DOWNLOAD_PROGRESS = 32769;

    /**
     * Set by loadData from the first-of-week preference and read by buildItems for the weekly
     * chart payload.
     */
    int firstWeekDay;
    /**
     * Days elapsed since the start of the current week, from 0 to 6.
     */
    int todayOffset;
    int weekCount;
    /**
     * One bit per weekday that has at least one workout this week, where bit 0 is Calendar.SUNDAY
     * and bit 6 is Calendar.SATURDAY.
     */
    int weekMask;
    /**
     * Number of workouts this week, not distinct days, so it can be larger than the number of bits
     * set in weekMask.
     */
    int workoutCount;
    /**
     * Most recent use per category, in the same index order as titleIds; 0 means the category has
     * no recorded use.
     */
    long[] lastTimes;
    /**
     * Category indices sorted by lastTimes, newest first, filled by sortIndices.
     */
    int[] order;
    List<Workout> records;
    ReminderSlot tip;

    RecyclerView recyclerView;
    PlanAdapter adapter;
    /**
     * Passed to PlanAdapter once and refilled in place by buildItems, so the adapter and this
     * fragment keep sharing one list instance.
     */
    ArrayList<ListItemData> items = new ArrayList<>();

    int pauseBgColor;

    private boolean male;
    /**
     * Points at maleKeys or femaleKeys depending on gender; indexed in parallel with titleIds.
     */
    String[] keys;

    /**
     * Added to (index + 1) * 10 to form the level value of a category card.
     */
    int planOffset;
    /**
     * The length of this array sets the size of lastTimes and order, and the range that
     * historyIndex is clamped to.
     */
    int[] titleIds = {R.string.tv_family_plan, R.string.tv_ladies_plan, R.string.tv_men_plan, R.string.tv_senior_plan};
    /**
     * Image keys parallel to titleIds; the empty first entry makes resolveImage return the
     * fallback icon without a cache lookup, and the set handlers drop it.
     */
    String[] femaleKeys = {"", TextDecoder.decode("AWUHLxRpHS4ebmc=", "testflag"), TextDecoder.decode("AWUHLwBlBWEWLhduZw==", "testflag"),
            TextDecoder.decode("AWUHLwFsDGUeLhduZw==", "testflag")};
    String[] maleKeys = {"", TextDecoder.decode("AWUHLxRpHV8DYQtlSHABZw==", "testflag"),
            TextDecoder.decode("AWUHLwBlBWEWXwphCmVBcAln", "testflag"), TextDecoder.decode("AWUHLwFsDGUeXwphCmVBcAln", "testflag")};
    /**
     * Four subtitles indexed by category, used by the rows of unused categories.
     */
    CharSequence[] weekLabels;
    int maleIcon;
    int femaleIcon;
    int defaultIcon;

    /**
     * Stays non-null while an archive download is pending; cleared when download reports it is
     * done at once, or when progress passes 100.
     */
    private ResourceDownloader loader;
    WeakHandler<PlanFragment> handler;
    ReceiverHolder<PlanFragment> receiver;

    /**
     * Sizes the per-category arrays from titleIds before any data is loaded.
     */
    public PlanFragment() {
        lastTimes = new long[titleIds.length];
        order = new int[titleIds.length];
        maleIcon = R.drawable.ic_plan_workout_lose_male;
        femaleIcon = R.drawable.ic_plan_workout_lose_female;
    }

    private void bindViews(View root) {
        recyclerView = root.findViewById(R.id.rv_list);
    }

    // Returns the cached bitmap, the fallback icon, or null once more than one image is missing
    private Object resolveImage(String id, int def, Set<String> set) {
        // The set is shared across one whole buildItems pass, so the miss count spans every card:
        // if two keys are missing, the first card gets the fallback icon and the second gets null.
        Object ret = def;
        if (!TextUtils.isEmpty(id)) {
            Bitmap bmp = BitmapCache.getCachedBitmap(id);
            if (bmp == null) {
                // The collected ids are later handed to checkImagesAndRetry to load from the
                // archive.
                set.add(id);
                if (set.size() > 1) {
                    ret = null;
                }
            } else {
                ret = bmp;
            }
        }
        return ret;
    }

    /**
     * Recomputes every field that buildItems reads; called from onCreateView and again on each
     * matching broadcast.
     */
    private void loadData(Context context) {
        pauseBgColor = androidx.core.content.ContextCompat.getColor(context,
                R.color.plan_workout_pause_bg_color);

        // The saved plan goal picks the level whose records are loaded here and the goal passed to
        // ReminderSlot and getWorkoutMap.
        int workoutTarget = WorkoutUtils.getPlanGoalValue(context);
        records = WorkoutUtils.getWorkoutsForLevel(context, workoutTarget);

        firstWeekDay = StepUtils.getFirstOfWeek(context);
        Calendar cal = Calendar.getInstance();
        // Converts Calendar.DAY_OF_WEEK (Sunday 1 to Saturday 7) into an offset from the
        // configured first day; with firstWeekDay 1 on a Sunday, 1 - 2 = -1, which wraps to 6.
        int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK) - (firstWeekDay + 1);
        if (dayOfWeek < 0) {
            dayOfWeek += 7;
        }
        todayOffset = dayOfWeek;
        // Steps back to the first day of the week and clears the time part, giving midnight at the
        // week start; adding 7 days gives the matching bound for the next week.
        cal.add(Calendar.DAY_OF_YEAR, -todayOffset);
        DateUtils.clearTime(cal);
        long firstOfWeek = cal.getTimeInMillis();
        cal.add(Calendar.DAY_OF_YEAR, 7);
        long firstOfNextWeek = cal.getTimeInMillis();

        weekMask = 0;
        List<Workout> list = WorkoutDbUtils.getWorkoutsBetween(context, firstOfWeek, firstOfNextWeek);
        workoutCount = list.size();
        for (Workout workout : list) {
            cal.setTimeInMillis(workout.getTimestamp());
            // Several workouts on the same day set the same bit, so weekMask counts distinct days
            // while workoutCount counts workouts.
            int dayIndex = cal.get(Calendar.DAY_OF_WEEK) - 1;
            weekMask |= 1 << dayIndex;
        }

        // Both preference reads fall back to 0 when nothing is stored; lastType packs several plan
        // fields that are decoded below.
        int lastType = StepUtils.accessIntPref(context, TextDecoder.decode("GGUNXwJsCG4xZwhhbA==", "testflag"), null, 0);
        long savedTime = StepUtils.accessLongPref(context, TextDecoder.decode("GGUNXwJsCG4xZwhhCl8nUxdFVWlGXwtT", "testflag"), null, 0L);
        weekCount = WorkoutUtils.decodePlanValue(lastType, 1, false);
        // The last flag is true when the distinct workout days this week equal weekCount - 1; for
        // example weekCount 4 with workouts on 3 days.
        tip = ReminderSlot.create(context, workoutTarget, StepUtils.bitCount(weekMask) == weekCount - 1);
        // Field 0 of lastType is a 1-based category; values outside titleIds fall back to category
        // 0, so the slot written by computeLastTimes stays within lastTimes.
        int historyIndex = WorkoutUtils.getPlanField(lastType, 0) - 1;
        planOffset = WorkoutUtils.getPlanField(lastType, 2);
        if (historyIndex < 0 || historyIndex >= titleIds.length) {
            historyIndex = 0;
        }

        Map<Integer, ArrayList<Workout>> allMap = WorkoutUtils.getWorkoutMap(context, workoutTarget);
        // Must run before sortIndices, which ranks categories by the times written here.
        computeLastTimes(allMap, lastTimes, historyIndex, savedTime);
        Logger.log(TextDecoder.decode("N28aZSF0CHQbcw==", "testflag"), TextDecoder.decode("P2UCZR4g", "testflag") + workoutTarget + TextDecoder.decode("XyAYYQF0SXQdIAV5RnQWcAI6", "testflag") + Arrays.toString(lastTimes));
        sortIndices(lastTimes, order);
        Logger.log(TextDecoder.decode("N28aZSF0CHQbcw==", "testflag"), TextDecoder.decode("HHIQZQBlDSAaeRdlRmIWIBNzOg==", "testflag") + Arrays.toString(order));

        // A gender value of 1 selects the female keys and icon; any other value selects the male
        // ones.
        male = StepUtils.getGender(context) != 1;
        if (male) {
            keys = maleKeys;
            defaultIcon = maleIcon;
        } else {
            keys = femaleKeys;
            defaultIcon = femaleIcon;
        }

        weekLabels = new CharSequence[]{
                context.getString(R.string.day_of_week_days_1),
                context.getString(R.string.day_of_week_days_2),
                context.getString(R.string.day_of_week_days_3),
                context.getString(R.string.day_of_week_days_4)
        };
    }

    /**
     * Clears dst and refills it in display order: an optional tip row, premium weekly progress,
     * recently used plan cards, a row of unused categories, fixed exercise tiles and a feedback
     * link. A span size of 2 fills the grid width and 1 fills half. When the fragment is detached
     * it returns before clearing, so dst keeps its old rows.
     */
    private void buildItems(ArrayList<ListItemData> dst) {
        Context context = getActivity();
        if (context == null) {
            return;
        }
        dst.clear();

        // The tip is shown unless its variant is 1 and the user is not premium.
        if (tip != null && (tip.variant != 1 || PremiumChecker.getInstance(context)
                .isPremium())) {
            ListItemData item = new ListItemData();
            item.setViewType(4);
            item.setKind(PlanItemType.c0);
            // Only the first and last lines of the message are used; a message with fewer than two
            // lines leaves the title and subtitle unset.
            String[] parts = tip.message.split("\n");
            if (parts.length >= 2) {
                item.setTitle(parts[0]);
                item.setSubtitle(parts[parts.length - 1]);
            }
            item.setBadge(tip.titleRes);
            item.setSpanSize(2);
            dst.add(item);
        }

        if (PremiumChecker.getInstance(context).isPremium()) {
            ListItemData item = new ListItemData();
            item.setViewType(0);
            item.setPadding(16);
            item.setTitleResId(R.string.tv_weekly_training);
            // colorSpan tints as many leading characters as workoutCount has digits, so for 12
            // workouts the first two characters get pauseBgColor.
            item.setSubtitle(StepUtils.colorSpan(String.format(
                    LocaleUtils.getSystemLocale(context), TextDecoder.decode("VmRUL1IlZA==", "testflag"),
                    workoutCount, weekCount), pauseBgColor, 0,
                    String.valueOf(workoutCount).length()));
            item.setSpanSize(2);
            dst.add(item);

            item = new ListItemData();
            item.setViewType(7);
            // The last value is an integer percentage; for 3 workouts of a weekly count of 4 it is
            // 100 * 3 / 4 = 75.
            item.setPayload(new int[]{firstWeekDay, todayOffset, weekMask, 100 * workoutCount / weekCount});
            item.setSpanSize(2);
            dst.add(item);
        }

        // Collects image keys missing from BitmapCache across all cards built in this pass.
        Set<String> set = new HashSet<>();
        // count starts at the number of categories and drops once for each card shown. A category
        // with no use still gets a card when it is the last one left; with lastTimes {5, 7, 2, 0}
        // the order is [1, 0, 2, 3], three cards bring count to 1, and category 3 is then shown
        // too.
        int count = order.length;
        for (int ix : order) {
            if (lastTimes[ix] > 0 || count == 1) {
                count--;
                // For index 2 with planOffset 3 the value is 33; computeLastTimes maps 33 back to
                // index 2 through 33 / 10 - 1.
                int value = (ix + 1) * 10 + planOffset;
                List<Workout> cat = WorkoutUtils.getWorkoutsForLevel(context, value);
                ListItemData item = new ListItemData();
                item.setViewType(0);
                item.setPadding(28);
                item.setTitleResId(titleIds[ix]);
                int doneCount = WorkoutUtils.getDoneCount(value);
                item.setSubtitle(StepUtils.colorSpan(String.format(
                        LocaleUtils.getSystemLocale(context), TextDecoder.decode("VmRUL1IlZA==", "testflag"),
                        doneCount, cat.size()), pauseBgColor, 0,
                        String.valueOf(doneCount).length()));
                item.setSpanSize(2);
                dst.add(item);

                item = new ListItemData();
                item.setViewType(5);
                item.setKind(PlanItemType.o0);
                // The tag holds a cached Bitmap, the fallback drawable id, or null once more than
                // one image is missing in this pass.
                item.setTag(resolveImage(keys[ix], defaultIcon, set));
                item.setRank(WorkoutUtils.getSelectableLevel(value) - 1);
                // The 1-based category number, which the o0 tap handler passes to setPlanGoal.
                item.setExtra(ix + 1);
                item.setPayload(cat);
                item.setSpanSize(2);
                dst.add(item);
            }
        }

        // A positive count means some categories got no card, so they are grouped into one nested
        // row below this header.
        if (count > 0) {
            ListItemData item = new ListItemData();
            item.setViewType(0);
            item.setPadding(28);
            item.setTitleResId(R.string.tv_plan_categories);
            item.setSpanSize(2);
            dst.add(item);

            item = new ListItemData();
            item.setViewType(6);
            item.setKind(PlanItemType.q0);
            List<ListItemData> list = new ArrayList<>();
            // Picks categories by lastTimes of 0 rather than by whether they got a card, so a
            // category shown through the count == 1 rule can also appear here only when count
            // stays positive.
            for (int i = 0; i < lastTimes.length; ++i) {
                if (lastTimes[i] == 0) {
                    ListItemData next = new ListItemData();
                    next.setViewType(8);
                    next.setTitleResId(titleIds[i]);
                    next.setSubtitle(weekLabels[i]);
                    next.setTag(resolveImage(keys[i], defaultIcon, set));
                    // The 1-based category number that the q0 tap handler reads back from the
                    // nested item the user picks.
                    next.setExtra(i + 1);
                    list.add(next);
                }
            }
            item.setPayload(list);
            item.setSpanSize(2);
            dst.add(item);
        }

        // The remaining rows do not depend on workout history, except for the gender-specific
        // tiles and icons.
        ListItemData group = new ListItemData();
        group.setViewType(0);
        group.setPadding(28);
        group.setTitleResId(R.string.tv_workout_category);
        group.setSpanSize(2);
        dst.add(group);

        ListItemData item = new ListItemData();
        item.setViewType(3);
        // The first pair of half-width tiles swaps both its kinds and its artwork on gender, so
        // the tap handlers for g0/h0 or e0/f0 receive these rows.
        if (male) {
            item.setKind(PlanItemType.g0);
            item.setIconRes(R.drawable.ic_plan_exercise_fat_burning_fiit);
            item.setTitleResId(R.string.character_fat_burning);
        } else {
            item.setKind(PlanItemType.e0);
            item.setIconRes(R.drawable.ic_plan_exercise_slim_face);
            item.setTitleResId(R.string.character_slim_face);
        }
        item.setSpanSize(1);
        dst.add(item);

        item = new ListItemData();
        item.setViewType(3);
        if (male) {
            item.setKind(PlanItemType.h0);
            item.setIconRes(R.drawable.ic_plan_exercise_only_4_abs);
            item.setTitleResId(R.string.character_only_4_abs);
        } else {
            item.setKind(PlanItemType.f0);
            item.setIconRes(R.drawable.ic_plan_exercise_double_chin);
            item.setTitleResId(R.string.character_double_chin);
        }
        item.setSpanSize(1);
        dst.add(item);

        // Full-width rows of view type 10 sit between the tile pairs and carry no data.
        item = new ListItemData();
        item.setViewType(10);
        item.setSpanSize(2);
        dst.add(item);

        item = new ListItemData();
        item.setViewType(3);
        item.setKind(PlanItemType.b0);
        item.setIconRes(male ? R.drawable.ic_plan_exercise_morning_male : R.drawable.ic_plan_exercise_morning_female);
        item.setTitleResId(R.string.tv_morning);
        item.setSpanSize(1);
        dst.add(item);

        item = new ListItemData();
        item.setViewType(3);
        item.setKind(PlanItemType.d0);
        item.setIconRes(R.drawable.ic_plan_exercise_sleepy_time);
        item.setTitleResId(R.string.tv_pregnancy);
        item.setSpanSize(1);
        dst.add(item);

        item = new ListItemData();
        item.setViewType(10);
        item.setSpanSize(2);
        dst.add(item);

        item = new ListItemData();
        item.setViewType(9);
        item.setKind(PlanItemType.r0);
        item.setTitle(StepUtils.underlineSpan(context.getString(R.string.tv_feedback)));
        item.setSpanSize(2);
        dst.add(item);

        // Starts a background load of the missing images, which schedules a refresh of this list
        // when it succeeds.
        if (set.size() > 0) {
            checkImagesAndRetry(context, set);
        }
    }

    /**
     * Requires loadData to have run, because the first buildItems reads its fields.
     */
    private void setupList(Context context) {
        buildItems(items);
        adapter = new PlanAdapter(items);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
        GridLayoutManager layout = new GridLayoutManager(context, 2);
        layout.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Span sizes come from each row; positions past the end of items get 0.
                return items != null && items.size() > position
                        ? items.get(position).getSpanSize() : 0;
            }
        });
        recyclerView.setLayoutManager(layout);
        // Adds spacing of 6 on the left and right of grid cells and none on the top and bottom.
        recyclerView.addItemDecoration(new SpacingItemDecoration(context, 6.0F, 0.0F, 6.0F, 0.0F));
    }

    // Loads the missing images from the downloaded archive off the main thread,
    // then schedules a list refresh if the last checked image loaded
    private void checkImagesAndRetry(Context context, Object obj) {
        // obj arrives either as the set collected by buildItems or as a message object from
        // handleMessage; anything other than a Set is ignored.
        Logger.log(TextDecoder.decode("I2wVbiJhDmU=", "testflag"), TextDecoder.decode("B29UZxd0SXILcyA=", "testflag") + obj);
        if (!(obj instanceof Set)) {
            return;
        }
        Set<?> set = (Set<?>) obj;
        // Uses the same encoded archive name that onCreateView passes to the ResourceDownloader,
        // so this reads the file that loader writes.
        final File file = ResourceDownloader.resolveFile(context, TextDecoder.decode("EG8CZQBfAG0PZwIuHGlw", "testflag"));
        new Thread(new Runnable() {
            @Override
            public synchronized void run() {
                boolean incomplete = false;
                try {
                    if (!file.exists()) {
                        return;
                    }
                    ZipFile zip = new ZipFile(file);
                    for (Object name : set) {
                        if (!(name instanceof String)) {
                            continue;
                        }
                        String s = (String) name;
                        // Empty keys are skipped and leave incomplete unchanged.
                        if (s.length() > 0) {
                            Bitmap bmp = BitmapCache.loadZipBitmap(zip, s, false);
                            incomplete = bmp == null;
                        }
                    }
                    try {
                        zip.close();
                    } catch (Exception e) {
                    }
                    Logger.log(TextDecoder.decode("I2wVbiJhDmU=", "testflag"), TextDecoder.decode("FG8AIBBtGSA=", "testflag") + incomplete);
                    if (!incomplete) {
                        // Removing the pending message first means several workers finishing close
                        // together cause one refresh, one second after the last of them; the
                        // refresh runs through the handler, not on this worker thread.
                        handler.removeMessages(TAG_UPDATE_CHECKED);
                        Message msg = handler.obtainMessage(TAG_UPDATE_CHECKED);
                        handler.sendMessageDelayed(msg, 1000L);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Does nothing before setupList has created the adapter; otherwise rebuilds items in place and
     * redraws every row.
     */
    private void refreshItems(Context context) {
        if (context != null && adapter != null) {
            buildItems(items);
            adapter.notifyDataSetChanged();
        }
    }

    // Fills indices ordered by descending value
    private void sortIndices(long[] values, int[] indices) {
        // Requires indices to be at least as long as values; a pairwise swap sort of quadratic
        // cost, for example values {5, 0, 9, 2} yield indices [2, 0, 3, 1].
        for (int i = 0; i < values.length; ++i) {
            indices[i] = i;
        }
        for (int i = 0, length = values.length; i < length; ++i) {
            for (int j = i + 1; j < length; ++j) {
                if (values[indices[i]] < values[indices[j]]) {
                    int temp = indices[j];
                    indices[j] = indices[i];
                    indices[i] = temp;
                }
            }
        }
    }

    /**
     * Resets every slot and seeds the current plan's slot with the saved time, or 1 when none is
     * saved, so the current plan counts as used even without history.
     */
    private void computeLastTimes(Map<Integer, ArrayList<Workout>> allMap, long[] lastTimes, int index, long lastWeekAgo) {
        Arrays.fill(lastTimes, 0L);
        lastTimes[index] = lastWeekAgo == 0 ? 1L : lastWeekAgo;

        Logger.log(TextDecoder.decode("N28aZSF0CHQbcw==", "testflag"), TextDecoder.decode("HmEEIAFpE2Ug", "testflag") + allMap.size());
        for (ArrayList<Workout> list : allMap.values()) {
            Logger.log(TextDecoder.decode("N28aZSF0CHQbcw==", "testflag"), TextDecoder.decode("H2kHdFJzAHoLIA==", "testflag") + list.size());
            for (Workout workout : list) {
                int workoutTarget = workout.getWorkoutTarget();
                long ts = workout.getTimestamp();
                // Level values are tens per category, so a target of 21 updates slot 1; each slot
                // keeps the largest timestamp seen across every list in the map.
                int ix = workoutTarget / 10 - 1;
                if (lastTimes[ix] < ts) {
                    lastTimes[ix] = ts;
                    Logger.log(TextDecoder.decode("N28aZSF0CHQbcw==", "testflag"), TextDecoder.decode("BnAQYQZlSUwLdgJsIA==", "testflag") + workoutTarget
                            + TextDecoder.decode("XyAQYQtJDXgg", "testflag") + workout.getDayIndex()
                            + TextDecoder.decode("XyAQYQZlOg==", "testflag") + ts);
                }
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_training_settings, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // Returning null while detached skips the inflation, the download and the receiver
        // registration.
        androidx.fragment.app.FragmentActivity activity = getActivity();
        if (activity == null) {
            return null;
        }

        View root = inflater.inflate(R.layout.frag_plan_page, parent, false);
        // The handler must exist before setupList, because buildItems can start
        // checkImagesAndRetry, whose worker posts through it.
        handler = new WeakHandler<>(PlanFragment.this);
        bindViews(root);

        // A download call that returns true drops the loader, so no fetch is posted and no state
        // is saved for it; savedInstanceState lets a pending download carry on after recreation.
        loader = new ResourceDownloader(TextDecoder.decode("AWUHLxFvH2UcXw5tB2cKLh1pcA==", "testflag"), TextDecoder.decode("EG8CZQBfAG0PZwIuHGlw", "testflag"), 1);
        if (loader.download(inflater.getContext(), handler, savedInstanceState)) {
            loader = null;
        }

        // loadData fills the fields that the first buildItems inside setupList reads.
        loadData(activity);
        setupList(activity);

        setHasOptionsMenu(true);

        // The four actions registered here are the same four that onReceive compares against; the
        // receiver is unregistered in onDestroyView.
        receiver = new ReceiverHolder<>(PlanFragment.this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rTDxDNUwtQjtPL0QkQTVUMFIiRmNFYUgAUDhBTg==", "testflag"));
        filter.addAction(TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rTDxDNUwtQjtPL0QkQTVUMFcoUnpPZ1QAVSREJFRF", "testflag"));
        filter.addAction(TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rTDxDNUwtQjtPL0QkQTVUMFcoUnpPZ1QAUjFTIFQ=", "testflag"));
        filter.addAction(TextDecoder.decode("MkMgST1ONkwhQyZMOUI9TyZEckFhVABQOEErXz9JJ1QsVSREM1RF", "testflag"));
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(activity).registerReceiver(receiver, filter);

        // The fetch is posted rather than called, so it runs from handleMessage after view
        // creation returns.
        if (loader != null) {
            handler.obtainMessage(MSG_INIT_FETCH).sendToTarget();
        }
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering is skipped when the activity is already gone.
        androidx.fragment.app.FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(activity).unregisterReceiver(receiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A tap on the settings item marks the training-config ad slot for non-premium users and
        // opens container screen 13; other items go to the superclass.
        Context context = getContext();
        if (context != null) {
            if (item.getItemId() == R.id.menu_train_config) {
                if (!PremiumChecker.getInstance(context).isPremium()) {
                    // The placement depends on whether ContainerActivity reports its ad window as
                    // open.
                    AdPlacement where = ContainerActivity.isAdWindowOpen(context) ? AdPlacement.WINDOW_OPEN : AdPlacement.DEFAULT;
                    ShowOnceTracker.markOnce(context, where, AdSlot.TRAIN_CONFIG);
                }
                ContainerActivity.launch(context, 13, null);
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Passes outState to the pending loader, so the next onCreateView can hand it back to
        // download.
        if (loader != null) {
            loader.restoreState(outState);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // Messages that arrive while the fragment has no context are dropped.
        Context context = getContext();
        if (context == null) {
            return;
        }
        switch (msg.what) {
            case MSG_INIT_FETCH:
                if (loader != null) {
                    Logger.log(TextDecoder.decode("I2wVbiJhDmU=", "testflag"), TextDecoder.decode("F28Dbh5vCGQHbgAgFXQOcnQ=", "testflag"));
                    loader.fetchLatest(context);
                }
                break;
            case TAG_DOWNLOAD_DEFAULT_IMAGES:
                checkImagesAndRetry(context, msg.obj);
                break;
            case MSG_DOWNLOAD_PROGRESS:
                Logger.log(TextDecoder.decode("I2wVbiJhDmU=", "testflag"), TextDecoder.decode("F28Dbh5vCGQHbgAg", "testflag") + msg.arg1);
                // On completion every non-empty image key for the current gender is queued for
                // loading, and clearing loader stops the fetch from repeating and stops its state
                // from being saved.
                if (msg.arg1 > 100) {
                    Set<String> set = new HashSet<>(Arrays.asList(keys));
                    set.remove("");
                    handler.obtainMessage(TAG_DOWNLOAD_DEFAULT_IMAGES, set).sendToTarget();
                    loader = null;
                }
                break;
            case TAG_UPDATE_CHECKED:
                refreshItems(context);
                break;
            // arg1 holds the request code stored by onActivityResult; nothing opens unless the
            // fragment is resumed, visible and attached.
            case TAG_RELOAD_ALL:
                androidx.fragment.app.FragmentActivity activity = getActivity();
                if (isResumed() && isVisible() && activity != null) {
                    int category;
                    // Request codes 100, 101 and 103 to 106 match those sent by the tile taps in
                    // onItemAction and map to the category numbers their premium branches open
                    // directly, for example 105 maps to 5 as in the g0 case; other codes return
                    // without opening anything.
                    switch (msg.arg1) {
                        case 100:
                            category = 1;
                            break;
                        case 101:
                            category = 2;
                            break;
                        case 103:
                            category = 3;
                            break;
                        case 104:
                            category = 4;
                            break;
                        case 105:
                            category = 5;
                            break;
                        case 106:
                            category = 6;
                            break;
                        default:
                            return;
                    }
                    TitleLessContainerActivity.launch(activity, 9, category);
                }
                break;
        }
    }

    @Override
    public void onItemAction(RecyclerView.Adapter holder, int position, Object extra) {
        // Negative positions are ignored; the position indexes the shared items list directly.
        if (position < 0) {
            return;
        }
        androidx.fragment.app.FragmentActivity context = getActivity();
        if (context == null) {
            return;
        }
        ListItemData item = items.get(position);
        // The row's kind picks the handler; a usage event is logged for every kind except E.
        PlanItemType type = PlanItemType.fromOrdinal(item.getKind());
        if (type != PlanItemType.E) {
            EventLogger.logEventWithTimestamp(context, TextDecoder.decode("lILN5fW7", "testflag"), TextDecoder.decode("mqbi6dO1OWwPbo6htQ==", "testflag"), type.name(), null);
        }
        int subtype = 0;
        switch (type) {
            case Z:
                if (extra instanceof View && ((View) extra).getId() == R.id.tv_action1) {
                    ContainerActivity.launch(context, 1, Workout.sharedCount - 1);
                }
                break;
            case a0:
                if (extra instanceof View && ((View) extra).getId() == R.id.tv_action1) {
                    if (item.getKind() != 0) {
                        WorkoutUtils.showResetWorkoutDialog(context);
                    } else {
                        TitleLessContainerActivity.launchAdaptive(context, 7, 1);
                    }
                }
                break;
            case c0:
                // Closing the tip saves flag 1 and the action button saves flag 2; either one
                // removes the row from items and notifies only that position instead of
                // rebuilding.
                if (tip != null && extra instanceof View) {
                    int flag = 0;
                    int id = ((View) extra).getId();
                    if (id == R.id.iv_close) {
                        flag = 1;
                    } else if (id == R.id.tv_action1) {
                        flag = 2;
                    }
                    if (flag > 0) {
                        tip.save(context, flag);
                        items.remove(item);
                        holder.notifyItemRemoved(position);
                        // For variant 1, the action also opens the level of the saved plan goal,
                        // converted to a 0-based index.
                        if (flag == 2 && tip.variant == 1) {
                            int savedGoal = WorkoutUtils.getPlanGoalValue(context);
                            ContainerActivity.launch(context, 1, WorkoutUtils.getSelectableLevel(savedGoal) - 1);
                        }
                    }
                }
                break;
            case q0:
                // extra is the position in the nested list, which is turned into the stored
                // 1-based category number before it becomes the plan goal.
                if (extra instanceof Integer) {
                    int taskNo = (Integer) extra;
                    Object subItems = item.getPayload();
                    if (subItems instanceof List) {
                        List<ListItemData> list = (List<ListItemData>) subItems;
                        if (taskNo >= 0 && taskNo < list.size()) {
                            taskNo = list.get(taskNo).getExtra();
                            WorkoutUtils.setPlanGoal(context, taskNo);
                            if (PremiumChecker.getInstance(context)
                                    .isPremium()) {
                                ContainerActivity.launch(context, 1, 0);
                            } else {
                                // Non-premium users are sent to a screen picked by category: 2
                                // maps to 13, 3 to 14, 4 to 15, and anything else to 2.
                                int categoryIndex = 2;
                                switch (taskNo) {
                                    case 2:
                                        categoryIndex = 13;
                                        break;
                                    case 3:
                                        categoryIndex = 14;
                                        break;
                                    case 4:
                                        categoryIndex = 15;
                                        break;
                                    default:
                                        break;
                                }
                                TitleLessContainerActivity.launchAdaptive(context, 7, categoryIndex);
                            }
                        }
                    }
                }
                break;
            case o0:
                // The category comes from the card's extra, while the tap's own Integer extra is
                // passed as the starting position for premium users.
                if (extra instanceof Integer) {
                    int taskNo = (Integer) extra;
                    WorkoutUtils.setPlanGoal(context, item.getExtra());
                    if (PremiumChecker.getInstance(context).isPremium()) {
                        ContainerActivity.launch(context, 1, taskNo);
                    } else {
                        TitleLessContainerActivity.launchAdaptive(context, 7, 1);
                    }
                }
                break;
            case b0:
                // Each tile in the b0 to h0 cases follows one pattern: non-premium users open a
                // screen for result with a request code from 100 to 106, which onActivityResult
                // turns into TAG_RELOAD_ALL, while premium users open the category directly.
                if (!PremiumChecker.getInstance(context).isPremium()) {
                    // The subtype depends on gender: any value other than 1 gives 5, and 1 gives
                    // 9.
                    subtype = StepUtils.getGender(context) != 1 ? 5 : 9;
                    TitleLessContainerActivity.launchAdaptiveForResult(context, this, 7, subtype, 100);
                } else {
                    TitleLessContainerActivity.launch(context, 9, 1);
                }
                break;
            case e0:
                if (!PremiumChecker.getInstance(context).isPremium()) {
                    TitleLessContainerActivity.launchAdaptiveForResult(context, this, 7, 7, 103);
                } else {
                    TitleLessContainerActivity.launch(context, 9, 3);
                }
                break;
            case f0:
                if (!PremiumChecker.getInstance(context).isPremium()) {
                    TitleLessContainerActivity.launchAdaptiveForResult(context, this, 7, 8, 104);
                } else {
                    TitleLessContainerActivity.launch(context, 9, 4);
                }
                break;
            case g0:
                if (!PremiumChecker.getInstance(context).isPremium()) {
                    TitleLessContainerActivity.launchAdaptiveForResult(context, this, 7, 3, 105);
                } else {
                    TitleLessContainerActivity.launch(context, 9, 5);
                }
                break;
            case h0:
                if (!PremiumChecker.getInstance(context).isPremium()) {
                    TitleLessContainerActivity.launchAdaptiveForResult(context, this, 7, 4, 106);
                } else {
                    TitleLessContainerActivity.launch(context, 9, 6);
                }
                break;
            case d0:
                if (!PremiumChecker.getInstance(context).isPremium()) {
                    // This tile uses the opposite test: a gender of 1 gives subtype 10, and any
                    // other value gives 6.
                    subtype = StepUtils.getGender(context) == 1 ? 10 : 6;
                    TitleLessContainerActivity.launchAdaptiveForResult(context, this, 7, subtype, 101);
                } else {
                    TitleLessContainerActivity.launch(context, 9, 2);
                }
                break;
            case r0:
                MyFeedbackActivity.Companion.start(context, TextDecoder.decode("A2wVbg==", "testflag"));
                break;
        }
    }

    @Override
    public int getTitleResId() {
        return R.string.tab_plan;
    }

    @Override
    public String getSubtitle() {
        return TextDecoder.decode("I2wVbpex_OfKuo6htQ==", "testflag");
    }

    @Override
    public int getIconRes() {
        return R.drawable.ic_plan;
    }

    @Override
    public void onReceive(Context context, String intent, Intent data) {
        // Any of the four actions registered in onCreateView reloads all data and rebuilds the
        // list; other actions are ignored.
        if (TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rTDxDNUwtQjtPL0QkQTVUMFIiRmNFYUgAUDhBTg==", "testflag").equals(intent)
                || TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rTDxDNUwtQjtPL0QkQTVUMFcoUnpPZ1QAVSREJFRF", "testflag").equals(intent)
                || TextDecoder.decode("MkMgST1ONkwhQyZMOUI9TyZEckFhVABQOEErXz9JJ1QsVSREM1RF", "testflag").equals(intent)
                || TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rTDxDNUwtQjtPL0QkQTVUMFcoUnpPZ1QAUjFTIFQ=", "testflag").equals(intent)) {

            loadData(context);
            // loadData still runs when the adapter does not exist yet, which keeps the fields
            // current for the first build.
            if (adapter != null) {
                buildItems(items);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onActivityResult(int taskNo, int resultNo, Intent data) {
        // The request code (taskNo) is carried in arg1 and sent after 200 ms, replacing any
        // pending reload, so handleMessage checks resumed and visible state after the return has
        // settled.
        if (handler != null) {
            handler.removeMessages(TAG_RELOAD_ALL);
            Message msg = handler.obtainMessage(TAG_RELOAD_ALL);
            msg.arg1 = taskNo;
            handler.sendMessageDelayed(msg, 200L);
        }

        super.onActivityResult(taskNo, resultNo, data);
    }
}
