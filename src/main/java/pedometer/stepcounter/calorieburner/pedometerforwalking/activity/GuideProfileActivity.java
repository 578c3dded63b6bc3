/*
 * Runs a two-page onboarding profile flow: a gender page (state 1) and a height/weight page (state
 * 2), with the page held in GuideViewModel's LiveData. Next, skip and back change pages only by
 * setting that value, and the observer registered in onCreate runs the slide animations. Gender
 * taps toggle pendingGender, which the gender Next button commits to selectedGender and StepUtils.
 * The weight Next button or skip stores the profile flags and opens MainActivity. A restore link
 * starts DriveSyncService, and the activity listens on LocalBroadcastManager for sync results,
 * opening MainActivity when a restore succeeds. onCreate must bind views before observing state
 * and register the receiver before bindListeners reads the visibility it sets.
 */
package pedometer.stepcounter.calorieburner.pedometerforwalking.activity;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Layout;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.strings.DebouncedClickHandler;

import cn.enjoytoday.shadow.ShadowLayout;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import app.dialog.HeightPickerDialog2;
import app.dialog.SnackManager;
import app.dialog.WeightPickerDialog;

import app.drive.DriveBackupHelper;
import app.drive.SignInManager;

import app.handler.ReceiverHolder;

import app.logging.Logger;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;
import pedometer.stepcounter.calorieburner.pedometerforwalking.service.DriveSyncService;

import app.workout2.SystemBarUtils;
import app.workout2.ThemeMode;
import app.workout2.ThemeUtils;

import strings.StringDecoder;

import t4.GroupAnimator;

import app.util.AnalyticsLogger;
import app.util.ClickFeedback;
import app.util.DeviceQuirks;
import app.util.DimenUtil;
import app.util.EventLogger;
import app.util.ClickFeedbackListener;
import app.util.LocaleUtils;
import app.util.StatusBarUtils;
import app.util.StepUtils;
import app.util.ThrottledClickListener;
import app.util.ViewUtils;
import app.util.ViewUtilsKt;

import v4.GuideViewModel;

public final class GuideProfileActivity extends BaseAdActivity implements ReceiverHolder.ReceiverCallback2 {
    /**
     * Intent extra key put on every MainActivity launch from this screen; the weight Next button
     * and skip build the same key inline from the identical encoded literal instead of using this
     * constant.
     */
    public static final String EXTRA_FROM_GUIDE =
            StringDecoder.decode("GnMrZgBvBF8AZRBfE3MKcg==", "testflag");
    /**
     * Put only by launchMainActivity, the path taken after a cloud restore is recognised as
     * finished.
     */
    public static final String EXTRA_NEW_USER =
            StringDecoder.decode("A3IbZhtsDF8Kcg52A18ceQljWG5n", "testflag");
    public static final Companion Companion = new Companion();

    /**
     * Returns false, so BaseAdActivity is told this screen takes no ads.
     */
    @Override
    protected boolean isAdSupported() {
        return false;
    }

    /**
     * Last page value the state observer handled; seeded from the LiveData in onCreate and
     * compared with each new value to tell the first gender-page entrance apart from a return from
     * the weight page.
     */
    private int stepState = 1;
    /**
     * Gender committed by the gender Next button: 0 man, 1 women, 2 other, -1 none yet;
     * re-highlighted whenever the weight page is left.
     */
    private int selectedGender = -1;
    /**
     * Gender highlighted by taps but not yet committed; tapping the highlighted option again puts
     * it back to -1.
     */
    private int pendingGender = -1;
    private final String logTag =
            StringDecoder.decode("NHUdZBdQG28IaQtlKm8ILSZjdA==", "testflag");

    private final boolean isDebug = true;
    /**
     * Set when a sign-in result arrives with resultCode 0 (RESULT_CANCELED), so the next error
     * broadcast shows no snack; onReceive clears it after that broadcast.
     */
    private boolean resultCancelled;
    // 1: finished manually, 2: signed in, 3: restored from the cloud
    private int exitReason;
    /**
     * One-time guards for event logs: this one for the first gender-page entrance, the next for
     * the first move to the weight page.
     */
    private boolean maleChosen;
    private boolean femaleChosen;
    /**
     * Makes the extra counter bumped by the gender Next button or by skip fire only once per
     * activity instance, whichever runs first.
     */
    private boolean otherChosen;
    private boolean isDarkTheme;
    private int redColor;
    private int blueColor;
    private int unselectedTextColor;
    /**
     * Screen width cached by getDisplayWidth; 0 means it has not been read yet.
     */
    private float cachedWidth;
    private boolean backEnabled = true;
    private LinearLayout snackContainer;

    private ViewGroup topGenderLayout;
    private ConstraintLayout middleGenderLayout;
    private ViewGroup bottomGenderLayout;
    private ViewGroup topWeightLayout;
    private ViewGroup middleWeightLayout;
    private ViewGroup bottomWeightLayout;
    private ShadowLayout shadowWomen;
    private FrameLayout womenFrame;
    private AppCompatImageView womenCheck;
    private AppCompatTextView womenText;
    private ShadowLayout shadowMen;
    private FrameLayout manFrame;
    private AppCompatImageView manCheck;
    private AppCompatTextView manText;
    private ShadowLayout shadowOther;
    private FrameLayout otherFrame;
    private AppCompatImageView otherCheck;
    private AppCompatTextView otherText;
    private ConstraintLayout otherLayout;
    private AppCompatTextView genderTitle;
    private LinearLayoutCompat genderTipLayout;
    private LinearLayoutCompat weightTipLayout;
    private AppCompatTextView tipText;
    private AppCompatTextView tipWeightText;
    private AppCompatTextView weightTitle;
    private AppCompatTextView weightLabel;
    private AppCompatTextView heightValue;
    private AppCompatImageView heightArrow;
    private AppCompatTextView weightValue;
    private AppCompatImageView weightArrow;
    private AppCompatButton genderNextButton;
    private AppCompatButton weightNextButton;
    private AppCompatTextView restoreText;
    private TextView skipText;
    private View labelView;

    private GuideViewModel viewModel;
    /**
     * Visibility for the restore link; the int default 0 is View.VISIBLE, and registerSyncReceiver
     * sets 4 (View.INVISIBLE) when DriveBackupHelper.initPlayServices returns false.
     */
    private int noNetworkVisibility;

    private SnackManager syncHelper;

    /**
     * Filled by animateGroupsIn for whichever page it animated, so back handling and onDestroy can
     * cancel the latest top, middle and bottom animators.
     */
    private Animator topGenderAnimator;
    private Animator middleGenderAnimator;
    private Animator bottomGenderAnimator;
    /**
     * Filled by animateGroupsOut with the animators that move the gender groups away.
     */
    private Animator topExitAnimator;
    private Animator middleExitAnimator;
    private Animator bottomExitAnimator;
    /**
     * Created in registerSyncReceiver and routes the three sync actions to onReceive; unregistered
     * in onDestroy.
     */
    private ReceiverHolder<GuideProfileActivity> syncReceiver;

