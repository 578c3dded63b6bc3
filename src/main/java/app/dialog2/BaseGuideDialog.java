/*
 * A dialog that shows at the bottom of the screen and walks the user through two table rows, each
 * backed by an entry of the shared AdState held in the AdStateLiveData singleton. onViewCreated
 * reads that state, dismissing when it is null or empty, and observes both it and the
 * InterstitialManager error state. Each emission goes through onStateChanged: row clicks are bound
 * once, rows whose entry is shown are marked, an entry made current by a tap runs handleRowAction,
 * and the confirm text changes. onResume calls applyPendingState, which settles the current entry
 * and posts the state back. Dismissal increments one counter, sends a local broadcast, drops
 * handler callbacks and resets the singleton and manager flags.
 */
package app.dialog2;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.lifecycle.TextDecoder;
import app.handler.ReceiverHolder;
import app.setting.SettingChecker;
import app.strings.DebouncedClickHandler;
import app.util.FileLogger;
import app.util.StepUtils;
import app.util.AnalyticsLogger;
import app.util2.SystemUtils;

import com.airbnb.lottie.LottieAnimationView;

import java.util.List;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

/**
 * Subclasses supply the layout, which must contain tr_row_1, tr_row_2, tv_confirm_button and
 * tv_cancel_button because onCreateView uses them unchecked, and initViews, whose int result
 * onCreateView ignores.
 */
