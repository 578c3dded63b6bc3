/*
 * Picks one tip mode for an entrance card and builds localized, sometimes highlighted, tip text
 * for it. The constructor fixes the mode once through resolveStage, which checks a debug override,
 * a first-day flag and several preference checks in order. getTipText and getSecondaryTipText each
 * map the mode to a list of string resource ids and, when rotation is enabled, save a random index
 * that differs from the last one in InsightPrefs. They then fill that string with mode-specific
 * arguments. getEntranceRawRes maps the same mode to a raw resource.
 */
package app.insight;

import android.content.Context;
import android.text.TextUtils;

import app.lifecycle.TextDecoder;
import app.random.BaseRandom;
import app.util.StepUtils;
import app.util.DimenUtils;
import app.util.FileLogger;
import app.util.LocaleUtils;

import kotlin.collections.CollectionsKt;

import fitness.SpanHighlighter;

import insight.InsightTips;
import insight.settings.InsightPrefs;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Locale;

import kotlin.jvm.internal.Intrinsics;

import pedometer.stepcounter.calorieburner.pedometerforwalking.MyApp;
import pedometer.stepcounter.calorieburner.pedometerforwalking.R;
import pedometer.stepcounter.calorieburner.pedometerforwalking.activity.DebugAddStepActivity;

import randomness.RandomSource;

import kotlin.text.StringsKt;

/**
 * 入口卡，按当前模式选择提示文案
 */
public final class EntranceTipCard extends InsightBase implements InsightTips {

    /**
     * Resource ids are raw ints. getPrimaryIds and getSecondaryIds pair these lists by mode, and a
     * list's size sets how many variants rotation can choose from: three for modes 9 and 13, two
     * for 10 and 11.
     */
    private final ArrayList<Integer> stepMessageIds = CollectionsKt.arrayListOf(
            2131886778,
            2131886779,
            2131886780
    );

    private final ArrayList<Integer> stepLabelIds = CollectionsKt.arrayListOf(
            2131886775,
            2131886776,
            2131886777
    );

    private final ArrayList<Integer> distanceMessageIds = CollectionsKt.arrayListOf(
            2131886762,
            2131886763
    );

    private final ArrayList<Integer> timeMessageIds = CollectionsKt.arrayListOf(
            2131886760,
            2131886761
    );

    private final ArrayList<Integer> goalMessageIds = CollectionsKt.arrayListOf(
            2131886736,
            2131886737
    );

    private final ArrayList<Integer> streakMessageIds = CollectionsKt.arrayListOf(
            2131886733,
            2131886734
    );

    private final ArrayList<Integer> rankMessageIds = CollectionsKt.arrayListOf(
            2131886748,
            2131886749,
            2131886750
    );

    private final ArrayList<Integer> challengeMessageIds = CollectionsKt.arrayListOf(
            2131886745,
            2131886746,
            2131886747
    );

    /**
     * The mode is resolved only here, so it reflects preferences at construction time. -1 means no
     * stage applies, and both text getters then return an empty string.
     */
    public EntranceTipCard() {
        setMode(resolveStage());
    }

    /**
     * 获取应用上下文
     */
    private Context getAppContext() {
        // Every caller treats a null context as "nothing to build" and falls back to a default.
        Context ctx = MyApp.d();
        return ctx;
    }

    /**
     * Builds the percentage argument for the mode 13 primary tip. A fresh random value is drawn on
     * each call, so the text can change between calls.
     */
    private String buildDistanceText() {
        double percent = RandomSource.getInstance().nextDoubleInRange(0.9, 0.971);
        // FLOOR keeps three decimals without rounding up. For example, 0.93478 becomes 0.934,
        // which formatPercent then scales to 93.4.
        double value = BigDecimal.valueOf(percent).setScale(3, RoundingMode.FLOOR).doubleValue();
         // The value is logged only when StepUtils reports debug mode.
         if (StepUtils.isDebugMode()) logDebugMessage(TextDecoder.decode("FGUAUhNuDW8DUAJyBWUBdCA=", "testflag") + value);
        return formatPercent(value, Locale.ENGLISH).toString();
    }

    /**
     * Lists for modes 9, 10, 11 and 13. Any other mode gets a new empty list, so callers never
     * receive null.
     */
    private ArrayList<Integer> getPrimaryIds(int mode) {
        switch (mode) {
            case 9:
                return stepLabelIds;
            case 10:
                return timeMessageIds;
            case 11:
                return streakMessageIds;
            case 13:
                return challengeMessageIds;
            default:
                return new ArrayList<>();
        }
    }

