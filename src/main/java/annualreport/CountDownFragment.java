/*
 * Shows a seconds count-down, driven by message 1 on a WeakHandler that ticks once a second. Each
 * tick lowers remainingSeconds, updates the text and reports the value as event 16. While the
 * count is positive and the HoldTimer session is not running, the tick also shows the overlay,
 * replays the fade-slide animation and posts the next tick; at zero the overlay is hidden.
 * Counting starts at a fixed 4 from the auto-start argument, or is aligned to the session by
 * startCountDown, which the update broadcast and the view model's mode both trigger. stopCountDown
 * sets the count to -1 and drops pending ticks.
 */
package annualreport;

import android.animation.AnimatorSet;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.handler.ReceiverHolder;
import app.handler.WeakHandler;
import app.logging.Logger;
import app.timing.HoldTimer;
import app.util.AnimatorFactory;
import app.util.StepUtils;
import app.workout2.ThemeUtils;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

public class CountDownFragment extends TrackingBaseFragment implements WeakHandler.HandlerCallback, ReceiverHolder.ReceiverCallback {
    FrameLayout countDownLayout = null;
    TextView countDownText = null;
    AnimatorSet animator = null;
    /**
     * Positive while counting, 0 once a tick reaches the end and -1 after stopCountDown;
     * isCounting tests only for a positive value.
     */
    int remainingSeconds = 0;
    WeakHandler<CountDownFragment> handler = null;
    ReceiverHolder<CountDownFragment> broadcastReceiver = null;
    /**
     * Copied from the key_auto_start argument in onCreate; when true, a fixed count starts as soon
     * as the view is created.
     */
    boolean autoStart = false;
    /**
     * Must be set through setSession before ticks or broadcasts arrive, because handleMessage and
     * onReceive read it directly.
     */
    HoldTimer session = null;
    private void bindViews(View root){
        countDownLayout = root.findViewById(R.id.fl_count_down);
        countDownText   = root.findViewById(R.id.tv_count_down);
    }

    private void initAnimator(Context context) {
        // Half the screen height in pixels is passed as the animator's offset, for example 960 on
        // a 1920 px tall display; countDownText must already be bound.
        int offset = context.getResources().getDisplayMetrics().heightPixels / 2;
        animator = AnimatorFactory.createFadeSlideAnimator(
                countDownText,countDownText.getTextSize(),offset
        );
    }

    private void startIfAutoStart(Context context){
        if(autoStart){
            // Starting at 4 with an immediate tick makes the first shown value 3, because each
            // tick decrements before drawing; then 2 and 1 follow, and at 0 the overlay hides, as
            // long as the session is not running.
            remainingSeconds = 4;
            handler.sendEmptyMessage(1);
            // Clears the field and the argument so a recreated view or fragment, which rereads it
            // in onCreate, does not start again.
            autoStart = false;
            setAutoStart(false);
        }else{
            // Without auto-start, the count follows the session if one is already started.
            startCountDown();
        }
    }

