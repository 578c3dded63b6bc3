/*
 * Drives the home screen's today view: a step counter that counts up toward the latest total, the
 * distance, calorie and walking-time figures, a horizontally scrolling list of weekly charts, a
 * stack of optional cards (year report, insight tip, achievement), and an options menu with a
 * popup of counter controls. onCreateView binds the views and builds the week list. onViewCreated
 * loads the figures, registers a local broadcast receiver and evaluates the cards. onResume
 * restores the last shown count and restarts counting when the stored rules call for it.
 * Broadcasts arrive in onReceive, which either refreshes the figures and patches the week list or
 * routes to one UI update. The cards form a chain through handleRefresh: a year report change
 * re-evaluates the insight card, and an insight change re-evaluates the achievement card.
 */
package app.achievements;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.web.AssetStringLoader;
import app.handler.ReceiverHolder;
import app.dialog2.InterstitialManager;
import app.util.DimenUtil;
import app.featureflag.DateUtils;
import flags.FeatureFlags;
import app.featureflag.StepRepository;
import app.insight.EntranceTipCard;
import app.lifecycle.TextDecoder;
import dialog.EditStepsDialog;
import app.preferences.MonthAdapter;
import app.prefs.AdPlacement;
import app.prefs.AdSlot;
import app.prefs.ShowOnceTracker;
import randomness.ChartData;
import app.report.AnnualReportManager;
import app.steps2.DailySteps;
import app.strings.DebouncedClickHandler;
import app.tabs.AdLayoutListener;
import app.tabs.BottomTabProvider;
import app.ui.ClearAnimationTask;
import app.uiflags.FlagManager;
import app.unlock.UnlockText;
import app.unlock.UnlockTrack;
import app.util.AlarmScheduler;
import app.util.DailyUsageTracker;
import app.util.EventLogger;
import app.util.FileLogger;
import app.util.LocaleUtils;
import app.util.SpeedCalculator;
import app.util.StepUtils;
import app.util.AnalyticsLogger;
import app.util.ViewUtils;
import app.workout2.FeatureChecks;
import app.workout2.ThemeUtils;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.tabs.TabLayout;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import annualreport.BasePositionFragment;

import insight.settings.InsightPrefs;

import org.json.JSONObject;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;
import pedometer.stepcounter.calorieburner.pedometerforwalking.activity.DebugAddStepActivity;
import pedometer.stepcounter.calorieburner.pedometerforwalking.activity.InstructionsActivity;
import pedometer.stepcounter.calorieburner.pedometerforwalking.activity.MainActivity;
import pedometer.stepcounter.calorieburner.pedometerforwalking.external.achievement.activity.AchievementContainerActivity;
import pedometer.stepcounter.calorieburner.pedometerforwalking.external.achievement.activity.AchievementListActivity;
import pedometer.stepcounter.calorieburner.pedometerforwalking.external.achievement.view.ProgressWithDividerView;

/**
 * Receives local broadcasts through ReceiverHolder.ReceiverCallback2 and handles the step-edit
 * button through its own onClick. Its view fields are only valid between onCreateView and
 * onDestroyView, and onDestroyView nulls several of them together with their click listeners.
 */
public class TodayFragment extends BasePositionFragment implements ReceiverHolder.ReceiverCallback2, View.OnClickListener {

    /**
     * Mode of the insight tip most recently shown by updateInsight. It is static, so it is shared
     * by every instance, starts at -1, and is written only when a tip becomes visible, never when
     * one is hidden.
     */
    public static int lastLevel = -1;
    /**
     * Horizontal list of week charts. It is set by bindViews, receives its layout manager and
     * adapter in setupContent, and is nulled in onDestroyView.
     */
    RecyclerView weekRecycler = null;
    MonthAdapter weekAdapter = null;
    TabLayout tabLayout;
    View toolbarView;
    View rootView;
    /**
     * Week charts in adapter order. Index 0 is the week that starts at the first cached record,
     * and each later index begins 7 days earlier. buildWeekItems replaces the whole list, and
     * updateLastWeekItem patches only index 0.
     */
    List<ChartData> weekItems = null;
    /**
     * Index of the week item whose range holds the current time, or -1 when none does. It is set
     * by buildWeekItems and used once by setupContent to scroll the list.
     */
    int pendingScrollIndex = -1;
    /**
     * Icon inside the options menu's action view. It opens the popup and is swapped between the
     * more, dotted-more and close drawables.
     */
    ImageView menuIcon = null;
    /**
     * Entry inside the popup menu. It stays null until showMenuPopup inflates the popup, which is
     * why updatePauseState checks it before use.
     */
    ImageView pauseIcon = null;
    ImageView turnOffIcon = null;
    ImageView todayQaIcon = null;
    ImageView inboxIcon = null;
    ConstraintLayout commonInfoLayout = null;
    /**
     * Made visible only in tab mode. updateAchievement reads its visibility to decide whether to
     * subtract 2 x 12 dp of side padding from the screen width.
     */
    Group paddingGroup = null;
    ImageView resetIcon;
    ImageView trainingIcon;
    private TextView trainingText;
    private TextView title1View;
    private TextView title2View;

    ConstraintLayout achievementLayout = null;
    ConstraintLayout yearReportLayout = null;
    ConstraintLayout insightLayout = null;
    View insightCloseView = null;
    TextView insightTitleView;
    TextView insightDescText = null;
    LottieAnimationView insightAnimation = null;
    LottieAnimationView yearReportAnimation = null;
    ImageView yearReportCloseIcon = null;
    ImageView achievementBgIcon = null;
    ImageView achievementFgIcon = null;
    TextView achievementTitleText = null;
    TextView achievementDescText = null;
    TextView achievementDescFullText = null;
    ProgressWithDividerView achievementProgress = null;
    View achievementDivider = null;

    TextView stepUnitText = null;
    TextView pausedText = null;
    TextView stepCounterText = null;
    TextView distanceText = null;
    TextView calorieText = null;
    TextView walkingTimeText = null;
    TextView distanceLabelText = null;
    TextView kcalLabelText = null;
    TextView walkingTimeLabelText = null;
    /**
     * Built lazily by showMenuPopup on first use, reused on every later open, and dropped in
     * onDestroyView.
     */
    PopupWindow menuPopup = null;
    TextView pausePlayText = null;
    /**
     * Action view of the play-pause menu item. The popup drops down from it, so it must be set by
     * onCreateOptionsMenu before showMenuPopup runs.
     */
    View menuActionView = null;

    private AppCompatImageView stepEditButton;

    private ImageView syncIcon;
    private EntranceTipCard insightHelper;

    /**
     * Created in onViewCreated and unregistered in onDestroyView, so it is non-null only while a
     * view exists.
     */
    ReceiverHolder<TodayFragment> receiver = null;
    /**
     * The count-up runnable currently posted on stepUnitText, or null when no count is animating.
     */
    StepCountAnimator stepCountAnimator = null;
    /**
     * Step count currently on screen. The animator only ever raises it, onPause persists it, and
     * onResume uses the saved value as a floor.
     */
    int displaySteps;
    /**
     * Target count, copied from StepUtils.sTodaySteps by refreshData. The animator moves
     * displaySteps toward it.
     */
    int totalSteps = 0;
    /**
     * Whether the counter service is running, as last read or as set right after startCount.
     */
    boolean isRunning = false;

    /**
     * Track shown on the achievement card, as found by updateAchievement. The card's click handler
     * opens it and does nothing while this is null.
     */
    UnlockTrack achievement = null;
    /**
     * Record list used by the last reloadWeek. updateLastWeekItem compares it by identity, so a
     * patch is possible only when the repository hands back the same list instance.
     */
    private ArrayList<DailySteps> lastRecords = null;
    /**
     * Set by the inbox icon while its state is unread. onResume clears it and rebuilds the menu so
     * the icon is redrawn from the current flags.
     */
    private boolean pendingInboxCheck = false;