    /**
     * Runs when the weight page is left. It cancels each gender group's own animate() first so a
     * running view animation does not compete with the new one. Each group then gets
     * animateGroupOut with 0 as the offset, over 260 ms after a 110 ms wait.
     */
    private void resetGenderAnimations() {
        if (StepUtils.isLogEnabled()) {
            Log.d(logTag, StringDecoder.decode("A2wVeTVlB2QLcjdhAWU9ZRN1Q25zbjZtTiA=", "testflag"));
        }
        topGenderLayout.animate().cancel();
        GroupAnimator.animateGroupOut(topGenderLayout, 0.0F, true, 260L, 110L, null).start();
        middleGenderLayout.animate().cancel();
        GroupAnimator.animateGroupOut(middleGenderLayout, 0.0F, true, 260L, 110L, null).start();
        bottomGenderLayout.animate().cancel();
        GroupAnimator.animateGroupOut(bottomGenderLayout, 0.0F, true, 260L, 110L, null).start();
    }

    /**
     * Type 1 selects the three gender groups, together with the skip text and label; any other
     * value selects the three weight groups. Starts are staggered by 100 ms after delay + 50. For
     * delay 80, top starts at 130 ms, middle at 230 ms and bottom at 330 ms, each running 500 ms
     * with the screen width as offset.
     */
    private void animateGroupsIn(int type, int delay) {
        if (StepUtils.isLogEnabled()) {
            Log.d(logTag, StringDecoder.decode("A2wVeSJhDmUrbhNlFEEBaQo6EXBdc389IA==", "testflag") + type);
        }
        ViewGroup topLayout;
        if (type == 1) {
            topLayout = topGenderLayout;
        } else {
            topLayout = topWeightLayout;
        }
        ViewGroup middleLayout;
        if (type == 1) {
            middleLayout = middleGenderLayout;
        } else {
            middleLayout = middleWeightLayout;
        }
        ViewGroup bottomLayout;
        if (type == 1) {
            bottomLayout = bottomGenderLayout;
        } else {
            bottomLayout = bottomWeightLayout;
        }

        long startDelay = delay + 50L;
        float displayWidth = getDisplayWidth();
        // Skip text and label only move with the gender page's entrance; later page changes leave
        // them where they ended.
        if (type == 1) {
            GroupAnimator.animateGroupIn(skipText, displayWidth, false, 500L, startDelay, null).start();
            GroupAnimator.animateGroupIn(labelView, displayWidth, false, 500L, startDelay, null).start();
        }

        topLayout.animate().cancel();
        topGenderAnimator = GroupAnimator.animateGroupIn(topLayout, displayWidth, false, 500L, startDelay, null);
        long middleDelay = startDelay + 100L;
        middleLayout.animate().cancel();
        middleGenderAnimator = GroupAnimator.animateGroupIn(middleLayout, displayWidth, false, 500L, middleDelay, null);
        bottomLayout.animate().cancel();
        bottomGenderAnimator = GroupAnimator.animateGroupIn(bottomLayout, displayWidth, false, 500L, middleDelay + 100L, null);
        // Animators are stored before starting so cancelPendingAnimators and cancelAllAnimations
        // can reach them even mid-run.
        Animator animator = topGenderAnimator;
        if (animator != null) {
            animator.start();
        }

        animator = middleGenderAnimator;
        if (animator != null) {
            animator.start();
        }

        animator = bottomGenderAnimator;
        if (animator != null) {
            animator.start();
        }
    }

    /**
     * Runs when going back to the gender page, just before resetGenderAnimations. It calls
     * animateGroupOut on the weight groups with the positive screen width, the same offset
     * resetWeightTranslation parks them at, over 260 ms after a 10 ms wait.
     */
    private void animateWeightGroupsIn() {
        if (StepUtils.isLogEnabled()) {
            Log.d(logTag, StringDecoder.decode("A2wVeSVlAGcGdDdhAWUtYQRrcG5bbWUg", "testflag"));
        }

        float displayWidth = getDisplayWidth();
        topWeightLayout.animate().cancel();
        GroupAnimator.animateGroupOut(topWeightLayout, displayWidth, true, 260L, 10L, null).start();
        middleWeightLayout.animate().cancel();
        GroupAnimator.animateGroupOut(middleWeightLayout, displayWidth, true, 260L, 10L, null).start();
        bottomWeightLayout.animate().cancel();
        GroupAnimator.animateGroupOut(bottomWeightLayout, displayWidth, true, 260L, 10L, null).start();
    }

    /**
     * Parks the gender groups one screen width to the right before any animation, so the first
     * animateGroupsIn(1, …) has somewhere to slide them in from.
     */
    private void resetGenderTranslation() {
        float displayWidth = getDisplayWidth();
        topGenderLayout.setTranslationX(displayWidth);
        middleGenderLayout.setTranslationX(displayWidth);
        bottomGenderLayout.setTranslationX(displayWidth);
    }

    /**
     * Same parking for the weight groups, which stay off-screen until state 2 animates them in.
     */
    private void resetWeightTranslation() {
        float displayWidth = getDisplayWidth();
        topWeightLayout.setTranslationX(displayWidth);
        middleWeightLayout.setTranslationX(displayWidth);
        bottomWeightLayout.setTranslationX(displayWidth);
    }

    /**
     * Clears the background, check mark and text colour of every option except the given one,
     * leaving that one untouched. Passing -1 therefore clears all three. The mapping is 1 women, 0
     * man, 2 other.
     */
    private void updateSelectionUi(int gender) {
        if (gender != 1) {
            womenFrame.setBackground(null);
            ViewUtilsKt.makeInvisible(womenCheck);
            womenText.setTextColor(unselectedTextColor);
        }

        if (gender != 0) {
            manFrame.setBackground(null);
            ViewUtilsKt.makeInvisible(manCheck);
            manText.setTextColor(unselectedTextColor);
        }

        if (gender != 2) {
            otherFrame.setBackground(null);
            ViewUtilsKt.makeInvisible(otherCheck);
            otherText.setTextColor(unselectedTextColor);
        }
    }

    /**
     * Posts the women-card height fix and widens the other-option card when its text overflows the
     * padded base width.
     */
    private void adjustLayoutWidth() {
        GuideProfileActivity activity = this;
        // Posted so the height fix runs after the middle group has been measured.
        middleGenderLayout.post(() -> adjustWomenShadowHeight(activity));
        if (otherText != null && otherLayout != null) {
            int baseWidth = getResources().getDimensionPixelSize(R.dimen.cm_dp_240);
            float textWidth = ViewUtils.getTextWidth(otherText);
            float availableWidth = baseWidth - getResources().getDimensionPixelSize(R.dimen.cm_dp_24) * 2;
            // Widens by the overflow, capped at 77% of screen width. At density 1 the base is 240
            // and the available width 192, so text of 250 asks for 298; on a 360 screen the cap is
            // 277, which lies between 240 and the 90% limit of 324, so 277 is used.
            if (textWidth > availableWidth) {
                int width = (int) (baseWidth + (textWidth - availableWidth));
                int maxWidth = (int) (DimenUtil.getScreenWidth(this) * 0.77);
                int limitWidth = (int) (DimenUtil.getScreenWidth(this) * 0.9);
                if (width > maxWidth) {
                    width = maxWidth;
                }
                // When the cap falls below the base width, e.g. a 300 screen giving 231, the card
                // is set to base + 40dp, i.e. 280 at density 1.
                if (width < baseWidth || width > limitWidth) {
                    width = DimenUtil.dpToPx(this, 40.0F) + baseWidth;
                }
                ViewGroup.LayoutParams layoutParams = otherLayout.getLayoutParams();
                ViewGroup.MarginLayoutParams params = (ConstraintLayout.LayoutParams) layoutParams;
                params.width = width;
                otherLayout.setLayoutParams(params);
            }
        }
    }