    /**
     * Secondary lists for the same four modes. Each list is kept apart from its primary
     * counterpart, so the two tip lines can use different variants.
     */
    private ArrayList<Integer> getSecondaryIds(int mode) {
        switch (mode) {
            case 9:
                return stepMessageIds;
            case 10:
                return distanceMessageIds;
            case 11:
                return goalMessageIds;
            case 13:
                return rankMessageIds;
            default:
                return new ArrayList<>();
        }
    }

    private void logDebugMessage(String message) {
        FileLogger.getInstance().debug(TextDecoder.decode("Gm4HaRVoHS0LbhNyB24MZQ==", "testflag"), message);
    }

    private CharSequence formatPercent(double ratio, Locale locale) {
        // The ratio is multiplied by 100 before formatting, so 0.934 is passed as 93.4.
        String formatted = String.format(Locale.ENGLISH, TextDecoder.decode("Vi5FZg==", "testflag"), ratio * 100);
        Intrinsics.checkNotNullExpressionValue(
                formatted,
                TextDecoder.decode("FW8GbRN0QWwBYwZsAyxPZghyXGFGLH8qFXICcyk=", "testflag")
        );
        // Starts from a decoded default code and switches to the device language code only when
        // the lookup succeeds.
        String lang = TextDecoder.decode("Fm4=", "testflag");
        try {
            String code = LocaleUtils.getLanguageCode(MyApp.d());
            Intrinsics.checkNotNullExpressionValue(
                    code,
                    TextDecoder.decode("FGUAQwdyG2UAdCthCGcaYQBlcm9WZXdNDUEVcF1nEXQwbxp0F3gdKEcp", "testflag")
            );
            lang = code;
        } catch (Exception ignored) {
            // 保持默认语言
        }
        String result;
        // For an Asian language whose code differs from the decoded one, the decoded sign is
        // placed before the number. In every other case, including a failed lookup that kept the
        // default, it is appended after the number.
        if (LocaleUtils.isAsianLanguage(MyApp.d()) && !TextUtils.equals(lang, TextDecoder.decode("Gnc=", "testflag"))) {
            result = TextDecoder.decode("JQ==", "testflag") + formatted;
            Intrinsics.checkNotNullExpressionValue(
                    result,
                    TextDecoder.decode("IHQGaRxnK3UHbANlFChGLgZwQWVcZHciUSJMLhJwBGUdZFx2Wy4dbz10FWkIZ0cp", "testflag")
            );
            return result;
        }
        result = formatted + TextDecoder.decode("JQ==", "testflag");
        Intrinsics.checkNotNullExpressionValue(
                result,
                TextDecoder.decode("IHQGaRxnK3UHbANlFChGLgZwQWVcZHd2XS4EcANlGmRbIlEiWy4dbz10FWkIZ0cp", "testflag")
        );
        return result;
    }

