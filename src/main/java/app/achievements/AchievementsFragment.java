/*
 * Shows weekly step and calorie achievement badges and lets the user share a snapshot of them as
 * an image. Week totals from StepUtils plus today's counts, refreshed by a local broadcast
 * receiver, drive refreshBadges. It sets the six step badges, the six calorie badges and the
 * per-badge progress rings, then calls updateBadge for the large head badge; tapping a step badge
 * reruns updateBadge for that index. Sharing is a chain: the menu item moves the common badge
 * layout into the head area, and a delayed handler message triggers captureAndShare. A
 * BitmapSaveThread then writes a JPEG and posts the path back, shareImage sends it, and
 * restoreLayout swaps the layout back, with the view fields rebound after every swap.
 */
package app.achievements;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import app.fragment.PageFragment;
import app.featureflag.DateUtils;
import app.lifecycle.TextDecoder;
import app.ui.WeakHandler;
import app.util.EventLogger;
import app.util.FileUtils;
import app.util.LocaleUtils;
import app.util.StepUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;
import pedometer.stepcounter.calorieburner.pedometerforwalking.provider.MyFileProvider;
import pedometer.stepcounter.calorieburner.pedometerforwalking.view.ProgressView;
import pedometer.stepcounter.calorieburner.pedometerforwalking.widgets.SlideShineImageView;

