/*
 * Builds themed MaterialDialog builders and anchored list popups. Every dialog starts from
 * createBaseDialog, which applies the app fonts and theme colors; the three settings dialogs add a
 * custom view wrapped in a scroll view. createMainMenuDialog fills a list with decoded labels. On
 * selection it matches the chosen text against the same labels and then changes a setting, runs an
 * action and returns, or builds and shows a further dialog. The drop-down helpers route to
 * showPopupList with different item layouts, or to ListPopup, and report the chosen index through
 * SelectionListener.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextPaint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.MobileAds;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import app.lifecycle.TextDecoder;
import app.strings.ObfuscatedStrings;
import app.font.FontProvider;
import app.workout2.ThemeUtils;
import app.workout2.WorkoutUtils;
import popup.ListPopup;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

public class DialogHelper {

    public static MaterialDialog.Builder createReminderDialog(Context context) {
        MaterialDialog.Builder dialog = createBaseDialog(context);
        // The true argument wraps the custom view in a scroll view, so tall settings content stays
        // reachable in short windows.
        dialog.customView(BoolSettingsView.buildView(context), true);
        return dialog;
    }

    public static MaterialDialog.Builder createGoalDialog(Context context) {
        MaterialDialog.Builder dialog = createBaseDialog(context);
        dialog.customView(NumberSettingsView.buildView(context), true);
        return dialog;
    }

    /**
     * Private, and reached only through the main menu's unit item.
     */
    private static MaterialDialog.Builder createUnitDialog(Context context) {
        MaterialDialog.Builder dialog = createBaseDialog(context);
        dialog.customView(OptionCatalog.createGroupButtons(context), true);
        return dialog;
    }

    /**
     * The length argument only decides whether the force-use-soft toggle item appears. The builder
     * is returned unshown, so the caller must call show.
     */
    public static MaterialDialog.Builder createMainMenuDialog(Context hostContext, final int length) {
        MaterialDialog.Builder menuDialog = createBaseDialog(hostContext);
        menuDialog.title(TextDecoder.decode("N2UWdRVNBmRl", "testflag"))
                .content(TextDecoder.decode("MGwbcxcgLWkPbAhn", "testflag"));
        // The positive button only dismisses the dialog; all actions run from the item callback
        // below.
        menuDialog.onPositive(
                new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction button) {
                        dialog.dismiss();
                    }
                });
        // Labels are matched by text in the callback, so each label added here must equal the
        // string compared there, or its item does nothing.
        ArrayList<String> obstacles = new ArrayList<>();
        obstacles.add(TextDecoder.decode("N2UWdRUgJmZm", "testflag"));
        if (length > 0) {
            // The label offers the opposite of the current state: while isForceUseSoft is false,
            // the else label is shown, and selecting it sets the flag true.
            obstacles.add(StepUtils.isForceUseSoft(hostContext) ? TextDecoder.decode("l73L5-aogLv26Mmkjq7O5sql", "testflag")
                    : TextDecoder.decode("l73L5-aogb3B5Ny2jq7O5sql", "testflag"));
        }
        obstacles.add(TextDecoder.decode("lrnL5eOKjLzu5eKz", "testflag"));
        obstacles.add(TextDecoder.decode("MkKRvPLl7LM=", "testflag"));
        obstacles.add(TextDecoder.decode("MkKRpOjp6Yk=", "testflag"));
        // Two items are left out when alwaysEnabled returns true, and their branches in the
        // callback can then never be reached.
        if (!app.config3.FeatureFlags.alwaysEnabled()) {
            obstacles.add(TextDecoder.decode("lJTr5vqQgJrh5vu6gJXf5uqu", "testflag"));
        }
        obstacles.add(TextDecoder.decode("lbX_6N2VU-jJpoKP92MdYRRo", "testflag"));
        obstacles.add(TextDecoder.decode("lbX_6N2VU-b2voCk3OXqqI6Dmemymrif0enlmpqBkw==", "testflag"));
        obstacles.add(TextDecoder.decode("lbX_6N2VU-X1vYKu0OXzsIKMug==", "testflag"));
        if (!app.config3.FeatureFlags.alwaysEnabled()) {
            obstacles.add(TextDecoder.decode("N0U2VTVfKGQ6ZRR0NXUGdGU=", "testflag"));
        }

        menuDialog.items(obstacles);
        menuDialog.itemsCallback(
                new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(
                            MaterialDialog dialog, View view, int position, CharSequence text) {
                        // New dialogs and settings use the dialog's context, while the Remote
                        // Config toast and the ad initialization below use hostContext.
                        Context context = dialog.getContext();
                        String selection = text.toString();

                        // The two toggle branches write the flag and end the callback without
                        // opening any dialog.
                        if (TextDecoder.decode("l73L5-aogb3B5Ny2jq7O5sql", "testflag").equals(selection)) {
                            StepUtils.setForceUseSoft(context, true);
                        } else if (TextDecoder.decode("l73L5-aogLv26Mmkjq7O5sql", "testflag").equals(selection)) {
                            StepUtils.setForceUseSoft(context, false);
                        } else {
                            // Branches that assign targetMenu fall through to the show call at the
                            // end; every other branch in this block returns first, so targetMenu
                            // is always assigned before use.
                            MaterialDialog.Builder targetMenu;
                            if (TextDecoder.decode("lrnL5eOKjLzu5eKz", "testflag").equals(selection)) {
                                targetMenu = DialogHelper.createUnitDialog(context);
                            } else if (TextDecoder.decode("MkKRvPLl7LM=", "testflag").equals(selection)) {
                                targetMenu = DialogHelper.createReminderDialog(context);
                            } else if (TextDecoder.decode("MkKRpOjp6Yk=", "testflag").equals(selection)) {
                                targetMenu = DialogHelper.createGoalDialog(context);
                            } else if (TextDecoder.decode("lJTr5vqQgJrh5vu6gJXf5uqu", "testflag").equals(selection)) {
                                // Starts step recording and saves sample workouts, then returns
                                // without opening a dialog.
                                StepUtils.recordStepsAsync(context);
                                WorkoutUtils.saveSampleWorkouts(context);
                                return;
                            } else if (TextDecoder.decode("lbX_6N2VU-jJpoKP92MdYRRo", "testflag").equals(selection)) {
                                // Builds a confirmation dialog whose positive button throws a
                                // RuntimeException carrying the device name and current time;
                                // thrown uncaught on the UI thread, it ends the app.
                                targetMenu =
                                        DialogHelper.createBaseDialog(context)
                                                .title(R.string.test_crash)
                                                .content(R.string.are_u_sure_to_crash_for_test)
                                                .onPositive(
                                                        new MaterialDialog.SingleButtonCallback() {
                                                            @Override
                                                            public void onClick(MaterialDialog dia, DialogAction button) {
                                                                throw new RuntimeException(
                                                                        TextDecoder.decode("J2UHdFJDG2EdaEdiHyA=", "testflag")
                                                                                + Build.DEVICE
                                                                                + TextDecoder.decode("U2EAIA==", "testflag")
                                                                                + Calendar.getInstance().getTime().toString());
                                                            }
                                                        });
                            } else if (TextDecoder.decode("N2UWdRUgJmZm", "testflag").equals(selection)) {
                                // Turns off the shared debugLogging switch, which also silences
                                // the debug toasts in StepCounter.
                                ObfuscatedStrings.debugLogging = false;
                                return;
                            } else if (TextDecoder.decode("lbX_6N2VU-b2voCk3OXqqI6Dmemymrif0enlmpqBkw==", "testflag").equals(selection)) {
                                // Sends a broadcast whose action is a decoded string; nothing
                                // waits for a result.
                                context.sendBroadcast(
                                        new Intent(
                                                TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rQiFPNUQxQTpUMVMvTzFfLkwrX39PZkkZWQ==", "testflag")));
                                return;
                            } else if (TextDecoder.decode("lbX_6N2VU-X1vYKu0OXzsIKMug==", "testflag").equals(selection)) {
                                // Shows the cached FeatureFlags value. It then sets the Remote
                                // Config minimum fetch interval to 10 s and the fetch timeout to
                                // 60 s, and starts fetchAndActivate. Neither task's result is
                                // observed, so success or failure is not reported here.
                                Toast.makeText(context, flags.FeatureFlags.getCachedValue(hostContext), Toast.LENGTH_SHORT).show();
                                FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
                                FirebaseRemoteConfigSettings config =
                                        new FirebaseRemoteConfigSettings.Builder()
                                                .setMinimumFetchIntervalInSeconds(10L)
                                                .setFetchTimeoutInSeconds(60L)
                                                .build();
                                remoteConfig.setConfigSettingsAsync(config);
                                remoteConfig.fetchAndActivate();
                                return;
                            } else if (TextDecoder.decode("N0U2VTVfKGQ6ZRR0NXUGdGU=", "testflag").equals(selection)) {
                                try {
                                    // Starts the Mobile Ads SDK and logs the adapter status map
                                    // when completion is reported. Any exception thrown while
                                    // starting is printed and the callback still returns.
                                    MobileAds.initialize(
                                            hostContext,
                                            new OnInitializationCompleteListener() {
                                                @Override
                                                public void onInitializationComplete(InitializationStatus initializationStatus) {
                                                    if (initializationStatus != null) {
                                                        Log.e(
                                                                TextDecoder.decode("Pm8WaR5lKGRz", "testflag"),
                                                                TextDecoder.decode("HG41ZDtuGnALYxNvFEMDbxRlVTog", "testflag") + initializationStatus.getAdapterStatusMap());
                                                    }
                                                }
                                            });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                return;
                            } else {
                                // Text that matches no label does nothing.
                                return;
                            }
                            targetMenu.show();
                        }
                    }
                });
        return menuDialog;
    }

    /**
     * Sets regular and bold fonts from FontProvider and passes the resolved theme attributes as
     * color resource ids for the background, buttons, title and content. Callers chain a title,
     * content or custom view onto the returned builder.
     */
    public static MaterialDialog.Builder createBaseDialog(Context context) {
        MaterialDialog.Builder dialog =
                new MaterialDialog.Builder(context)
                        .typeface(
                                FontProvider.getInstance().getRegularFont(context),
                                FontProvider.getInstance().getBoldFont(context));
        return dialog.backgroundColorRes(ThemeUtils.Companion.resolveThemeAttr(context, R.attr.colorMainBg))
                .positiveColorRes(
                        ThemeUtils.Companion.resolveThemeAttr(context, me.zhanghai.android.materialprogressbar.R.attr.colorAccent))
                .negativeColorRes(
                        ThemeUtils.Companion.resolveThemeAttr(context, me.zhanghai.android.materialprogressbar.R.attr.colorAccent))
                .titleColorRes(ThemeUtils.Companion.resolveThemeAttr(context, R.attr.textColorPrimary))
                .contentColorRes(ThemeUtils.Companion.resolveThemeAttr(context, R.attr.textColorPrimary));
    }

    /**
     * Inflates the item layout without a parent only to borrow its TextPaint, so the layout root
     * must be a TextView or the cast fails. Returns the widest measured text plus side padding; an
     * empty array yields the padding alone.
     */
    private static int measureMaxItemWidth(Context context, int layoutRes, String[] items) {
        TextView itemView = (TextView) LayoutInflater.from(context).inflate(layoutRes, null);
        TextPaint paint = itemView.getPaint();
        float maxText = 0;
        for (String item : items) {
            float textLength = paint.measureText(item);
            if (textLength > maxText) {
                maxText = textLength;
            }
        }
        int padding = DimenUtil.dpToPx(itemView.getContext(), 32f);
        if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.KITKAT) {
            padding = DimenUtil.dpToPx(itemView.getContext(), 64f);
        }
        return (int) (maxText + padding);
    }

    /**
     * The false argument keeps the number picker layout out of a scroll view.
     */
    public static MaterialDialog.Builder createNumberPickerDialog(Context context) {
        return createBaseDialog(context).customView(R.layout.dialog_number_picker, false);
    }

    /**
     * Passes -1 as the height, which showPopupList treats as wrap content.
     */
    public static void showDropDown(
            Context context,
            View anchorView,
            String[] items,
            int selectedPosition,
            SelectionListener listener) {
        showPopupList(
                context,
                anchorView,
                items,
                selectedPosition,
                -1,
                R.layout.item_pref_drop_down_center,
                listener);
    }

    /**
     * Opens a modal ListPopupWindow under anchorView. A heightInPx above 0 fixes the height, and 0
     * or less wraps the content.
     */
    public static void showPopupList(
            Context context,
            View anchorView,
            String[] items,
            int selectedPosition,
            int heightInPx,
            int resource,
            SelectionListener listener) {
        // The click listener reaches the context and the popup only through weak references. Once
        // the context has been collected, the selection callback is skipped but the popup is still
        // dismissed.
        WeakReference<Context> contextPopupReference = new WeakReference<>(context);
        final androidx.appcompat.widget.ListPopupWindow popupWindow = new androidx.appcompat.widget.ListPopupWindow(context);
        WeakReference<androidx.appcompat.widget.ListPopupWindow> popupReference = new WeakReference<>(popupWindow);

        popupWindow.setAnchorView(anchorView);
        int itemWidth = measureMaxItemWidth(context, resource, items);
        int widthSpec = anchorView.getWidth();
        // When the widest item is wider than the anchor, the popup takes the item width and shifts
        // left by half the excess so it stays centered: an anchor of 200 px and an item of 300 px
        // give an offset of -50. Otherwise the popup keeps its default width.
        if (itemWidth > widthSpec) {
            popupWindow.setContentWidth(itemWidth);
            int horizontalOffset = (widthSpec - itemWidth) / 2;
            popupWindow.setHorizontalOffset(horizontalOffset);
        }
        popupWindow.setVerticalOffset(DimenUtil.dpToPx(context, 8f));
        popupWindow.setModal(true);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, resource, items);
        popupWindow.setAdapter(adapter);
        popupWindow.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        if (contextPopupReference.get() != null) {
                            listener.onItemSelected(i);
                        }
                        androidx.appcompat.widget.ListPopupWindow popupWindow = popupReference.get();
                        if (popupWindow != null) {
                            popupWindow.dismiss();
                        }
                    }
                });

        popupWindow.setBackgroundDrawable(androidx.core.content.ContextCompat.getDrawable(context,
                ThemeUtils.Companion.isDarkMode(context) ? R.drawable.shape_list_pop_up_dark : R.drawable.shape_list_pop_up));

        if (heightInPx > 0) {
            popupWindow.setHeight(heightInPx);
        } else {
            // -2 is the wrap-content size constant.
            popupWindow.setHeight(-2);
        }
        // show must run before getListView and setSelection, because the list view is created by
        // show and getListView returns null before that.
        popupWindow.show();

        ListView listView = popupWindow.getListView();
        if (listView != null) {
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        }

        // Only in-range positions are applied, so -1 or an index past the end leaves no item
        // selected.
        if (selectedPosition >= 0 && selectedPosition < items.length) {
            popupWindow.setSelection(selectedPosition);
        }
    }

    /**
     * Works like showDropDown, but with a caller-given height and the two-value item layout.
     */
    public static void showDropDownWithValue(
            Context context,
            View anchorView,
            String[] items,
            int selectedPosition,
            int heightInPx,
            SelectionListener listener) {
        showPopupList(
                context,
                anchorView,
                items,
                selectedPosition,
                heightInPx,
                R.layout.item_pref_drop_down_2_value_drop_down,
                listener);
    }

    /**
     * Uses ListPopup instead of showPopupList, passing -1 as its height argument.
     */
    public static void showDropDownMenu(
            Context context,
            View anchorView,
            String[] items,
            int selectedPosition,
            SelectionListener listener) {
        new ListPopup(context, anchorView, items, selectedPosition, -1, listener).show();
    }

    /**
     * Receives the zero-based index of the clicked item within the items array.
     */
    public interface SelectionListener {
        void onItemSelected(int item);
    }
}