    /**
     * Primary tip line. A null context or any mode outside 9, 10, 11 and 13 yields an empty
     * string.
     */
    public CharSequence getTipText(Context context) {
        if (context == null) {
            return "";
        }

        int mode = getMode();
        switch (mode) {
            case 9:
            case 10:
            case 11:
            case 13: {
                InsightPrefs.InsightPrefsCompanion prefs = InsightPrefs.companion;
                // The index saved for this mode. The code treats -1 as "nothing saved yet".
                int savedIndex = prefs.getSavedInt(context, mode);
                // Stays 0 when the list has fewer than two entries, so single-variant lists need
                // no saved state.
                int resultIndex = 0;

                ArrayList<Integer> ids = getPrimaryIds(mode);
                
                // 多条文案时随机换一条与上次不同的
                if (ids.size() > 1) {
                    // Redraws until the index differs from the saved one and stores the new index.
                    // A saved -1 can never match, so the first draw is accepted. For example, with
                    // size 3 and saved index 1, drawing 1 repeats the loop and drawing 2 saves 2.
                    if (prefs.isEnabled()) {
                        int randomIndex;
                        do {
                            randomIndex = BaseRandom.defaultInstance.nextIntBelow(ids.size());
                            if (savedIndex != randomIndex) {
                                InsightPrefs.companion.saveByMode(context, randomIndex, mode);
                            }
                        } while (randomIndex == savedIndex);
                        savedIndex = randomIndex;
                    }
                    // When rotation is off and nothing is saved, index 0 is stored and used, so
                    // later calls read a valid index.
                    if (-1 == savedIndex) {
                        InsightPrefs.companion.saveByModeB(context, 0, mode);
                        savedIndex = 0;
                    }
                    resultIndex = savedIndex;
                }

                switch (mode) {
                    case 9: {
                        String yourPrefix = TextDecoder.decode("g5_Rhw==", "testflag");
                        String sapCharacter = TextDecoder.decode("g5_Rhw==", "testflag");
                        // Indices 0, 1 and 2 all switch to sapCharacter. Any other index keeps
                        // yourPrefix.
                        if (resultIndex != 0 && 1 != resultIndex) {
                            if (2 == resultIndex) {
                                yourPrefix = sapCharacter;
                            }
                        } else {
                            yourPrefix = sapCharacter;
                        }
                        // The resource takes two arguments: the prefix and the steps text.
                        int resId = getPrimaryIds(mode).get(resultIndex);
                        String stepsText = context.getString(2131886839);
                        String message = context.getString(resId, yourPrefix, stepsText);
                        Intrinsics.checkNotNullExpressionValue(
                                message,
                                TextDecoder.decode("GnRaZxd0OnQcaQlnTgpPIEcgESASIH8gloDDZQMpfiBTIFQgUiBJIE4gRyBGIE8gRyARKQ==", "testflag")
                        );
                        // The result is highlighted at 13dp. The other highlighted tips use 16dp.
                        return SpanHighlighter.highlight(message, context, (int) DimenUtils.dpToPx(13.0f));
                    }
                    case 10: {
                        // Index 0 uses a two-argument string with the level. Index 1 uses a
                        // one-argument string. Any other index breaks out and reaches the final
                        // empty return.
                        if (resultIndex == 0) {
                            int resId = getPrimaryIds(mode).get(resultIndex);
                            String yourText = context.getString(2131886759);
                            // The level from InsightPrefs is passed as its decimal string.
                            CharSequence levelValue = String.valueOf(prefs.getLevel(context));
                            String formatted = context.getString(resId, yourText, levelValue);
                            Intrinsics.checkNotNullExpressionValue(
                                    formatted,
                                    TextDecoder.decode("GnRaZxd0OnQcaQlnTgpPIEcgESASIH8gloDDZCB0EXAATht3WmkdKUB0CFMScgZuACgYKQ==", "testflag")
                            );
                            return formatted;
                        }
                        if (1 == resultIndex) {
                            int resId = getPrimaryIds(mode).get(resultIndex);
                            CharSequence levelValue = String.valueOf(prefs.getLevel(context));
                            String formatted = context.getString(resId, levelValue);
                            Intrinsics.checkNotNullExpressionValue(
                                    formatted,
                                    TextDecoder.decode("GnRaZxd0OnQcaQlnTgpPIEcgESASIH8gloDDZCB0EXAATht3WmkdKUB0CFMScgZuACgYKQ==", "testflag")
                            );
                            return formatted;
                        }
                        break;
                    }
                    case 11: {
                        // Mode 11 fills its selected string with a single fixed resource text.
                        int resId = getPrimaryIds(mode).get(resultIndex);
                        String value = context.getString(2131886771);
                        String message = context.getString(resId, value);
                        Intrinsics.checkNotNullExpressionValue(
                                message,
                                TextDecoder.decode("GnRaZxd0OnQcaQlnTmcKdDNyVG5WRDpzloDDZQMyK3ABZQJpHXUaXxZfA2EfczBnF3QYKQ==", "testflag")
                        );
                        return message;
                    }
                    case 13: {
                        // Uses the random percentage from buildDistanceText, which is recomputed
                        // on each call.
                        int resId = getPrimaryIds(mode).get(resultIndex);
                        String distanceText = buildDistanceText();
                        String message = context.getString(resId, distanceText);
                        Intrinsics.checkNotNullExpressionValue(
                                message,
                                TextDecoder.decode("GnRaZxd0OnQcaQlnTmcKdDNyVG5WRDpzloDDSRd4KSxTZxF0IGEHZAFtN2UUYwpuEygYKQ==", "testflag")
                        );
                        return message;
                    }
                    default:
                        return "";
                }
                break;
            }
            default:
                return "";
        }
        return "";
    }

    /**
     * Defaults to the general entrance resource. Modes 7 and 8 use the first-day resource, and
     * mode 13 uses the 7-day one. A null context keeps the default.
     */
    public int getEntranceRawRes() {
        Context context = getAppContext();
        int resId = R.raw.lt_entrance_data;
        if (context != null) {
            int mode = getMode();
            if (mode != 7 && mode != 8) {
                if (mode == 13) {
                    resId = R.raw.lt_entrance_7day;
                }
            } else {
                resId = R.raw.lt_entrance_first;
            }
        }
        return resId;
    }