public class AchievementsFragment extends PageFragment
        implements WeakHandler.MessageTarget, View.OnClickListener {

    /**
     * Argument keys for the title and subtitle, decoded once when the class loads; onCreate reads
     * the arguments under them.
     */
    private static final String argKeyTitle = TextDecoder.decode("A2EGYR8x", "testflag");
    private static final String argKeySubtitle = TextDecoder.decode("A2EGYR8y", "testflag");

    /**
     * Drawables for the six step badges, indexed like stepGoals, stepBadges and stepProgress; the
     * loops rely on all four having length six.
     */
    private static int[] badgeIconRes = {
            R.drawable.vector_ic_badge_1,
            R.drawable.vector_ic_badge_2,
            R.drawable.vector_ic_badge_3,
            R.drawable.vector_ic_badge_4,
            R.drawable.vector_ic_badge_5,
            R.drawable.vector_ic_badge_6
    };

    /**
     * Weekly step goals in ascending order; selectBadgeLevel counts how many are reached by
     * scanning down from the top, which only works while the order stays ascending.
     */
    private static int[] stepGoals = {
            5000,
            10000,
            15000,
            50000,
            80000,
            120000
    };

    /**
     * Weekly calorie goals, ascending and paired index for index with calorieBadges;
     * countCalorieGoalsBelow also relies on the ascending order.
     */
    private static int[] calorieGoals = {
            250,
            500,
            1000,
            2000,
            3500,
            5000
    };

    /**
     * Drawable last put on the head badge icon by updateBadge, either an entry of badgeIconRes or
     * the unknown badge.
     */
    int currentBadgeIcon;

    LinearLayout headArea;
    LinearLayout commonArea;
    ScrollView contentScroll;
    Toolbar toolbar;
    ImageView headBadgeIcon;
    TextView headBadgeText1;
    TextView headBadgeText2;
    TextView headBadgeText3;

    TextView stepsDateRange;
    TextView caloriesDateRange;

    /**
     * Views for the six step badges, filled by bindViews and refilled after every layout swap.
     */
    SlideShineImageView[] stepBadges = new SlideShineImageView[6];
    ImageView[] calorieBadges = new ImageView[6];
    /**
     * Created in initState; carries the share steps and toasts, codes 0 to 4, to handle.
     */
    WeakHandler<AchievementsFragment> handler;

    /**
     * Listens for step updates while the view exists; registered in registerReceiver and dropped
     * in onDestroyView.
     */
    StepUpdateReceiver receiver = null;
    boolean resumed = false;
    /**
     * True from showShareLayout until restoreLayout; a second share tap while it is set does not
     * swap the layout again during a capture.
     */
    boolean inShareLayout = false;

    /**
     * weekStart and weekEnd are DateUtils date numbers for the shown week, set in onResume;
     * lastUpdateDay starting at 0 makes the first onResume always compute them.
     */
    long weekStart = 0;
    long lastUpdateDay = 0;
    long weekEnd = 0;

    /**
     * Today's steps and calories as last read from StepUtils; added to the stored week totals to
     * get the live week progress.
     */
    int baseSteps = 0;
    double baseCalories = 0;

    /**
     * Cached by registerReceiver or applyBadgeSizes and used to scale the head badge to the screen
     * height.
     */
    DisplayMetrics displayMetrics = null;

    ProgressView[] stepProgress = new ProgressView[6];

    private ProgressView headProgress;

    /**
     * Highest step goal reached this week, used in the share text; left unchanged when no goal is
     * reached, so it stays 0 until the first one.
     */
    private int achievedGoal = 0;

    /**
     * Index of the step badge that last got a progress ring in refreshBadges; updateBadge draws
     * the head ring only for that index.
     */
    private int lastProgressIndex = 0;

    /**
     * Root of the inflated layout, kept so bindViews can rerun after the common badge layout is
     * moved; cleared in onDestroyView.
     */
    private View rootView = null;

    private String titleArg;
    private String subtitleArg;

    /**
     * Undoes showShareLayout: takes the common area out of the head area, inflates a fresh copy
     * back into the scroll view and clears the white background. Views are rebound and click
     * listeners reattached because the earlier references belong to the removed copy;
     * refreshBadges then repaints the new views.
     */
    private void restoreLayout() {
        Context context = getContext();
        headArea.removeView(commonArea);
        LayoutInflater.from(context).inflate(R.layout.layout_common_badge, contentScroll);
        headArea.setBackground(null);
        bindViews(rootView);
        bindBadgeClicks();
        refreshBadges();
        inShareLayout = false;
    }

    /**
     * Scales the head badge and its text padding with screen height between 480dp and 640dp.
     * Example at density 2: the limits are 960 and 1280 px, and a 1120 px screen gives ratio 0.5.
     * That yields a 125dp badge (250 px) and 9dp padding (18 px); screens of 1280 px or more keep
     * 150dp and 16dp.
     */
    private void applyBadgeSizes(Context context) {
        if (displayMetrics == null) {
            displayMetrics = context.getResources().getDisplayMetrics();
        }

        // Returns early when any head view isn't bound, after still caching the display metrics.
        if (headBadgeIcon == null || headProgress == null || headBadgeText1 == null || headBadgeText2 == null) {
            return;
        }

        float maxHeight = 640 * displayMetrics.density;
        float minHeight = 480 * displayMetrics.density;

        float badgeSizeDp = 150;
        float badgeTextPaddingDp = 16;

        int screenHeight = displayMetrics.heightPixels;
        // Below the 480dp lower limit the ratio goes negative, and the clamps below pin the size
        // at 100dp and the padding at 2dp.
        if (screenHeight < maxHeight) {
            float ratio = (screenHeight - minHeight) / (maxHeight - minHeight);
            badgeSizeDp = 100 + 50 * ratio;
            badgeTextPaddingDp = 2 + 14 * ratio;
        }

        // limit
        if (badgeSizeDp < 100) {
            badgeSizeDp = 100;
        }

        if (badgeTextPaddingDp < 2) {
            badgeTextPaddingDp = 2;
        }

        // convert to px

        int badgeSizePx = (int) (badgeSizeDp * displayMetrics.density);
        int badgeTextPaddingPx = (int) (badgeTextPaddingDp * displayMetrics.density);

        // update layout params

        headBadgeIcon.getLayoutParams().width = badgeSizePx;
        headBadgeIcon.getLayoutParams().height = badgeSizePx;

        // The progress ring is kept the same size as the badge icon.
        headProgress.getLayoutParams().width = badgeSizePx;
        headProgress.getLayoutParams().height = badgeSizePx;

        // Padding pushes the goal number down from the top and the step label up from the bottom,
        // and it shrinks on short screens.
        headBadgeText1.setPadding(0, badgeTextPaddingPx, 0, 0);
        headBadgeText2.setPadding(0, 0, 0, badgeTextPaddingPx);
    }

    /**
     * Looks up every view under the given root and stores it in the fields; rerun after each
     * layout swap so the fields point at the views now attached.
     */
    private void bindViews(View view) {
        headArea = (LinearLayout)view.findViewById(R.id.head_area);
        commonArea = (LinearLayout)view.findViewById(R.id.common_area);
        contentScroll = (ScrollView)view.findViewById(R.id.sv_content);
        toolbar = (Toolbar)view.findViewById(R.id.toolbar);
        headBadgeIcon = (ImageView)view.findViewById(R.id.iv_head_badge_icon);
        headBadgeText1 = (TextView)view.findViewById(R.id.tv_head_badge_text_1);
        headBadgeText2 = (TextView)view.findViewById(R.id.tv_head_badge_text_2);
        headBadgeText3 = (TextView)view.findViewById(R.id.tv_head_badge_text_3);

        TextView stepsLabel = (TextView)view.findViewById(R.id.tv_weekly_steps);
        stepsDateRange = (TextView)view.findViewById(R.id.tv_steps_date_range);

        TextView caloriesLabel = (TextView)view.findViewById(R.id.tv_weekly_calories);
        caloriesDateRange = (TextView)view.findViewById(R.id.tv_calories_date_range);

        stepBadges[0] = (SlideShineImageView)view.findViewById(R.id.iv_badge_step_1);
        stepBadges[1] = (SlideShineImageView)view.findViewById(R.id.iv_badge_step_2);
        stepBadges[2] = (SlideShineImageView)view.findViewById(R.id.iv_badge_step_3);
        stepBadges[3] = (SlideShineImageView)view.findViewById(R.id.iv_badge_step_4);
        stepBadges[4] = (SlideShineImageView)view.findViewById(R.id.iv_badge_step_5);
        stepBadges[5] = (SlideShineImageView)view.findViewById(R.id.iv_badge_step_6);

        calorieBadges[0] = (ImageView)view.findViewById(R.id.iv_badge_calories_1);
        calorieBadges[1] = (ImageView)view.findViewById(R.id.iv_badge_calories_2);
        calorieBadges[2] = (ImageView)view.findViewById(R.id.iv_badge_calories_3);
        calorieBadges[3] = (ImageView)view.findViewById(R.id.iv_badge_calories_4);
        calorieBadges[4] = (ImageView)view.findViewById(R.id.iv_badge_calories_5);
        calorieBadges[5] = (ImageView)view.findViewById(R.id.iv_badge_calories_6);

        headProgress = (ProgressView)view.findViewById(R.id.iv_head_progressview);

        stepProgress[0] = (ProgressView)view.findViewById(R.id.iv_badge_step_progressview_1);
        stepProgress[1] = (ProgressView)view.findViewById(R.id.iv_badge_step_progressview_2);
        stepProgress[2] = (ProgressView)view.findViewById(R.id.iv_badge_step_progressview_3);
        stepProgress[3] = (ProgressView)view.findViewById(R.id.iv_badge_step_progressview_4);
        stepProgress[4] = (ProgressView)view.findViewById(R.id.iv_badge_step_progressview_5);
        stepProgress[5] = (ProgressView)view.findViewById(R.id.iv_badge_step_progressview_6);

        TextView stepBadgeText1 = (TextView)view.findViewById(R.id.tv_badge_step_1);
        TextView stepBadgeText2 = (TextView)view.findViewById(R.id.tv_badge_step_2);
        TextView stepBadgeText3 = (TextView)view.findViewById(R.id.tv_badge_step_3);
        TextView stepBadgeText4 = (TextView)view.findViewById(R.id.tv_badge_step_4);
        TextView stepBadgeText5 = (TextView)view.findViewById(R.id.tv_badge_step_5);
        TextView stepBadgeText6 = (TextView)view.findViewById(R.id.tv_badge_step_6);

        TextView calorieBadgeText1 = (TextView)view.findViewById(R.id.tv_badge_calories_1);
        TextView calorieBadgeText2 = (TextView)view.findViewById(R.id.tv_badge_calories_2);
        TextView calorieBadgeText3 = (TextView)view.findViewById(R.id.tv_badge_calories_3);
        TextView calorieBadgeText4 = (TextView)view.findViewById(R.id.tv_badge_calories_4);
        TextView calorieBadgeText5 = (TextView)view.findViewById(R.id.tv_badge_calories_5);
        TextView calorieBadgeText6 = (TextView)view.findViewById(R.id.tv_badge_calories_6);

        // Screens 480 px wide or narrower get smaller label, date range and badge texts; the label
        // and badge text views are needed only for this sizing and aren't kept.
        if (getResources().getDisplayMetrics().widthPixels <= 480) {
            stepsLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            stepsDateRange.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);

            caloriesLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            caloriesDateRange.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);

            stepBadgeText1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            stepBadgeText2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            stepBadgeText3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            stepBadgeText4.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            stepBadgeText5.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            stepBadgeText6.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);

            calorieBadgeText1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            calorieBadgeText2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            calorieBadgeText3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            calorieBadgeText4.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            calorieBadgeText5.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            calorieBadgeText6.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        }
    }

    @Override
    public int getTitleResId() {
        return R.string.achievements_screen_title;
    }

    /**
     * Counts how many calorie goals the given amount reaches or exceeds, scanning down from the
     * largest goal and stopping at the first one met. Example: 1200 stops at 1000 (index 2) and
     * returns 3; anything under 250 ends at -1 and returns 0; 5000 or more returns 6.
     */
    public static int countCalorieGoalsBelow(double calories) {
        int i = calorieGoals.length - 1;
        for (; i >= 0; --i) {
            if (!(calories < calorieGoals[i])) {
                break;
            }
        }
        return i + 1;
    }

    /**
     * Snapshots today's totals and creates the handler; onCreateView calls it before
     * registerReceiver so refreshBadges already has the base values.
     */
    private void initState() {
        baseSteps = StepUtils.sTodaySteps;
        baseCalories = StepUtils.sTodayCalorie;

        handler = new WeakHandler<AchievementsFragment>(this);
    }

    /**
     * Only the step badges get click listeners; the calorie badges have none.
     */
    private void bindBadgeClicks() {
        for (SlideShineImageView view : stepBadges) {
            view.setOnClickListener(this);
        }
    }

    /**
     * Registers the local step-update receiver and paints the badges for the first time. Without a
     * context it calls sendHomeEvent and returns before any receiver is registered.
     */
    private void registerReceiver() {
        Context context = getContext();
        if (context == null) {
            sendHomeEvent();
            return;
        }

        displayMetrics = context.getResources().getDisplayMetrics();

        receiver = new StepUpdateReceiver();
        IntentFilter intentFilter = new IntentFilter(TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rTDxDNUwtQjtPL0QkQTVUMFU3RHBUd18MVDVUMFM=", "testflag"));
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).registerReceiver(receiver, intentFilter);
        bindBadgeClicks();
        refreshBadges();
    }

    /**
     * Moves the common badge layout under the head area on a white background so that drawing
     * headArea captures both in one image. The old copy is removed from the scroll view and a
     * fresh one inflated, so the views are rebound and repainted; inShareLayout is set first.
     */
    private void showShareLayout() {
        Context context = getContext();
        inShareLayout = true;
        contentScroll.removeView(commonArea);
        headArea.setBackgroundResource(R.color.white);
        LayoutInflater.from(context).inflate(R.layout.layout_common_badge, headArea);
        bindViews(rootView);
        refreshBadges();
    }

    /**
     * Fills the head area for the step badge at idx (0 to 5) by comparing stepGoals[idx] with the
     * week's steps. With all six goals reached it shows the badge as earned; otherwise a badge
     * within the best history level shows its own icon and a later one shows the unknown icon.
     * While the goal isn't met the icon is dimmed and the text gives the steps remaining; once
     * met, the goal number and step label are shown.
     */
    private void updateBadge(int idx) {
        Context context = getContext();

        int currentGoal = AchievementsFragment.stepGoals[idx];
        // Recomputed here rather than taken from refreshBadges because onClick calls this method
        // directly.
        int progressSteps = baseSteps + StepUtils.getWeekStepOrCalorie(context, 0).intValue();
        int badgeLevel = selectBadgeLevel(null, progressSteps);
        int historyBadge = StepUtils.getHistoryBestBadge(context);
        // The best history index is raised to at least the highest badge reached this week, so it
        // never lags behind this week's level.
        if (historyBadge < badgeLevel - 1) {
            historyBadge = badgeLevel - 1;
        }

        int remains = currentGoal - progressSteps;
        if (badgeLevel == AchievementsFragment.badgeIconRes.length) {
            currentBadgeIcon = AchievementsFragment.badgeIconRes[idx];
            headBadgeIcon.setAlpha(1.0f);
            // With every goal reached, the last badge shows one combined text instead of the goal
            // number and label, and no ring.
            if (idx == 5) {
                headBadgeText1.setVisibility(View.INVISIBLE);
                headBadgeText2.setVisibility(View.INVISIBLE);
                headBadgeText3.setVisibility(View.VISIBLE);
                String text = String.format(Locale.getDefault(),
                        TextDecoder.decode("VmRUJQEKTHM=", "testflag"),
                        currentGoal,
                        getString(R.string.step),
                        getString(R.string.keep_going));
                headBadgeText3.setText(text);
                headProgress.setVisibility(View.GONE);
                headBadgeIcon.setImageResource(currentBadgeIcon);
                return;
            }
        } else if (idx <= historyBadge) {
            // node reached
            currentBadgeIcon = AchievementsFragment.badgeIconRes[idx];
            if (remains > 0) {
                // not reached yet
                headBadgeIcon.setAlpha(0.3f);
                headBadgeText1.setVisibility(View.INVISIBLE);
                headBadgeText2.setVisibility(View.INVISIBLE);

                // The ring shows only for the badge that refreshBadges gave a ring to, and not
                // when no steps are counted. Sweep is progress times 360 over the goal; for
                // example, goal 10000 with 7500 remaining gives 2500*360/10000 = 90 degrees.
                if (progressSteps != 0 && idx == lastProgressIndex) {
                    headProgress.setVisibility(View.VISIBLE);
                    int degreeSweep = (currentGoal - remains) * 360 / currentGoal;
                    headProgress.setProgress(13, degreeSweep);
                } else {
                    headProgress.setVisibility(View.GONE);
                }

                // The remaining count and its plural word are formatted into a sentence, which is
                // inserted into the more_steps_to_complete string and rendered as HTML.
                String plural = LocaleUtils.getIntPluralString(context, remains);
                String sentence = String.format(Locale.ENGLISH, TextDecoder.decode("T2JKJRYgTHNSLwU-", "testflag"), remains, plural);
                headBadgeText3.setVisibility(View.VISIBLE);
                headBadgeText3.setText(StepUtils.fromHtmlCompat(getString(R.string.more_steps_to_complete, sentence)));
                headBadgeIcon.setImageResource(currentBadgeIcon);
                return;
            } else {
                // reached node
                headBadgeIcon.setAlpha(1.0f);
            }
        } else {
            // node not reached
            currentBadgeIcon = R.drawable.vector_ic_badge_unknown;
            // Same dimmed layout as above, but with the unknown icon because this badge lies
            // beyond the best history level.
            if (remains > 0) {
                // not reached yet
                headBadgeIcon.setAlpha(0.3f);
                headBadgeText1.setVisibility(View.INVISIBLE);
                headBadgeText2.setVisibility(View.INVISIBLE);
                if (progressSteps != 0 && idx == lastProgressIndex) {
                    headProgress.setVisibility(View.VISIBLE);
                    int degreeSweep = (currentGoal - remains) * 360 / currentGoal;
                    headProgress.setProgress(13, degreeSweep);
                } else {
                    headProgress.setVisibility(View.GONE);
                }
                String plural = LocaleUtils.getIntPluralString(context, remains);
                String sentence = String.format(Locale.ENGLISH, TextDecoder.decode("T2JKJRYgTHNSLwU-", "testflag"), remains, plural);
                headBadgeText3.setVisibility(View.VISIBLE);
                headBadgeText3.setText(StepUtils.fromHtmlCompat(getString(R.string.more_steps_to_complete, sentence)));
                headBadgeIcon.setImageResource(currentBadgeIcon);
                return;
            } else {
                // reached node
                headBadgeIcon.setAlpha(1.0f);
            }
        }

        // Reached goals end here, as does every badge but the last when all six are reached: the
        // goal number and step label are shown, and the remaining-steps text and ring are hidden.
        headBadgeText1.setVisibility(View.VISIBLE);
        headBadgeText1.setText(String.valueOf(currentGoal));
        headBadgeText2.setVisibility(View.VISIBLE);
        headBadgeText2.setText(getString(R.string.step));
        headBadgeText3.setVisibility(View.INVISIBLE);
        headProgress.setVisibility(View.GONE);
        headBadgeIcon.setImageResource(currentBadgeIcon);
    }

    /**
     * Returns how many step goals progressSteps reaches, 0 to 6, by scanning down from the largest
     * goal. Example: 12000 steps stops at 10000 (index 1) and returns 2. When badgeIcon is given,
     * it gets the unknown icon for level 0 and otherwise badgeIconRes at the level itself, capped
     * at index 5.
     */
    public static int selectBadgeLevel(ImageView badgeIcon, int progressSteps) {
        int badgeLevel = stepGoals.length - 1;

        // select badge level
        for (; badgeLevel >= 0; --badgeLevel) {
            if (progressSteps >= stepGoals[badgeLevel]) {
                break;
            }
        }
        badgeLevel += 1;

        // When refreshBadges passes the head icon here, the updateBadge call at its end sets that
        // icon again.
        if (badgeIcon != null) {
            int iconRes = R.drawable.vector_ic_badge_unknown;
            if (badgeLevel == 0) {
                iconRes = R.drawable.vector_ic_badge_unknown;
            } else {
                int iconIndex = Math.min(AchievementsFragment.badgeIconRes.length - 1, badgeLevel);
                iconRes = AchievementsFragment.badgeIconRes[iconIndex];
            }
            badgeIcon.setImageResource(iconRes);
        }

        return badgeLevel;
    }

    /**
     * Formats weekStart and weekEnd with the user's date format into one range string shown under
     * both the steps and calories headings; once the fragment has no context it returns without
     * changing anything.
     */
    private void updateDateRange() {
        Date dateStart = DateUtils.parseDate(weekStart).getTime();
        Date dateEnd = DateUtils.parseDate(weekEnd).getTime();
        Context context = getContext();
        if (context == null) {
            return;
        }

        SimpleDateFormat dateFormat = DateUtils.getDateFormat(context);
        String range = String.format(Locale.ENGLISH,
                TextDecoder.decode("VnNULVIlcw==", "testflag"),
                dateFormat.format(dateStart),
                dateFormat.format(dateEnd));
        stepsDateRange.setText(range);
        caloriesDateRange.setText(range);
    }

    /**
     * Repaints all badge state from this week's totals, which are today's base values plus the
     * StepUtils week totals. Step badges beyond the best history level show the unknown icon, and
     * badges at or past the next unreached goal are dimmed unless all six are reached. Only the
     * first unreached badge gets a ring. The head area ends on the highest reached badge, or on
     * the first badge when none is reached.
     */
    private void refreshBadges() {
        Context context = getContext();

        applyBadgeSizes(context);

        int progressSteps = baseSteps + StepUtils.getWeekStepOrCalorie(context, 0).intValue();
        int progressCalories = (int)(baseCalories + StepUtils.getWeekStepOrCalorie(context, 1).doubleValue());
        int historyBadge = StepUtils.getHistoryBestBadge(context);
        int badgeLevel = selectBadgeLevel(headBadgeIcon, progressSteps);
        // With no goal reached, achievedGoal keeps its previous value instead of being reset.
        if (badgeLevel != 0) {
            achievedGoal = stepGoals[badgeLevel - 1];
        }
        if (historyBadge < badgeLevel - 1) {
            historyBadge = badgeLevel - 1;
        }
        // index of the first badge not yet reached, capped at the last badge
        int nextIndex = Math.min(badgeLevel, stepGoals.length - 1);

        boolean lastAchieved = false;
        if (StepUtils.checkAndClearRecentBadge(context)) {
            lastAchieved = true;
        }

        // update step badges

        for (int i = 0; i < stepBadges.length; ++i) {
            // Every badge's animation is turned off first so only the one chosen below can run.
            stepBadges[i].setShowAnimate(false);
            if (i > historyBadge) {
                stepBadges[i].setImageResource(R.drawable.vector_ic_badge_unknown);
                stepBadges[i].setAlpha(0.3f);
            } else {
                stepBadges[i].setImageResource(badgeIconRes[i]);
                // Animation plays only for the newest badge in history, only when StepUtils
                // reports a recent badge, and only if that badge is also reached this week (i <
                // nextIndex).
                if (i == historyBadge && lastAchieved && i < nextIndex) {
                    stepBadges[i].setShowAnimate(true);
                    stepBadges[i].start();
                }
                // Example: 12000 steps gives badgeLevel 2 and nextIndex 2, so badges 0 and 1 show
                // at full alpha and badges 2 to 5 are dimmed even if they are in history.
                if (i >= nextIndex && badgeLevel != 6) {
                    stepBadges[i].setAlpha(0.3f);
                } else {
                    stepBadges[i].setAlpha(1.0f);
                }
            }
        }

        // update calorie badges

        for (int i = AchievementsFragment.calorieGoals.length - 1; i >= 0; --i) {
            // Each calorie badge shows at full alpha only when the week's calories reach its goal.
            if (progressCalories < AchievementsFragment.calorieGoals[i]) {
                calorieBadges[i].setAlpha(0.3f);
            } else {
                calorieBadges[i].setAlpha(1.0f);
            }
        }

        // update step progress indicators

        boolean pixelUpdated = true;
        for (int i = 0; i < stepProgress.length; ++i) {
            // pixelUpdated lets only the first badge at or after nextIndex get a ring; with no
            // steps, or with all six reached, none gets one. Example: 12000 steps puts a ring on
            // index 2 with sweep 12000*360/15000 = 288 degrees, and lastProgressIndex becomes 2.
            if (i >= nextIndex && badgeLevel != 6 && progressSteps != 0 && pixelUpdated) {
                stepProgress[i].setVisibility(View.VISIBLE);
                int degreeSweep = progressSteps * 360 / AchievementsFragment.stepGoals[i];
                stepProgress[i].setProgress(8, degreeSweep);
                if (pixelUpdated) {
                    lastProgressIndex = i;
                    pixelUpdated = false;
                }
            } else {
                stepProgress[i].setVisibility(View.GONE);
            }
        }

        // update head badge info panel

        updateBadge(Math.max(0, badgeLevel - 1));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The title and subtitle are read only when arguments were supplied; otherwise both stay
        // null.
        if (getArguments() != null) {
            titleArg = getArguments().getString(argKeyTitle);
            subtitleArg = getArguments().getString(argKeySubtitle);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_share, menu);
    }

    /**
     * Order matters: views are bound before initState and registerReceiver, because
     * registerReceiver calls refreshBadges, which writes into those views.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_achievements, container, false);
        rootView = view;
        bindViews(view);
        initState();
        registerReceiver();
        setHasOptionsMenu(true);
        return view;
    }

    /**
     * Unregisters the receiver so broadcasts no longer reach the views of a destroyed layout, and
     * drops rootView; the handler is left in place.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Context context = getContext();

        if (receiver != null) {
            if (context != null) {
                androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
            }
            receiver = null;
        }

        rootView = null;
    }

    /**
     * Renders headArea into a bitmap at twice its size and hands it to a separate thread to save.
     * On Android 6.0 and later it first needs storage permission; if that is missing it shows a
     * toast and requests it with code 256. The share layout then stays in place until
     * onRequestPermissionsResult either retries or restores it.
     */
    void captureAndShare() {
        Context context = getContext();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!FileUtils.hasStoragePermission(context)) {
                Toast.makeText(context, R.string.request_storage_permission, Toast.LENGTH_SHORT).show();
                requestPermissions(new String[]{TextDecoder.decode("Em4Qch1pDS4eZRVtD3McaQhuH1dgSQtFK0U9VDZSOkE_XydUPVIoR0U=", "testflag")}, 256);
                return;
            }
        }

        Toast.makeText(context, getString(R.string.generating), Toast.LENGTH_SHORT).show();

        View headFrame = headArea;
        // The canvas is scaled by 2 so the view fills the doubled bitmap; for example, a 540x800
        // px head area becomes a 1080x1600 px image. headArea must already be laid out, since
        // createBitmap rejects a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(
                headFrame.getWidth() * 2,
                headFrame.getHeight() * 2,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.setBitmap(bitmap);
        canvas.scale(2.0f, 2.0f);
        headFrame.draw(canvas);
        // The file write runs on the new thread; the result returns to handle as message 1 with
        // the path or message 2 on failure.
        new BitmapSaveThread(this, bitmap).start();
    }

    /**
     * Sends the saved image to a share chooser along with text and a subject. It returns silently
     * without storage permission; in every case handle calls restoreLayout afterwards.
     */
    void shareImage(String filePath) {
        Context context = MyFileProvider.getDeviceProtectedContext(getContext());

        // check storage permission

        if (!FileUtils.hasStoragePermission(context)) {
            return;
        }

        // use current context to get cache dir

        boolean cached = filePath.startsWith(context.getCacheDir().getAbsolutePath());

        // construct uri

        File file = new File(filePath);
        // A FileProvider content URI is used for cache files and on API 24+. A plain file URI is
        // used otherwise.
        Uri uri;
        if (cached || Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(
                    context,
                    TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC4SaQllA3IbdhpkEXI=", "testflag"),
                    file);
        } else {
            uri = Uri.fromFile(file);
        }

        // start send intent

        Intent intent = new Intent();
        intent.setAction(TextDecoder.decode("Em4Qch1pDS4HbhNlCHRBYQR0WG9cLgxFOkQ=", "testflag"));

        StringBuffer shareText = new StringBuffer();
        // The achievement line is added only once a step goal has been reached this week.
        if (achievedGoal != 0) {
            shareText.append(getString(R.string.badge_share_text_part_1, String.valueOf(achievedGoal)));
            shareText.append("\n");
        }
        shareText.append(TextDecoder.decode("G3QAcAE6Ri8ddElzD20fbAJkVHNbZzEuGHQBLxZhLTchdg==", "testflag"));
        String shareSubject = getString(R.string.badge_share_subject_part_1,
                getString(R.string.app_name));

        intent.putExtra(TextDecoder.decode("Em4Qch1pDS4HbhNlCHRBZR90Q2EcVBpYVA==", "testflag"), shareText.toString());
        intent.putExtra(TextDecoder.decode("Em4Qch1pDS4HbhNlCHRBZR90Q2EcUwpCPkUmVA==", "testflag"), shareSubject);
        intent.putExtra(TextDecoder.decode("Em4Qch1pDS4HbhNlCHRBZR90Q2EcUwtSMUFN", "testflag"), uri);
        intent.setType(TextDecoder.decode("Gm0VZxcvKg==", "testflag"));
        // Grants the receiving app read access to the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Starting the chooser can fail, for example when no activity matches; the exception is
        // logged and not rethrown.
        try {
            startActivity(Intent.createChooser(intent, getString(R.string.share_title)));
        } catch (Exception e) {
            EventLogger.logException(context, TextDecoder.decode("AGgVchdTCnILZQlTDm90", "testflag"), e, false);
        }
    }

    /**
     * Handles only the share item: logs the tap, switches to the share layout and posts message 0
     * after 200 ms. The delay gives the newly inflated views a layout pass before captureAndShare
     * measures and draws headArea. Taps while inShareLayout is true are consumed without effect.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.menu_share) {
            return super.onOptionsItemSelected(item);
        }

        EventLogger.logEventWithDetails(getContext(),
                TextDecoder.decode("lILN5fW7", "testflag"),
                TextDecoder.decode("lYjk5cKxgKHb6fqi", "testflag"),
                TextDecoder.decode("lojy5Mir", "testflag"),
                null);
        if (!inShareLayout) {
            showShareLayout();
            handler.sendEmptyMessageDelayed(0, 200);
        }
        return true;
    }

    /**
     * Stops the badge shine animations while the fragment is paused; onResume resumes them.
     */
    @Override
    public void onPause() {
        resumed = false;
        super.onPause();
        for (SlideShineImageView badge : stepBadges) {
            badge.stop();
        }
    }

    /**
     * Only request code 256, sent by captureAndShare, is handled, and a grant retries the capture.
     * On denial, if the system says no rationale is needed (typically after the user chose not to
     * be asked again), it posts message 3 and opens the app settings. Otherwise it posts message
     * 4, and in both cases the share layout is undone.
     */
    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            String[] permissions,
            int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 256) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                captureAndShare();
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!shouldShowRequestPermissionRationale(TextDecoder.decode("Em4Qch1pDS4eZRVtD3McaQhuH1dgSQtFK0U9VDZSOkE_XydUPVIoR0U=", "testflag"))) {
                        handler.sendEmptyMessage(3);
                        StepUtils.openAppSettings(getActivity());
                    } else {
                        handler.sendEmptyMessage(4);
                    }
                }
                restoreLayout();
            }
        }
    }

    /**
     * Recomputes the shown week when the calendar day has changed since the last resume. The week
     * starts at today shifted by DateUtils.getFirstDayOffset days and ends six days later, so the
     * range covers seven dates.
     */
    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        long today = DateUtils.getTodayDateNumber();
        if (today != lastUpdateDay) {
            lastUpdateDay = today;
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            calendar.add(Calendar.DAY_OF_YEAR, DateUtils.getFirstDayOffset(getContext(), calendar.getTimeInMillis()));
            weekStart = DateUtils.toDateNumber(calendar);
            calendar.add(Calendar.DAY_OF_YEAR, 3 + 3);
            weekEnd = DateUtils.toDateNumber(calendar);
            updateDateRange();
        }
        for (SlideShineImageView badge : stepBadges) {
            badge.resume();
        }
    }

    /**
     * Reacts only to the one step-update action it was registered for: it rereads today's totals
     * from StepUtils and repaints all badges. Intents without an action are ignored.
     */
    class StepUpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            intent.getExtras();
            if (TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rTDxDNUwtQjtPL0QkQTVUMFU3RHBUd18MVDVUMFM=", "testflag").equals(action)) {
                baseSteps = StepUtils.sTodaySteps;
                baseCalories = StepUtils.sTodayCalorie;
                refreshBadges();
            }
        }
    }

    /**
     * Runs the steps posted to the handler: 0 starts the capture, 1 shares the saved file and
     * restores the layout, and 2 shows a failure toast and restores. Code 3 shows the
     * permission-denied toast and 4 a toast with a raw resource id. Messages arriving after the
     * fragment has lost its context are dropped.
     */
    @Override
    public void handle(Message msg) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        switch (msg.what) {
            case 0:
                captureAndShare();
                break;

            case 1:
                Object obj = msg.obj;
                // A payload that isn't a String skips the sharing, but the layout is still
                // restored.
                if (obj instanceof String) {
                    shareImage((String)obj);
                }
                restoreLayout();
                break;

            case 2:
                Toast.makeText(context, R.string.share_failed, Toast.LENGTH_SHORT).show();
                restoreLayout();
                break;

            case 3:
                Toast.makeText(context, R.string.in_app_permission_denied, Toast.LENGTH_SHORT).show();
                break;

            case 4:
                Toast.makeText(context, 2131886596, Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Each step-badge tap shows that badge's goal in the head area through updateBadge at its
     * index and logs an event with a detail string for that badge.
     */
    @Override
    public void onClick(View v) {
        Context context = getContext();
        switch (v.getId()) {
            case R.id.iv_badge_step_1:
                updateBadge(0);
                EventLogger.logEventWithDetails(
                        context,
                        TextDecoder.decode("lILN5fW7", "testflag"),
                        TextDecoder.decode("lYjk5cKxgKHb6fqi", "testflag"),
                        TextDecoder.decode("lYjk5cKxMA==", "testflag"),
                        null);
                break;

            case R.id.iv_badge_step_2:
                updateBadge(1);
                EventLogger.logEventWithDetails(
                        context,
                        TextDecoder.decode("lILN5fW7", "testflag"),
                        TextDecoder.decode("lYjk5cKxgKHb6fqi", "testflag"),
                        TextDecoder.decode("lYjk5cKxMQ==", "testflag"),
                        null);
                break;

            case R.id.iv_badge_step_3:
                updateBadge(2);
                EventLogger.logEventWithDetails(
                        context,
                        TextDecoder.decode("lILN5fW7", "testflag"),
                        TextDecoder.decode("lYjk5cKxgKHb6fqi", "testflag"),
                        TextDecoder.decode("lYjk5cKxMg==", "testflag"),
                        null);
                break;

            case R.id.iv_badge_step_4:
                updateBadge(3);
                EventLogger.logEventWithDetails(
                        context,
                        TextDecoder.decode("lILN5fW7", "testflag"),
                        TextDecoder.decode("lYjk5cKxgKHb6fqi", "testflag"),
                        TextDecoder.decode("lYjk5cKxMw==", "testflag"),
                        null);
                break;

            case R.id.iv_badge_step_5:
                updateBadge(4);
                EventLogger.logEventWithDetails(
                        context,
                        TextDecoder.decode("lILN5fW7", "testflag"),
                        TextDecoder.decode("lYjk5cKxgKHb6fqi", "testflag"),
                        TextDecoder.decode("lYjk5cKxNA==", "testflag"),
                        null);
                break;

            case R.id.iv_badge_step_6:
                updateBadge(5);
                EventLogger.logEventWithDetails(
                        context,
                        TextDecoder.decode("lILN5fW7", "testflag"),
                        TextDecoder.decode("lYjk5cKxgKHb6fqi", "testflag"),
                        TextDecoder.decode("lYjk5cKxNQ==", "testflag"),
                        null);
                break;
        }
    }

    /**
     * Writes the captured bitmap to a JPEG in the app cache directory on its own thread and
     * reports back through the fragment's handler. It holds only a weak reference, so the thread
     * doesn't keep a closed fragment alive. If the fragment or its context is gone, or permission
     * is missing, it ends without posting anything.
     */
    private static class BitmapSaveThread extends Thread {

        final WeakReference<AchievementsFragment> fragmentRef;
        Bitmap bitmap;

        public BitmapSaveThread(AchievementsFragment fragment, Bitmap bmp) {
            fragmentRef = new WeakReference<>(fragment);
            bitmap = bmp;
        }

        @Override
        public void run() {
            AchievementsFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            Context context = fragment.getContext();
            if (context == null) {
                return;
            }

            // check storage permission
            if (!FileUtils.hasStoragePermission(context)) {
                return;
            }

            String cacheDirPath = FileUtils.getCacheDirPath(context);
            // The file name is fixed, so each share overwrites the previous image.
            File cacheDir = new File(cacheDirPath, TextDecoder.decode("AGMGZRduNnMGbxMuDHBn", "testflag"));
            try {
                FileOutputStream fos = new FileOutputStream(cacheDir);
                // JPEG at quality 85; the bitmap field is cleared after writing so the thread no
                // longer holds the image.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 85, fos);
                fos.flush();
                fos.close();
                bitmap = null;
                // Posts message 1 with the absolute path; handle passes it to shareImage.
                Message.obtain(fragment.handler, 1, cacheDir.getAbsolutePath()).sendToTarget();
            } catch (Exception e) {
                // Any failure while writing posts message 2, which shows the share-failed toast
                // and restores the layout.
                fragment.handler.sendEmptyMessage(2);
                e.printStackTrace();
            }
        }
    }
}
