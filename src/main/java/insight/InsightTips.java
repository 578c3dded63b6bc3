/*
 * Supplies fixed lists for insight tips: two twelve-entry icon lists, six title values and,
 * through the BackgroundPicker singleton, twelve background drawables chosen by the current
 * dark-mode state. The interface fields are public, static and final and are built once, when the
 * interface is first initialised. The lists themselves stay mutable ArrayLists shared by every
 * reader.
 */
package insight;

import android.content.Context;

import app.lifecycle.TextDecoder;
import app.workout2.ThemeUtils;

import kotlin.collections.CollectionsKt;

import java.util.ArrayList;

import pedometer.stepcounter.calorieburner.pedometerforwalking.MyApp;
import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

import kotlin.jvm.internal.Intrinsics;

public interface InsightTips {
    InsightTips.BackgroundPicker backgroundPicker = BackgroundPicker.INSTANCE;

    /**
     * Twelve raw integers, the same length as tipIcons and the background lists.
     */
    ArrayList<Integer> tipIconsA = CollectionsKt.arrayListOf(new Integer[]{
            2131886485,
            2131886765,
            2131886768,
            2131886764,
            2131886766,
            2131886769,
            2131886486,
            2131886487,
            2131886770,
            2131886488,
            2131886767,
            2131886489
    });

    /**
     * Computed once at interface initialisation; calling buildTipIcons again returns a new,
     * separate list.
     */
    ArrayList<Integer> tipIcons = buildTipIcons();

    /**
     * Six entries, half the length of the icon lists.
     */
    ArrayList<Integer> tipTitles = CollectionsKt.arrayListOf(new Integer[]{
            2131886953,
            2131886955,
            2131886951,
            2131886954,
            2131886956,
            2131886952
    });

    static ArrayList<Integer> buildTipIcons() {
        // Cycles believe, life and nature four times, so entry i matches entry i mod 3; for
        // example, index 7 gives 7 mod 3 = 1, which is life.
        return CollectionsKt.arrayListOf(new Integer[]{
                R.drawable.ic_insight_tip_believe,
                R.drawable.ic_insight_tip_life,
                R.drawable.ic_insight_tip_nature,
                R.drawable.ic_insight_tip_believe,
                R.drawable.ic_insight_tip_life,
                R.drawable.ic_insight_tip_nature,
                R.drawable.ic_insight_tip_believe,
                R.drawable.ic_insight_tip_life,
                R.drawable.ic_insight_tip_nature,
                R.drawable.ic_insight_tip_believe,
                R.drawable.ic_insight_tip_life,
                R.drawable.ic_insight_tip_nature
        });
    }

    /**
     * Stateless singleton reached through backgroundPicker; its one method is getBackgrounds.
     */
    final class BackgroundPicker {
        static final BackgroundPicker INSTANCE = new BackgroundPicker();

        private BackgroundPicker() {
        }

        public final ArrayList<Integer> getBackgrounds() {
            ThemeUtils.Companion companion = ThemeUtils.Companion;
            Context context = MyApp.getAppContext();
            // Fails fast with Kotlin's null-check exception if the application context is not yet
            // available.
            Intrinsics.checkNotNullExpressionValue(context, TextDecoder.decode("FGUAQx1uHWUWdE8p", "testflag"));
            // Dark mode is read on each call and a new list is built every time, so a theme change
            // shows on the next call. Both lists cycle three colours four times, matching the
            // three-step cycle of tipIcons.
            return companion.isDarkMode(context) ?
                    CollectionsKt.arrayListOf(new Integer[]{
                            R.drawable.bg_insight_tip_nightblue,
                            R.drawable.bg_insight_tip_nightgreen,
                            R.drawable.bg_insight_tip_red,
                            R.drawable.bg_insight_tip_nightblue,
                            R.drawable.bg_insight_tip_nightgreen,
                            R.drawable.bg_insight_tip_red,
                            R.drawable.bg_insight_tip_nightblue,
                            R.drawable.bg_insight_tip_nightgreen,
                            R.drawable.bg_insight_tip_red,
                            R.drawable.bg_insight_tip_nightblue,
                            R.drawable.bg_insight_tip_nightgreen,
                            R.drawable.bg_insight_tip_red
                    })
                    : CollectionsKt.arrayListOf(new Integer[]{
                    R.drawable.bg_insight_tip_green,
                    R.drawable.bg_insight_tip_yellow,
                    R.drawable.bg_insight_tip_blue,
                    R.drawable.bg_insight_tip_green,
                    R.drawable.bg_insight_tip_yellow,
                    R.drawable.bg_insight_tip_blue,
                    R.drawable.bg_insight_tip_green,
                    R.drawable.bg_insight_tip_yellow,
                    R.drawable.bg_insight_tip_blue,
                    R.drawable.bg_insight_tip_green,
                    R.drawable.bg_insight_tip_yellow,
                    R.drawable.bg_insight_tip_blue
            });
        }
    }
}