    //======================================================================
    // 1. Life Cycle
    //======================================================================
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read from the arguments so the value survives recreation of the fragment.
        autoStart = this.getArgInt("key_auto_start",0) != 0;
        // Created here so it exists before onCreateView may post the first tick.
        handler = new WeakHandler<>(this);
    }

    public boolean hasCustomToolbar() {
        return false;
    }

    @Override
    public int getBackgroundRes() {
        Context context = getContext();
        if(null == context){
            return R.drawable.shape_plan_common_rect;
        }
        int bgId = ThemeUtils.Companion.resolveThemeAttr(
                context, R.attr.drawablePlanFinishConfirmBg);
        return bgId;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Context context = inflater.getContext();
        // Without a context no view is built: sendHomeEvent is called and null is returned.
        if(null == context){
            sendHomeEvent();
            return null;
        }
        View root = inflater.inflate(R.layout.fragment_counting_down_cover,container,false);
        // Views are bound before the animator is built, because initAnimator reads countDownText's
        // text size.
        bindViews(root);
        initAnimator(context);
        startIfAutoStart(context);
        // This receiver is unregistered in onDestroyView, so its registration lasts as long as the
        // view.
        broadcastReceiver = new ReceiverHolder<>(this);
        IntentFilter filter = new IntentFilter(
                "pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_UPDATE_WORKOUT_INFO");
        LocalBroadcastManager.getInstance(context).registerReceiver(
                broadcastReceiver, filter
        );
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending ticks are cleared before the handler is dropped, so no message reaches a
        // destroyed fragment.
        handler.removeCallbacksAndMessages(null);
        handler = null;
    }

    /**
     * Does nothing unless a session is set and started. The first tick is delayed by the leftover
     * fraction of a second so later ticks land on whole seconds. For example, 2300 ms remaining
     * gives 2 seconds and a 300 ms delay; the count is stored as 3, so that tick lowers it to 2
     * just as 2000 ms remain.
     */
    public void startCountDown() {
        if(null != session && session.isStarted()){
            session.alignToSecond();
            session.update(SystemClock.elapsedRealtime());
            long millisUntilFinished = session.getRemainingMillis();
            if(StepUtils.isLogEnabled()) {
                // Logs the previous count, before the new value is stored below.
                Logger.log("CountDown", this.remainingSeconds + ", session " + session);
            }
            int remainingSeconds = (int)(millisUntilFinished / 1000);
            // Removing queued ticks first keeps only one tick chain running.
            handler.removeMessages(1);
            handler.sendEmptyMessageDelayed(1,millisUntilFinished-remainingSeconds*1000L);
            this.remainingSeconds = remainingSeconds+1;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Context context = getContext();
        if(null != context && null != broadcastReceiver){
            LocalBroadcastManager.getInstance(context).unregisterReceiver(broadcastReceiver);
        }
        // Runs before onDestroy clears the handler, so the animator and pending ticks end together
        // with the view.
        stopCountDown();
    }

    //======================================================================
    // 2. Customized Methods
    //======================================================================

    public boolean isCounting(){
        return remainingSeconds > 0;
    }

    public void setSession(HoldTimer session) {
        this.session = session;
        // A supplied session replaces auto-start; only the field is cleared, not the stored
        // argument.
        this.autoStart = false;
    }

    public void setAutoStart(boolean value) {
        // Stored as 1 or 0 in the arguments and read back in onCreate.
        this.putArgInt("key_auto_start",value ? 1:0);
    }

    public void stopCountDown(){
        // -1 marks the count as stopped, which is distinct from the 0 a tick reaches at the end.
        remainingSeconds = -1;
        if(null != animator){
            animator.cancel();
            animator.removeAllListeners();
            animator = null;
        }
        handler.removeCallbacksAndMessages(null);
    }

    private void saveRemainingCount(int remainingSeconds){
        // Reports each shown value to the host as event 16.
        sendEventWithData(16,remainingSeconds);
    }
    //======================================================================
    // 3. Message Handler
    //======================================================================
    @Override
    public void handleMessage(@NonNull Message msg) {
        Activity activity = getActivity();
        // Ticks that arrive after the fragment is detached are ignored.
        if(null == activity){
            return;
        }

        if(1 == msg.what){
            --remainingSeconds;
            if(StepUtils.isLogEnabled()) {
                Logger.log("CountDown", this.remainingSeconds + ", session " + session.getRemainingMillis());
            }
            if(null != animator && animator.isStarted()){
                // Ending the previous second's animation jumps it to its final state before it is
                // played again.
                animator.end();
            }
            // Zero hides the overlay. A positive count reschedules only while the session is not
            // running, so once the session runs the chain stops after this tick.
            if(0 == remainingSeconds) {
                countDownLayout.setVisibility(View.GONE);
            }else if(remainingSeconds > 0 && !session.isRunning()){
                countDownLayout.setVisibility(View.VISIBLE);
                handler.sendEmptyMessageDelayed(1, 1000);
                if(null != animator){
                    animator.start();
                }
            }
            // The text is updated and reported even at zero and when no further tick is queued.
            String msgTest = String.valueOf(remainingSeconds);
            countDownText.setText(msgTest);
            saveRemainingCount(remainingSeconds);
        }
    }

    //======================================================================
    // 4. System Event and Callback
    //======================================================================
    @Override
    public boolean allowsBack() {
        // A back press during the count stops it and returns true; otherwise the base class
        // decides.
        if(isCounting()){
            stopCountDown();
            return true;
        }else{
            return super.allowsBack();
        }
    }

    @Override
    public void onReceive(Context context,String action,Intent nIntent) {
        if ("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_UPDATE_WORKOUT_INFO".equals(action)) {
            // Restarts only for a started but paused session with more than a second left, and
            // only when no tick is queued, so repeated broadcasts cannot start parallel chains.
            if (!session.isRunning() && session.isStarted() && session.getRemainingMillis() > 1000L) {
                if(!handler.hasMessages(1)){
                    startCountDown();
                }
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Observing with the view lifecycle owner stops updates once the view is destroyed, so a
        // mode change cannot reach released views.
        LiveData<Integer> liveData = viewModel.getMode();
        liveData.observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer uiStatus) {
                // Null values are skipped, and values other than 0 and 1 match no case and change
                // nothing.
                if(null == uiStatus){
                    return;
                }
                // 0 starts the count down, 1 stops it
                switch (uiStatus){
                    case 0:
                        startCountDown();
                        break;
                    case 1:
                        stopCountDown();
                        break;
                }
            }
        });
    }
}
