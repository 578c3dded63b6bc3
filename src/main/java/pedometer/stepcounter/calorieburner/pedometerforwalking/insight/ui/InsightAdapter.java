/*
 * Renders a list of insight cards in a RecyclerView, choosing a layout and a binding path from
 * each item's mode. onCreateViewHolder maps the mode to a layout: 1 to 5 get their own card, and
 * any other value gets the no-info card. InsightViewHolder looks up every child view any card
 * might use, and ids missing from the inflated layout come back null. onBindViewHolder casts the
 * item to the model type for its mode and fills those views, reading colors, icon sizes and screen
 * width that the constructor computed once, plus a lazily cached text width. Lottie animations are
 * paused or resumed as cards leave and enter the window, and a tap on the no-info text goes to the
 * listener set through setListener.
 */
package pedometer.stepcounter.calorieburner.pedometerforwalking.insight.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.lifecycle.TextDecoder;

import com.airbnb.lottie.LottieAnimationView;

import java.util.List;

import app.strings.DebouncedClickHandler;

import app.insight.TipText;
import app.insight.DateInsight;
import app.insight.InsightBase;
import app.insight.TipInsight;
import app.insight.StatsTipCard;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

import state.InsightNewState;

import fitness.SummaryData;

import app.util.DimenUtil;
import app.util.DimenUtils;
import app.util.SpeedCalculator;
import app.util.LocaleUtils;
import app.util.SpanText;
import app.util.StepUtils;
import app.util.UnderlineUtils;
import app.util.ViewUtils;
import app.util.ViewUtilsKt;

/**
 * Stores the caller's list as given and reads it directly in getItemCount and onBindViewHolder, so
 * the caller's later changes show up on the next bind. No notify call is made anywhere in this
 * class.
 */
public class InsightAdapter extends RecyclerView.Adapter<InsightAdapter.InsightViewHolder> {
    private final Context context;
    private final List<InsightBase> items;
    /**
     * Tag for the log calls below; decoded once here and reused.
     */
    private final String logTag;

    /**
     * Screen width in pixels, read once in the constructor. Binding uses a third of it as the
     * threshold for applying maxTextWidth.
     */
    private int screenWidth;
    /**
     * Screen width minus three times the cm_sp_14 dimension in pixels; for example 1080 - 3 * 42 =
     * 954 if that dimension resolves to 42 px.
     */
    private int contentWidth;
    /**
     * Stays 0 until updateMaxTextWidth measures the demo label. Once positive it is cached for the
     * life of the adapter.
     */
    private float maxTextWidth;
    /**
     * Set to 14 and then replaced by 7 dp in pixels in the constructor.
     */
    private int gap;

    /**
     * Trend colors: green for a rise or a non-negative difference, red for a fall or a negative
     * difference, blue for an unchanged trend.
     */
    private int greenColor;
    private int redColor;
    private int blueColor;

    /**
     * Size in pixels of the trailing "new" icon that SpanText.appendTrailingIcon adds to the date
     * text.
     */
    private int iconWidth;
    private int iconHeight;
    /**
     * When true, the reversed variant of the "new" icon drawable is used; set from
     * LocaleUtils.isAsianLanguage.
     */
    private boolean reverseIcons;
    /**
     * Null until setListener is called; taps on the no-info text are dropped while it is null.
     */
    private InsightActionListener listener;

    /**
     * Sizes, colors and the locale flag are all resolved here from the given Context and never
     * refreshed. A change that alters screen width or density needs a new adapter before the
     * cached values match.
     */
    public InsightAdapter(Context context, List<InsightBase> list) {
        this.context = context;
        this.items = list;
        // These literal sizes are overwritten by dp-based values later in this constructor, so
        // only the later assignments take effect.
        this.gap = 14;
        this.iconWidth = 70;
        this.iconHeight = 32;
        this.logTag = TextDecoder.decode("Gm4HaRVoHUEKYRd0A3I=", "testflag");

        // 初始化所有成员变量
        this.screenWidth = DimenUtil.getScreenWidth(context);
        // The dimension is read in whole pixels and subtracted three times from the full screen
        // width.
        this.contentWidth = screenWidth - DimenUtils.getPixelSize(context, R.dimen.cm_sp_14) * 3;
        // Replaces the literal 14 with 7 dp converted for the current density, e.g. 21 px at
        // density 3.
        this.gap = DimenUtil.dpToPx(context, 7f);

        this.greenColor = ContextCompat.getColor(context, R.color.insight_green);
        this.redColor = ContextCompat.getColor(context, R.color.insight_red);
        this.blueColor = ContextCompat.getColor(context, R.color.insight_blue);

        // Computed once, so a locale change while the adapter exists keeps the old icon variant.
        this.reverseIcons = LocaleUtils.isAsianLanguage(context);

        // 35 x 16 dp, e.g. 105 x 48 px at density 3, replacing the literal 70 and 32 set above.
        this.iconWidth = DimenUtil.dpToPx(context, 35f);
        this.iconHeight = DimenUtil.dpToPx(context, 16f);
    }

    /**
     * Static accessor that the anonymous click handler in InsightViewHolder uses to read the
     * listener as it is at click time, not as it was when the holder was built.
     */
    public static final InsightActionListener getListener(InsightAdapter insightAdapter) {
        return insightAdapter.listener;
    }

    /**
     * 显示“分享自”demo文本时，如果maxTextWidth <= 0，重新计算
     */
    private final void updateMaxTextWidth(Context context, TextView textView) {
        // Only the first successful measurement counts; later binds reuse it even if the demo text
        // or screen changes.
        if (this.maxTextWidth > 0.0f) {
            return;
        }
        // A missing demo view leaves maxTextWidth at 0, so the next premium bind tries the
        // measurement again.
        if (textView == null) {
            return;
        }
        // The measured width is truncated to whole pixels before it is subtracted.
        int textWidth = (int) ViewUtils.getTextWidth(textView);
        // Example: screen 1080, cm_dp_15 = 45 and cm_dp_12 = 36 give margins 126; a demo text of
        // 200 px and padding 2 * 24 = 48 leave 1080 - 126 - 200 - 48 = 706 px. A wide enough text
        // makes the result zero or negative, and then the next call recomputes it.
        float margins = context.getResources().getDimension(R.dimen.cm_dp_15) * 2
                + context.getResources().getDimension(R.dimen.cm_dp_12);
        int padding = DimenUtil.dpToPx(context, 8.0f) * 2;
        this.maxTextWidth = DimenUtil.getScreenWidth(context) - margins - textWidth - padding;
        // The computed width is logged only in debug mode.
        if (StepUtils.isDebugMode()) {
            Log.d(this.logTag, TextDecoder.decode("EGEYYyBlBGEHbjBpAnQHRghyZWlGbDo6IA==", "testflag") + this.maxTextWidth);
        }
    }