public abstract class BaseGuideDialog extends DialogFragment
        implements ReceiverHolder.ReceiverCallback2 , DialogInterface.OnKeyListener {

    /**
     * Static and shared by every instance: onCreateView sets it to targetPackage, or to a decoded
     * fallback when the fragment has no arguments.
     */
    public static String currentSource = "";
    /**
     * Both are set in onViewCreated; row taps and applyPendingState change entries of the same
     * dialogState object and then emit it again through viewModel.
     */
    protected AdStateLiveData viewModel;
    protected AdState dialogState;

    /**
     * Set when a row's selection runs; the confirm button reads these to pick the next visible row
     * that has not been clicked.
     */
    protected boolean protectAppClicked = false;
    protected boolean autoStartClicked = false;
    /**
     * Set by the confirm button before performClick on a row; it stays true until onRowClicked
     * next runs for either row id, which clears it and returns before isFirstTap is updated.
     */
    protected boolean pendingRowClick = false;
    protected ImageView appIcon;
    protected boolean isFirstTap = true;
    protected TextView confirmButton = null;
    public TableRow protectAppRow ;
    public TableRow autoStartRow ;
    public ImageView protectAppCheck ;
    public ImageView protectAppIcon;
    public ImageView autoStartIcon;
    public ImageView autoStartCheck;
    public TextView autoStartLabel;
    public TextView protectAppLabel;

    /**
     * Set in onStart and read once in onResume. While it is true, applyPendingState runs 600 ms late instead
     * of at once.
     */
    private boolean isStartPending = false;
    /**
     * Captured at the end of onViewCreated as allItemsShown(); when true, reaching the ready state
     * does not post showToastIfNeeded.
     */
    boolean hadPendingState = false;

    /**
     * Milliseconds: delayShort is the wait before a check mark appears, and delayTotal is 100 +
     * 833 = 933 ms before showToastIfNeeded runs; delayTotal is computed once at field
     * initialisation, so later changes to the other two do not update it.
     */
    protected long delayShort = 100;
    protected long delayLong = 250 + 583;
    protected long delayTotal = delayShort + delayLong;
    /**
     * Read from the arguments under the key setTitleArgument writes; it becomes "" when that key
     * is absent and is passed as the last value of every counter call.
     */
    protected String targetPackage = "";
    private ReceiverHolder<BaseGuideDialog> resultReceiver;
    /**
     * LiveData replays an existing value to a new observer; this flag drops that single replay of
     * the error state so that only later errors are counted.
     */
    private boolean ignoreFirstUpdate = true;
    private Handler handler;
    /**
     * Makes bindRow run only on the first onStateChanged, so row listeners hold the entries of the
     * first emission.
     */
    protected boolean rowsBound = false;
    /**
     * Set by handleRowAction; logDialogState picks its second counter when no item was shown but a
     * row action ran.
     */
    private boolean actionTaken = false;

    /**
     * Returns null before the dialog exists or after it is gone, so callers must check.
     */
    private Window getDialogWindow() {
        Dialog dialog = getDialog();
        return dialog != null ? dialog.getWindow() : null;
    }

    /**
     * Runs from onResume. It takes the current entry, or, when there is none, the entry with the
     * first decoded key if that entry is enabled. An entry not yet shown is settled and current is
     * cleared with FLAG_FIRST. Enabled entries are settled at once; other entries wait until the
     * InterstitialManager load has finished. Any change is sent with postValue, which reaches
     * onStateChanged later on the main thread.
     */
    private void applyPendingState() {
        Context context = getContext();

        if (StepUtils.isLogEnabled()) {
            FileLogger.getInstance().debug(TextDecoder.decode("KXUbTXU=", "testflag"), TextDecoder.decode("I2cwaRNsBmdOYw9lBWs9ZRR1XGVhdD50AXMjbwFJAGUeOg==", "testflag") + context);
        }
        // The log line above is written before this check, so a null context is still logged.
        if (context == null) return;
        AdState.StateEntry current = dialogState.getCurrent();
        if (current == null){
            AdState.StateEntry item = dialogState.findItem(TextDecoder.decode("GGUNUABvHWUNdA==", "testflag"));
            if (item != null && item.enabled){
                current = item;
            }
        }
        boolean changed = false;
        if (current != null && !current.shown) {
            if (current.enabled) {
                if (SettingChecker.isEnabled(context)) {
                    current.shown = true;
                } else if (dialogState.getCurrent() != null) {
                    current.pending = true;
                }
                dialogState.setCurrent(null, AdState.FLAG_FIRST);
                changed = true;
            }else {
                Boolean loadingStatus = InterstitialManager.getInstance(getContext()).getLoadingState().getValue();
                Integer errorStatus = InterstitialManager.getInstance(getContext()).getErrorState().getValue();
                boolean isLoadFinish = false;
                // Loading counts as finished when its value is null or false, or when any error
                // value exists; for example loading=true with no error gives false, and the entry
                // stays unsettled until a later call.
                if (loadingStatus == null || !loadingStatus || errorStatus != null) {
                    isLoadFinish = true;
                }
                boolean showed ;
                if(TextDecoder.decode("GGUNUABvHWUNdA==","testflag").equals(current.key)){
                    showed = InterstitialManager.getInstance(getContext()).isSecondSlotActive();
                }else if(TextDecoder.decode("GGUNQQd0bw==","testflag").equals(current.key)){
                    showed = InterstitialManager.getInstance(getContext()).isFirstSlotActive();
                } else{
                    showed = false;
                }
                // While the slot for this key is active the rule is recomputed: it is false only
                // for loading=false with no error, so loading=true with no error gives true here.
                if(showed){
                    isLoadFinish = !(loadingStatus != null && !loadingStatus && errorStatus == null);
                }
                if (StepUtils.isLogEnabled()) {
                    FileLogger.getInstance().debug(TextDecoder.decode("KXUbTXU=", "testflag"), TextDecoder.decode("I2cwaRNsBmdOZxJpAmUgcAJuVGQ6","testflag") + loadingStatus + TextDecoder.decode("U2cBaRZlPWEcZwJ0KXAKbgJkOg==","testflag") + errorStatus + TextDecoder.decode("U2kHVxdiLnUHZAI6","testflag") + showed);
                }
                if(isLoadFinish){
                    current.shown = true;
                    dialogState.setCurrent(null, AdState.FLAG_FIRST);
                    changed = true;
                }
            }
        }
        if (StepUtils.isLogEnabled()) {
            FileLogger.getInstance().debug(TextDecoder.decode("KXUbTXU=", "testflag"), TextDecoder.decode("I2cwaRNsBmdOdQ5VFmQOdAJkOg==","testflag") + changed);
        }
        if (changed) {
            viewModel.postValue(dialogState);
        }
    }


    @Override
    public void onReceive(Context context, String action, Intent intent) {
        // Reacts only to the action registered in onCreateView; any other action is ignored.
        if (TextDecoder.decode("MkMgST1ONkwhQyZMOUI9TyZEckFhVABPOl8jSSFTIF8jRytVPEQmXy1MKFNF","testflag").equals(action)) {
            dismissAndReset();
        }
    }



    /**
     * Returns before setting actionTaken when getActivity() is null. For either known key the entry is
     * marked loaded. If that slot is active and there is no network, the error toast is shown and
     * left visible, and the manager call is skipped. Otherwise the manager is called and any toast
     * is cancelled.
     */
    private void handleRowAction(Context context, AdState.StateEntry current) {
        FragmentActivity activity = getActivity();
        if(activity == null){
            return;
        }
        actionTaken = true;
        String key = current.key;
        if (key.equals(TextDecoder.decode("GGUNUABvHWUNdA==", "testflag"))) {
            // loaded is set before the network check, so the entry stays loaded even when the
            // error toast path returns early.
            current.loaded = true;
            if (InterstitialManager.getInstance(activity).isSecondSlotActive() && !SystemUtils.isNetworkConnected(activity)) {
                ToastHelper.showToast(context, true);
                return;
            }

            InterstitialManager.getInstance(getContext()).onActivityDestroyed(activity);
        } else if (key.equals(TextDecoder.decode("GGUNQQd0bw==", "testflag"))) {
            current.loaded = true;
            if(InterstitialManager.getInstance(activity).isFirstSlotActive() && !SystemUtils.isNetworkConnected(activity)){
                ToastHelper.showToast(context, true);
                return;
            }
            InterstitialManager.getInstance(getContext()).onActivityCreated(activity);
        }
        ToastHelper.cancelToast();
    }

    /**
     * Observer callback for every emission of viewModel, including the postValue from
     * applyPendingState and the setValue from a row tap.
     */
    public void onStateChanged(AdState state) {
        Context context = getContext();
        AdState.StateEntry protectAppState = state.findItem(TextDecoder.decode("GGUNUABvHWUNdA==", "testflag"));
        AdState.StateEntry autoStartState = state.findItem(TextDecoder.decode("GGUNQQd0bw==", "testflag"));
        if (StepUtils.isLogEnabled()) {
            FileLogger.getInstance().debug(TextDecoder.decode("KXUbTXU=", "testflag"), TextDecoder.decode("I2cwaRNsBmdOcBVvBWUcczJpYnRTdCpzOg==", "testflag") + rowsBound);
            if (protectAppState != null) FileLogger.getInstance().debug(TextDecoder.decode("KXUbTXU=", "testflag"), TextDecoder.decode("I2cwaRNsBmdOcBVvEmUMdDo=", "testflag") + protectAppState.shown);
            if (autoStartState != null) FileLogger.getInstance().debug(TextDecoder.decode("KXUbTXU=", "testflag"), TextDecoder.decode("I2cwaRNsBmdOYRJ0CVMbYRV0Og==", "testflag") + autoStartState.shown);
        }
        // Runs once per instance; later emissions update the rows but never bind them again.
        if(!rowsBound){
            rowsBound = true;
            bindRow(protectAppState, protectAppRow);
            bindRow(autoStartState, autoStartRow);
        }
        updateRowVisibility(protectAppState, protectAppRow, protectAppIcon, protectAppCheck);
        updateRowVisibility(autoStartState, autoStartRow, autoStartIcon, autoStartCheck);
        AdState.StateEntry current = state.getCurrent();
        // handleRowAction runs only when an entry is current and consumeFlag reports FLAG_SECOND,
        // which bindRow passes on a tap; FLAG_FIRST from applyPendingState does not trigger it.
        if (current != null && state.consumeFlag(AdState.FLAG_SECOND, true)) {
            handleRowAction(context, current);
        }
        if (StepUtils.isLogEnabled()) {
            FileLogger.getInstance().debug(TextDecoder.decode("KXUbTXU=", "testflag"), TextDecoder.decode("I2cwaRNsBmdOaRNlCzo=", "testflag") + current);
        }
        // Text and toast changes happen only when no entry is current, that is, after
        // applyPendingState or a tap has cleared it.
        if (current == null) {
            if (StepUtils.isLogEnabled()) {
                FileLogger.getInstance().debug(TextDecoder.decode("KXUbTXU=", "testflag"), TextDecoder.decode("I2cwaRNsBmdOcxNhEnUcLg5zcGxeQzdlF2sAZFspOg==", "testflag") + state.allItemsShown() + TextDecoder.decode("U3xUcwZhHXUdLg5zN3UGdA5uViAPIA==", "testflag") + state.ready);
            }
            // ready is set only once, so the text change and the delayed toast happen at most once
            // per state object; the toast is posted on confirmButton, 933 ms later by default.
            if (state.allItemsShown() && !state.ready) {
                state.ready = true;
                confirmButton.setText(R.string.app_dialog_got_it);
                if(!hadPendingState){
                    confirmButton.postDelayed(this::showToastIfNeeded, delayTotal);
                }

            } else  if (!state.allItemsShown()) {
                List<AdState.StateEntry> items = state.items;
                // "Next" is shown only when the state holds more than one entry and at least one
                // is already shown; with a single entry the text stays as it is.
                if (items != null && items.size() != 0 && state.size() != 1 && state.hasShownItem()) {
                    confirmButton.setText(R.string.app_dialog_next);
                }
            }
        }
    }

    /**
     * Dismisses first. If getContext() gives null, the confirm button's context is used for the toast. No
     * toast is shown while the main ad is pending.
     */
    private void showToastIfNeeded(){
        dismissAndReset();
        Context context = getContext();
        if(context == null) {
            TextView button = confirmButton;
            if (button != null) context = button.getContext();
        }
        if(context != null){
            if(InterstitialManager.getInstance(context).isMainAdPending()){
                return;
            }
            ToastHelper.showToast(context, false);
        }
    }

    /**
     * A null entry hides the row. Otherwise a tap makes the entry current with FLAG_SECOND and
     * emits through viewModel.setValue, which leads to onStateChanged and then handleRowAction.
     */
    protected void bindRow(AdState.StateEntry entry, TableRow tableRow) {
        // A missing entry hides its row, and the confirm button then skips it because it checks
        // row visibility.
        if (entry == null) {
            tableRow.setVisibility(View.GONE);
        } else {
            tableRow.setOnClickListener(new DebouncedClickHandler() {
                @Override
                public void onDebouncedClick(View v) {
                    // setValue dispatches at once to the active observer, so onStateChanged and
                    // handleRowAction run inside this tap.
                    dialogState.setCurrent(entry, AdState.FLAG_SECOND);
                    viewModel.setValue(dialogState);
                }
            });
        }
    }

    /**
     * Treats the row as clicked only when its entry is shown and no entry is current; icon and
     * check are not read here.
     */
    protected void updateRowVisibility(AdState.StateEntry entry, TableRow row, ImageView icon, ImageView check) {
        if (entry != null && entry.shown && dialogState.getCurrent() == null ) {
            onRowClicked(row);
        }
    }

    public void onRowClicked(View v) {
        // Row ids mark a row as selected; the confirm id advances through rows and dismisses once
        // ready; the cancel id matches no case and only clears isFirstTap.
        switch (v.getId()) {
            case R.id.tr_row_1:
                onProtectAppSelected();
                if (pendingRowClick) {
                    pendingRowClick = false;
                    return;
                }
                break;
            case R.id.tr_row_2:
                onAutoStartSelected();
                if (pendingRowClick) {
                    pendingRowClick = false;
                    return;
                }
                break;
            case R.id.tv_confirm_button: {

                // Rows are visited in fixed order: the first row, then the second, then dismissal
                // once dialogState.ready is set; when not ready and no row is left, nothing
                // happens.
                if (protectAppRow.getVisibility() == View.VISIBLE && !protectAppClicked) {
                    pendingRowClick = true;
                    protectAppRow.performClick();
                } else if (autoStartRow.getVisibility() == View.VISIBLE && !autoStartClicked) {
                    pendingRowClick = true;
                    autoStartRow.performClick();
                } else if (dialogState.ready) {
                    dismissAndReset();
                }
                break;
            }
        }
        if (isFirstTap) isFirstTap = false;
    }

    protected void onProtectAppSelected() {
        protectAppClicked = true;
        // The check mark and icon change wait delayShort (100 ms) and are posted on the row view.
        protectAppRow.postDelayed(new Runnable() {
            @Override
            public void run() {
                markProtectAppChecked();
            }
        }, delayShort);
    }

    protected void onAutoStartSelected() {
        autoStartClicked = true;
        // Unlike the first row, the icon changes at once and only the check waits 100 ms.
        if (autoStartIcon != null) {
            autoStartIcon.setImageResource(R.drawable.vector_ic_pop_auto_start_clicked);
        }
        autoStartRow.postDelayed(new Runnable() {
            @Override
            public void run() {
                playCheckAnimation(autoStartCheck);
            }
        }, delayShort);
    }



    protected void dismissAndReset() {
        dismiss();
        // Resetting the singleton means the next dialog gets a fresh AdStateLiveData; this
        // instance keeps its own references.
        AdStateLiveData.resetInstance();
    }

    public static String getModeCode(){
        // Priority is firstSlotShown, then secondSlotShown, then the third code; the error
        // observer compares against that third code to pick its counter.
        return TextDecoder.decode(InterstitialManager.firstSlotShown ? "Mw==" : InterstitialManager.secondSlotShown ? "NA==" : "MQ==","testflag");
    }

    /**
     * Increments exactly one counter per call: shown item first, then action taken, otherwise the
     * third one. Skipped when getContext() is null.
     */
    protected void logDialogState() {
        if (getContext() == null) return;
        if (dialogState.hasShownItem()) {
            AnalyticsLogger.instance.incrementCountPair(getContext(), TextDecoder.decode("B3IVYxlfDnUHZGU=", "testflag"), TextDecoder.decode( "A2cBaRZlNmYPaWw=","testflag"), targetPackage != null ? targetPackage : "");
        }else if(actionTaken){
            AnalyticsLogger.instance.incrementCountPair(getContext(), TextDecoder.decode("B3IVYxlfDnUHZGU=", "testflag"), TextDecoder.decode( "A2cBaRZlNmMCbxRl","testflag"), targetPackage != null ? targetPackage : "");
        } else {
            AnalyticsLogger.instance.incrementCountPair(getContext(), TextDecoder.decode("B3IVYxlfDnUHZGU=", "testflag"), TextDecoder.decode( "A2cBaRZlNnEbaXQ=","testflag"), targetPackage != null ? targetPackage : "");
        }
    }

    /**
     * onDismiss calls this instead of logDialogState when every item is shown.
     */
    protected void logPrimaryAction() {
        if (getContext() == null) return;
        AnalyticsLogger.instance.incrementCountPair(getContext(), TextDecoder.decode("B3IVYxlfDnUHZGU=", "testflag"), TextDecoder.decode("A2cBaRZlNmECbAFpCGkcaA==","testflag"), targetPackage != null ? targetPackage : "");
    }

    /**
     * After onStart, the pending state is applied 600 ms later. The flag is cleared either way, so
     * later calls apply it at once.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (isStartPending) {
            handler.postDelayed(this::applyPendingState, 600L);
        } else {
            applyPendingState();
        }
        isStartPending = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context mContext = inflater.getContext();
        // Created on the thread that runs onCreateView; it carries the delayed applyPendingState
        // and is cleared in onDismiss.
        handler = new Handler();
        View view = inflater.inflate(getLayoutResId(), null);

        View.OnClickListener confirmClickListener = new DebouncedClickHandler() {
            @Override
            public void onDebouncedClick(View v) {
                onRowClicked(v);
            }
        };
        confirmButton = view.findViewById(R.id.tv_confirm_button);
        confirmButton.setOnClickListener(confirmClickListener);
        // onRowClicked receives the cancel id, which matches no case and only clears isFirstTap,
        // and the dialog is then dismissed and the singleton reset.
        view.findViewById(R.id.tv_cancel_button).setOnClickListener(new DebouncedClickHandler() {
            @Override
            public void onDebouncedClick(View v) {
                onRowClicked(v);
                dismissAndReset();
            }
        });

        protectAppRow = view.findViewById(R.id.tr_row_1);
        protectAppIcon = protectAppRow.findViewById(R.id.iv_protect_app);
        protectAppCheck = protectAppRow.findViewById(R.id.iv_protect_app_check);
        protectAppLabel = protectAppRow.findViewById(R.id.tv_protect_app);

        autoStartRow = view.findViewById(R.id.tr_row_2);
        autoStartIcon = autoStartRow.findViewById(R.id.iv_auto_start);
        autoStartCheck = autoStartRow.findViewById(R.id.iv_auto_start_check);
        autoStartLabel = autoStartRow.findViewById(R.id.tv_auto_start);
        appIcon = view.findViewById(R.id.iv_icon);

        initViews(mContext, view);
        // Back dismisses the dialog, but a touch outside does not.
        setCancelable(true);
        Dialog dialog = requireDialog();
        dialog.setCanceledOnTouchOutside(false);

        // Registered here and unregistered in onDestroyView.
        resultReceiver = new ReceiverHolder<>(this);
        IntentFilter filter = new IntentFilter(TextDecoder.decode("MkMgST1ONkwhQyZMOUI9TyZEckFhVABPOl8jSSFTIF8jRytVPEQmXy1MKFNF","testflag"));
        LocalBroadcastManager.getInstance(mContext).registerReceiver(resultReceiver, filter);

        Bundle arguments = getArguments();

        // Empty or missing titles give targetPackage "", while missing arguments keep the previous
        // targetPackage and use the decoded fallback only for currentSource.
        if(arguments != null ){
            targetPackage = getArguments().getString(TextDecoder.decode("FXIbbQ==","testflag"));
            if( targetPackage == null){
                targetPackage = "";
            }
            currentSource = targetPackage;
        }else{
            currentSource = TextDecoder.decode("HHQcZXI=","testflag");
        }
        // Counted each time the view is created, before any state check in onViewCreated.
        AnalyticsLogger.instance.incrementCountPair(mContext, TextDecoder.decode("B3IVYxlfDnUHZGU=", "testflag"), TextDecoder.decode( "A2cBaRZlNnMGb3c=","testflag"), targetPackage != null ? targetPackage : "");
        return view;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window dialogWindow = dialog.getWindow();
        if (dialogWindow != null) {
            // requestFeature must be called before the dialog's content is set, which is why it is
            // done here rather than in onCreateView.
            dialogWindow.requestFeature(Window.FEATURE_NO_TITLE);
        }
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(this);
        return dialog;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        Context c = getContext();
        // Exactly one analytics path runs per dismissal: logPrimaryAction when every item is
        // shown, otherwise logDialogState.
        if( dialogState.allItemsShown()){
            logPrimaryAction();
        }else{
            logDialogState();
        }
        if(c != null){
            // The broadcast and the readiness counter need a context, so both are skipped when the
            // fragment is already detached.
            Intent intent = new Intent(TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rTDxDNUwtQjtPL0QkQTVUMFAgX3JMfVMaRA==","testflag"));
            LocalBroadcastManager.getInstance(c).sendBroadcast(intent);
            if(dialogState.allItemsReady()){
                AnalyticsLogger.instance.incrementCountPair(c, TextDecoder.decode("B3IVYxlfDnUHZGU=", "testflag"), TextDecoder.decode( "A2cBaRZlNmECbARpCmNr","testflag"), targetPackage != null ? targetPackage : "");
            }
        }
        // Drops a delayed applyPendingState still queued from onResume; callbacks posted on views
        // such as confirmButton are not on this handler.
        if(handler!=null)handler.removeCallbacksAndMessages(null);
        InterstitialManager.resetFlags();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            Context c = getContext();
            if (c != null && resultReceiver != null) {
                // Pairs with the registration in onCreateView; failures are printed and not
                // rethrown.
                LocalBroadcastManager.getInstance(c).unregisterReceiver(resultReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        // Exceptions from super.onStart or the window setup are printed and swallowed.
        try {
            super.onStart();
            // Makes the next onResume delay applyPendingState. The window is full width and anchored to
            // the bottom.
            isStartPending = true;
            Window window = getDialogWindow();
            if (window != null) {
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                window.setGravity(Gravity.BOTTOM);
                if (getContext() != null) {
                    window.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.color.no_color));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Window window = getDialogWindow();
        if (window != null) {
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.windowAnimations = android.R.style.Animation_Dialog;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Reset before the error-state check below, so a reused instance starts from the same
        // rule.
        ignoreFirstUpdate = true;
        viewModel = AdStateLiveData.getInstance();
        dialogState = viewModel.getValue();
        // A null or empty state dismisses the dialog before any observer is added.
        if (dialogState == null ||dialogState.size() == 0) {
            dismiss();
            return;
        }
        viewModel.observe(getViewLifecycleOwner(), new Observer<AdState>() {
            @Override
            public void onChanged(AdState adState) {
                onStateChanged(adState);
            }
        });
        // With no error value yet, the first emission is a real update and must not be skipped
        Integer errorStateValue = InterstitialManager.getInstance(getContext()).getErrorState().getValue();
        if(errorStateValue == null){
            ignoreFirstUpdate = false;
        }
        InterstitialManager.getInstance(getContext()).getErrorState().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer reason) {
                // Drops only the one replayed value; every later update is handled.
                if (ignoreFirstUpdate) {
                    ignoreFirstUpdate = false;
                    return;
                }
                // Only positive error values are counted; the counter name depends on whether
                // getModeCode returned its third, fallback code.
                if (reason != null && reason > 0) {
                    boolean isSlotOne = TextDecoder.decode("MQ==", "testflag").equals(BaseGuideDialog.getModeCode());
                    AnalyticsLogger.instance.incrementCountPair(getContext(), TextDecoder.decode("B3IVYxlfDnUHZGU=", "testflag"), TextDecoder.decode(isSlotOne ? "A2cBaRZlNmcbaQNlOWcAdAhzVHQ=" : "A2cBaRZlW18JdQ5kA18IbxNvQmV0","testflag"), targetPackage);
                }
            }
        });
        // LiveData dispatches only once the view lifecycle is started, so this records the state
        // as the dialog opened, before the first onStateChanged.
        hadPendingState = dialogState.allItemsShown();
    }

    protected abstract int getLayoutResId();
    protected abstract int initViews(Context mContext, View view);

    void playCheckAnimation(ImageView masterCheck) {
        // A LottieAnimationView plays the check animation only when it has no composition yet, so
        // repeat calls do nothing; a plain ImageView gets the static check.
        if(masterCheck instanceof LottieAnimationView){

            LottieAnimationView animView = ((LottieAnimationView) masterCheck);
            if(animView.getComposition() == null){
                animView.setAnimation(R.raw.animated_check);
                animView.playAnimation();
            }
        } else {
            masterCheck.setImageResource(R.drawable.vector_ic_check);
        }
    }

    public void markProtectAppChecked(){
        // Public so callers can mark the first row checked directly, without the 100 ms delay of
        // onProtectAppSelected.
        protectAppClicked = true;
        if (protectAppIcon != null) {
            protectAppIcon.setImageResource(R.drawable.vector_ic_pop_protect_app_clicked);
        }
        playCheckAnimation(protectAppCheck);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate so the style applies when onCreateDialog builds the dialog.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.BottomUpDialog);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Does nothing when getFragmentManager() is non-null and isStateSaved() is true. Otherwise it stores the title under the
     * key onCreateView reads, creating a bundle if needed.
     */
    public void setTitleArgument(String title) {
        if (getFragmentManager() != null && isStateSaved()) {
            return;
        }
        Bundle arguments = getArguments();
        if (arguments == null) {
            arguments = new Bundle();
        }
        arguments.putString(TextDecoder.decode("FXIbbQ==","testflag"), title);
        setArguments(arguments);
    }
    @Override
    public void dismiss() {
        // Exceptions from super.dismiss are printed, so dismissAndReset still goes on to reset the
        // singleton.
        try {
            super.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Exceptions from show are printed, so showing can fail without any error reaching the caller.
     */
    public void showIn(FragmentActivity activity) {
        try {
            super.show(activity.getSupportFragmentManager(), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True only when getDialog() is non-null and its dialog is showing.
     */
    public boolean isDialogShowing() {
        Dialog dialog = getDialog();
        return dialog != null && dialog.isShowing();
    }

}