    /**
     * Secondary tip line. Mode 8 has its own fixed message and does no rotation. Modes 9, 10, 11
     * and 13 rotate through the secondary lists like getTipText, using a separately saved index.
     */
    public CharSequence getSecondaryTipText(Context context) {
        if (context == null) {
            return "";
        }
        
        int currentMode = getMode();
        switch (currentMode) {
            case 8: {
                // A decoded argument fills the string before its markers are stripped.
                String message = context.getString(2131886754, TextDecoder.decode("g5_nig==", "testflag"));
                Intrinsics.checkNotNullExpressionValue(
                        message,
                        TextDecoder.decode("GnRaZxd0OnQcaQlnTlJBcxNyWG5VLix0loDDeSxkEXMsZwR0XiI1dSo4VEQ6dStDJEETKQ==", "testflag")
                );
                // Removes two decoded marker strings, with case-sensitive matching, before
                // highlighting at 16dp.
                String abcapita = StringsKt.replace(message, TextDecoder.decode("T2I-", "testflag"), "", false);
                String shownew = StringsKt.replace(abcapita, TextDecoder.decode("Ty8WPg==", "testflag"), "", false);
                return SpanHighlighter.highlight(shownew, context, (int) DimenUtils.dpToPx(16.0f));
            }
            case 9:
            case 10:
            case 11:
            case 13: {
                InsightPrefs.InsightPrefsCompanion prefs = InsightPrefs.companion;
                // Read through getSavedSecondary, so this index rotates independently of the
                // primary one.
                int savedIndex = prefs.getSavedSecondary(context, currentMode);
                int pickIndex = 0;

                ArrayList<Integer> ids = getSecondaryIds(currentMode);

                // 多条文案时随机换一条与上次不同的
                if (ids.size() > 1) {
                    if (prefs.isEnabled()) {
                        int randomIndex;
                        do {
                            randomIndex = BaseRandom.defaultInstance.nextIntBelow(ids.size());
                            if (savedIndex != randomIndex) {
                                InsightPrefs.companion.saveByModeB(context, randomIndex, currentMode);
                            }
                        } while (randomIndex == savedIndex);
                        savedIndex = randomIndex;
                    }
                    if (-1 == savedIndex) {
                        InsightPrefs.companion.saveByModeB(context, 0, currentMode);
                        savedIndex = 0;
                    }
                    pickIndex = savedIndex;
                }


                switch (currentMode) {
                    case 9: {
                        // The word follows the index: 0 keeps the first value, while 1 and 2 take
                        // the others.
                        String activeWord = TextDecoder.decode("g5_mpQ==", "testflag");
                        if (1 == pickIndex) {
                            activeWord = TextDecoder.decode("g5_mqg==", "testflag");
                        } else if (2 == pickIndex) {
                            activeWord = TextDecoder.decode("g5_6iQ==", "testflag");
                        }

                        int resId = getSecondaryIds(currentMode).get(pickIndex);
                        // Builds goalText as the daily goal followed by a space and the lowercased
                        // calories label.
                        int dailyGoal = prefs.getDailyGoal(context);
                        String calories = context.getString(2131886823);
                        Intrinsics.checkNotNullExpressionValue(calories, TextDecoder.decode("GnRaZxd0OnQcaQlnTlJBcxNyWG5VLix0EXAWKQ==", "testflag"));
                        // Uses the English locale, so lowercasing does not depend on device locale
                        // rules.
                        String lowerCalories = calories.toLowerCase(Locale.ENGLISH);
                        Intrinsics.checkNotNullExpressionValue(
                                lowerCalories,
                                TextDecoder.decode("B2gdc1JhGiAEYRFhSGwObgAuYnRAaTFnXS4Rbz9vA2UBQxVzFygFbw1hC2Up", "testflag")
                        );
                        String goalText = dailyGoal + " " + SpanHighlighter.highlight(lowerCalories, context, (int) DimenUtils.dpToPx(16.0f));
                        String message = context.getString(resId, activeWord, goalText);
                        Intrinsics.checkNotNullExpressionValue(
                                message,
                                TextDecoder.decode("GnRaZxd0OnQcaQlnTgpPIEcgESASIH8gloDDKFopfiBTIFQgUiBJIE4gRyBGIE8gRyARKQ==", "testflag")
                        );
                        return message;
                    }
                    case 10: {
                        String distanceWord;
                        // The list has two entries, so only indices 0 and 1 occur. Any other index
                        // would get an empty word.
                        if (pickIndex == 0) {
                            distanceWord = TextDecoder.decode("g5_ljw==", "testflag");
                        } else if (pickIndex == 1) {
                            distanceWord = TextDecoder.decode("g5_gpQ==", "testflag");
                        } else {
                            distanceWord = "";
                        }
                        int resId = getSecondaryIds(currentMode).get(pickIndex);
                        String message = context.getString(resId, distanceWord);
                        Intrinsics.checkNotNullExpressionValue(
                                message,
                                TextDecoder.decode("GnRaZxd0OnQcaQlnTmcKdDNyVG5WVDZ0loDDKAd5BGVaWwZhHGQGbSdkH11KIAptCGpYKQ==", "testflag")
                        );
                        return SpanHighlighter.highlight(message, context, (int) DimenUtils.dpToPx(16.0f));
                    }
                    case 11: {
                        String goalWord;
                        if (pickIndex == 0) {
                            goalWord = TextDecoder.decode("g5_gkQ==", "testflag");
                        } else if (pickIndex == 1) {
                            goalWord = TextDecoder.decode("g5_tjA==", "testflag");
                        } else {
                            goalWord = "";
                        }
                        int resId = getSecondaryIds(currentMode).get(pickIndex);
                        String message = context.getString(resId, goalWord);
                        Intrinsics.checkNotNullExpressionValue(
                                message,
                                TextDecoder.decode("GnRaZxd0OnQcaQlnTmcKdDNyVG5WVDZ0loDDKAd5BGVaWwZhHGQGbSdkH11KIAptCGpYKQ==", "testflag")
                        );
                        return SpanHighlighter.highlight(message, context, (int) DimenUtils.dpToPx(16.0f));
                    }
                    case 13: {
                        String challengeWord;
                        if (pickIndex == 0) {
                            // This list has three entries, and every index beyond 1 takes the
                            // third word.
                            challengeWord = TextDecoder.decode("g5_4nw==", "testflag");
                        } else if (pickIndex == 1) {
                            challengeWord = TextDecoder.decode("g5_ljw==", "testflag");
                        } else {
                            challengeWord = TextDecoder.decode("g5_Rsw==", "testflag");
                        }
                        int resId = getSecondaryIds(currentMode).get(pickIndex);
                        String message = context.getString(resId, challengeWord);
                        Intrinsics.checkNotNullExpressionValue(
                                message,
                                TextDecoder.decode("GnRaZxd0OnQcaQlnTmcKdDNyVG5WVDZ0loDDKAd5BGVaWwZhHGQGbSdkH11KIAptCGpYKQ==", "testflag")
                        );
                        return SpanHighlighter.highlight(message, context, (int) DimenUtils.dpToPx(16.0f));
                    }
                    default:
                        return "";
                }
            }
            default:
                return "";
        }
    }