    private void bindBaseInfo(InsightViewHolder insightViewHolder, InsightBase insightBase) {
    }

    @Override
    public int getItemCount() {
        // The count comes from the live list, so it must agree with the positions later passed to
        // onBindViewHolder.
        return this.items.size();
    }

    @Override
    public int getItemViewType(int i) {
        // onBindViewHolder casts by this mode. Items with mode 1 or 2 must be TipInsight, mode 3
        // TipText, mode 4 StatsTipCard and mode 5 DateInsight, or binding throws
        // ClassCastException.
        return this.items.get(i).getMode();
    }

    /**
     * Gender and unit type are read on every bind, so a changed preference shows up the next time
     * a card is bound. The item's mode picks a branch, and each branch casts to the type named in
     * getItemViewType.
     */
    @Override
    @SuppressLint({"SetTextI18n"})
    public void onBindViewHolder(InsightViewHolder insightViewHolder, int i) {
        // Negative positions return without touching the holder.
        if (i < 0 || i > this.items.size()) {
            return;
        }
        InsightBase insightBase = this.items.get(i);
        int gender = StepUtils.getGender(this.context);
        int unitType = StepUtils.getUnitType(this.context);
        // A unit type of 0 selects kilometre labels (metricUnit 1); any other unit type selects
        // miles.
        int metricUnit = unitType == 0 ? 1 : 0;
        TextView demoView = insightViewHolder.getDemoView();
        if (demoView != null) {
            // The demo label's text is reset on every bind before any branch measures it in
            // updateMaxTextWidth.
            demoView.setText(this.context.getString(R.string.cm_lk_share_from) + " ");
        }
        switch (insightBase.getMode()) {
            // Modes 1 and 2 share one path; mode 2 differs only in the cover animation it picks.
            case 1:
            case 2: {
                TipInsight tipInsight = (TipInsight) insightBase;
                // Both branches set the lock icon's visibility, so a recycled holder never keeps
                // the state left by a previous item.
                if (tipInsight.getHasFullAccess()) {
                    AppCompatImageView lockIconView = insightViewHolder.getLockIconView();
                    if (lockIconView != null) {
                        ViewUtilsKt.show(lockIconView);
                    }
                } else {
                    AppCompatImageView lockIconView = insightViewHolder.getLockIconView();
                    if (lockIconView != null) {
                        ViewUtilsKt.hide(lockIconView);
                    }
                }
                // An icon resource of 0 skips the icon and cover setup and only cancels any cover
                // animation still running on the recycled holder.
                if (tipInsight.getIconRes() != 0) {
                    AppCompatImageView iconView = insightViewHolder.getIconView();
                    if (iconView != null) {
                        iconView.setImageResource(tipInsight.getIconRes());
                    }
                    // Mode 2 plays the purple heart when the icon is ic_insight_tip_life and the
                    // plain heart for other icons; mode 1 plays the star.
                    if (insightBase.getMode() == 2) {
                        if (tipInsight.getIconRes() == R.drawable.ic_insight_tip_life) {
                            LottieAnimationView coverAnimation = insightViewHolder.getCoverAnimation();
                            if (coverAnimation != null) {
                                coverAnimation.setAnimation(R.raw.lt_heart_purple);
                            }
                        } else {
                            LottieAnimationView coverAnimation = insightViewHolder.getCoverAnimation();
                            if (coverAnimation != null) {
                                coverAnimation.setAnimation(R.raw.lt_heart);
                            }
                        }
                    } else {
                        LottieAnimationView coverAnimation = insightViewHolder.getCoverAnimation();
                        if (coverAnimation != null) {
                            coverAnimation.setAnimation(R.raw.lt_star);
                        }
                    }
                    // The cover animation starts only after one of the three animations above has
                    // been set.
                    LottieAnimationView coverAnimation = insightViewHolder.getCoverAnimation();
                    if (coverAnimation != null) {
                        coverAnimation.playAnimation();
                    }
                } else {
                    LottieAnimationView coverAnimation = insightViewHolder.getCoverAnimation();
                    if (coverAnimation != null) {
                        coverAnimation.cancelAnimation();
                    }
                }
                // getTargetValue is used as a background drawable resource id; 0 leaves the
                // holder's current background in place.
                if (tipInsight.getTargetValue() != 0) {
                    insightViewHolder.itemView.setBackgroundResource(tipInsight.getTargetValue());
                }
                TextView titleView = insightViewHolder.getTitleView();
                if (titleView != null) {
                    // Title and message are resolved through the item with this adapter's context.
                    titleView.setText(tipInsight.getTitle(this.context));
                }
                TextView contentView = insightViewHolder.getContentView();
                if (contentView != null) {
                    contentView.setText(tipInsight.getMessage(this.context));
                }
                break;
            }
            // Mode 3 is the average card backed by TipText; its holder hides the below row when it
            // is created.
            case 3: {
                bindBaseInfo(insightViewHolder, insightBase);
                TextView avgView = insightViewHolder.getAvgView();
                if (avgView != null) {
                    // The label is two string resources joined with no separator.
                    avgView.setText(this.context.getString(2131886168) + this.context.getString(2131886755));
                }
                // Premium items show the demo label and may cap the average label's width.
                // Example: on a 1080 px screen the threshold is 1080 / 3 = 360 in integer
                // division, so a cached width of 706 is applied and a width of 300 leaves the
                // label unchanged.
                if (insightBase.isPremium()) {
                    TextView demoView2 = insightViewHolder.getDemoView();
                    if (demoView2 != null) {
                        ViewUtilsKt.show(demoView2);
                    }
                    updateMaxTextWidth(this.context, insightViewHolder.getDemoView());
                    if (this.maxTextWidth > this.screenWidth / 3) {
                        TextView avgView2 = insightViewHolder.getAvgView();
                        if (avgView2 != null) {
                            avgView2.setMaxWidth((int) this.maxTextWidth);
                        }
                    }
                } else {
                    TextView demoView2 = insightViewHolder.getDemoView();
                    if (demoView2 != null) {
                        ViewUtilsKt.hide(demoView2);
                    }
                }
                // Gender 1 gets the woman emoji and 0 or 2 the man emoji; any other value leaves
                // whatever image the recycled holder already had.
                if (gender == 1) {
                    AppCompatImageView disEmojiView = insightViewHolder.getDisEmojiView();
                    if (disEmojiView != null) {
                        disEmojiView.setImageResource(R.drawable.insight_emoji_woman);
                    }
                } else if (gender == 0 || gender == 2) {
                    AppCompatImageView disEmojiView = insightViewHolder.getDisEmojiView();
                    if (disEmojiView != null) {
                        disEmojiView.setImageResource(R.drawable.insight_emoji_man);
                    }
                }
                // The same default type is passed to every getter below, so count, range, summary
                // and texts all describe the same data set.
                TipText averageInsight = (TipText) insightBase;
                int defaultType = averageInsight.getDefaultType();
                int count = averageInsight.getCount(this.context, defaultType);
                TextView countsView = insightViewHolder.getCountsView();
                if (countsView != null) {
                    countsView.setText("" + count);
                }
                TextView dateValueView = insightViewHolder.getDateValueView();
                if (dateValueView != null) {
                    dateValueView.setText(averageInsight.getRangeText(this.context, defaultType));
                }
                // When updateTip returns true, the range text just set is read back and rebuilt
                // with a trailing "new" icon. String.valueOf drops any spans already on that text.
                // With a null view the string becomes "null", but it is then discarded because the
                // same null view skips the setText.
                if (averageInsight.updateTip(this.context)) {
                    TextView dateValueView2 = insightViewHolder.getDateValueView();
                    String str = String.valueOf(dateValueView2 != null ? dateValueView2.getText() : null);
                    Spanned appendTrailingIcon = SpanText.appendTrailingIcon(this.context, str, this.reverseIcons ? R.drawable.ic_new_insight_reverse : R.drawable.ic_new_insight, this.iconWidth, this.iconHeight);
                    TextView dateValueView3 = insightViewHolder.getDateValueView();
                    if (dateValueView3 != null) {
                        dateValueView3.setText(appendTrailingIcon);
                    }
                }
                TextView contentDescView = insightViewHolder.getContentDescView();
                if (contentDescView != null) {
                    contentDescView.setText(averageInsight.getSummaryText(this.context, defaultType));
                }
                // Exactly three values are expected: distance, time and kcal. Any other length
                // leaves the holder's previous values on screen.
                String[] texts = averageInsight.getTexts(this.context, defaultType);
                if (texts.length == 3) {
                    TextView disView = insightViewHolder.getDisView();
                    if (disView != null) {
                        disView.setText(texts[0]);
                    }
                    TextView timeView = insightViewHolder.getTimeView();
                    if (timeView != null) {
                        timeView.setText(texts[1]);
                    }
                    TextView kcalView = insightViewHolder.getKcalView();
                    if (kcalView != null) {
                        kcalView.setText(texts[2]);
                    }
                }
                TextView disLabelView = insightViewHolder.getDisLabelView();
                if (disLabelView != null) {
                    Resources resources = this.context.getResources();
                    // The label follows metricUnit: km for unit type 0 and miles otherwise.
                    disLabelView.setText(resources.getString(metricUnit == 1 ? R.string.cm_km : R.string.cm_miles));
                }
                break;
            }
            // Mode 4 is the trend card backed by StatsTipCard. Its holder shows the below row,
            // which carries the second set of values.
            case 4: {
                if (insightBase.isPremium()) {
                    TextView demoView2 = insightViewHolder.getDemoView();
                    if (demoView2 != null) {
                        ViewUtilsKt.show(demoView2);
                    }
                    updateMaxTextWidth(this.context, insightViewHolder.getDemoView());
                    if (this.maxTextWidth > this.screenWidth / 3) {
                        TextView avgView = insightViewHolder.getAvgView();
                        if (avgView != null) {
                            avgView.setMaxWidth((int) this.maxTextWidth);
                        }
                    }
                } else {
                    TextView demoView2 = insightViewHolder.getDemoView();
                    if (demoView2 != null) {
                        ViewUtilsKt.hide(demoView2);
                    }
                }
                bindBaseInfo(insightViewHolder, insightBase);
                if (gender == 1) {
                    AppCompatImageView disEmojiView = insightViewHolder.getDisEmojiView();
                    if (disEmojiView != null) {
                        disEmojiView.setImageResource(R.drawable.insight_emoji_woman);
                    }
                } else if (gender == 0 || gender == 2) {
                    AppCompatImageView disEmojiView = insightViewHolder.getDisEmojiView();
                    if (disEmojiView != null) {
                        disEmojiView.setImageResource(R.drawable.insight_emoji_man);
                    }
                }
                // Same default-type rule as the average card: every stats getter below receives
                // defaultType.
                StatsTipCard trendInsight = (StatsTipCard) insightBase;
                int defaultType = trendInsight.getDefaultType();
                // The counts view shows the value getStatsColor returns for the default type.
                int count = trendInsight.getStatsColor(this.context, defaultType);
                TextView countsView = insightViewHolder.getCountsView();
                if (countsView != null) {
                    countsView.setText(String.valueOf(count));
                }
                int trend = trendInsight.getStatsMaxValue(this.context, defaultType);
                CharSequence rangeText = trendInsight.getStatsLabel(this.context, defaultType);
                // Collapses the trend to its sign; e.g. 250 gives 1, 0 gives 0 and -3 gives -1.
                // The sign is what InsightNewState is asked about.
                int trendSign = trend > 0 ? 1 : trend == 0 ? 0 : -1;
                // Premium items get the "new" icon unconditionally. Otherwise InsightNewState
                // decides for this trend sign.
                boolean showNewIcon = insightBase.isPremium() || InsightNewState.INSTANCE.shouldShowNew(this.context, Integer.valueOf(trendSign));
                TextView dateValueView = insightViewHolder.getDateValueView();
                if (dateValueView != null) {
                    dateValueView.setText(rangeText);
                    // Rotation is set in all three branches because only the falling case rotates
                    // the icon by 180 degrees, and a recycled holder would otherwise keep that
                    // rotation.
                    if (trend > 0) {
                        Drawable drawable = ContextCompat.getDrawable(dateValueView.getContext(), R.drawable.insight_trend_up);
                        dateValueView.setTextColor(this.greenColor);
                        AppCompatImageView dateValueIcon = insightViewHolder.getDateValueIcon();
                        if (dateValueIcon != null) {
                            dateValueIcon.setImageDrawable(drawable);
                        }
                        AppCompatImageView dateValueIcon2 = insightViewHolder.getDateValueIcon();
                        if (dateValueIcon2 != null) {
                            dateValueIcon2.setRotation(0.0f);
                        }
                    } else if (trend < 0) {
                        Drawable drawable = ContextCompat.getDrawable(dateValueView.getContext(), R.drawable.insight_trend_down);
                        dateValueView.setTextColor(this.redColor);
                        AppCompatImageView dateValueIcon = insightViewHolder.getDateValueIcon();
                        if (dateValueIcon != null) {
                            dateValueIcon.setImageDrawable(drawable);
                        }
                        AppCompatImageView dateValueIcon2 = insightViewHolder.getDateValueIcon();
                        if (dateValueIcon2 != null) {
                            dateValueIcon2.setRotation(180.0f);
                        }
                    } else {
                        Drawable drawable = ContextCompat.getDrawable(dateValueView.getContext(), R.drawable.insight_trend_equal);
                        dateValueView.setTextColor(this.blueColor);
                        AppCompatImageView dateValueIcon = insightViewHolder.getDateValueIcon();
                        if (dateValueIcon != null) {
                            dateValueIcon.setImageDrawable(drawable);
                        }
                        AppCompatImageView dateValueIcon2 = insightViewHolder.getDateValueIcon();
                        if (dateValueIcon2 != null) {
                            dateValueIcon2.setRotation(0.0f);
                        }
                    }
                }
                // Applied after the color and icon are set, so the appended span sits on the trend
                // text just written.
                if (showNewIcon) {
                    TextView dateValueView2 = insightViewHolder.getDateValueView();
                    String str = String.valueOf(dateValueView2 != null ? dateValueView2.getText() : null);
                    Spanned appendTrailingIcon = SpanText.appendTrailingIcon(this.context, str, this.reverseIcons ? R.drawable.ic_new_insight_reverse : R.drawable.ic_new_insight, this.iconWidth, this.iconHeight);
                    TextView dateValueView3 = insightViewHolder.getDateValueView();
                    if (dateValueView3 != null) {
                        dateValueView3.setText(appendTrailingIcon);
                    }
                }
                TextView contentDescView = insightViewHolder.getContentDescView();
                if (contentDescView != null) {
                    contentDescView.setText(trendInsight.getStatsSummary(this.context, defaultType));
                }
                // Six values are expected: distance, time and kcal for the top row, then the same
                // three for the below row.
                CharSequence[] texts = trendInsight.getStatsValues(this.context, defaultType);
                SummaryData comparison = trendInsight.getStatsData();
                // With no comparison data the three below labels keep the colors they already had.
                if (comparison != null) {
                    float distance = (float) comparison.dateData.disTrend;
                    // Fall back to a distance derived from the step difference
                    if (distance == 0.0f) {
                        distance = SpeedCalculator.getInstance(this.context).ticksToDistance(comparison.dateData.stepTrend);
                    }
                    // Unit types other than 0 pass the distance through kilometersToMiles. Below,
                    // the value only chooses a color by its sign.
                    if (StepUtils.getUnitType(this.context) != 0) {
                        distance = SpeedCalculator.kilometersToMiles(distance);
                        if (StepUtils.isLogEnabled()) {
                            Log.i(this.logTag, TextDecoder.decode("FGUARBtzHWEAYwIyXCA=", "testflag") + distance);
                        }
                    }
                    TextView disLabelBelowView = insightViewHolder.getDisLabelBelowView();
                    if (disLabelBelowView != null) {
                        // Zero counts as a gain here, so an unchanged distance is colored green
                        // rather than blue.
                        disLabelBelowView.setTextColor(distance >= 0.0f ? this.greenColor : this.redColor);
                    }
                    TextView timeLabelBelowView = insightViewHolder.getTimeLabelBelowView();
                    if (timeLabelBelowView != null) {
                        timeLabelBelowView.setTextColor(comparison.dateData.timeTrend >= 0L ? this.greenColor : this.redColor);
                    }
                    double calories = comparison.dateData.calorieTrend;
                    TextView kcalLabelBelowView = insightViewHolder.getKcalLabelBelowView();
                    if (kcalLabelBelowView != null) {
                        kcalLabelBelowView.setTextColor(calories >= 0.0 ? this.greenColor : this.redColor);
                    }
                }
                // Any other length leaves all six views with the values from an earlier bind.
                if (texts.length == 6) {
                    TextView disView = insightViewHolder.getDisView();
                    if (disView != null) {
                        disView.setText(texts[0]);
                    }
                    TextView timeView = insightViewHolder.getTimeView();
                    if (timeView != null) {
                        timeView.setText(texts[1]);
                    }
                    TextView kcalView = insightViewHolder.getKcalView();
                    if (kcalView != null) {
                        kcalView.setText(texts[2]);
                    }
                    TextView disBelowView = insightViewHolder.getDisBelowView();
                    if (disBelowView != null) {
                        disBelowView.setText(texts[3]);
                    }
                    TextView timeBelowView = insightViewHolder.getTimeBelowView();
                    if (timeBelowView != null) {
                        timeBelowView.setText(texts[4]);
                    }
                    TextView kcalBelowView = insightViewHolder.getKcalBelowView();
                    if (kcalBelowView != null) {
                        kcalBelowView.setText(texts[5]);
                    }
                }
                TextView disLabelView = insightViewHolder.getDisLabelView();
                if (disLabelView != null) {
                    disLabelView.setText(this.context.getResources().getString(metricUnit == 1 ? R.string.cm_km : R.string.cm_miles));
                }
                // The below row repeats the same unit label as the top row.
                TextView disLabelBelowView = insightViewHolder.getDisLabelBelowView();
                if (disLabelBelowView != null) {
                    Resources resources = this.context.getResources();
                    disLabelBelowView.setText(resources.getString(metricUnit == 1 ? R.string.cm_km : R.string.cm_miles));
                }
                break;
            }
            // Mode 5 is the best-record card backed by DateInsight. It shows up to three records
            // as bars sized against the first record.
            case 5: {
                if (insightBase.isPremium()) {
                    TextView demoView2 = insightViewHolder.getDemoView();
                    if (demoView2 != null) {
                        ViewUtilsKt.show(demoView2);
                    }
                    if (this.maxTextWidth > this.screenWidth / 3) {
                        updateMaxTextWidth(this.context, insightViewHolder.getDemoView());
                    }
                    TextView avgView = insightViewHolder.getAvgView();
                    if (avgView != null) {
                        avgView.setMaxWidth((int) this.maxTextWidth);
                    }
                } else {
                    TextView demoView2 = insightViewHolder.getDemoView();
                    if (demoView2 != null) {
                        ViewUtilsKt.hide(demoView2);
                    }
                }
                DateInsight dateInsight = (DateInsight) insightBase;
                // While the item is not visible, all record groups and the content group are
                // hidden and a looping loading animation plays. A repeat count of -1 is Lottie's
                // infinite count and mode 1 is its restart mode.
                if (!dateInsight.isVisible()) {
                    Group group1 = insightViewHolder.getGroup1();
                    if (group1 != null) {
                        ViewUtilsKt.hide(group1);
                    }
                    Group group2 = insightViewHolder.getGroup2();
                    if (group2 != null) {
                        ViewUtilsKt.hide(group2);
                    }
                    Group group3 = insightViewHolder.getGroup3();
                    if (group3 != null) {
                        ViewUtilsKt.hide(group3);
                    }
                    Group groupContent = insightViewHolder.getGroupContent();
                    if (groupContent != null) {
                        ViewUtilsKt.hide(groupContent);
                    }
                    LottieAnimationView insightAnimation = insightViewHolder.getInsightAnimation();
                    if (insightAnimation != null) {
                        ViewUtilsKt.show(insightAnimation);
                        insightAnimation.setRepeatCount(-1);
                        insightAnimation.setAnimation(R.raw.loading_insight);
                        insightAnimation.loop(true);
                        insightAnimation.setRepeatMode(1);
                        insightAnimation.playAnimation();
                    }
                } else {
                    // Once visible, the loading animation is stopped, its listeners removed and
                    // its view hidden, so onViewAttachedToWindow will cancel rather than resume
                    // it.
                    Group groupContent = insightViewHolder.getGroupContent();
                    if (groupContent != null) {
                        ViewUtilsKt.show(groupContent);
                    }
                    LottieAnimationView insightAnimation = insightViewHolder.getInsightAnimation();
                    if (insightAnimation != null) {
                        insightAnimation.setRepeatCount(0);
                        insightAnimation.pauseAnimation();
                        insightAnimation.cancelAnimation();
                        insightAnimation.removeAllAnimatorListeners();
                        ViewUtilsKt.hide(insightAnimation);
                    }
                    // The counts view shows getStepGoal.
                    int recordCount = dateInsight.getStepGoal();
                    TextView countsView = insightViewHolder.getCountsView();
                    if (countsView != null) {
                        countsView.setText(String.valueOf(recordCount));
                    }
                    TextView dateValueView = insightViewHolder.getDateValueView();
                    if (dateValueView != null) {
                        dateValueView.setText(dateInsight.getDateText());
                    }
                    boolean isNew = false;
                    // When updateDate returns true the date gets a trailing "new" icon, and isNew
                    // is passed on so getDescription can produce different text for a new record.
                    if (dateInsight.updateDate(this.context)) {
                        TextView dateValueView2 = insightViewHolder.getDateValueView();
                        String str = String.valueOf(dateValueView2 != null ? dateValueView2.getText() : null);
                        Spanned appendTrailingIcon = SpanText.appendTrailingIcon(this.context, str, this.reverseIcons ? R.drawable.ic_new_insight_reverse : R.drawable.ic_new_insight, this.iconWidth, this.iconHeight);
                        TextView dateValueView3 = insightViewHolder.getDateValueView();
                        if (dateValueView3 != null) {
                            dateValueView3.setText(appendTrailingIcon);
                        }
                        isNew = true;
                    }
                    TextView contentDescView = insightViewHolder.getContentDescView();
                    if (contentDescView != null) {
                        contentDescView.setText(dateInsight.getDescription(this.context, isNew));
                    }
                    // Group 1 is only ever shown in this branch; the only place it is hidden is
                    // the not-visible branch above.
                    if (dateInsight.getFirstGoal() > 0) {
                        Group group1 = insightViewHolder.getGroup1();
                        if (group1 != null) {
                            ViewUtilsKt.show(group1);
                        }
                        TextView step1View = insightViewHolder.getStep1View();
                        if (step1View != null) {
                            step1View.setText(String.valueOf(dateInsight.getFirstGoal()));
                        }
                        TextView year1View = insightViewHolder.getYear1View();
                        if (year1View != null) {
                            year1View.setText(dateInsight.getFirstYear());
                        }
                        TextView month1View = insightViewHolder.getMonth1View();
                        if (month1View != null) {
                            month1View.setText(dateInsight.getFirstMonthDay());
                        }
                    }
                    // Example: screen 1080, cm_dp_15 = 45 and cm_dp_8 = 24, with a year label 120
                    // px wide, give 1080 - 90 - 24 - 120 = 846 px. The year label's text comes
                    // from the first record when it is set.
                    int marginPx = this.context.getResources().getDimensionPixelSize(R.dimen.cm_dp_15);
                    int gapPx = this.context.getResources().getDimensionPixelSize(R.dimen.cm_dp_8);
                    int yearWidth = (int) ViewUtils.getTextWidth(insightViewHolder.getYear1View());
                    // Width available to the bar of the first record
                    final int barWidth = DimenUtil.getScreenWidth(this.context) - marginPx * 2 - gapPx - yearWidth;
                    // The bar width is logged only in debug mode.
                    if (StepUtils.isDebugMode()) {
                        Log.d(this.logTag, TextDecoder.decode("HmEMVxtkHWhUIA==", "testflag") + barWidth);
                    }
                    // The third record's bar is resized in a posted runnable so that the layout
                    // has been measured first. Its layout params are captured now and handed to
                    // adjustBarWidth.
                    if (dateInsight.getThirdGoal() > 0) {
                        Group group3 = insightViewHolder.getGroup3();
                        if (group3 != null) {
                            ViewUtilsKt.show(group3);
                        }
                        TextView step3View = insightViewHolder.getStep3View();
                        if (step3View != null) {
                            step3View.setText(String.valueOf(dateInsight.getThirdGoal()));
                        }
                        TextView year3View = insightViewHolder.getYear3View();
                        if (year3View != null) {
                            year3View.setText(dateInsight.getThirdYear());
                        }
                        TextView month3View = insightViewHolder.getMonth3View();
                        if (month3View != null) {
                            month3View.setText(dateInsight.getThirdMonthDay());
                        }
                        LinearLayout pg3Layout = insightViewHolder.getPg3Layout();
                        final ViewGroup.LayoutParams pg3Params = pg3Layout != null ? pg3Layout.getLayoutParams() : null;
                        LinearLayout pg3Layout2 = insightViewHolder.getPg3Layout();
                        if (pg3Layout2 != null) {
                            pg3Layout2.post(() -> adjustBarWidth(this, insightViewHolder, dateInsight, barWidth, pg3Params));
                        }
                    } else {
                        Group group3 = insightViewHolder.getGroup3();
                        if (group3 != null) {
                            ViewUtilsKt.hide(group3);
                        }
                    }
                    // Same pattern for the second record, except that adjustBelowBarWidth reads
                    // the layout params itself when it runs.
                    if (dateInsight.getSecondGoal() > 0) {
                        Group group2 = insightViewHolder.getGroup2();
                        if (group2 != null) {
                            ViewUtilsKt.show(group2);
                        }
                        TextView step2View = insightViewHolder.getStep2View();
                        if (step2View != null) {
                            step2View.setText(String.valueOf(dateInsight.getSecondGoal()));
                        }
                        TextView year2View = insightViewHolder.getYear2View();
                        if (year2View != null) {
                            year2View.setText(dateInsight.getSecondYear());
                        }
                        TextView month2View = insightViewHolder.getMonth2View();
                        if (month2View != null) {
                            month2View.setText(dateInsight.getSecondMonthDay());
                        }
                        LinearLayout pg2Layout = insightViewHolder.getPg2Layout();
                        if (pg2Layout != null) {
                            pg2Layout.post(() -> adjustBelowBarWidth(insightViewHolder, this, dateInsight, barWidth));
                        }
                    } else {
                        Group group2 = insightViewHolder.getGroup2();
                        if (group2 != null) {
                            ViewUtilsKt.hide(group2);
                        }
                    }
                }
                break;
            }
            default:
                // Any other mode, including the no-info card, gets no per-bind work; the no-info
                // card is set up once in the holder's constructor.
                return;
        }
    }