    /**
     * Grows the women card toward a height of width / 0.77, limited by the room left in the middle
     * group. For a card 154 wide, the target is 200. If measured at 160 with a middle group of 400
     * and an other card of 150, spare is 360 − 150 − 160 = 50. The extra is then min(40, 50) = 40,
     * giving 200.
     */
    private static void adjustWomenShadowHeight(GuideProfileActivity activity) {
        // The posted work may run after the activity started finishing; the check skips touching a
        // torn-down view tree.
        if (!activity.isDestroyed() && !activity.isFinishing()) {
            int measuredHeight = activity.shadowWomen.getMeasuredHeight();
            float targetHeight = activity.shadowWomen.getMeasuredWidth() / 0.77F;
            float currentHeight = measuredHeight;
            if (currentHeight < targetHeight) {
                int otherHeight = activity.otherLayout.getMeasuredHeight();
                double spare = activity.middleGenderLayout.getMeasuredHeight() * 0.9 - otherHeight - measuredHeight;
                // With no spare room the card keeps its measured height rather than pushing the
                // other card out of the middle group.
                if (spare > 0.0) {
                    float extra = Math.min(targetHeight - currentHeight, (float) spare);
                    ConstraintSet constraintSet = new ConstraintSet();
                    constraintSet.clone(activity.middleGenderLayout);
                    constraintSet.constrainHeight(R.id.shadow_women, measuredHeight + (int) extra);
                    constraintSet.applyTo(activity.middleGenderLayout);
                }
            }
        }
    }

    /**
     * Replaces the restore link text with the underlined span built by StepUtils from the text
     * already set in the layout.
     */
    private void applyRichText() {
        Spanned spanned = StepUtils.underlineSpan(restoreText.getText().toString());
        restoreText.setText(spanned);
    }

    /**
     * Forwards a sync result to the snack helper; it is a no-op until registerSyncReceiver has
     * created that helper.
     */
    private void reportResult(boolean success, int source, boolean auto, String action, String from) {
        SnackManager helper = syncHelper;
        if (helper != null) {
            helper.showWithAction(success, source, auto, action, from);
        }
    }

    /**
     * Starts the target and finishes this screen, then overrides the transition. The override is
     * skipped only when Logger is enabled and DeviceQuirks reports brand type M together.
     */
    private void startActivityAndFinish(Intent intent) {
        startActivity(intent);
        finish();
        if (!Logger.isEnabled() || !DeviceQuirks.isBrandTypeM()) {
            int enterAnim;
            int exitAnim;
            // The slide direction follows LocaleUtils.isAsianLanguage: the 2right pair when it is
            // true, the 2left pair otherwise.
            if (LocaleUtils.isAsianLanguage(this)) {
                enterAnim = R.anim.activity_slide_in_2right;
                exitAnim = R.anim.activity_slide_out_2right;
            } else {
                enterAnim = R.anim.activity_slide_in_2left;
                exitAnim = R.anim.activity_slide_out_2left;
            }
            overridePendingTransition(enterAnim, exitAnim);
        }
    }

    /**
     * fromUser is true for the restore link tap and false for the broadcast route; only the tap
     * records analytics.
     */
    private void handleCloudRestore(boolean fromUser) {
        if (fromUser) {
            AnalyticsLogger.instance.incrementCount(this, StringDecoder.decode("B3IVYxlfCm8cZQ==", "testflag"),
                    StringDecoder.decode("HWUDXxBhCmsbcDhjCmkMaw==", "testflag"));
        }
        // Any earlier SignInManager singleton is cleared so getInstance(this) builds the manager
        // against this activity.
        SignInManager previous = SignInManager.instance;
        if (previous != null) {
            SignInManager.clearInstance();
        }
        SignInManager manager = SignInManager.getInstance(this);
        // Starts DriveSyncService with a single extra built from fixed literals.
        Intent intent = new Intent(this, DriveSyncService.class);
        intent.putExtra(StringDecoder.decode("FXIbbQ==", "testflag"),
                StringDecoder.decode("NVI7TS1QO08oSStF", "testflag"));
        startService(intent);
        if (fromUser) {
            EventLogger.logEventWithTimestamp(this, StringDecoder.decode("lJTc5vq3jrvx6Mmh", "testflag"),
                    StringDecoder.decode("mqbi5t6hjLz75ci8gYLW5eC71KS15OS9koHH5deN", "testflag"), "", null);
            EventLogger.logEventWithValues(this, StringDecoder.decode("m7Xw5uSZjKHF5eGZj6G1", "testflag"),
                    StringDecoder.decode("lYHW5daNj5Xe5uqugYLW5eC715Ww", "testflag"), "");
            AnalyticsLogger.instance.incrementCount(this, StringDecoder.decode("B3IVYxlfCm8cZQ==", "testflag"),
                    StringDecoder.decode("HWUDXxVlB2QLcjhyA3MbbxVl", "testflag"));
        }
        // If the Firebase user's email equals the manager's account name, the restore counts as
        // done at once. exitReason becomes 3, a success snack is reported and MainActivity opens;
        // otherwise this method does nothing more.
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        String accountName = manager.getAccountName();
        if (user != null && accountName != null && accountName.equals(user.getEmail())) {
            exitReason = 3;
            if (fromUser) {
                EventLogger.logEventWithTimestamp(this, StringDecoder.decode("lJTc5vq3jrvx6Mmh", "testflag"),
                        StringDecoder.decode("mqbi5t6hjLz75ci8g6To5Ny914GQ5fuNk5ne6eqGkojj5f6f", "testflag"), "", null);
            }
            reportResult(true, intent.getIntExtra(StringDecoder.decode("AG8BchFl", "testflag"), 0),
                    intent.getBooleanExtra(StringDecoder.decode("EnUAbw==", "testflag"), true), "", "");
            launchMainActivity();
        }
    }