    /**
     * Checks run in a fixed order, and the first match wins. -1 means no stage, and it is also
     * returned when no context is available.
     */
    public int resolveStage() {
        Context ready = getAppContext();
        if (ready == null) {
            return -1;
        }

        // 检测调试模式
        if (StepUtils.isDebugMode()) {
            // In debug mode, a selected stage from 0 to 4 maps directly to a mode. A negative or
            // unmapped value falls through to normal resolution.
            int debugMode = DebugAddStepActivity.DebugStepConfig.selectedStage;
            if (debugMode >= 0) {
                switch (debugMode) {
                    case 0:
                        return 8;
                    case 1:
                        return 9;
                    case 2:
                        return 13;
                    case 3:
                        return 10;
                    case 4:
                        return 11;
                }
            }
        }

        // For non-premium users who are not yet flagged, the first day is recorded and mode 8 is
        // returned. The mark makes later constructions skip this branch.
        if (!isPremium()) {
            InsightPrefs.InsightPrefsCompanion prefs = InsightPrefs.companion;
            if (!prefs.isFlagged(ready, null)) {
                prefs.markFirstDay(ready);
                return 8;
            }
        }

        InsightPrefs.InsightPrefsCompanion prefs = InsightPrefs.companion;
        // The cache check is tried first, then the settings check, then the weekly reset.
        if (prefs.syncCache(ready)) {
            return 9;
        } else if (prefs.syncSettings(ready)) {
            int level = prefs.getLevel(ready);
            // A positive level gives 10, and zero gives 11. A negative level returns -1 without
            // trying the weekly check.
            if (level > 0) {
                return 10;
            } else if (level == 0) {
                return 11;
            }
        } else if (prefs.shouldResetWeekly(ready)) {
            return 13;
        }
        return -1;
    }
}
