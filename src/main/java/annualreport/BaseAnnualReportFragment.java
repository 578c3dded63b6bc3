/*
 * Base for the annual-report pages. On view creation it sizes a view chosen by the subclass from
 * the status bar height, takes the year's stats and locale from the hosting AnnualReportActivity,
 * and lets the subclass bind its views through setupViews. On screens with a low aspect ratio it
 * then applies smaller text styles. The four optional text views can be slid with staggered delays
 * by animateTextViews and snapped back by resetTextViewTranslation, and share pages skip both
 * styling and animation. The guarded getters throw until their field is set, so subclasses must
 * assign their views in setupViews before reading them.
 */
package annualreport;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.TextViewCompat;
import androidx.fragment.app.FragmentActivity;

import anim.GroupAnimator;
import app.report.AnnualReportStats;
import app.util.DimenUtil;
import app.util.ScreenUtils;
import app.web.DisplayHelper;
import app.web.NotchHelper;

import com.zaldadex.stepcounter.activity.AnnualReportActivity;

import java.util.Locale;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

/**
 * Subclasses supply getAdjustableView and setupViews; the rest of the setup runs from
 * onViewCreated.
 */
public abstract class BaseAnnualReportFragment extends BasePositionFragment {
    @NotNull
    public ConstraintLayout rootLayout;
    @NotNull
    protected AnnualReportStats yearData;
    @NotNull
    protected Locale locale;
    /**
     * True between onResume and onPause.
     */
    private boolean isResumed;
    /**
     * Starts at -1 and is exposed through getCurrentIndex.
     */
    private int currentIndex = -1;
    /**
     * The four text views are optional: a subclass that leaves one unset is skipped by the styling
     * and animation code, which tests the fields directly because the getters would throw.
     */
    protected @NotNull AppCompatTextView titleView;
    protected @NotNull AppCompatTextView titleDescView;
    protected @NotNull AppCompatTextView contentView;
    protected @NotNull AppCompatTextView contentDescView;

    /**
     * Lateinit-style guard: reading before setLocale throws UninitializedPropertyAccessException
     * instead of returning null, and the other guarded getters behave the same way.
     */
    protected final @NotNull Locale getLocale() {
        if (this.locale == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mLocale");
        }
        return this.locale;
    }

    /**
     * Filled from the activity in onViewCreated, so reads before the view exists throw.
     */
    protected final @NotNull AnnualReportStats getYearData() {
        if (this.yearData == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mYrShowData");
        }
        return this.yearData;
    }

    public final int getCurrentIndex() {
        return this.currentIndex;
    }

    /**
     * Returns -1 in place of BasePositionFragment's getTitleRes lookup; subclasses override it to
     * give a real id.
     */
    @Override
    public int getTitleResId() {
        return -1;
    }

    /**
     * Defaults to -1 for pages that do not override it.
     */
    public int getReportLevel() {
        return -1;
    }

    protected final @NotNull AppCompatTextView getContentView() {
        if (this.contentView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tvContent");
        }
        return this.contentView;
    }

    protected final @NotNull AppCompatTextView getContentDescView() {
        if (this.contentDescView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tvContentDesc");
        }
        return this.contentDescView;
    }

    protected final @NotNull AppCompatTextView getTitleView() {
        if (this.titleView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tvTitle");
        }
        return this.titleView;
    }

    protected final @NotNull AppCompatTextView getTitleDescView() {
        if (this.titleDescView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tvTitleDesc");
        }
        return this.titleDescView;
    }

    /**
     * May return null, in which case adjustRootLayoutHeight changes nothing.
     */
    public abstract @Nullable View getAdjustableView();