    /**
     * Clears the other options, then fades the chosen card's background and check mark from alpha
     * 0 to 1 over 150 ms. Man and other get blueColor text; women gets redColor.
     */
    private void highlightGenderOption(int gender) {
        ThemeUtils.Companion themeUtils = ThemeUtils.Companion;
        TextView view;
        int color;
        if (gender == 0) {
            updateSelectionUi(gender);
            manFrame.setAlpha(0.0F);
            manFrame.setBackgroundResource(themeUtils.getGuideMaleBg(themeMode));
            manFrame.animate().alpha(1.0F).setDuration(150L).start();
            manCheck.setAlpha(0.0F);
            ViewUtilsKt.show(manCheck);
            manCheck.animate().alpha(1.0F).setDuration(150L).start();
            view = manText;
            color = blueColor;
        } else if (gender == 1) {
            updateSelectionUi(gender);
            womenFrame.setAlpha(0.0F);
            womenFrame.setBackgroundResource(themeUtils.getGuideFemaleBg(themeMode));
            womenFrame.animate().alpha(1.0F).setDuration(150L).start();
            womenCheck.setAlpha(0.0F);
            ViewUtilsKt.show(womenCheck);
            womenCheck.animate().alpha(1.0F).setDuration(150L).start();
            view = womenText;
            color = redColor;
        } else if (gender == 2) {
            updateSelectionUi(gender);
            otherFrame.setAlpha(0.0F);
            otherFrame.setBackgroundResource(themeUtils.getGuideOtherBg(themeMode));
            otherFrame.animate().alpha(1.0F).setDuration(150L).start();
            otherCheck.setAlpha(0.0F);
            ViewUtilsKt.show(otherCheck);
            otherCheck.animate().alpha(1.0F).setDuration(150L).start();
            view = otherText;
            color = blueColor;
        } else {
            return;
        }
        view.setTextColor(color);
    }

    /**
     * Called on bind and after either picker dialog closes, so the shown values follow the stored
     * height and weight, then re-syncs their font sizes.
     */
    private void updateWeightTexts() {
        heightValue.setText(StepUtils.getHeightStrideText(this));
        weightValue.setText(StepUtils.getWeightText(this));
        adjustTextSizes();
    }

    /**
     * Used by onDestroy: cancels the six stored animators and every group's animate() animation,
     * so nothing keeps animating on a destroyed screen.
     */
    private void cancelAllAnimations() {
        Animator animator = topGenderAnimator;
        if (animator != null) {
            animator.cancel();
        }

        animator = middleGenderAnimator;
        if (animator != null) {
            animator.cancel();
        }

        animator = bottomGenderAnimator;
        if (animator != null) {
            animator.cancel();
        }

        animator = topExitAnimator;
        if (animator != null) {
            animator.cancel();
        }

        animator = middleExitAnimator;
        if (animator != null) {
            animator.cancel();
        }

        animator = bottomExitAnimator;
        if (animator != null) {
            animator.cancel();
        }

        topGenderLayout.animate().cancel();
        middleGenderLayout.animate().cancel();
        bottomGenderLayout.animate().cancel();
        topWeightLayout.animate().cancel();
        middleWeightLayout.animate().cancel();
        bottomWeightLayout.animate().cancel();
    }

    /**
     * Lighter than cancelAllAnimations: it stops only the stored Animator objects. The group
     * animation methods the observer calls next cancel each view's own animate() themselves.
     */
    private void cancelPendingAnimators() {
        if (StepUtils.isLogEnabled()) {
            Log.d(logTag, StringDecoder.decode("EGEaYxdsOWEJZSZuD21PIA==", "testflag"));
        }

        Animator animator = topGenderAnimator;
        if (animator != null) {
            animator.cancel();
        }

        animator = middleGenderAnimator;
        if (animator != null) {
            animator.cancel();
        }

        animator = bottomGenderAnimator;
        if (animator != null) {
            animator.cancel();
        }

        animator = topExitAnimator;
        if (animator != null) {
            animator.cancel();
        }

        animator = middleExitAnimator;
        if (animator != null) {
            animator.cancel();
        }

        animator = bottomExitAnimator;
        if (animator != null) {
            animator.cancel();
        }
    }

    /**
     * Acts only on screens 854 px tall or less, or devices DeviceQuirks matches as 1208x720. It
     * tightens both tip top margins to 12dp and the bottom gender margin to 18dp. The existing
     * params objects are changed in place, and bindViews runs this before the first layout pass
     * reads them.
     */
    private void adjustMarginsForScreen() {
        if (!(ViewUtils.getScreenHeightPx(this) <= 854.0F) && !DeviceQuirks.hasScreen1208x720(this)) {
            return;
        }
        if (genderTipLayout == null) {
            return;
        }

        ViewGroup.LayoutParams layoutParams = genderTipLayout.getLayoutParams();
        ViewGroup.MarginLayoutParams genderTipParams;
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            genderTipParams = (ViewGroup.MarginLayoutParams) layoutParams;
        } else {
            genderTipParams = null;
        }
        if (genderTipParams != null) {
            genderTipParams.topMargin = getResources().getDimensionPixelOffset(R.dimen.cm_dp_12);
        }

        ViewGroup.LayoutParams weightTipLayoutParams = weightTipLayout.getLayoutParams();
        ViewGroup.MarginLayoutParams weightTipParams;
        if (weightTipLayoutParams instanceof ViewGroup.MarginLayoutParams) {
            weightTipParams = (ViewGroup.MarginLayoutParams) weightTipLayoutParams;
        } else {
            weightTipParams = null;
        }
        if (weightTipParams != null) {
            weightTipParams.topMargin = getResources().getDimensionPixelOffset(R.dimen.cm_dp_12);
        }