    /**
     * Stores the tab-mode choice as a string argument. isTabMode selects the first TextDecoder
     * value and false selects the second. setupContent and showGuideTip compare the argument
     * against that first value, and a missing argument falls back to the second.
     */
    public static TodayFragment newInstance(boolean isTabMode) {
        TodayFragment fragment = new TodayFragment();
        String value = TextDecoder.decode(isTabMode ? "MQ==" : "MA==", "testflag");
        fragment.putArgString(TextDecoder.decode("Gm4aZQBfHWFi", "testflag"), value);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        Context context = getContext();
        if (context == null) return;

        // Year report readiness and the notify flag together decide whether the inbox entry
        // appears. When called with null, setNotifyFlagI's result serves here as the current flag.
        boolean isYearReportReady = AnnualReportManager.INSTANCE.checkAndMarkStored(context);
        boolean showInboxMenu = isYearReportReady && AnnualReportManager.INSTANCE.setNotifyFlagI(context, null);
        // The ads variant of the menu is chosen only when ads are not removed and the inbox entry
        // is hidden, so the inbox entry never appears together with that variant.
        boolean showAdsOption = !StepUtils.isAdsRemoved(context) && !showInboxMenu;

        int menuResId = showAdsOption ? R.menu.menu_play_pause_funny : R.menu.menu_play_pause;
        inflater.inflate(menuResId, menu);

        // Resetting this boolean pref to false makes the more icon below carry its dot again,
        // until the popup is next opened and sets the pref back to true.
        if (StepUtils.isFeatureBlocked(context) && !StepUtils.isShowRateStub(context)) {
            StepUtils.saveBooleanPref(context, TextDecoder.decode("GGUNXwZvDWEXXwplCHUwYwtpUmtXZA==", "testflag"), false);
        }

        // Both menu resources must define menu_play_pause, because getActionView is called on the
        // result without a null check.
        MenuItem menuPlayPause = menu.findItem(R.id.menu_play_pause);
        menuActionView = menuPlayPause.getActionView();

        if (menuActionView != null) {
            menuIcon = menuActionView.findViewById(R.id.iv_play_pause);
            // This is the same pref that showMenuPopup sets to true: true selects the plain more
            // icon and false the dotted one.
            boolean usePlainIcon = StepUtils.getBooleanDefaultFalse(context,
                    TextDecoder.decode("GGUNXwZvDWEXXwplCHUwYwtpUmtXZA==", "testflag"));
            menuIcon.setImageResource(usePlainIcon
                    ? R.drawable.ic_menu_more
                    : R.drawable.ic_menu_more_dot);
            menuIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showMenuPopup();
                }
            });

            todayQaIcon = menuActionView.findViewById(R.id.iv_today_qa);
            if (todayQaIcon != null) {
                // The lambda captures the context, and openInstructions does nothing when that
                // context is null.
                final Context appContext = context;
                todayQaIcon.setOnClickListener(view -> {
                    openInstructions(appContext, view);
                });
            }
        }

        // The inbox item's visibility is set again on every menu creation, so hiding it only takes
        // an invalidateOptionsMenu.
        MenuItem menuInboxYr = menu.findItem(R.id.menu_inbox_yr);
        if (menuInboxYr != null) {
            menuInboxYr.setVisible(showInboxMenu);
            View menuActionView = menuInboxYr.getActionView();
            if (showInboxMenu && menuActionView != null) {
                inboxIcon = menuActionView.findViewById(R.id.iv_inbox_yr);
                // A second AnnualReportManager flag, also read with null. true selects the plain
                // letter icon and false the one with a red dot.
                boolean isRead = AnnualReportManager.INSTANCE.setNotifyFlagE(context, null);
                if (isRead) {
                    inboxIcon.setImageResource(R.drawable.ic_notice_letter);
                } else {
                    inboxIcon.setImageResource(R.drawable.ic_notice_letter_reddot);
                }
                // The value is captured when the menu is created, so only a click made while the
                // state was unread marks pendingInboxCheck for onResume.
                boolean needsOpenAction = !isRead;
                inboxIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (needsOpenAction) {
                            pendingInboxCheck = true;
                        }
                        // Sends event 261 with the clicked view's id, the same call that the year
                        // report card and the popup entries use.
                        sendEvent261(R.id.iv_inbox_yr);
                    }
                });
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_today, container, false);
        rootView = root;
        bindViews(root);
        setupContent();
        setHasOptionsMenu(true);
        return root;
    }

    @Override
    public void onDestroyOptionsMenu() {
        super.onDestroyOptionsMenu();
        if (menuIcon != null) {
            menuIcon.setOnClickListener(null);
            menuIcon = null;
        }
        if (inboxIcon != null) {
            inboxIcon.setOnClickListener(null); inboxIcon = null; }
        menuActionView = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        Context context = getContext();
        // Unregisters the same ReceiverHolder instance that onViewCreated registered, before the
        // field is cleared below.
        if (context != null) {
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        }
        receiver = null;

        // Removes any posted count runnable so it no longer writes to text views whose view
        // hierarchy is gone.
        cancelStepAnimator();

        // Detaching the adapter and the layout manager releases the list's hold on them. The next
        // onCreateView builds both again.
        if (weekRecycler != null) {
            weekRecycler.setAdapter(null);
            weekAdapter = null;
            weekRecycler.setLayoutManager(null);
            weekRecycler = null;
        }

        // Each listener is removed before its reference is nulled. Icons inside the popup are only
        // non-null if the popup was ever opened.
        if (menuIcon != null) { menuIcon.setOnClickListener(null); menuIcon = null; }
        if (pauseIcon != null) { pauseIcon.setOnClickListener(null); pauseIcon = null; }
        if (turnOffIcon != null) { turnOffIcon.setOnClickListener(null); turnOffIcon = null; }
        if (resetIcon != null) { resetIcon.setOnClickListener(null); resetIcon = null; }
        if (trainingIcon != null) { trainingIcon.setOnClickListener(null); trainingIcon = null; }
        if (stepCounterText != null) { stepCounterText.setOnClickListener(null); stepCounterText = null; }
        if (achievementLayout != null) { achievementLayout.setOnClickListener(null); achievementLayout = null; }

        // Dropping the popup means the next showMenuPopup inflates a new one bound to the new
        // view.
        pausePlayText = null;
        menuPopup = null;

        // After this call yearReportAnimation is null, so playYearReportAnimation returns early
        // until bindViews finds the view again.
        releaseYearReportAnimation();

        if (insightAnimation != null) {
            insightAnimation.cancelAnimation();
        }
    }

    @Override
    public void onHiddenChanged(boolean isInMultiWindowMode) {
        super.onHiddenChanged(isInMultiWindowMode);

        if (insightAnimation != null) {
            if (insightAnimation.getVisibility() == View.VISIBLE) {
                if (isInMultiWindowMode) {
                    insightAnimation.pauseAnimation();
                } else {
                    insightAnimation.resumeAnimation();
                }
            } else {
                insightAnimation.clearAnimation();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        Context context = getContext();
        // Saves the number on screen so onResume can resume from it.
        StepUtils.setLastShowSteps(context, displaySteps);

        // Pauses the year report animation while the fragment is not in the foreground. onResume
        // restarts it if the card is still visible.
        stopYearReportAnimation();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        getContext();
    }

    @Override
    public void onResume() {
        Context context = getContext();
        // Counting restarts only when the service is not running, the profile flag is false, and
        // either a new start day begins or the counter should stay alive. setupContent applies the
        // same rule.
        this.isRunning = StepUtils.isCounterServiceRunning(context);
        boolean isCounterShouldRun = StepUtils.shouldAlive(context);
        boolean isSetProfile = StepUtils.isProfileSet(context);
        boolean isNewStartDay = StepUtils.isNewStartDay(context, !isSetProfile);
        // Computed before startCount changes isRunning, so it reflects the state on entry to
        // onResume.
        boolean activateTool = !this.isRunning && isCounterShouldRun;
        if ((isNewStartDay || isCounterShouldRun) && !this.isRunning && !isSetProfile) {
            // The static flag is read before startCount, so event 291 is sent only when the
            // counter should run and the flag was false before this start.
            boolean wasStarted = StepUtils.sCounterStarted;
            StepUtils.startCount(context);
            this.isRunning = true;
            if (isCounterShouldRun && !wasStarted) {
                sendEventWithData(291, null);
            }
        }

        // The analytics count increments only when the service was expected to run but was found
        // stopped, and the usage tracker is neither warned nor active.
        if (activateTool) {
            DailyUsageTracker tracker = DailyUsageTracker.INSTANCE;
            if (!tracker.isWarned() && !tracker.isActive()) {
                AnalyticsLogger.instance.incrementCount(context, TextDecoder.decode("B3IVYxlfCm8cZQ==", "testflag"),
                        TextDecoder.decode("GGkYbC11GmVy", "testflag"));
            }
        }

        // The display never goes below the value saved in onPause, so returning does not re-animate
        // from a lower number. With nothing saved, it jumps to totalSteps, which here still holds
        // the value from before refreshData below.
        int lastShowSteps = StepUtils.getLastShowSteps(context);
        if (displaySteps < lastShowSteps) {
            displaySteps = lastShowSteps;
        }
        if (displaySteps <= 0) {
            displaySteps = totalSteps;
        }

        // The paused or running look is applied before refreshData, so the counter's alpha and
        // labels are already right when the numbers change.
        updatePauseState(isRunning);

        // refreshData reads the new totalSteps and animates from the displaySteps settled above.
        // Returning therefore counts up from the last shown value rather than from zero.
        refreshData(context);

        // super.onResume runs only after the counter state and figures are updated.
        super.onResume();

        // An inbox click made while unread is handled once on return. refreshOptionsMenu with null
        // re-checks readiness itself.
        if (pendingInboxCheck) {
            pendingInboxCheck = false;
            refreshOptionsMenu(null);
        }

        // onPause stops the year report animation, so it is restarted here if the card is still
        // visible.
        if (yearReportLayout != null && yearReportLayout.getVisibility() == View.VISIBLE) {
            playYearReportAnimation();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Context context = getContext();
        // The first figures come straight from StepUtils, before the receiver exists to deliver
        // updates.
        refreshData(context);
        updateYearReport();

        // The same ReceiverHolder instance is handed to the same helper in onDestroyView before the field is
        // cleared, which keeps registration and removal paired per view.
        receiver = new ReceiverHolder<>(this);
        // Each action added to this filter is matched again in onReceive. An action that is
        // neither one of the four full-refresh actions there nor given its own branch there is
        // received and ignored.
        IntentFilter filter = new IntentFilter(TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rTDxDNUwtQjtPL0QkQTVUMFU3RHBUd18MVDVUMFM=",
                "testflag"));
        filter.addAction(TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rTDxDNUwtQjtPL0QkQTVUMFU3RHBUd18TSSdU",
                "testflag"));
        filter.addAction(TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rTDxDNUwtQjtPL0QkQTVUMEMoTndJdV8KTj1UOlQqUDFfMEg1TjVF",
                "testflag"));
        filter.addAction(TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rTDxDNUwtQjtPL0QkQTVUMEcoT3ZMd18ZSSBfJFUnSDFE",
                "testflag"));
        filter.addAction(TextDecoder.decode("MkMgST1ONkwhQyZMOUI9TyZEckFhVABSMVMgTDZDIF8nTzBBWQ==", "testflag"));
        filter.addAction(TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rTDxDNUwtQjtPL0QkQTVUMFU3RHBUd18LTzBBPF8jQTNF",
                "testflag"));
        filter.addAction(TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC4VYxFpHG5aUydBJlQtUzBOQw==",
                "testflag"));
        filter.addAction(TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC4VYxFpHG5aUypON18gRTpVIlQ=",
                "testflag"));
        filter.addAction(TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rQiFPNUQxQTpUMVk1XzNQK0EzRW5FfFQNWQ==",
                "testflag"));
        filter.addAction(TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rQiFPNUQxQTpUMVk1XyVMKkE1X3ROZlJZ",
                "testflag"));
        filter.addAction(TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rTDxDNUwtQjtPL0QkQTVUMEkpU3hHelQARTpUN0E9QzFfNUk6SSFI",
                "testflag"));
        filter.addAction(TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rTDxDNUwtQjtPL0QkQTVUMFU3RHBUd18MRSBULE40XzVDO0k=",
                "testflag"));
        filter.addAction(TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rQiFPNUQxQTpUMUEjXy5FJkcvVG5DekERRzFE",
                "testflag"));
        filter.addAction(TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rQiFPNUQxQTpUMVIiTSlWKl8mRG5Id0kYSCBfJkgyTjNFRA==",
                "testflag"));
        filter.addAction(TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rTDxDNUwtQjtPL0QkQTVUMFIiRmNFYUgAVDtEJFksTjFXLFUkRyBBLUUxUiJE",
                "testflag"));
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);

        // A sync that was already running in MainActivity before this view existed gets its
        // spinning icon here. Later sync starts and stops arrive as broadcasts.
        if (getActivity() instanceof MainActivity && ((MainActivity) getActivity()).isSyncing) {
            startSyncAnimation();
        }

        FragmentActivity activity = getActivity();
        if (activity != null) {
            // One more local broadcast is sent once the receiver is registered.
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rTDxDNUwtQjtPL0QkQTVUMEUjSWVfYVQaUCdfM0k2VytSNkEwWQ==",
                    "testflag")));
        }

        // Passing true builds a fresh EntranceTipCard before the insight card is evaluated.
        updateInsight(true);

        if (activity != null) {
            // The observer is tied to the view's lifecycle owner, so it stops with the view. Only
            // the context is captured in the lambda.
            InterstitialManager.getInstance(context).getEnabledState().observe(getViewLifecycleOwner(), enabled ->
                    onEnabledStateChanged(context, enabled));
        }
    }

    @Override
    public void onReceive(Context context, String id, Intent intent) {
        // The four actions in this first test lead to the else branch at the end: fresh figures
        // plus a week patch that may use the cache. Any other action goes to at most one branch
        // below, and an action without a branch does nothing.
        if (!TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rTDxDNUwtQjtPL0QkQTVUMEMoTndJdV8KTj1UOlQqUDFfMEg1TjVF",
                "testflag").equals(id)
                && !TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rTDxDNUwtQjtPL0QkQTVUMFU3RHBUd18MVDVUMFM=",
                "testflag").equals(id)
                && !TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rTDxDNUwtQjtPL0QkQTVUMFU3RHBUd18LTzBBPF8jQTNF",
                "testflag").equals(id)
                && !TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rTDxDNUwtQjtPL0QkQTVUMFU3RHBUd18MRSBULE40XzVDO0k=",
                "testflag").equals(id)) {
            if (TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rTDxDNUwtQjtPL0QkQTVUMFU3RHBUd18TSSdU",
                    "testflag").equals(id)) {
                // Unlocks are updated only while this feature flag is on. The week list is then
                // rebuilt in full, since useCache is false.
                if (FeatureFlags.isAlwaysOn(context)) {
                    UnlockTrack.updateUnlocks(context);
                }
                reloadWeek(context, false);
            } else if (TextDecoder.decode("MkMgST1ONkwhQyZMOUI9TyZEckFhVABSMVMgTDZDIF8nTzBBWQ==", "testflag").equals(id)) {
                // Scrolls to the item ViewUtils.findCenterItemPosition reports and then selects
                // the first tab.
                scrollToToday();
                selectWeekTab();
            } else {
                // The popup is updated only while it is showing and has content. A closed popup is
                // refreshed when it is next opened.
                if (TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rTDxDNUwtQjtPL0QkQTVUMEcoT3ZMd18ZSSBfJFUnSDFE",
                        "testflag").equals(id)
                        && menuPopup != null && menuPopup.isShowing()
                        && menuPopup.getContentView() != null) {
                    // isPaused is the inverse of the stored boolean pref. The popup's play-pause
                    // icon and label are shown only when it is true.
                    boolean isPaused = !StepUtils.getBooleanDefaultFalse(context,
                            TextDecoder.decode("GGUNXxVvBmcCZThmD3QwYRJ0WWVk", "testflag"));
                    setPlayPauseVisible(menuPopup.getContentView(), isPaused);
                } else if (TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC4VYxFpHG5aUypON18gRTpVIlQ=",
                        "testflag").equals(id)) {
                    // Returns when there is no sync icon or the sync feature flag is off, because
                    // startSyncAnimation never showed the icon in that case.
                    if (syncIcon == null || !FeatureFlags.enableForcedX(context)) {
                        return;
                    }
                    // The icon is hidden at once, and its animation is cleared by a
                    // ClearAnimationTask posted to the icon's queue instead of being cleared
                    // inline.
                    syncIcon.setVisibility(View.INVISIBLE);
                    syncIcon.post(new ClearAnimationTask(syncIcon, 0));
                } else if (TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC4VYxFpHG5aUydBJlQtUzBOQw==",
                        "testflag").equals(id)) {
                    startSyncAnimation();
                } else if (TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rQiFPNUQxQTpUMVk1XzNQK0EzRW5FfFQNWQ==",
                        "testflag").equals(id)) {
                    // Re-evaluates the year report card. If its visibility changes, the insight
                    // and achievement cards are re-evaluated too.
                    updateYearReport();
                } else if (TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rQiFPNUQxQTpUMVk1XyVMKkE1X3ROZlJZ",
                        "testflag").equals(id)) {
                    // Hides the year report card unconditionally, then cascades to the insight
                    // card and rebuilds the menu.
                    hideYearReportAndRefresh();
                } else if (TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rTDxDNUwtQjtPL0QkQTVUMEkpU3hHelQARTpUN0E9QzFfNUk6SSFI",
                        "testflag").equals(id)) {
                    // true discards the current tip helper, so the tip is chosen anew.
                    updateInsight(true);
                } else if (TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rQiFPNUQxQTpUMUEjXy5FJkcvVG5DekERRzFE",
                        "testflag").equals(id)) {
                    FragmentActivity activity = getActivity();
                    View view = rootView;
                    if (view != null && activity != null) {
                        // Needs both the root view and an activity. showGuideTip itself acts only
                        // in tab mode.
                        showGuideTip(view, activity);
                    }
                } else if (TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rQiFPNUQxQTpUMVIiTSlWKl8mRG5Id0kYSCBfJkgyTjNFRA==",
                        "testflag").equals(id)) {
                    // Collapses the ad holder only while a MainActivity host is alive.
                    if (getActivity() instanceof MainActivity && !getActivity().isDestroyed()) {
                        AdLayoutListener.collapseAdHolder(rootView);
                    }
                } else if (TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rTDxDNUwtQjtPL0QkQTVUMFIiRmNFYUgAVDtEJFksTjFXLFUkRyBBLUUxUiJE",
                        "testflag").equals(id) && getContext() != null) {
                    // getContext is checked first, and selectStatisticsTab then checks the host
                    // and the tab count itself.
                    selectStatisticsTab();
                }
            }
        } else {
            // Refreshes the figures first, so the patched week sees the same cached records the
            // numbers came from.
            refreshData(context);
            reloadWeek(context, true);
        }
    }

    private void bindViews(View view) {
        weekRecycler = view.findViewById(R.id.rv_week);
        stepCounterText = view.findViewById(R.id.tv_step_counter);
        distanceText = view.findViewById(R.id.data_distance);
        calorieText = view.findViewById(R.id.data_calorie);
        walkingTimeText = view.findViewById(R.id.data_walking_time);
        stepUnitText = view.findViewById(R.id.tv_step_unit);
        pausedText = view.findViewById(R.id.tv_paused);
        distanceLabelText = view.findViewById(R.id.tv_label_distance);
        kcalLabelText = view.findViewById(R.id.tv_label_kcal);
        walkingTimeLabelText = view.findViewById(R.id.tv_label_walking_time);
        commonInfoLayout = view.findViewById(R.id.l_common_info);
        paddingGroup = view.findViewById(R.id.g_padding);
        achievementLayout = view.findViewById(R.id.l_achievement_reaching);

        // The whole fragment view takes its direction from LocaleUtils rather than inheriting it,
        // so right-to-left locales mirror the layout.
        int layoutDirection = LocaleUtils.isRtlLayout(view.getContext()) ? View.LAYOUT_DIRECTION_RTL
                : View.LAYOUT_DIRECTION_LTR;
        view.setLayoutDirection(layoutDirection);

        title1View = view.findViewById(R.id.tv_title1);
        title2View = view.findViewById(R.id.tv_title2);
        // updateTitles needs the two title views just found. It also runs again whenever the year
        // report card is shown.
        updateTitles();

        // These lookups are scoped to achievementLayout, so ids such as tv_title refer to the
        // achievement card's own views.
        achievementBgIcon = achievementLayout.findViewById(R.id.iv_achievement_bg);
        achievementFgIcon = achievementLayout.findViewById(R.id.iv_achievement_fg);
        achievementTitleText = achievementLayout.findViewById(R.id.tv_title);
        achievementDescText = achievementLayout.findViewById(R.id.tv_desc);
        achievementDescFullText = achievementLayout.findViewById(R.id.tv_desc_full);
        achievementProgress = achievementLayout.findViewById(R.id.pd_progress);
        achievementDivider = achievementLayout.findViewById(R.id.v_divider);

        tabLayout = view.findViewById(R.id.as_tab_layout);
        toolbarView = view.findViewById(R.id.v_toolbar);

        syncIcon = view.findViewById(R.id.iv_fit_sync);
        stepEditButton = view.findViewById(R.id.iv_step_edit);
        // The edit button is only made invisible when legacy mode is off, and the listener is
        // attached either way. onClick checks its own feature flag before doing anything.
        if (!FeatureFlags.isLegacyModeEnabled(view.getContext())) {
            stepEditButton.setVisibility(View.INVISIBLE);
        }
        stepEditButton.setOnClickListener(this);
        // false means this call only draws the icon and records no click.
        updateEditIcon(stepEditButton, false);
        insightLayout = view.findViewById(R.id.include_insight_entrance);
        insightCloseView = insightLayout.findViewById(R.id.iv_insight_close);
        insightTitleView = insightLayout.findViewById(R.id.tv_insight_title);
        insightDescText = insightLayout.findViewById(R.id.tv_insight_desc);
        insightAnimation = insightLayout.findViewById(R.id.lt_insight_img);

        // Order matters here: the insight activity opens with the current mode and source 2, the
        // event is sent, the card is hidden (which re-evaluates the achievement card), and then
        // the state for that mode is stored and counted. DebouncedClickHandler filters repeated
        // taps.
        insightLayout.setOnClickListener(new DebouncedClickHandler() {
            @Override
            public void onDebouncedClick(View v) {
                InsightPrefs.InsightPrefsCompanion prefsCompanion = InsightPrefs.companion;
                prefsCompanion.openInsightActivity(v.getContext(), insightHelper.getMode(), 2);
                sendEvent261(R.id.include_insight_entrance);
                hideInsight();
                prefsCompanion.notifyForState(v.getContext(), insightHelper.getMode());
                AnalyticsLogger.instance.incrementCount(getContext(), TextDecoder.decode("B3IVYxlfAG4daQBodA==", "testflag"),
                        TextDecoder.decode("HmEdbi1pB3MHZw90OWMDaQRr", "testflag"));
            }
        });
        // Closing passes true as the extra argument to notifyForState, which the open path leaves
        // out. It also counts a different event name.
        insightCloseView.setOnClickListener(new DebouncedClickHandler() {
            @Override
            public void onDebouncedClick(View v) {
                hideInsight();
                InsightPrefs.companion.notifyForState(v.getContext(), insightHelper.getMode(), true);
                AnalyticsLogger.instance.incrementCount(getContext(), TextDecoder.decode("B3IVYxlfAG4daQBodA==", "testflag"),
                        TextDecoder.decode("HmEdbi1pB3MHZw90OWMDbxRl", "testflag"));
            }
        });

        yearReportLayout = view.findViewById(R.id.include_yearreport);
        yearReportAnimation = view.findViewById(R.id.lottie_pic);
        yearReportCloseIcon = yearReportLayout.findViewById(R.id.iv_close_yearreport);
        // A tap only sends event 261 with the card's id. The card stays visible until the year
        // report flags change.
        yearReportLayout.setOnClickListener(new DebouncedClickHandler() {
            @Override
            public void onDebouncedClick(View v) {
                sendEvent261(R.id.include_yearreport);
            }
        });
        // Closing the card sets the notify flag to true, which lets onCreateOptionsMenu show the inbox icon. The
        // menu is invalidated so onCreateOptionsMenu runs again, and updateYearReport then hides the card.
        yearReportCloseIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view2) {
                AnnualReportManager.INSTANCE.setNotifyFlagI(view2.getContext(), true);
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    activity.invalidateOptionsMenu();
                }
                updateYearReport();
            }
        });
    }

    private void setupContent() {
        // Without an attached activity this returns before the adapter is created, so nothing
        // below, including reloadWeek, runs.
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        // True only when the stored argument equals the value newInstance stores for true. A
        // missing argument falls back to the false value.
        boolean isTabMode = TextDecoder.decode("MQ==", "testflag")
                .equals(getArgString(TextDecoder.decode("Gm4aZQBfHWFi", "testflag"), TextDecoder.decode("MA==", "testflag")));
        if (tabLayout != null && activity instanceof BottomTabProvider) {
            BottomTabProvider bottomTabProvider = (BottomTabProvider) activity;
            bottomTabProvider.getTabManager().attach(tabLayout, isTabMode,
                    bottomTabProvider.getCurrentTab(), new TabLayout.OnTabSelectedListener() {
                        @Override
                        public void onTabSelected(TabLayout.Tab i) {
                            // Event 290 is sent on both select and unselect, so one tab switch
                            // sends two events: the new position and the old one.
                            sendEventWithData(290, i.getPosition());
                        }

                        @Override
                        public void onTabUnselected(TabLayout.Tab i) {
                            sendEventWithData(290, i.getPosition());
                        }

                        @Override
                        public void onTabReselected(TabLayout.Tab i) {
                        }
                    });
            // GONE removes the toolbar's space in tab mode, while INVISIBLE keeps its space but
            // hides it.
            if (isTabMode) {
                toolbarView.setVisibility(View.GONE);
            } else {
                toolbarView.setVisibility(View.INVISIBLE);
            }
        }

        // Tab mode uses a themed card background, shows the padding group and hides the divider.
        // The progress bar's background color depends on dark mode.
        if (isTabMode) {
            achievementLayout.setBackgroundResource(ThemeUtils.Companion.resolveThemeAttr(activity,
                    R.attr.drawable_achievement_reach_today));
            paddingGroup.setVisibility(View.VISIBLE);
            achievementDivider.setVisibility(View.GONE);
            int bgColor = ContextCompat.getColor(activity,
                    ThemeUtils.Companion.isDarkMode(activity)
                            ? R.color.white_5
                            : R.color.gray_282d3a_a5);
            achievementProgress.setColors(0, 0, bgColor);
        }

        // reverseLayout is true, so position 0 (the week of the first record) sits at the end edge
        // and earlier weeks follow toward the start edge.
        weekRecycler.setLayoutManager(new LinearLayoutManager(
                activity, RecyclerView.HORIZONTAL, true));
        // The adapter starts empty. reloadWeek below passes it the built week list.
        weekAdapter = new MonthAdapter(activity, new ArrayList<ChartData>());
        weekRecycler.setAdapter(weekAdapter);

        onViewsReady(activity);
        // Entry source 13 is recorded before the achievement screen opens for the shown track. A
        // click while no track is shown does nothing.
        achievementLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (achievement != null) {
                    AchievementListActivity.markEntrySource(v.getContext(), 13);
                    AchievementContainerActivity.start(v.getContext(),
                            achievement.getTrackId());
                }
            }
        });
        // Only in debug mode does a tap on the counter start counting and open the screen for
        // adding test steps.
        stepCounterText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = v.getContext();
                if (StepUtils.isDebugMode()) {
                    StepUtils.startCount(context);
                    StepUtils.startActivitySafe(context,
                            new Intent(context, DebugAddStepActivity.class));
                }
            }
        });

        // A full build here sets pendingScrollIndex, which the scroll below needs.
        reloadWeek(activity, false);

        isRunning = StepUtils.isCounterServiceRunning(activity);
        boolean isCounterShouldRun = StepUtils.shouldAlive(activity);
        boolean isSetProfile = StepUtils.isProfileSet(activity);
        boolean isNewStartDay = StepUtils.isNewStartDay(activity, !isSetProfile);
        // Appends the three flags that drive the start rule to the file log.
        FileLogger.getInstance().appendSecondary(activity,
                TextDecoder.decode("AGUGdhtjDCAddAZyEmULOg==", "testflag")
                + isRunning
                + TextDecoder.decode("XyAHaB11BWROcxNhFHQ6", "testflag")
                + isCounterShouldRun
                + TextDecoder.decode("U3McbwUgGXIBZg5sAzo=", "testflag")
                + isSetProfile);

        // The same start rule as in onResume, with the negations grouped.
        if (!(isSetProfile || isRunning) && (isNewStartDay || isCounterShouldRun)) {
            boolean wasStarted = StepUtils.sCounterStarted;
            StepUtils.startCount(activity);
            isRunning = true;
            if (isCounterShouldRun && !wasStarted) {
                sendEventWithData(291, null);
            }
        }

        // Shows the running or paused look that results from the start rule.
        updatePauseState(isRunning);
        // Scrolls to the week that holds the current time. -1, meaning none was found, is ignored
        // by scrollToPosition.
        scrollToPosition(pendingScrollIndex);

        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(activity).sendBroadcast(
                new Intent(TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rTDxDNUwtQjtPL0QkQTVUMFQoRHBZbUYNQTNNIE4nXydUMlIgRUQ=",
                        "testflag")));
    }

    private void onViewsReady(Context context) {
    }

    /**
     * Static, so the observer lambda in onViewCreated captures only the context. Both null and
     * false skip the broadcast, and only true sends it.
     */
    private static void onEnabledStateChanged(Context context, Boolean enabled) {
        if (StepUtils.isDebugMode()) {
            FileLogger.getInstance().error(TextDecoder.decode("KXUbTXU=", "testflag"),
                    TextDecoder.decode("F2EAYTZvHm4CbwZkA2RPPSA=", "testflag") + enabled);
        }
        if (enabled != null && enabled) {
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).sendBroadcast(
                    new Intent(TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rTDxDNUwtQjtPL0QkQTVUMFciQm5HZ0kbRStSIEE3WQ==",
                            "testflag")));
        }
    }

    /**
     * The extras mark the instructions as opened from this screen rather than from setup. A null
     * context opens nothing.
     */
    private static void openInstructions(Context context, View view) {
        if (context != null) {
            Intent intent = new Intent(context, InstructionsActivity.class);
            intent.putExtra(InstructionsActivity.EXTRA_FROM_SETUP, false);
            intent.putExtra(InstructionsActivity.EXTRA_FROM_TODAY, true);
            StepUtils.startActivitySafe(context, intent);
        }
    }

    /**
     * The sync icon spins only while the sync feature flag is on: one full turn every 2.5 s around
     * its centre, repeating without end.
     */
    private void startSyncAnimation() {
        Context context = getContext();
        if (context != null && syncIcon != null && FeatureFlags.enableForcedX(context)) {
            syncIcon.setVisibility(View.VISIBLE);
            // The rotation is built once and reused for every later sync.
            if (syncRotateAnimation == null) {
                syncRotateAnimation = new android.view.animation.RotateAnimation(0, 360,
                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                syncRotateAnimation.setDuration(2500L);
                syncRotateAnimation.setInterpolator(new android.view.animation.LinearInterpolator());
                syncRotateAnimation.setRepeatCount(Animation.INFINITE);
                syncRotateAnimation.setFillAfter(true);
            }
            // Started only when the icon has no animation attached, so repeated sync-start
            // broadcasts do not restart the turn from 0 degrees.
            if (syncIcon.getAnimation() == null) {
                syncIcon.startAnimation(syncRotateAnimation);
            }
        }
    }

    /**
     * Built on first use by startSyncAnimation and kept for the life of the fragment.
     */
    private Animation syncRotateAnimation = null;

    private void updateTitles() {
        if (title1View == null || title2View == null) {
            return;
        }
        // The formatted string may carry two lines. For example, "A\nB" gives title1 "A" and
        // title2 "B". When there is no line break, or it is the first character, title1 is hidden
        // and the whole string goes to title2.
        String t2 = getString(2131886732, AnnualReportManager.getPreviousYearText());
        int sep = t2.indexOf("\n");
        String t1 = "";
        if (sep > 0) {
            t1 = t2.substring(0, sep);
            t2 = t2.substring(sep + 1);
            title1View.setText(t1);
        } else {
            title1View.setVisibility(View.GONE);
        }
        title2View.setText(t2);
    }

    /**
     * With useCache the newest week item is patched in place when possible. Otherwise, or without
     * useCache, the whole list is rebuilt. Either way the adapter receives the full list and a
     * full change notice. weekAdapter must exist, so this may only run between setupContent and
     * onDestroyView.
     */
    public void reloadWeek(Context context, boolean useCache) {
        // The repository's cached list is passed straight through. Its identity is what
        // updateLastWeekItem compares against lastRecords.
        ArrayList<DailySteps> records = StepRepository.getCachedRecords();
        boolean isRebuild = true;
        if (useCache) {
            boolean canPartialUpdate = updateLastWeekItem(context, records);
            isRebuild = !canPartialUpdate;
        }
        if (isRebuild) {
            buildWeekItems(context, records);
        }
        weekAdapter.setMonths(weekItems);
        weekAdapter.notifyDataSetChanged();
        // Stored after the adapter update, so the next cached reload can patch against this same
        // list.
        lastRecords = records;
    }

    /**
     * Builds one ChartData per week, going back in time from the first record, and notes which
     * week holds the current time.
     */
    private void buildWeekItems(Context context, ArrayList<DailySteps> records) {
        ArrayList<ChartData> items = new ArrayList<>();
        int todayIndex = -1;

        // An empty record list leaves weekItems empty and pendingScrollIndex at -1.
        if (records.size() != 0) {
            long rawFirstMillis = records.get(0).dayStart;
            long rawLastMillis = records.get(records.size() - 1).dayStart;
            int firstWeekday = DateUtils.getTodayWeekday();
            long todayDate = DateUtils.getTodayDateNumber();
            // indexDiff comes from today's weekday and date number. Moving the last record's date
            // back by that many days gives the lower bound where the loop stops.
            int indexDiff = DateUtils.getWeekIndexForStart(firstWeekday, todayDate);
            Calendar lastCal = DateUtils.parseDate(rawLastMillis);
            lastCal.add(Calendar.DATE, -indexDiff);
            long lastWeekStartMillis = lastCal.getTimeInMillis();
            Calendar startCal = DateUtils.parseDate(rawFirstMillis);
            long startWeekMillis = startCal.getTimeInMillis();
            long now = System.currentTimeMillis();

            // Worked example: with the first record at day 0, the last record 20 days earlier and
            // indexDiff 3, the bound is 23 days back. Weeks start at 0, -7, -14 and -21 days, and
            // -28 ends the loop, giving 4 items.
            while (startWeekMillis >= lastWeekStartMillis) {
                // 691200000 ms = 8 days
                if (now >= startWeekMillis && now < 691200000L + startWeekMillis
                        && now < DateUtils.addDaysCopy(startCal, 7)) {
                    todayIndex = items.size();
                }

                ChartData item = new ChartData(context, records, true,
                        startWeekMillis, 1, 0, firstWeekday);
                items.add(item);
                // Steps back one calendar week. startCal carries the loop, and startWeekMillis is
                // reread from it each time.
                startCal.add(Calendar.DATE, -7);
                startWeekMillis = startCal.getTimeInMillis();
            }
        }

        weekItems = items;
        pendingScrollIndex = todayIndex;
    }

    /**
     * The edit icon carries a dot until the user has clicked it once, unless the flag check below
     * hides the dot anyway.
     */
    private void updateEditIcon(ImageView imageView, boolean userClicked) {
        Context context = imageView.getContext();
        int flagValue = StepUtils.accessIntPref(context,
                TextDecoder.decode("GGUNXxdkAHQxcxNlFl8MbA5jWmVk", "testflag"), null, 0);
        // A stored value of 0 means the edit button was never clicked. Any other value is treated
        // as clicked, and the dot never shows again.
        boolean hasEditFlag = flagValue != 0;
        boolean hideDot = true;
        if (!hasEditFlag) {
            // The first real click stores 1, and hideDot stays true, so the dot disappears right
            // away.
            if (userClicked) {
                StepUtils.accessIntPref(context, TextDecoder.decode("GGUNXxdkAHQxcxNlFl8MbA5jWmVk", "testflag"),
                        Integer.valueOf(1), 0);
            } else {
                // Before any click, the dot is shown only when FeatureChecks.isFlag38Off returns
                // true.
                hideDot = !FeatureChecks.isFlag38Off(context);
            }
        }
        // Picks the night or light drawable, each in a plain and a dotted form.
        boolean darkMode = ThemeUtils.Companion.isDarkMode(imageView.getContext());
        @DrawableRes int iconRes;
        if (hideDot) {
            iconRes = darkMode
                    ? R.drawable.ic_edit_big_night
                    : R.drawable.ic_edit_big_light;
        } else {
            iconRes = darkMode
                    ? R.drawable.ic_edit_big_night_with_dot
                    : R.drawable.ic_edit_big_light_with_dot;
        }
        imageView.setImageResource(iconRes);
    }

    private void updateYearReport() {
        Context context = getContext();
        if (context == null) {
            return;
        }
        // The visibility before any change is kept, so the card chain is re-evaluated only when
        // this call changes it.
        int visibilityBefore = yearReportLayout.getVisibility();
        LocaleUtils.ensureLanguage(context, MainActivity.localeSetting);
        AnnualReportManager manager = AnnualReportManager.INSTANCE;
        boolean isYearReportReady = manager.checkAndMarkStored(context);
        if (isYearReportReady) {
            long currentTime = System.currentTimeMillis();
            // Debug builds log the current time under a fixed tag.
            if (StepUtils.isDebugMode()) {
                Log.e(TextDecoder.decode("KmUVciBlGW8cdDJ0D2xCdAhkUHk=", "testflag"),
                        TextDecoder.decode("BnAQYQZlMGUPcjVlFm8ddDhBUmhbZSllPXQAbUnl_JuWu87m5aWPnPEg", "testflag")
                        + currentTime);
            }

            int year = AnnualReportManager.getPreviousYear();
            // The current time is passed as the default. An alarm is scheduled only when the
            // returned value equals that default.
            long recordedTime = manager.getTimeOrDefault(context, currentTime, year);
            if (currentTime == recordedTime) {
                AlarmScheduler.scheduleSavedAlarm(context);
            }

            // Once the notify flag is true, the card stays hidden and the report moves to the
            // inbox menu entry. refreshOptionsMenu(true) skips re-checking readiness, since it is
            // already known here.
            boolean isYearReportShowed = AnnualReportManager.INSTANCE.setNotifyFlagI(context, null);
            if (isYearReportShowed) {
                stopYearReportAnimation();
                if (yearReportLayout != null) {
                    yearReportLayout.setVisibility(View.GONE);
                }
                refreshOptionsMenu(true);
            } else if (yearReportLayout != null) {
                // While the flag is false the card is shown, its titles are refreshed with the
                // previous year, and the animation plays.
                yearReportLayout.setVisibility(View.VISIBLE);
                updateTitles();
                playYearReportAnimation();
            }
        } else if (yearReportLayout != null && yearReportLayout.getVisibility() == View.VISIBLE) {
            yearReportLayout.setVisibility(View.GONE);
            stopYearReportAnimation();
            manager.setNotifyFlagI(context, true);
            refreshOptionsMenu(false);
        }
        // handleRefresh(1) reaches updateInsight(false), so showing this card hides the insight
        // card, and hiding it lets the insight card return.
        if (yearReportLayout != null && visibilityBefore != yearReportLayout.getVisibility()) {
            handleRefresh(1);
        }
    }

    /**
     * Returns true only after replacing the first week item in place. Any false return makes
     * reloadWeek rebuild the whole list.
     */
    private boolean updateLastWeekItem(Context context, ArrayList<DailySteps> records) {
        int recordCount = records.size();
        // Requires the same record list instance as last time, at least one record, and more than
        // one existing week item.
        if (weekItems == null || records != lastRecords || recordCount == 0 || weekItems.size() <= 1) {
            return false;
        }

        int lastGroupSize = weekItems.size();
        // This is a ceiling division by 7. For example, 15 records give (15 + 6) / 7 = 3, so fewer
        // than 3 week items force a rebuild.
        int expectedGroupCount = (recordCount + 6) / 7;
        if (lastGroupSize < expectedGroupCount) {
            return false;
        }

        long newestMillis = records.get(0).dayStart;
        long lastWeekStartMillis = weekItems.get(0).getStartMillis();
        int firstWeekday = DateUtils.getTodayWeekday();
        Calendar latestCal = DateUtils.parseDate(newestMillis);
        long newestWeekStartMillis = latestCal.getTimeInMillis();
        // A first record that starts before the current first week means the weeks have shifted,
        // so a rebuild is needed.
        if (newestWeekStartMillis < lastWeekStartMillis) {
            return false;
        }

        ChartData partialItem = new ChartData(context, records, true,
                newestWeekStartMillis, 1, 0, firstWeekday);
        // The new chart must cover the same start as the item it replaces. Otherwise the first
        // record has moved into another week, which needs a rebuild.
        if (partialItem.getStartMillis() != lastWeekStartMillis) {
            return false;
        }

        weekItems.set(0, partialItem);
        return true;
    }

    private void updateAchievement(Context context) {
        if (context == null) {
            return;
        }

        LocaleUtils.ensureLanguage(context, MainActivity.localeSetting);
        // The leading track decides whether the card shows. The top source level is read whether
        // or not a track exists.
        achievement = UnlockText.findLeadingTrack(context);
        int reportLevel = UnlockText.findTopSourceLevel(context);
        if (achievement == null) {
            achievementLayout.setVisibility(View.GONE);
        } else {
            achievementLayout.setVisibility(View.VISIBLE);
            // bindViews fills the card's views and returns the progress. A negative value means no
            // progress bar applies, and the full description is shown in its place.
            float progress = achievement.bindViews(
                    achievementBgIcon,
                    achievementFgIcon,
                    achievementTitleText,
                    achievementDescText,
                    achievementDescFullText);

            if (progress >= 0.0f) {
                achievementProgress.setVisibility(View.VISIBLE);
                achievementDescText.setVisibility(View.VISIBLE);
                achievementDescFullText.setVisibility(View.INVISIBLE);
                achievementProgress.setProgress(1, progress);
            } else {
                achievementProgress.setVisibility(View.INVISIBLE);
                achievementDescText.setVisibility(View.INVISIBLE);
                achievementDescFullText.setVisibility(View.VISIBLE);
            }

            // Base sizes are set on each call before measuring, so text shrunk by an earlier call
            // does not carry over.
            achievementTitleText.setTextSize(16.0f);
            achievementDescText.setTextSize(12.0f);
            int horizontalPadding = 0;
            if (paddingGroup.getVisibility() == View.VISIBLE) {
                int padding = DimenUtil.dpToPx(context, 12.0f);
                horizontalPadding = padding * 2;
            }

            // Measures the card at the screen width minus any tab-mode padding, with an unbounded
            // height, to find how much width the title and description receive.
            int parentW = context.getResources().getDisplayMetrics().widthPixels
                    - horizontalPadding;
            int exactSpec = android.view.View.MeasureSpec.EXACTLY;
            int unspecifiedSpec = android.view.View.MeasureSpec.UNSPECIFIED;
            achievementLayout.measure(
                    android.view.View.MeasureSpec.makeMeasureSpec(parentW, exactSpec),
                    android.view.View.MeasureSpec.makeMeasureSpec(0, unspecifiedSpec));
            int titleMeasuredW = achievementTitleText.getMeasuredWidth();
            int descMeasuredW = achievementDescText.getMeasuredWidth();
            int total = titleMeasuredW + descMeasuredW;
            float titleW = ViewUtils.getTextWidth(achievementTitleText);
            float descW = ViewUtils.getTextWidth(achievementDescText);
            // The description is given room for its text plus about 11%. For example, a 90 px text
            // width needs 100 px.
            float enoughDescW = descW / 0.9f;
            boolean notEnough = descMeasuredW < enoughDescW
                    || titleMeasuredW < titleW;
            // When either view is narrower than its text needs, the combined width is split in
            // proportion to their needs.
            if (notEnough) {
                // Split the available width between title and description by their text widths
                float titleRatio = titleW / (enoughDescW + titleW);
                ConstraintSet set = new ConstraintSet();
                set.clone(achievementLayout);
                int optTitleW = (int) (total * titleRatio);
                int optDescW = total - optTitleW;
                set.constrainWidth(R.id.tv_achievement_title, optTitleW);
                set.constrainWidth(R.id.tv_achievement_desc, optDescW);
                set.applyTo(achievementLayout);
                ViewUtils.shrinkTextToWidth(achievementTitleText, optTitleW);
                ViewUtils.shrinkTextToWidth(achievementDescText, (int) (optDescW * 0.9f));
            }
        }

        // Event 263 is sent with the level whenever it is 0 or more, even when no track is shown.
        if (reportLevel >= 0) {
            sendEvent(263, reportLevel, false);
        }
    }

    private void updateInsight(boolean safe) {
        // true always builds a new helper, so a new tip is chosen. false keeps the current helper
        // and builds one only if there is none yet.
        if (safe || insightHelper == null) {
            insightHelper = new EntranceTipCard();
        }

        Context context = getContext();
        if (context == null) {
            return;
        }

        // The year report card outranks this one. While the report is visible the insight card is
        // hidden, and the chain moves on to the achievement card.
        if (isAnyCardVisible(2)) {
            insightLayout.setVisibility(View.GONE);
            handleRefresh(2);
            return;
        }

        InsightPrefs.InsightPrefsCompanion prefsCompanion = InsightPrefs.companion;
        int prefFlag = prefsCompanion.getStoredFlag(context);
        // The return value is unused here. logInsightEvent reads the same value again itself.
        prefsCompanion.getSavedValue(context);
        int todayNumber = (int) DateUtils.getTodayDateNumber();

        // Mode -1 means there is no tip to show: the card is hidden, the event check still runs
        // with -1, and the animation stops.
        if (insightHelper.getMode() == -1) {
            insightLayout.setVisibility(View.GONE);
            logInsightEvent(context, -1);
            if (insightAnimation != null) {
                insightAnimation.cancelAnimation();
            }
        } else {
            logInsightEvent(context, insightHelper.getMode());
            // The mode shown is saved before the card appears. logInsightEvent above has already
            // compared it with the saved value from before this save.
            prefsCompanion.saveCode(context, insightHelper.getMode());
            insightLayout.setVisibility(View.VISIBLE);
            insightTitleView.setText(insightHelper.getSecondaryTipText(context));
            CharSequence description = insightHelper.getTipText(context);
            // Without a description the title may use up to 4 lines. When it exceeds 3 lines it
            // drops to the 14 dp size. With a description the title is held to 2 lines.
            if (TextUtils.isEmpty(description)) {
                insightTitleView.setMaxLines(4);
                insightDescText.setVisibility(View.GONE);
                if (insightTitleView.getLineCount() > 3) {
                    insightTitleView.setTextSize(
                            TypedValue.COMPLEX_UNIT_PX,
                            getResources().getDimensionPixelSize(R.dimen.cm_dp_14));
                }
            } else {
                insightTitleView.setMaxLines(2);
                insightDescText.setVisibility(View.VISIBLE);
                insightDescText.setText(description);
            }

            int rawRes = insightHelper.getEntranceRawRes();
            insightAnimation.setAnimation(rawRes);
            insightAnimation.playAnimation();
            int mode = insightHelper.getMode();
            int targetFlag = mode;
            // Modes 10 and 11 share one shown-today entry, stored as 11.
            if (targetFlag == 10 || targetFlag == 11) {
                targetFlag = 11;
            }
            String value = InsightPrefs.getOrSaveString(context,
                    TextDecoder.decode("HmEdbi1pB3MHZw90OXMHb3c=", "testflag"), null, "");
            // isInsightShown returns true when today's entry for this mode is missing, so
            // notShowed means the tip has not yet been counted today.
            boolean notShowed = isInsightShown(context, targetFlag, value);

            // A mode 8 tip is not counted while the stored flag is set, meaning it is anything
            // other than -1.
            if (notShowed && !(mode == 8 && prefFlag != -1)) {
                AnalyticsLogger.instance.incrementCount(getContext(), TextDecoder.decode("B3IVYxlfAG4daQBodA==", "testflag"),
                        TextDecoder.decode("HmEdbi1pB3MHZw90OXMHb3c=", "testflag"));
                // Stored entries are encoded as mode * 100000000 + date
                String valueMore = String.valueOf(targetFlag * 100000000 + todayNumber);
                if (!TextUtils.isEmpty(value)) {
                    // The stored list is discarded when it does not contain today's number as a
                    // substring, so entries from other days are dropped. Otherwise the new entry
                    // is appended after a separator.
                    if (!value.contains("" + todayNumber)) {
                        value = "";
                    }
                    if (!TextUtils.isEmpty(value)) {
                        valueMore = value + TextDecoder.decode("LA==", "testflag") + valueMore;
                    }
                }
                InsightPrefs.getOrSaveString(context,
                        TextDecoder.decode("HmEdbi1pB3MHZw90OXMHb3c=", "testflag"),
                        valueMore,
                        "");
            }

            // Mode 13 also records today's number in its own int pref.
            if (mode == 13) {
                InsightPrefs.getOrSaveInt(context, TextDecoder.decode("Gm4HaRVoHV8NYRVkOXMHbxBfVWFGZQA3EGF5", "testflag"),
                        todayNumber, 0);
            }

            lastLevel = mode;
        }
        // Always ends by re-evaluating the achievement card, whether the insight card ended up
        // shown or hidden.
        handleRefresh(2);
    }

    /**
     * Returns true when no stored entry matches today's day number and the target mode, meaning
     * the tip has not been counted today. It returns false on a match or on any entry that fails
     * to parse.
     */
    private boolean isInsightShown(Context context, int target, String currentValue) {
        boolean done = true;
        if (TextUtils.isEmpty(currentValue)) {
            done = false;
        }
        if (!done) {
            return true;
        }

        try {
            String[] valuesArray = currentValue.split(TextDecoder.decode("LA==", "testflag"));
            if (valuesArray != null && valuesArray.length > 0) {
                int count = valuesArray.length;
                int expected = (int) DateUtils.getTodayDateNumber();
                for (int i = 0; i < count; i++) {
                    String s = valuesArray[i];
                    int numVal = Integer.parseInt(s);
                    // Each entry splits back into day and mode. For example, 1100000042 gives date
                    // 42 and mode 11.
                    int date = numVal % 100000000;
                    int mode = (int) (numVal / 100000000);
                    if (date == expected && mode == target) {
                        return false;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A malformed entry counts as already shown, so a broken pref stops further counting
            // instead of throwing.
            return false;
        }
        return true;
    }

    /**
     * Counts at most one insight-view event per call, based on the stored flag, the saved mode
     * value and the stored times. Debug logging just labels the case that matched.
     */
    private void logInsightEvent(Context context, int mode) {
        boolean log = false;
        InsightPrefs.InsightPrefsCompanion prefsCompanion = InsightPrefs.companion;
        int prefFlag = prefsCompanion.getStoredFlag(context);
        int prefValue = prefsCompanion.getSavedValue(context);
        int todayNumber = (int) DateUtils.getTodayDateNumber();
        boolean isColorMode = prefValue == 11 || prefValue == 10;
        boolean isSixtyMode = prefValue == 9;
        boolean isBiggerMode = prefValue == 13;
        long sixtyTime = prefsCompanion.getStoredTime(context);
        // Case one: the flag equals today, the saved value is 10 or 11, the new mode is above 11
        // or -1, the flag differs from the stored time, and the cached JSON holds -1 under the key
        // below.
        if (-1 != prefFlag && prefFlag == todayNumber && isColorMode
                && (mode > 11 || mode == -1) && prefFlag != sixtyTime) {
            JSONObject insightState = prefsCompanion.loadCache(context);
            if (insightState != null
                    && -1 == insightState.optInt(TextDecoder.decode("Fm4AchNuCmUxdBVlCGQwbgh3", "testflag"))) {
                log = true;
                if (StepUtils.isLogEnabled()) {
                    Log.d(TextDecoder.decode("Gm4HaRVoHV8IcgZn", "testflag"),
                            TextDecoder.decode("B3IRbhbp6IeLiNfk3ouGmerki4bdvNPo86qAitvmwoiWpLE=", "testflag"));
                }
            }
        } else if (-1 != prefFlag && prefFlag != todayNumber) {
            long allowColorPromote = prefsCompanion.getLastRequestTime(context);
            long allowBigPromote = prefsCompanion.getLastPrompt(context);
            if (isSixtyMode && prefFlag != allowColorPromote) {
                log = true;
                if (StepUtils.isLogEnabled()) {
                    Log.d(TextDecoder.decode("Gm4HaRVoHV8IcgZn", "testflag"),
                            TextDecoder.decode("MWUHdJqHw-XkqIG27uXLsQ==", "testflag"));
                }
            } else if (isColorMode && prefFlag != sixtyTime) {
                log = true;
                if (StepUtils.isLogEnabled()) {
                    Log.d(TextDecoder.decode("Gm4HaRVoHV8IcgZn", "testflag"),
                            TextDecoder.decode("J3IRbhbo7qqLis_m0IiKpLE=", "testflag"));
                }
            } else if (isBiggerMode && prefFlag != allowBigPromote) {
                log = true;
                if (StepUtils.isLogEnabled()) {
                    Log.d(TextDecoder.decode("Gm4HaRVoHV8IcgZn", "testflag"),
                            TextDecoder.decode("REQVeZqHw-XkqIG27uXLsQ==", "testflag"));
                }
            }
        }

        if (log) {
            AnalyticsLogger.instance.incrementCount(getContext(), TextDecoder.decode("B3IVYxlfAG4daQBodA==", "testflag"),
                    TextDecoder.decode("HmEdbi1pB3MHZw90OXYObg5zaA==", "testflag"));
        }
    }

    /**
     * Hides the card and then re-evaluates the achievement card, which comes after it in the
     * chain.
     */
    private void hideInsight() {
        if (insightLayout != null) {
            insightLayout.setVisibility(View.GONE);
        }
        handleRefresh(2);
    }

    // Cards by rank: 1 year report, 2 insight, 4 achievement; checks the cards ranked before maxLimit
    private boolean isAnyCardVisible(int maxLimit) {
        for (int i = 0; i < 4; i++) {
            int flag = 1 << i;
            // Only flags below maxLimit are checked. For example, 2 checks the year report alone,
            // while 4 would also check the insight card.
            if (flag >= maxLimit) {
                continue;
            }
            boolean result;
            switch (flag) {
                case 2:
                    result = insightLayout != null
                            && insightLayout.getVisibility() == View.VISIBLE;
                    break;
                case 1:
                    result = yearReportLayout != null
                            && yearReportLayout.getVisibility() == View.VISIBLE;
                    break;
                case 4:
                    result = achievementLayout != null
                            && achievementLayout.getVisibility() == View.VISIBLE;
                    break;
                // Flag 8, the last loop value, has no card and never counts as visible.
                default:
                    result = false;
                    break;
            }
            if (result) {
                return true;
            }
        }
        return false;
    }

    /**
     * The running look shows the pause entry, a fully opaque counter and the unit label. The
     * paused look shows the resume entry, a half-transparent counter and the paused label. The
     * popup views are skipped until they exist.
     */
    private void updatePauseState(boolean state) {
        if (state) {
            if (pauseIcon != null) {
                pauseIcon.setImageResource(R.drawable.ic_count_pause);
            }
            if (pausePlayText != null) {
                pausePlayText.setText(2131886588);
            }
            stepCounterText.setAlpha(1.0f);
            stepUnitText.setVisibility(View.VISIBLE);
            pausedText.setVisibility(View.INVISIBLE);
        } else {
            if (pauseIcon != null) {
                pauseIcon.setImageResource(R.drawable.ic_count_resume);
            }
            if (pausePlayText != null) {
                pausePlayText.setText(2131886668);
            }
            stepCounterText.setAlpha(0.5f);
            stepUnitText.setVisibility(View.INVISIBLE);
            pausedText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The runnable is posted on stepUnitText, so removing its callbacks there stops any pending
     * tick before the reference is dropped.
     */
    private void cancelStepAnimator() {
        if (stepCountAnimator != null) {
            stepUnitText.removeCallbacks(stepCountAnimator);
            stepCountAnimator = null;
        }
    }

    private void refreshData(Context context) {
        LocaleUtils.ensureLanguage(context, MainActivity.localeSetting);

        // The new target is set before the animation starts. displaySteps keeps the old on-screen
        // value as the starting point.
        totalSteps = StepUtils.sTodaySteps;

        float distance = SpeedCalculator.getInstance(context).ticksToDistance(StepUtils.sTodaySteps);
        // Distance is floored at MainActivity.minDistance and converted to miles for any nonzero
        // unit type. The label is switched to match.
        distance = Math.max(MainActivity.minDistance, distance);
        int unitType = StepUtils.getUnitType(context);
        if (unitType != 0) {
            distance = SpeedCalculator.kilometersToMiles(distance);
            distanceLabelText.setText(2131886924);
        } else {
            distanceLabelText.setText(2131886921);
        }
        BigDecimal distbd = BigDecimal.valueOf(distance);
        // Rounded half-up to 2 decimals, so 1.235 km shows as 1.24. Calories below are rounded to
        // 1 decimal, so 12.35 shows as 12.4.
        distbd = distbd.setScale(2, BigDecimal.ROUND_HALF_UP);
        distance = distbd.floatValue();
        distanceText.setText(String.valueOf(distance));

        float walkingCalorie = (float) StepUtils.sTodayCalorie;
        BigDecimal bd = BigDecimal.valueOf(walkingCalorie);
        bd = bd.setScale(1, BigDecimal.ROUND_HALF_UP);
        walkingCalorie = bd.floatValue();
        calorieText.setText(String.valueOf(walkingCalorie));

        // Seconds are turned into fractional minutes (90 s gives 1.5). The text is applied only
        // while the fragment is added.
        String walkingText = DateUtils.formatDurationWithUnits(context, StepUtils.sTodaySeconds / 60f, false);
        if (isAdded()) {
            ViewUtils.setTextWithAutoSize(walkingTimeText, walkingText);
        }

        animateSteps(context);

        if (FeatureFlags.isAlwaysOn(context)) {
            updateAchievement(context);
        }

        // When nothing has been shown yet but steps exist, the insight data and today's data are
        // refreshed off the main thread. The thread holds only the application context, not the
        // fragment's context.
        if (displaySteps == 0 && StepUtils.sTodaySteps > 0 && totalSteps > 0) {
            Context appContext = context.getApplicationContext();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    InsightPrefs.companion.refreshWith(appContext);
                    StepUtils.refreshTodayData(appContext);
                }
            }).start();
        }
    }

    /**
     * Settles any running count, then either starts a new count-up from displaySteps or jumps
     * straight to totalSteps.
     */
    private void animateSteps(Context context) {
        // A count still in progress runs one more tick so displaySteps moves ahead before the
        // animator is cancelled. The new count then starts from there.
        boolean wasAnimating = stepCountAnimator != null && !stepCountAnimator.isTimeUp();
        if (wasAnimating) {
            stepCountAnimator.run();
        }
        cancelStepAnimator();

        int diff = totalSteps - displaySteps;
        int delay = 30;
        int duration = 1000;
        // Only increases are animated. A rise of exactly 1 with no count running jumps at once, as
        // does a drop. For example, 1000 to 1001 jumps, while 1000 to 1500 counts up over 1 s in
        // ticks 30 ms apart.
        if (diff > 0 && (wasAnimating || diff != 1)) {
            stepCountAnimator = new StepCountAnimator(delay, displaySteps, duration);
            stepUnitText.postDelayed(stepCountAnimator, stepCountAnimator.getDelay());
        } else {
            displaySteps = totalSteps;
            stepCounterText.setText(String.valueOf(displaySteps));
            stepUnitText.setText(LocaleUtils.getIntPluralString(context, displaySteps));
        }
    }

    void sendRefreshBroadcast(Context context) {
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).sendBroadcast(
                new Intent(TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rTDxDNUwtQjtPL0QkQTVUMEEkVHhPfF8cTD1DLkVE",
                        "testflag")));
    }

    /**
     * null makes the method check readiness itself. The menu is rebuilt only when the report is
     * ready and the notify flag is true, which is the state in which onCreateOptionsMenu shows the
     * inbox entry.
     */
    private void refreshOptionsMenu(Boolean check) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        if (check == null) {
            check = AnnualReportManager.INSTANCE.checkAndMarkStored(context);
        }
        boolean isShow = check;
        if (isShow) {
            boolean isShowed = AnnualReportManager.INSTANCE.setNotifyFlagI(context, null);
            if (isShowed) {
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    activity.invalidateOptionsMenu();
                }
            }
        }
    }

    private void playYearReportAnimation() {
        if (yearReportAnimation == null || getContext() == null) {
            return;
        }

        // Repeat mode 1 with count -1 loops the animation without end.
        yearReportAnimation.setRepeatMode(1);
        yearReportAnimation.setRepeatCount(-1);
        AssetManager assetManager = getContext().getAssets();
        if (assetManager != null) {
            // A max frame of 0 or less means no composition is loaded yet, so the JSON is read
            // from assets on first play. Later calls resume from where stopYearReportAnimation
            // paused.
            boolean justStart = yearReportAnimation.getMaxFrame() <= 0;
            if (justStart) {
                String jsonString = AssetStringLoader.readAsset(assetManager, TextDecoder.decode("CnIrYhNuB2Vy", "testflag"));
                if (!TextUtils.isEmpty(jsonString)) {
                    yearReportAnimation.setAnimationFromJson(jsonString, TextDecoder.decode("CnIrYhNuB2Vy", "testflag"));
                }
                // playAnimation runs even when the asset text came back empty.
                yearReportAnimation.playAnimation();
            } else {
                yearReportAnimation.resumeAnimation();
            }
        }
    }

    private void stopYearReportAnimation() {
        if (yearReportAnimation != null) {
            // Listeners are removed and the animation is paused rather than cancelled, so the
            // current frame is kept for the next resume.
            yearReportAnimation.removeAllAnimatorListeners();
            yearReportAnimation.pauseAnimation();
        }
    }

    private void releaseYearReportAnimation() {
        if (yearReportAnimation != null) {
            // Pausing first and then cancelling leaves the view idle. Nulling the field stops
            // later play and stop calls until bindViews sets it again.
            stopYearReportAnimation();
            yearReportAnimation.cancelAnimation();
            yearReportAnimation = null;
        }
    }

    private void hideYearReportAndRefresh() {
        if (yearReportLayout != null) {
            yearReportLayout.setVisibility(View.GONE);
            stopYearReportAnimation();
        }

        Context context = getContext();
        if (context == null) {
            return;
        }

        // handleRefresh(1) re-evaluates the insight card now that the report is gone. The menu is
        // then rebuilt so its inbox entry follows the flags.
        handleRefresh(1);
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.invalidateOptionsMenu();
        }
    }

    // Refreshes the card ranked right after the given one
    private void handleRefresh(int flag) {
        Context context = getContext();
        if (context == null) {
            return;
        }

        // The switch value is flag * 2. For example, flag 1 gives 2 (insight) and flag 2 gives 4
        // (achievement), while flag 4 gives 8 and does nothing.
        switch (flag * 2) {
            case 1:
                updateYearReport();
                break;
            case 2:
                updateInsight(false);
                break;
            case 4:
                updateAchievement(getContext());
                break;
            default:
                break;
        }
    }

    /**
     * Looks up the entries inside the given popup content rather than the fragment's fields. GONE
     * removes both entries from the popup's layout.
     */
    private void setPlayPauseVisible(View v, boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        View pauseIcon = v.findViewById(R.id.iv_play_pause);
        View pausePlay = v.findViewById(R.id.tv_play_pause);
        if (pauseIcon != null) {
            pauseIcon.setVisibility(visibility);
        }
        if (pausePlay != null) {
            pausePlay.setVisibility(visibility);
        }
    }

    private void selectStatisticsTab() {
        FragmentActivity activity = getActivity();
        if (!(activity instanceof MainActivity)) {
            return;
        }

        MainActivity mainActivity = (MainActivity) activity;
        // Needs a MainActivity host with a tab selector and at least 4 tabs. The tab at index 3 is
        // then selected with false as the second argument.
        if (tabLayout == null || mainActivity.tabSelector == null || 3 >= tabLayout.getTabCount()) {
            return;
        }

        TabLayout.Tab tab = tabLayout.getTabAt(3);
        if (tab != null) {
            mainActivity.tabSelector.selectTab(tab, false);
        }
    }

    @Override
    public String getPageName() {
        return TextDecoder.decode("J28QYQvpyLU=", "testflag");
    }

    @Override
    public int getIconRes() {
        return R.drawable.ic_home;
    }

    @Override
    public String getScreenTag() {
        return TextDecoder.decode("B28QYQtfGmgBdw==", "testflag");
    }

    @Override
    public int getTitleRes() {
        return 2131886873;
    }

    /**
     * The popup is inflated once and reused, and its entry views are bound only then. Opening it
     * stores the plain-icon pref, which replaces the dotted more icon until onCreateOptionsMenu clears the pref
     * again.
     */
    public void showMenuPopup() {
        Context context = getContext();
        if (menuIcon == null || context == null) {
            return;
        }
        // The close icon shows while the popup is open. The dismiss listener below restores the
        // plain more icon.
        menuIcon.setImageResource(R.drawable.ic_menu_close);

        boolean isPlainIcon = StepUtils.getBooleanDefaultFalse(context,
                TextDecoder.decode("GGUNXwZvDWEXXwplCHUwYwtpUmtXZA==", "testflag"));
        if (!isPlainIcon) {
            StepUtils.saveBooleanPref(context, TextDecoder.decode("GGUNXwZvDWEXXwplCHUwYwtpUmtXZA==", "testflag"), true);

            // noOpInit runs only on the first open that sets the pref, and only when the rate stub
            // is not shown.
            if (!StepUtils.isShowRateStub(context)) {
                StepUtils.noOpInit(context);
            }
        }

        // Inflated once. The pause, turn-off, reset and training entries are bound only here and
        // then reused on every later open.
        if (menuPopup == null) {
            View popupView = LayoutInflater.from(context)
                    .inflate(R.layout.dialog_menu_pop, null);

            pauseIcon = popupView.findViewById(R.id.iv_play_pause);
            pausePlayText = popupView.findViewById(R.id.tv_play_pause);
            // Shared by turn-off, reset and training: it dismisses first, then sends event 261
            // with the tapped entry's id.
            View.OnClickListener menuClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    menuPopup.dismiss();
                    sendEvent261(v.getId());
                }
            };
            // Pause dismisses the popup, toggles the counter, and broadcasts a refresh so other
            // listeners see the new state.
            pauseIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    menuPopup.dismiss();
                    togglePause(v.getContext());
                    sendRefreshBroadcast(v.getContext());
                }
            });
            turnOffIcon = popupView.findViewById(R.id.iv_turn_off);
            resetIcon = popupView.findViewById(R.id.iv_reset);
            trainingText = popupView.findViewById(R.id.tv_training);
            trainingIcon = popupView.findViewById(R.id.iv_training);
            trainingIcon.setOnClickListener(menuClick);
            turnOffIcon.setOnClickListener(menuClick);
            resetIcon.setOnClickListener(menuClick);

            // The last argument makes the popup focusable, so a touch outside dismisses it.
            menuPopup = new PopupWindow(popupView,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
            menuPopup.setBackgroundDrawable(ContextCompat.getDrawable(context,
                    ThemeUtils.Companion.resolveThemeAttr(context, R.attr.bgClrTodayMenu)));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                menuPopup.setElevation(10.0f);
            }

            menuPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if (menuIcon != null) {
                        menuIcon.setImageResource(R.drawable.ic_menu_more);
                    }
                }
            });
        }

        // The training entries are shown or hidden on every open, since the rate stub check can
        // change between opens.
        if (StepUtils.isShowRateStub(getContext())) {
            if (trainingText != null) {
                trainingText.setVisibility(View.GONE);
            }
            if (trainingIcon != null) {
                trainingIcon.setVisibility(View.GONE);
            }
        } else {
            if (trainingText != null) {
                trainingText.setVisibility(View.VISIBLE);
            }
            if (trainingIcon != null) {
                trainingIcon.setVisibility(View.VISIBLE);
            }
        }

        // Anchored to the view from onCreateOptionsMenu. The pause state is reread afterwards so the entry matches
        // the service.
        menuPopup.showAsDropDown(menuActionView);
        updatePauseState(StepUtils.isCounterServiceRunning(context));
    }

    /**
     * Reads the service state once, logs the action with a running or stopped label, and flips the
     * state. The UI receives the new state directly, without asking the service again.
     */
    public void togglePause(Context context) {
        boolean isRunning = StepUtils.isCounterServiceRunning(context);
        EventLogger.logEventWithTimestamp(
                context,
                TextDecoder.decode("lILN5fW7", "testflag"),
                TextDecoder.decode("l7jP5-eMgJ2i", "testflag"),
                TextDecoder.decode(isRunning ? "I0EhU0U=" : "IUUnVT9F", "testflag"),
                null);

        if (isRunning) {
            StepUtils.stopCount(context);
        } else {
            StepUtils.startCount(context);
        }
        updatePauseState(!isRunning);
    }

    /**
     * Refreshes the visible week charts, but only while both readiness checks pass and the list,
     * adapter and layout manager exist.
     */
    public void notifyVisibleItems() {
        Context context = getContext();
        if (context == null) {
            return;
        }
        boolean isReady = FeatureChecks.isReady(context);
        if (!isReady || !FlagManager.INSTANCE.getFlags(context).getEnabled()) {
            return;
        }
        if (weekRecycler == null || weekAdapter == null) {
            return;
        }

        LinearLayoutManager manager = (LinearLayoutManager) weekRecycler.getLayoutManager();
        if (manager == null) {
            return;
        }

        // Only the first and last visible positions are notified. With positions 2 to 4 visible,
        // items 2 and 4 are redrawn and 3 is not. Each position is checked against the item count
        // first.
        int first = manager.findFirstVisibleItemPosition();
        int end = manager.findLastVisibleItemPosition();
        int size = weekAdapter.getItemCount();
        if (first >= 0 && first < size) {
            weekAdapter.notifyItemChanged(first);
        }
        if (end >= 0 && end < size) {
            weekAdapter.notifyItemChanged(end);
        }
    }

    /**
     * Acts only in tab mode with a MainActivity host. The ad container height is applied to the
     * view only when the listener exists and reports a nonzero height.
     */
    private void showGuideTip(View v, Activity activity) {
        boolean isTabMode = TextDecoder.decode("MQ==", "testflag")
                .equals(getArgString(TextDecoder.decode("Gm4aZQBfHWFi", "testflag"), TextDecoder.decode("MA==", "testflag")));
        if (isTabMode && activity instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) activity;
            AdLayoutListener adLayoutListener = mainActivity.adLayoutListener;
            if (adLayoutListener != null && adLayoutListener.getContainerHeight() != 0) {
                int adHeight = adLayoutListener.getContainerHeight();
                AdLayoutListener.applyAdHeight(mainActivity, v, adHeight);
            }
        }
    }

    /**
     * Scrolls to whatever position ViewUtils.findCenterItemPosition returns, relying on
     * scrollToPosition's range check.
     */
    public void scrollToToday() {
        if (weekRecycler == null) {
            return;
        }
        int currrentIndex = ViewUtils.findCenterItemPosition(weekRecycler);
        scrollToPosition(currrentIndex);
    }

    private void scrollToPosition(final int index) {
        if (weekRecycler == null) {
            return;
        }

        RecyclerView.LayoutManager manager = weekRecycler.getLayoutManager();
        if (manager == null) {
            return;
        }

        // An index outside the adapter, such as the -1 from buildWeekItems, is ignored instead of
        // passed to the layout manager.
        if (weekAdapter == null || index < 0 || index >= weekAdapter.getItemCount()) {
            return;
        }

        manager.scrollToPosition(index);
    }

    public void selectWeekTab() {
        if (tabLayout != null) {
            TabLayout.Tab tab = tabLayout.getTabAt(0);
            if (tab != null) {
                tab.select();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the step-edit button routes here. Nothing happens unless the isAlwaysEnabledM flag
        // is on.
        if (R.id.iv_step_edit == v.getId()) {
            final Context context = v.getContext();
            if (FeatureFlags.isAlwaysEnabledM(context)) {
                // true records the first click, so the dot on the edit icon disappears from now
                // on.
                updateEditIcon(stepEditButton, true);
                // setPackage limits this system broadcast to receivers in the named package.
                context.sendBroadcast(
                        new Intent(TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rQiFPNUQxQTpUMVIiUTlELlRB",
                                "testflag"))
                                .setPackage(TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuZw==",
                                "testflag")));
                // The dialog is created with the current time and shown through the child fragment
                // manager.
                EditStepsDialog.Companion.newInstance(System.currentTimeMillis()).showDialog(getChildFragmentManager());
                EventLogger.logEventWithValues(
                        context,
                        TextDecoder.decode("lLzi6MyRj63L5vKw", "testflag"),
                        TextDecoder.decode("J28QYQsgjoLX5eC7gJWw", "testflag"),
                        ""
                );

                // The shared counter moves from 1 to 2, or from -1 to -2, when the event is
                // logged. Each of the two events is therefore logged once, and any other value
                // logs nothing.
                if (MainActivity.editGuideCounter == 1) {
                    MainActivity.editGuideCounter++;
                    ShowOnceTracker.logEvent(context,
                            AdPlacement.STEP_EDIT,
                            AdSlot.STATE_POSITIVE);
                } else if (MainActivity.editGuideCounter == -1) {
                    MainActivity.editGuideCounter--;
                    ShowOnceTracker.logEvent(context,
                            AdPlacement.STEP_EDIT,
                            AdSlot.STATE_NEGATIVE);
                }
                StepUtils.accessTodayClickedEdit(context, true);
            }
        }
    }

    /**
     * Counts displaySteps up from fromSteps to the shared totalSteps over duration ms, posting
     * itself every delay ms on stepUnitText. Small increases are paced so the display rises by at
     * most one step per tick.
     */
    private class StepCountAnimator implements Runnable {
        /**
         * Start of the count. In skipping mode it can be pushed later by delay so that small
         * counts stretch across the ticks.
         */
        long startTime;
        int fromSteps;
        int delay;
        int duration;
        boolean skipping = false;
        int skipCount = 0;

        StepCountAnimator(int delay, int from, int duration) {
            this.delay = delay;
            this.fromSteps = from;
            this.duration = duration;
            this.startTime = SystemClock.elapsedRealtime();

            // Skipping applies when fewer steps remain than duration / 100. For example, a rise of
            // 5 over 1000 ms qualifies, since 500 < 1000, while a rise of 10 does not.
            if ((totalSteps - from) * 100 < duration) {
                skipping = true;
                skipCount = 0;
            }
        }

        private boolean isTimeUp() {
            long now = SystemClock.elapsedRealtime();
            return now - startTime >= duration;
        }

        int getDelay() {
            return delay;
        }

        @Override
        public void run() {
            long now = SystemClock.elapsedRealtime();
            boolean isTimeUp = (now - startTime) >= duration;
            // Once the time is up the display snaps to the target, and cancelStepAnimator removes
            // this runnable and clears the field. The text is still updated below.
            if (isTimeUp) {
                if (displaySteps != totalSteps) {
                    displaySteps = totalSteps;
                }
                cancelStepAnimator();
            } else {
                long delta = now - startTime;
                // This is a linear share of the rise. For example, 500 steps at 300 ms of 1000
                // gives 150.
                int steps = (int) ((totalSteps - fromSteps) * delta / duration);
                if (skipping && steps > skipCount) {
                    // If the next tick would land exactly one step further, the start moves 30 ms
                    // later. For example, a rise of 5 at 380 ms gives steps 1 and move (410 * 5) /
                    // 1000 = 2, so the start shifts.
                    int move = (int) (delta + delay) * (totalSteps - fromSteps) / duration;
                    if (move == steps + 1) {
                        startTime += delay;
                    }
                    // Caps each skipping tick at one step above the previous one, so a rise of 5
                    // shows every number in turn.
                    if (steps > skipCount + 1) {
                        steps = skipCount + 1;
                    }
                    skipCount++;
                }
                int target = fromSteps + steps;
                // displaySteps is only raised here, never lowered, so a higher value set elsewhere
                // is kept.
                if (displaySteps < target) displaySteps = target;
                stepUnitText.postDelayed(this, delay);
            }

            // The text is updated on every tick, including the final one, as long as the fragment
            // still has a context.
            Context context = getContext();
            if (context != null) {
                stepCounterText.setText(String.valueOf(displaySteps));
                stepUnitText.setText(LocaleUtils.getIntPluralString(context, displaySteps));
            }
        }
    }
}