    // Sizes the adjustable view from the status bar height, taller on notched screens
    private final void adjustRootLayoutHeight() {
        // The height starts at the status bar height, loses the dimension when the bar is taller
        // than it, is clamped to at least 20 px, and gains 16 dp when NotchHelper reports a notch
        // setting. For example, a 60 px bar with the dimension at 48 px gives 12, which is raised
        // to 20 and, on notched screens, increased by 16 dp in pixels.
        Context context = this.getContext();
        if (context != null) {
            DisplayHelper displayHelper = DisplayHelper.instance;
            int statusBarHeight = displayHelper.getStatusBarHeight(context);
            View it = this.getAdjustableView();
            if (it != null) {
                ViewGroup.LayoutParams adjustableParams = it.getLayoutParams();
                int adjustableHeight = statusBarHeight;
                // Subtracting only when the bar is taller keeps the result positive; a shorter bar
                // keeps its full height.
                if ((float)statusBarHeight > this.getResources().getDimension(R.dimen.cm_dp_16)) {
                    adjustableHeight = (int)((float)statusBarHeight - this.getResources().getDimension(R.dimen.cm_dp_16));
                }

                if (adjustableHeight < 20) {
                    adjustableHeight = 20;
                }

                if (NotchHelper.syncNotchSetting(it.getContext(), null)) {
                    Context itContext = it.getContext();
                    Intrinsics.checkNotNullExpressionValue(itContext, "it.context");
                    adjustableHeight += displayHelper.dpToPx(itContext, 16.0F);
                }

                // The changed params are set back on the view so it is laid out again with the new
                // height.
                adjustableParams.height = adjustableHeight;
                it.setLayoutParams(adjustableParams);
            }
        }

    }

    public void onViewCreated(@NotNull View view, @Nullable Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        // Runs first and uses only the context and getAdjustableView, so it does not depend on the
        // fields set below.
        this.adjustRootLayoutHeight();
        FragmentActivity activity = this.getActivity();
        if (activity != null) {
            // The cast requires the host to be AnnualReportActivity; any other activity throws
            // ClassCastException here.
            AnnualReportActivity annualReportActivity = (AnnualReportActivity)activity;
            // Year data and locale are set before setupViews so subclasses can read them while
            // binding.
            this.setYearData(annualReportActivity.getYrShowData());
            this.setLocale(annualReportActivity.getMLocale());
            View rootView = view.findViewById(R.id.root_cstl);
            Intrinsics.checkNotNullExpressionValue(rootView, "view.findViewById<Constr\u2026ntLayout>(R.id.root_cstl)");
            this.setRootLayout((ConstraintLayout)rootView);
            // setupViews runs before the style pass, so text views it assigns get the compact
            // styles and views it leaves unset are skipped.
            this.setupViews(view);
            // Screens with an aspect ratio up to 1.77 get the compact text styles
            if (ScreenUtils.getScreenAspectRatio(annualReportActivity) <= 1.77F) {
                // Share pages keep their layout's own text styles.
                if (this instanceof AnnualReportShareFragment) {
                    return;
                }

                if (titleView != null) {
                    TextViewCompat.setTextAppearance(this.getTitleView(), R.style.annualReportLatoBlack);
                }
                // The start page also uses the black style for its title description; every other
                // page uses the regular style there.
                if (this instanceof AnnualReportStartFragment) {
                    if (titleDescView != null) {
                        TextViewCompat.setTextAppearance(this.getTitleDescView(), R.style.annualReportLatoBlack);
                    }
                } else if (titleDescView != null) {
                    TextViewCompat.setTextAppearance(this.getTitleDescView(), R.style.annualReportLatoRegular);
                }

                if (contentView != null) {
                    TextViewCompat.setTextAppearance(this.getContentView(), R.style.annualReportLatoRegular);
                }
                if (contentDescView != null) {
                    TextViewCompat.setTextAppearance(this.getContentDescView(), R.style.annualReportLatoRegular);
                }
            }
        }

    }

    public abstract void setupViews(@NotNull View view);

    protected final void setLocale(@NotNull Locale locale) {
        Intrinsics.checkNotNullParameter(locale, "<set-?>");
        this.locale = locale;
    }

    protected final void setYearData(@NotNull AnnualReportStats yearData) {
        Intrinsics.checkNotNullParameter(yearData, "<set-?>");
        this.yearData = yearData;
    }

    public final void setRootLayout(@NotNull ConstraintLayout rootLayout) {
        Intrinsics.checkNotNullParameter(rootLayout, "<set-?>");
        this.rootLayout = rootLayout;
    }

    protected final void setContentView(@NotNull AppCompatTextView contentView) {
        Intrinsics.checkNotNullParameter(contentView, "<set-?>");
        this.contentView = contentView;
    }

    protected final void setContentDescView(@NotNull AppCompatTextView contentDescView) {
        Intrinsics.checkNotNullParameter(contentDescView, "<set-?>");
        this.contentDescView = contentDescView;
    }