    /**
     * View type 1 inflates communicate1, 2 communicate2, 3 average, 4 trends and 5 best_record;
     * any other type inflates the no-info layout. The type is also passed to the holder for its
     * per-type setup.
     */
    @Override
    public InsightViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        if (StepUtils.isDebugMode()) {
            Log.i(this.logTag, TextDecoder.decode("HG43chdhHWU4aQJ3Lm8DZAJyCyA=", "testflag") + i);
        }
        InsightViewHolder insightViewHolder = new InsightViewHolder(LayoutInflater.from(this.context).inflate(i != 1 ? i != 2 ? i != 3 ? i != 4 ? i != 5 ? R.layout.item_insight_no_info : R.layout.item_insight_best_record : R.layout.item_insight_trends : R.layout.item_insight_average : R.layout.item_insight_communicate2 : R.layout.item_insight_communicate1, viewGroup, false), i);
        return insightViewHolder;
    }

    /**
     * On reattach, visible animations continue from where onViewDetachedFromWindow paused them,
     * and hidden ones are cancelled so they do not keep running.
     */
    @Override
    public void onViewAttachedToWindow(InsightViewHolder insightViewHolder) {
        super.onViewAttachedToWindow(insightViewHolder);
        LottieAnimationView coverAnimation = insightViewHolder.getCoverAnimation();
        if (coverAnimation != null) {
            if (ViewUtilsKt.isVisible(coverAnimation)) {
                coverAnimation.resumeAnimation();
            } else {
                coverAnimation.cancelAnimation();
            }
        }
        LottieAnimationView insightAnimation = insightViewHolder.getInsightAnimation();
        if (insightAnimation != null) {
            if (ViewUtilsKt.isVisible(insightAnimation)) {
                insightAnimation.resumeAnimation();
            } else {
                insightAnimation.cancelAnimation();
            }
        }
    }

    /**
     * Visible animations are paused rather than cancelled so they can resume on reattach; hidden
     * ones are cancelled.
     */
    @Override
    public void onViewDetachedFromWindow(InsightViewHolder insightViewHolder) {
        super.onViewDetachedFromWindow(insightViewHolder);
        LottieAnimationView coverAnimation = insightViewHolder.getCoverAnimation();
        if (coverAnimation != null) {
            if (ViewUtilsKt.isVisible(coverAnimation)) {
                coverAnimation.pauseAnimation();
            } else {
                coverAnimation.cancelAnimation();
            }
        }
        LottieAnimationView insightAnimation = insightViewHolder.getInsightAnimation();
        if (insightAnimation != null) {
            if (ViewUtilsKt.isVisible(insightAnimation)) {
                insightAnimation.pauseAnimation();
            } else {
                insightAnimation.cancelAnimation();
            }
        }
    }

    /**
     * Can be called at any time; the click handler looks up the listener only when a tap happens.
     */
    public void setListener(InsightActionListener insightActionListener) {
        this.listener = insightActionListener;
    }

    /**
     * The no-info click handler passes the holder's adapter position, the fixed value 6 and the
     * clicked view's id R.id.tv_no_info.
     */
    public interface InsightActionListener {
        void onInsightAction(int i, int i2, int i3);
    }

    /**
     * An inner class so the click handler can reach the enclosing adapter's listener. findViewById
     * returns null for ids that the inflated layout lacks, which is why every getter result is
     * null-checked before use.
     */
    public final class InsightViewHolder extends RecyclerView.ViewHolder {
        private TextView avgView;
        private LottieAnimationView coverAnimation;
        private TextView contentDescView;
        private TextView contentView;
        private TextView countsView;
        private AppCompatImageView dateValueIcon;
        private TextView dateValueView;
        private final Group group1;
        private final Group group2;
        private final Group group3;
        private final Group groupContent;
        private final LottieAnimationView insightAnimation;
        private AppCompatImageView iconView;
        private AppCompatImageView lockIconView;
        private final TextView month1View;
        private final TextView month2View;
        private final TextView month3View;
        private TextView noInfoView;
        private final LinearLayout pg2Layout;
        private final LinearLayout pg3Layout;
        private final TextView step1View;
        private final TextView step2View;
        private final TextView step3View;
        private TextView titleView;
        private final TextView year1View;
        private final TextView year2View;
        private final TextView year3View;

        private final TextView demoView;

        private TextView disLabelView;
        private TextView disLabelBelowView;
        private TextView kcalLabelBelowView;
        private TextView kcalView;
        private TextView kcalBelowView;
        private AppCompatImageView disEmojiView;
        private TextView timeLabelBelowView;
        private TextView timeView;
        private TextView timeBelowView;
        private TextView disView;
        private TextView disBelowView;

        /**
         * All lookups are done once here, and per-type setup runs only at creation. That works
         * because RecyclerView reuses a holder only for items of the same view type.
         */
        public InsightViewHolder(View view, int i) {
            super(view);

            // 初始化所有成员变量
            this.iconView = (AppCompatImageView) view.findViewById(R.id.iv_icon);
            this.coverAnimation = (LottieAnimationView) view.findViewById(R.id.lt_icon_cover);
            this.lockIconView = (AppCompatImageView) view.findViewById(R.id.iv_icon_lock);
            this.titleView = (TextView) view.findViewById(R.id.tv_title);
            this.contentView = (TextView) view.findViewById(R.id.tv_content);
            this.countsView = (TextView) view.findViewById(R.id.tv_counts);
            this.avgView = (TextView) view.findViewById(R.id.tv_avg);
            this.dateValueIcon = (AppCompatImageView) view.findViewById(R.id.iv_date_value);
            this.dateValueView = (TextView) view.findViewById(R.id.tv_date_value);
            this.contentDescView = (TextView) view.findViewById(R.id.tv_content_desc);
            this.disView = (TextView) view.findViewById(R.id.tv_dis);
            this.disLabelView = (TextView) view.findViewById(R.id.tv_dis_label);
            this.disLabelBelowView = (TextView) view.findViewById(R.id.tv_dis_label_below);
            this.disBelowView = (TextView) view.findViewById(R.id.tv_dis_below);
            this.disEmojiView = (AppCompatImageView) view.findViewById(R.id.iv_dis_emoji);
            this.timeView = (TextView) view.findViewById(R.id.tv_time);
            this.timeBelowView = (TextView) view.findViewById(R.id.tv_time_below);
            this.timeLabelBelowView = (TextView) view.findViewById(R.id.tv_time_label_below);
            this.kcalView = (TextView) view.findViewById(R.id.tv_kcal);
            this.kcalBelowView = (TextView) view.findViewById(R.id.tv_kcal_below);
            this.kcalLabelBelowView = (TextView) view.findViewById(R.id.tv_kcal_label_below);
            this.step1View = (TextView) view.findViewById(R.id.tv_step1);
            this.year1View = (TextView) view.findViewById(R.id.tv_year1);
            this.month1View = (TextView) view.findViewById(R.id.tv_month1);
            this.pg2Layout = (LinearLayout) view.findViewById(R.id.pg_2);
            this.step2View = (TextView) view.findViewById(R.id.tv_step2);
            this.year2View = (TextView) view.findViewById(R.id.tv_year2);
            this.month2View = (TextView) view.findViewById(R.id.tv_month2);
            this.pg3Layout = (LinearLayout) view.findViewById(R.id.pg_3);
            this.step3View = (TextView) view.findViewById(R.id.tv_step3);
            this.year3View = (TextView) view.findViewById(R.id.tv_year3);
            this.month3View = (TextView) view.findViewById(R.id.tv_month3);
            this.group1 = (Group) view.findViewById(R.id.group_1);
            this.group2 = (Group) view.findViewById(R.id.group_2);
            this.group3 = (Group) view.findViewById(R.id.group_3);
            this.groupContent = (Group) view.findViewById(R.id.group_content);
            this.insightAnimation = (LottieAnimationView) view.findViewById(R.id.lottie_insight);
            this.demoView = (TextView) view.findViewById(R.id.tv_demo);
            this.noInfoView = (TextView) view.findViewById(R.id.tv_no_info);

            // 根据类型进行特殊处理
            if (i == 3 || i == 4) {
                TextView textView = this.disBelowView;
                if (i == 3) {
                    if (textView != null) {
                        ViewUtilsKt.hide(textView);
                    }
                    TextView textView2 = this.timeBelowView;
                    if (textView2 != null) {
                        ViewUtilsKt.hide(textView2);
                    }
                    TextView textView3 = this.kcalBelowView;
                    if (textView3 != null) {
                        ViewUtilsKt.hide(textView3);
                    }
                } else {
                    if (textView != null) {
                        ViewUtilsKt.show(textView);
                    }
                    TextView textView4 = this.timeBelowView;
                    if (textView4 != null) {
                        ViewUtilsKt.show(textView4);
                    }
                    TextView textView5 = this.kcalBelowView;
                    if (textView5 != null) {
                        ViewUtilsKt.show(textView5);
                    }
                }
            } else if (i == 6) {
                TextView textView6 = this.noInfoView;
                if (textView6 != null) {
                    UnderlineUtils.underlineText(textView6, textView6.getText().toString(), 0, textView6.getText().length(), 18);
                }
                TextView textView7 = this.noInfoView;
                if (textView7 != null) {
                    textView7.setOnClickListener(new DebouncedClickHandler() {
                        @Override
                        public void onDebouncedClick(View view) {
                            // The listener is fetched at click time, so a listener set after the
                            // holder was created still receives the tap.
                            InsightActionListener listener = InsightAdapter.getListener(InsightAdapter.this);
                            if (listener != null) {
                                // getAdapterPosition returns RecyclerView.NO_POSITION while the
                                // holder has no current position, and that value is passed on
                                // unchanged.
                                listener.onInsightAction(InsightViewHolder.this.getAdapterPosition(), 6, R.id.tv_no_info);
                            }
                        }
                    });
                }
            }
        }

        /**
         * The getters below return the views found at construction, or null when the layout has no
         * such id.
         */
        public final TextView getDisLabelBelowView() {
            return this.disLabelBelowView;
        }

        public final TextView getDisLabelView() {
            return this.disLabelView;
        }

        public final TextView getKcalLabelBelowView() {
            return this.kcalLabelBelowView;
        }

        public final TextView getKcalView() {
            return this.kcalView;
        }

        public final TextView getKcalBelowView() {
            return this.kcalBelowView;
        }

        public final TextView getMonth1View() {
            return this.month1View;
        }

        public final TextView getMonth2View() {
            return this.month2View;
        }

        public final TextView getMonth3View() {
            return this.month3View;
        }

        public final TextView getStep1View() {
            return this.step1View;
        }

        public final TextView getStep2View() {
            return this.step2View;
        }

        public final TextView getStep3View() {
            return this.step3View;
        }

        public final TextView getTimeLabelBelowView() {
            return this.timeLabelBelowView;
        }

        public final TextView getTimeView() {
            return this.timeView;
        }

        public final TextView getTimeBelowView() {
            return this.timeBelowView;
        }

        public final TextView getYear1View() {
            return this.year1View;
        }

        public final TextView getYear2View() {
            return this.year2View;
        }

        public final TextView getYear3View() {
            return this.year3View;
        }

        public final Group getGroup1() {
            return this.group1;
        }

        public final Group getGroup2() {
            return this.group2;
        }

        public final Group getGroup3() {
            return this.group3;
        }

        public final Group getGroupContent() {
            return this.groupContent;
        }

        public final AppCompatImageView getDateValueIcon() {
            return this.dateValueIcon;
        }

        public final AppCompatImageView getDisEmojiView() {
            return this.disEmojiView;
        }

        public final AppCompatImageView getIconView() {
            return this.iconView;
        }

        public final AppCompatImageView getLockIconView() {
            return this.lockIconView;
        }

        public final LinearLayout getPg2Layout() {
            return this.pg2Layout;
        }

        public final LinearLayout getPg3Layout() {
            return this.pg3Layout;
        }

        public final LottieAnimationView getInsightAnimation() {
            return this.insightAnimation;
        }

        public final LottieAnimationView getCoverAnimation() {
            return this.coverAnimation;
        }

        public final TextView getContentView() {
            return this.contentView;
        }

        public final TextView getDemoView() {
            return this.demoView;
        }

        public final TextView getTitleView() {
            return this.titleView;
        }

        public final TextView getAvgView() {
            return this.avgView;
        }

        public final TextView getContentDescView() {
            return this.contentDescView;
        }

        public final TextView getCountsView() {
            return this.countsView;
        }

        public final TextView getDateValueView() {
            return this.dateValueView;
        }

        public final TextView getDisView() {
            return this.disView;
        }

        public final TextView getDisBelowView() {
            return this.disBelowView;
        }
    }

    // Widens the third record's bar in proportion to the first record
    private static final void adjustBarWidth(InsightAdapter insightAdapter, InsightViewHolder insightViewHolder, DateInsight dateInsight, int i, ViewGroup.LayoutParams layoutParams) {
        // The bar's minimum width is the cm_dp_41 dimension plus the width of the third record's
        // step text.
        float textWidth = insightAdapter.context.getResources().getDimension(R.dimen.cm_dp_41) + ViewUtils.getTextWidth(insightViewHolder.getStep3View());
        // The bar never shrinks below its measured width or the width its text needs.
        int max = Math.max(insightViewHolder.getPg3Layout().getMeasuredWidth(), (int) textWidth);
        // Scales the available width by the ratio to the first record; e.g. 6000 / 12000 * 846 =
        // 423 px. That width is applied only if it exceeds the minimum above.
        float thirdGoal = dateInsight.getThirdGoal() * 1.0f / dateInsight.getFirstGoal() * i;
        if (StepUtils.isDebugMode()) {
            Log.d(insightAdapter.logTag, TextDecoder.decode("FDNOIA==", "testflag") + thirdGoal + TextDecoder.decode("Uyw=", "testflag") + max);
        }
        // The width is replaced only when the scaled width wins and the params captured at bind
        // time exist.
        if (thirdGoal > max && layoutParams != null) {
            layoutParams.width = (int) thirdGoal;
        }
        // Reassigning the params requests a new layout so the changed width takes effect.
        insightViewHolder.getPg3Layout().setLayoutParams(layoutParams);
    }

    // Widens the second record's bar in proportion to the first record
    private static final void adjustBelowBarWidth(InsightViewHolder insightViewHolder, InsightAdapter insightAdapter, DateInsight dateInsight, int i) {
        // Unlike the third bar, the params are read here at run time, after layout.
        ViewGroup.LayoutParams layoutParams = insightViewHolder.getPg2Layout().getLayoutParams();
        float textWidth = insightAdapter.context.getResources().getDimension(R.dimen.cm_dp_41) + ViewUtils.getTextWidth(insightViewHolder.getStep2View());
        int max = Math.max(insightViewHolder.getPg2Layout().getMeasuredWidth(), (int) textWidth);
        // Same ratio as the third bar; e.g. second 9000 and first 12000 with an 846 px width give
        // 634.5, stored as 634 px when applied.
        float secondGoal = dateInsight.getSecondGoal() * 1.0f / dateInsight.getFirstGoal() * i;
        if (StepUtils.isDebugMode()) {
            Log.d(insightAdapter.logTag, TextDecoder.decode("FDJOIA==", "testflag") + secondGoal + TextDecoder.decode("Uyw=", "testflag") + max + " " + i);
        }
        // If the scaled width does not exceed the minimum, the params are set back unchanged.
        if (secondGoal > max && layoutParams != null) {
            layoutParams.width = (int) secondGoal;
        }
        insightViewHolder.getPg2Layout().setLayoutParams(layoutParams);
    }
}