        ViewGroup.LayoutParams bottomLayoutParams = bottomGenderLayout.getLayoutParams();
        ViewGroup.MarginLayoutParams bottomParams = null;
        if (bottomLayoutParams instanceof ViewGroup.MarginLayoutParams) {
            bottomParams = (ViewGroup.MarginLayoutParams) bottomLayoutParams;
        }
        if (bottomParams != null) {
            bottomParams.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.cm_dp_18);
        }
    }

    /**
     * Posts the one-line tip alignment check; in English the weight tip gets fixed-size wrapping
     * instead of auto-size.
     */
    private void adjustTipLayout() {
        if (tipText == null) {
            return;
        }
        GuideProfileActivity activity = this;
        tipText.post(() -> alignTipText(activity));
        if (LocaleUtils.isEnglish(this)) {
            // Type 0 turns auto-size off, so the English weight tip wraps at its normal size and
            // stops at three lines.
            TextViewCompat.setAutoSizeTextTypeWithDefaults(tipWeightText, 0);
            tipWeightText.setMaxLines(3);
        }
    }

    /**
     * Runs after layout. A tip that fits on one line is centred vertically (gravity 16 is
     * Gravity.CENTER_VERTICAL). A null layout counts as 0 lines and is left alone.
     */
    private static void alignTipText(GuideProfileActivity activity) {
        if (!activity.isDestroyed() && !activity.isFinishing()) {
            Layout layout = activity.tipText.getLayout();
            if ((layout != null ? layout.getLineCount() : 0) == 1) {
                ViewGroup.LayoutParams layoutParams = activity.tipText.getLayoutParams();
                LinearLayout.LayoutParams params;
                if (layoutParams instanceof LinearLayoutCompat.LayoutParams) {
                    params = (LinearLayoutCompat.LayoutParams) layoutParams;
                } else {
                    params = null;
                }
                if (params != null) {
                    params.gravity = 16;
                    activity.tipText.setLayoutParams(params);
                }
            }
        }
    }

    /**
     * Defers the spacing check until the weight groups have been laid out.
     */
    private void adjustWeightTipMargin() {
        if (weightLabel == null) {
            return;
        }
        GuideProfileActivity activity = this;
        weightLabel.post(() -> adjustWeightLabelMargin(activity));
    }

    /**
     * If the gap between the middle weight group's bottom and the bottom group's top is under
     * 20dp, the weight label gets a 21dp top margin. For example, a 15 px gap at density 1
     * triggers it, while a 30 px gap does not.
     */
    private static void adjustWeightLabelMargin(GuideProfileActivity activity) {
        if (!activity.isDestroyed() && !activity.isFinishing()) {
            int top = activity.bottomWeightLayout.getTop();
            if (top - activity.middleWeightLayout.getBottom()
                    < activity.getResources().getDimensionPixelSize(R.dimen.cm_dp_20)) {
                ViewGroup.LayoutParams layoutParams = activity.weightLabel.getLayoutParams();
                ViewGroup.MarginLayoutParams params;
                if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                    params = (ViewGroup.MarginLayoutParams) layoutParams;
                } else {
                    params = null;
                }

                if (params != null) {
                    params.topMargin = activity.getResources().getDimensionPixelSize(R.dimen.cm_dp_21);
                    activity.weightLabel.setLayoutParams(params);
                }
            }
        }
    }

    /**
     * Posted so the size comparison runs after the new texts are set and measured.
     */
    private void adjustTextSizes() {
        if (weightValue == null) {
            return;
        }
        GuideProfileActivity activity = this;
        weightValue.post(() -> syncValueTextSizes(activity));
    }

    // Auto-sizes both value texts, then fixes them to the smaller of the two sizes
    private static void syncValueTextSizes(GuideProfileActivity activity) {
        if (!activity.isDestroyed() && !activity.isFinishing()) {
            // The auto-size range is 20dp to 28dp in 1 px steps; unit 0 is
            // TypedValue.COMPLEX_UNIT_PX.
            int minSize = activity.getResources().getDimensionPixelSize(R.dimen.cm_dp_20);
            int maxSize = activity.getResources().getDimensionPixelSize(R.dimen.cm_dp_28);
            TextViewCompat.setAutoSizeTextTypeWithDefaults(activity.weightValue, 1);
            TextViewCompat.setAutoSizeTextTypeWithDefaults(activity.heightValue, 1);
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(activity.weightValue, minSize, maxSize, 1, 0);
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(activity.heightValue, minSize, maxSize, 1, 0);
            // Both values then share the smaller size: if weight fits at 26 px and height at 22
            // px, both end at 22 px.
            float textSize = activity.weightValue.getTextSize();
            float min = Math.min(textSize, activity.heightValue.getTextSize());
            // Auto-size is switched off first because TextView ignores setTextSize while auto-size
            // is enabled.
            TextViewCompat.setAutoSizeTextTypeWithDefaults(activity.weightValue, 0);
            TextViewCompat.setAutoSizeTextTypeWithDefaults(activity.heightValue, 0);
            activity.weightValue.setTextSize(0, min);
            activity.heightValue.setTextSize(0, min);
        }
    }

    /**
     * Reads the screen width once and reuses it; every slide offset on this screen comes from this
     * value.
     */
    private float getDisplayWidth() {
        if (cachedWidth <= 0.0F) {
            cachedWidth = DimenUtil.getScreenWidth(this);
        }
        return cachedWidth;
    }

    private void bindListeners() {
        // Depends on registerSyncReceiver having run, since that is where noNetworkVisibility may
        // become INVISIBLE.
        restoreText.setVisibility(noNetworkVisibility);

        ClickFeedback.setupClickAnimation(genderNextButton, new ClickFeedbackListener() {
            @Override
            public void onStart() {
                // Moves to the weight page, then commits the highlighted gender and stores it via
                // StepUtils.
                viewModel.getStateLiveData().setValue(2);
                selectedGender = pendingGender;
                // With nothing picked, gender 0 (the man option) is stored, so the weight Next
                // button always finds a stored value.
                if (-1 != selectedGender) {
                    StepUtils.setGender(GuideProfileActivity.this, selectedGender, false);
                } else {
                    StepUtils.setGender(GuideProfileActivity.this, 0, false);
                }

                AnalyticsLogger tracker = AnalyticsLogger.instance;
                tracker.incrementCount(GuideProfileActivity.this, StringDecoder.decode("B3IVYxlfCm8cZQ==", "testflag"),
                        StringDecoder.decode("HWUDXxVlB2QLcjhuA3h0", "testflag"));
                // Shares the once-only guard with skip, so the second counter increments on
                // whichever of the two runs first.
                if (!otherChosen) {
                    tracker.incrementCount(GuideProfileActivity.this, StringDecoder.decode("B3IVYxlfCm8cZQ==", "testflag"),
                            StringDecoder.decode("HWUDXxtuD28=", "testflag"));
                }

                otherChosen = true;
            }

            @Override
            public void onStop() {
            }
        }, 800L);

        ClickFeedback.setupDelayedClickAnimation(weightNextButton, new ClickFeedbackListener() {
            @Override
            public void onStart() {
                // The event value is picked from the stored gender: one text for 0 or anything
                // unlisted, separate texts for 1 and 2.
                String value = StringDecoder.decode("lJS3", "testflag");
                if (StepUtils.getGender(GuideProfileActivity.this) == 1) {
                    value = StringDecoder.decode("lqWz", "testflag");
                } else if (StepUtils.getGender(GuideProfileActivity.this) == 2) {
                    value = StringDecoder.decode("loXC5MmW", "testflag");
                }

                // Marks the exit as a manual finish for the onDestroy event.
                exitReason = 1;
                EventLogger.logEventWithTimestamp(GuideProfileActivity.this,
                        StringDecoder.decode("lJTc5vq3jrvx6Mmh", "testflag"),
                        StringDecoder.decode("mqbi5t6hjLz75ci8jq7R59qu14CV5der", "testflag"), value, null);
                StepUtils.setProfileSet(GuideProfileActivity.this, false);
                // -1 means no unit type has been stored under that preference key yet. The current
                // unit type is then written and broadcast so it becomes explicit.
                if (StepUtils.getMainPrefs(GuideProfileActivity.this)
                        .getInt(StringDecoder.decode("GGUNXwduAHQxdB5wZQ==", "testflag"), -1) == -1) {
                    StepUtils.setUnitTypeAndBroadcast(GuideProfileActivity.this,
                            StepUtils.getUnitType(GuideProfileActivity.this), false);
                }

                // A failing launch is only printed; the activity stays open and the counter below
                // still increments.
                try {
                    Intent intent = new Intent(GuideProfileActivity.this, MainActivity.class);
                    intent.putExtra(StringDecoder.decode("GnMrZgBvBF8AZRBfE3MKcg==", "testflag"), true);
                    startActivityAndFinish(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                AnalyticsLogger.instance.incrementCount(GuideProfileActivity.this,
                        StringDecoder.decode("B3IVYxlfCm8cZQ==", "testflag"),
                        StringDecoder.decode("HWUDXxtuD28xcxNhFHQ=", "testflag"));
            }

            @Override
            public void onStop() {
            }
        }, 0L, 2, null);

        skipText.setOnClickListener(new ThrottledClickListener(400L) {
            @Override
            public void onThrottledClick(View view) {
                Integer state = viewModel.getStateLiveData().getValue();
                // Anything other than the gender page, including a null value, skips the whole
                // guide. Stored unit, height and weight are cleared before MainActivity opens.
                if (state == null || state.intValue() != 1) {
                    StepUtils.clearUnitHeightWeight(view.getContext());
                    StepUtils.setProfileSet(GuideProfileActivity.this, false);

                    try {
                        Intent intent = new Intent(GuideProfileActivity.this, MainActivity.class);
                        intent.putExtra(StringDecoder.decode("GnMrZgBvBF8AZRBfE3MKcg==", "testflag"), true);
                        startActivityAndFinish(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // On the gender page, skip only moves on without committing a gender. The
                    // highlight is dropped when nothing was committed before, or reduced to the
                    // committed option otherwise.
                    viewModel.getStateLiveData().setValue(2);
                    if (selectedGender == -1) {
                        pendingGender = -1;
                    }

                    updateSelectionUi(selectedGender);
                    AnalyticsLogger tracker = AnalyticsLogger.instance;
                    tracker.incrementCount(GuideProfileActivity.this, StringDecoder.decode("B3IVYxlfCm8cZQ==", "testflag"),
                            StringDecoder.decode("HWUDXxVlB2QLcjhzDWlw", "testflag"));
                    if (!otherChosen) {
                        tracker.incrementCount(GuideProfileActivity.this, StringDecoder.decode("B3IVYxlfCm8cZQ==", "testflag"),
                                StringDecoder.decode("HWUDXxtuD28=", "testflag"));
                    }

                    otherChosen = true;
                }
            }
        });

        // Each option toggles: a tap on an unhighlighted option highlights it and makes it
        // pending. A tap on the highlighted one clears all highlights and sets pendingGender to
        // -1. The work runs in onStop, after the click feedback finishes.
        ClickFeedback.setupDelayedClickAnimation(shadowWomen, new ClickFeedbackListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onStop() {
                if (pendingGender != 1) {
                    pendingGender = 1;
                    highlightGenderOption(1);
                } else {
                    pendingGender = -1;
                    updateSelectionUi(-1);
                }
            }
        }, 0L, 2, null);

        ClickFeedback.setupDelayedClickAnimation(shadowMen, new ClickFeedbackListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onStop() {
                if (pendingGender != 0) {
                    pendingGender = 0;
                    highlightGenderOption(0);
                } else {
                    pendingGender = -1;
                    updateSelectionUi(-1);
                }
            }
        }, 0L, 2, null);

        ClickFeedback.setupDelayedClickAnimation(otherLayout, new ClickFeedbackListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onStop() {
                if (pendingGender != 2) {
                    pendingGender = 2;
                    highlightGenderOption(2);
                } else {
                    pendingGender = -1;
                    updateSelectionUi(-1);
                }
            }
        }, 0L, 2, null);

        // The dialog's close callback refreshes both value texts, so a height change also re-syncs
        // the weight text size.
        heightValue.setOnClickListener(new DebouncedClickHandler() {
            @Override
            public void onDebouncedClick(View view) {
                new HeightPickerDialog2(GuideProfileActivity.this, dialog -> updateWeightTexts()).show();
            }
        });

        weightValue.setOnClickListener(new DebouncedClickHandler() {
            @Override
            public void onDebouncedClick(View view) {
                new WeightPickerDialog(GuideProfileActivity.this, dialog -> updateWeightTexts()).show();
            }
        });

        // A tap on the restore link runs the restore check with analytics.
        restoreText.setOnClickListener(new DebouncedClickHandler() {
            @Override
            public void onDebouncedClick(View view) {
                handleCloudRestore(true);
            }
        });
    }

    /**
     * Builds the snack helper on the snack container before any broadcast can arrive. It hides the
     * restore link when DriveBackupHelper.initPlayServices fails, then listens for three local
     * actions.
     */
    private void registerSyncReceiver() {
        syncHelper = new SnackManager(snackContainer);
        syncReceiver = new ReceiverHolder<>(this);
        if (!DriveBackupHelper.initPlayServices(this)) {
            noNetworkVisibility = 4;
        }

        // First of the three actions; onReceive tells them apart by comparing the action with the
        // same encoded literals.
        String action = StringDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rTDxDNUwtQjtPL0QkQTVUMFMvT2ZfYVUcQzFTUw==",
                "testflag");
        IntentFilter filter = new IntentFilter(action);
        filter.addAction(StringDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rTDxDNUwtQjtPL0QkQTVUMFMvT2Zfd1INT1I=",
                "testflag"));
        filter.addAction(StringDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rTDxDNUwtQjtPL0QkQTVUMEcoT3ZMd18bUj1WIF8xQTdLJlA=",
                "testflag"));
        // Registered on LocalBroadcastManager only; onDestroy unregisters the same holder.
        LocalBroadcastManager.getInstance(this).registerReceiver(syncReceiver, filter);
    }

    private void bindViews() {
        // Looks up every view the flow uses, parks animated views off-screen and applies the size
        // and margin tweaks before any page animation starts.
        snackContainer = (LinearLayout) findViewById(R.id.ll_snack_container);
        redColor = ContextCompat.getColor(this, R.color.color_guide_red);
        blueColor = ContextCompat.getColor(this, R.color.color_guide_blue);
        ThemeUtils.Companion themeUtils = ThemeUtils.Companion;
        unselectedTextColor = ContextCompat.getColor(this, themeUtils.getContrastColor(themeMode));
        skipText = (TextView) findViewById(R.id.tv_skip);
        labelView = findViewById(R.id.v_label);
        // Skip text and label start one screen width to the right, like the gender groups, and
        // slide in with the first gender-page entrance.
        float displayWidth = getDisplayWidth();
        skipText.setTranslationX(displayWidth);
        labelView.setTranslationX(displayWidth);
        int labelBackground;
        if (isDarkTheme) {
            labelBackground = R.drawable.shape_guide_label_dark;
        } else {
            labelBackground = R.drawable.shape_guide_label;
        }
        labelView.setBackgroundResource(labelBackground);
        topGenderLayout = (ViewGroup) findViewById(R.id.cl_top_gender);
        middleGenderLayout = (ConstraintLayout) findViewById(R.id.cl_middle_gender);
        bottomGenderLayout = (ViewGroup) findViewById(R.id.cl_bottom_gender);
        genderNextButton = (AppCompatButton) findViewById(R.id.btn_next_gender);
        restoreText = (AppCompatTextView) findViewById(R.id.tv_restore);
        otherLayout = (ConstraintLayout) findViewById(R.id.cl_other);
        shadowOther = (ShadowLayout) findViewById(R.id.shadow_other);
        otherFrame = (FrameLayout) findViewById(R.id.fl_other);
        otherText = (AppCompatTextView) findViewById(R.id.tv_other);
        otherCheck = (AppCompatImageView) findViewById(R.id.iv_other_check);
        shadowWomen = (ShadowLayout) findViewById(R.id.shadow_women);
        shadowMen = (ShadowLayout) findViewById(R.id.shadow_man);
        womenFrame = (FrameLayout) findViewById(R.id.fl_women);
        womenCheck = (AppCompatImageView) findViewById(R.id.iv_women_check);
        womenText = (AppCompatTextView) findViewById(R.id.tv_women);
        manFrame = (FrameLayout) findViewById(R.id.fl_man);
        manCheck = (AppCompatImageView) findViewById(R.id.iv_man_check);
        manText = (AppCompatTextView) findViewById(R.id.tv_man);
        genderTitle = (AppCompatTextView) findViewById(R.id.tv_title_gender);
        genderTipLayout = (LinearLayoutCompat) findViewById(R.id.ll_tip_gender);
        topWeightLayout = (ViewGroup) findViewById(R.id.cl_top_weight);
        middleWeightLayout = (ViewGroup) findViewById(R.id.cl_middle_weight);
        bottomWeightLayout = (ViewGroup) findViewById(R.id.cl_bottom_weight);
        weightNextButton = (AppCompatButton) findViewById(R.id.btn_next_weight);
        heightValue = (AppCompatTextView) findViewById(R.id.tv_height_value);
        heightArrow = (AppCompatImageView) findViewById(R.id.iv_height_arrow);
        weightValue = (AppCompatTextView) findViewById(R.id.tv_weight_value);
        weightArrow = (AppCompatImageView) findViewById(R.id.iv_weight_arrow);
        weightTitle = (AppCompatTextView) findViewById(R.id.tv_title_weight);
        weightLabel = (AppCompatTextView) findViewById(R.id.tv_weight);
        tipText = (AppCompatTextView) findViewById(R.id.tv_tip);
        tipWeightText = (AppCompatTextView) findViewById(R.id.tv_tip_weight);
        weightTipLayout = (LinearLayoutCompat) findViewById(R.id.ll_tip_weight);
        // Groups are parked and the selection cleared before the text and layout tweaks post their
        // measurement work.
        resetGenderTranslation();
        resetWeightTranslation();
        updateSelectionUi(-1);
        applyRichText();
        updateWeightTexts();
        adjustLayoutWidth();
        adjustTipLayout();
        adjustMarginsForScreen();
        adjustWeightTipMargin();
        // Both titles use the scale factor from SystemBarUtils as their line spacing multiplier,
        // with no extra spacing added.
        float lineSpacing = SystemBarUtils.getScaleFactor(this);
        genderTitle.setLineSpacing(0.0F, lineSpacing);
        weightTitle.setLineSpacing(0.0F, lineSpacing);
    }

    /**
     * Clears the profile flag through StepUtils and opens MainActivity with both guide extras;
     * launch errors are only printed.
     */
    private void launchMainActivity() {
        try {
            StepUtils.setProfileSet(this, false);
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra(EXTRA_NEW_USER, true);
            intent.putExtra(EXTRA_FROM_GUIDE, true);
            startActivityAndFinish(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves all three gender groups with the negated screen width, the side opposite to where
     * resetGenderTranslation parks them. All start together over 260 ms with no delay, so the
     * order of the start calls does not stagger them.
     */
    private void animateGroupsOut() {
        float offset = -getDisplayWidth();
        if (StepUtils.isLogEnabled()) {
            Log.d(logTag, StringDecoder.decode("A2wVeTVlB2QLcjdhAWUgdRNBX2lfOn90BmELcyRpEHQbPQ==", "testflag") + offset);
        }
        topGenderLayout.animate().cancel();
        topExitAnimator = GroupAnimator.animateGroupIn(topGenderLayout, offset, true, 260L, 0L, null);
        middleGenderLayout.animate().cancel();
        middleExitAnimator = GroupAnimator.animateGroupIn(middleGenderLayout, offset, true, 260L, 0L, null);
        bottomGenderLayout.animate().cancel();
        bottomExitAnimator = GroupAnimator.animateGroupIn(bottomGenderLayout, offset, true, 260L, 0L, null);
        Animator animator = middleExitAnimator;
        if (animator != null) {
            animator.start();
        }

        animator = topExitAnimator;
        if (animator != null) {
            animator.start();
        }

        animator = bottomExitAnimator;
        if (animator != null) {
            animator.start();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null SignInManager means no sign-in flow is active, so the result goes straight to the
        // base class.
        SignInManager signInManager = SignInManager.getInstance(null);
        boolean handled;

        if (signInManager != null) {
            // Remembers a cancelled sign-in so the error broadcast that follows it produces no
            // snack.
            if (resultCode == 0) {
                resultCancelled = true;
            }

            handled = signInManager.onActivityResult(requestCode, resultCode, data);
            if (StepUtils.isLogEnabled()) {
                Log.d(logTag, StringDecoder.decode("HG41YwZpH2kaeTVlFXUDdF0g", "testflag")
                        + signInManager.getAccountName());
            }

            // Only a consumed result that produced a non-empty account name counts as a sign-in
            // and sets exitReason 2.
            if (handled && !TextUtils.isEmpty(signInManager.getAccountName())) {
                exitReason = 2;
                EventLogger.logEventWithTimestamp(this, StringDecoder.decode("lJTc5vq3jrvx6Mmh", "testflag"),
                        StringDecoder.decode("mqbi5t6hjLz75ci8g6To5Ny914GQ5fuNnYDs5vipk5Tb5vy3lIj55eSf", "testflag"),
                        "", null);
            }

            if (StepUtils.isLogEnabled()) {
                Log.d(logTag, StringDecoder.decode("HG41YwZpH2kaeTVlFXUDdEdHXm9VbDpEBmkTZSB5GmNfIBNlBiA=", "testflag")
                        + handled);
            }
        } else {
            handled = false;
        }

        // Results the sign-in manager did not consume go to the base class.
        if (!handled) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // On the weight page, back cancels the stored animators and returns to page 1 through the
        // LiveData; the observer animates the change. On the gender page the default back handling
        // runs.
        if (backEnabled) {
            if (stepState > 1) {
                cancelPendingAnimators();
                viewModel.getStateLiveData().setValue(1);
                return;
            }
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Feature 1 is Window.FEATURE_NO_TITLE; it is requested before setContentView, as the
        // platform requires.
        supportRequestWindowFeature(1);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_profile);
        // The ViewModel outlives configuration changes, so a recreated activity resumes on the
        // page it was showing.
        viewModel = new ViewModelProvider(this).get(GuideViewModel.class);
        // themeMode comes from the base class and picks the status bar colour, the label
        // background and the unselected text colour.
        isDarkTheme = themeMode == ThemeMode.DARK;
        int color = ContextCompat.getColor(this, !isDarkTheme ? R.color.color_f8f8fd : R.color.black);
        StatusBarUtils.setStatusBarColor3$default(this, color, 0, 2, null);
        bindViews();
        LiveData<Integer> stateLiveData = viewModel.getStateLiveData();
        // Seeded from the LiveData because the observer's first delivery repeats the current
        // value. With value 1 it then equals stepState and runs the entrance branch; with value 2
        // the forward branch runs instead.
        stepState = stateLiveData.getValue();
        stateLiveData.observe(this, state -> {
            int value = state;
            // Only page values 1 and 2 animate; any other value just updates stepState.
            if (1 <= value && value < 3) {
                if (StepUtils.isLogEnabled()) {
                    Log.d(logTag, StringDecoder.decode("AHQRcCJhDmUgdQpiA3JBbwVzVHJEZWUg", "testflag") + state
                            + StringDecoder.decode("UyxUbx5kOnQLcDdhAWUhdQpiVHISPSA=", "testflag") + stepState);
                }
                int oldState = stepState;
                // First entrance: gender groups slide in after 80 ms, plus skip text and label.
                if (value == oldState && value == 1) {
                    animateGroupsIn(1, 80);
                    if (!maleChosen) {
                        EventLogger.logEvent(this,
                                StringDecoder.decode("l7_V5vOvjLz75ci8S-jBvoC9n-ayp7qIqw==", "testflag"));
                    }
                    maleChosen = true;
                } else if (value == 2) {
                    animateGroupsOut();
                    animateGroupsIn(2, 0);
                    if (!femaleChosen) {
                        EventLogger.logEvent(this,
                                StringDecoder.decode("l7_V5vOvjLz75ci8S-jBvoC9n-iIq7ar7OTYk5qHjQ==", "testflag"));
                    }
                    femaleChosen = true;
                } else {
                    animateWeightGroupsIn();
                    resetGenderAnimations();
                    highlightGenderOption(selectedGender);
                    pendingGender = selectedGender;
                }
            }
            // Updated for every value, including ones outside 1..2, so the next comparison uses
            // the latest page.
            stepState = state;
        });
        AnalyticsLogger.instance.incrementCount(this, StringDecoder.decode("B3IVYxlfCm8cZQ==", "testflag"),
                StringDecoder.decode("HWUDXxVlB2QLcg==", "testflag"));
        // Must precede bindListeners, which reads the noNetworkVisibility this may set to
        // INVISIBLE.
        registerSyncReceiver();
        bindListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy so no animation callback touches views once the activity is
        // gone.
        cancelAllAnimations();
        if (syncReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(syncReceiver);
        }

        // The label puts the current page number between two fixed characters, followed by a
        // reason text picked from exitReason. For example, page 2 with exitReason 1 gives the
        // finish text after the "2". Any exitReason other than 1 to 3, including the initial 0,
        // uses a fourth text.
        if (isDebug) {
            String reason;
            if (exitReason == 1) {
                reason = StringDecoder.decode("lILN5c6AjKeL", "testflag");
            } else if (exitReason == 2) {
                reason = "" + StringDecoder.decode("lILN5-u7gJmG", "testflag");
            } else if (exitReason == 3) {
                reason = "" + StringDecoder.decode("lJnP6euGj4j-5e2f", "testflag");
            } else {
                reason = StringDecoder.decode("moD05fW6", "testflag");
            }

            String category = StringDecoder.decode("lJTc5vq3jrvx6Mmh", "testflag");
            String event = StringDecoder.decode("mqbi5t6hjLz75ci8j4D16NiH1o6H", "testflag");
            StringBuilder builder = new StringBuilder().append('\u7b2c');
            String label = builder.append(viewModel.getStateLiveData().getValue()).append('\u6b65')
                    .append(reason).toString();
            EventLogger.logEventWithTimestamp(this, category, event, label, null);
        }
    }

    @Override
    public void onReceive(Context context, String action, Intent intent) {
        // Handles the three actions registered in registerSyncReceiver; any other action is
        // ignored.
        boolean isSuccess = StringDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rTDxDNUwtQjtPL0QkQTVUMFMvT2ZfYVUcQzFTUw==",
                "testflag").equals(action);
        String fallback = "";
        if (isSuccess) {
            // A success counts as a finished restore only when its int extra equals 10. It then
            // sets exitReason 3, reports success and opens MainActivity; other success broadcasts
            // are ignored here.
            if (intent.getIntExtra(StringDecoder.decode("AG8BchFl", "testflag"), 0) == 10) {
                exitReason = 3;
                EventLogger.logEventWithTimestamp(context, StringDecoder.decode("lJTc5vq3jrvx6Mmh", "testflag"),
                        StringDecoder.decode("mqbi5t6hjLz75ci8g6To5Ny914GQ5fuNk5ne6eqGkojj5f6f", "testflag"),
                        "", null);
                reportResult(true, intent.getIntExtra(StringDecoder.decode("AG8BchFl", "testflag"), 0),
                        intent.getBooleanExtra(StringDecoder.decode("EnUAbw==", "testflag"), true), "", "");
                launchMainActivity();
            }
        } else if (StringDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rTDxDNUwtQjtPL0QkQTVUMFMvT2Zfd1INT1I=",
                "testflag").equals(action)) {
            // Reports a failure unless it follows a cancelled sign-in. The flag is cleared either
            // way, so only the one broadcast after a cancel is suppressed.
            if (!resultCancelled) {
                int source = intent.getIntExtra(StringDecoder.decode("AG8BchFl", "testflag"), 0);
                boolean auto = intent.getBooleanExtra(StringDecoder.decode("EnUAbw==", "testflag"), true);
                String resultAction = StringDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rTDxDNUwtQjtPL0QkQTVUMEcoT3ZMd18bUj1WIF8xQTdLJlA=",
                        "testflag");
                String from = intent.getStringExtra(StringDecoder.decode("FXIbbQ==", "testflag"));
                // The action argument is the third registered action's literal; a missing string
                // extra becomes an empty string.
                reportResult(false, source, auto, resultAction, from != null ? from : fallback);
            }
            resultCancelled = false;
        } else if (StringDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rTDxDNUwtQjtPL0QkQTVUMEcoT3ZMd18bUj1WIF8xQTdLJlA=",
                "testflag").equals(action)) {
            // The third action re-runs the restore check without recording user analytics.
            handleCloudRestore(false);
        }
    }

    @Override
    public String getAdPlacement() {
        // Fixed placement name built from an encoded literal.
        return StringDecoder.decode("lZbE5-aoj4jZ5duVg6_T6ca1", "testflag");
    }

    /**
     * Empty holder exposed through the static Companion field; its private constructor leaves that
     * field as the only instance.
     */
    public static final class Companion {
        private Companion() {
        }
    }
}