    @Override
    public void onPause() {
        super.onPause();
        this.isResumed = false;
    }

    protected final void setTitleView(@NotNull AppCompatTextView titleView) {
        Intrinsics.checkNotNullParameter(titleView, "<set-?>");
        this.titleView = titleView;
    }

    protected final void setTitleDescView(@NotNull AppCompatTextView titleDescView) {
        Intrinsics.checkNotNullParameter(titleDescView, "<set-?>");
        this.titleDescView = titleDescView;
    }

    @Override
    public void onResume() {
        super.onResume();
        this.isResumed = true;
    }

    /**
     * Views animate in the fixed order title, title description, content, content description,
     * each starting 50 ms after the previous one. Durations under 200 ms are raised to 200 before
     * 50 ms is subtracted, so each animation lasts at least 150 ms: a duration of 100 gives 150
     * and 500 gives 450. With slideIn the delays are 0, 50, 100 and 150 ms; otherwise they begin
     * at 50 ms.
     */
    public final void animateTextViews(boolean slideIn, long duration) {
        if (this.getContext() == null) {
            return;
        }

        if (this instanceof AnnualReportShareFragment) {
            return;
        }

        long delayBetweenViews = 50L;
        long actualDuration = Math.max(200L, duration) - delayBetweenViews;
        long currentDelay = slideIn ? 0L : delayBetweenViews;

        // Calculate slide distance (starting position)
        float screenWidth = DimenUtil.getScreenWidth(this.getContext());
        float marginWidth = this.getResources().getDimension(R.dimen.cm_dp_16);
        // Negative, so the off-screen start lies to the left: a 1080 px screen with a 48 px margin
        // gives -1032.
        float slideDistance = -(screenWidth - marginWidth);

        // Animate title view first
        if (titleView != null) {
            // Cancelling first stops any animation still running on the view, so a new call
            // replaces one in progress before the start position is set.
            getTitleView().animate().cancel();

            // Set initial position based on animation direction
            getTitleView().setTranslationX(slideIn ? 0f : slideDistance);

            ViewPropertyAnimator titleAnimator = GroupAnimator.createAnimator(
                    getTitleView(), slideDistance, slideIn, actualDuration, currentDelay, null
            );
            titleAnimator.start();

            // The delay grows only when a view was animated, so absent views leave no gap in the
            // stagger.
            currentDelay += delayBetweenViews;
        }

        // Animate title desc
        if (titleDescView != null) {
            AppCompatTextView titleDescView = getTitleDescView();

            titleDescView.animate().cancel();
            titleDescView.setTranslationX(slideIn ? 0f : slideDistance);
            ViewPropertyAnimator titleDescAnimator = GroupAnimator.createAnimator(
                    titleDescView, slideDistance, slideIn, actualDuration, currentDelay, null
            );
            titleDescAnimator.start();

            currentDelay += delayBetweenViews;
        }

        // Animate content view
        if (contentView != null) {
            contentView.animate().cancel();
            contentView.setTranslationX(slideIn ? 0f : slideDistance);
            ViewPropertyAnimator contentAnimator = GroupAnimator.createAnimator(
                    contentView, slideDistance, slideIn, actualDuration, currentDelay, null
            );
            contentAnimator.start();

            currentDelay += delayBetweenViews;
        }

        // Animate content desc
        if (contentDescView != null) {
            contentDescView.animate().cancel();
            contentDescView.setTranslationX(slideIn ? 0f : slideDistance);
            ViewPropertyAnimator contentDescAnimator = GroupAnimator.createAnimator(
                    contentDescView, slideDistance, slideIn, actualDuration, currentDelay, null
            );
            contentDescAnimator.start();
        }
    }

    /**
     * Puts every present text view back at translation 0 without animating; share pages and
     * fragments without a context are left as they are.
     */
    public final void resetTextViewTranslation() {
        if (this.getContext() == null) {
            return;
        }

        if (this instanceof AnnualReportShareFragment) {
            return;
        }

        if (titleView != null) {
            getTitleView().setTranslationX(0f);
        }

        if (titleDescView != null) {
            getTitleDescView().setTranslationX(0f);
        }

        if (contentView != null) {
            getContentView().setTranslationX(0f);
        }

        if (contentDescView != null) {
            getContentDescView().setTranslationX(0f);
        }
    }
}
