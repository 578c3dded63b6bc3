/*
 * Shows the rest period between stretch chapters, with a live countdown, overall progress and a
 * preview of the coming chapter. setStep or setPlan must supply the SequenceTimer before
 * onCreateView, which binds the views and fills them in initViews. When the start flag is set,
 * onCreateView also begins a self-rescheduling message loop on a WeakHandler that refreshes the
 * countdown. A local workout-info broadcast stops that loop after one last refresh. Closing, or
 * pressing back while the timer is not running, sends event 4104. Skip sends event 4103 with true.
 */
package app.ui3;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import app.timing.SequenceTimer;
import app.timing.Chapter;
import app.timing.PlanItem;
import app.timing.ExerciseList;
import app.timing.BaseTimer;

import app.handler.WeakHandler;
import app.handler.ReceiverHolder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.web.NotificationHelper;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

import steptracker.stepcounter.pedometer.view.ProgressSegmentView;
import steptracker.stepcounter.pedometer.widgets.WarmupActionImageView;

public class StretchRestFragment
  extends WorkoutMainFragment
  implements View.OnClickListener, WeakHandler.HandlerCallback, ReceiverHolder.ReceiverCallback2
{
  /**
   * Both flags come from the same setStep argument. startPending decides whether onCreateView
   * sends the first tick, and countingDown decides whether each tick schedules the next one.
   */
  private boolean startPending;
  private boolean countingDown;
  
  private void bindViews(View paramView)
  {
    this.closeButton = ((ImageView)paramView.findViewById(R.id.iv_close));
    this.progressView = ((ProgressSegmentView)paramView.findViewById(R.id.psv_progress));
    this.restTextView = ((TextView)paramView.findViewById(R.id.tv_rest));
    this.countDownView = ((TextView)paramView.findViewById(R.id.tv_count_down));
    this.skipView = ((TextView)paramView.findViewById(R.id.tv_skip));
    this.bottomView = paramView.findViewById(R.id.v_bottom);
    this.warmupIcon = this.bottomView.findViewById(R.id.iv_icon);
    this.titleView = ((TextView)this.bottomView.findViewById(R.id.tv_title));
    this.timeView = ((TextView)this.bottomView.findViewById(R.id.tv_time));
    this.descView = ((TextView)this.bottomView.findViewById(R.id.tv_desc));
  }
  
  private void finishRest()
  {
    sendEventWithData(4104, null);
  }
  
  private void initViews(Context paramContext)
  {
    this.closeButton.setOnClickListener(this);
    this.skipView.setOnClickListener(this);
    this.restTextView.setText(2131886666);
    this.progressView.setHeightRate(1.0F);
    this.progressView.setColors(ContextCompat.getColor(paramContext, R.color.wp_green), ContextCompat.getColor(paramContext, R.color.white_10));
    SequenceTimer localSequenceTimer = this.step;
    if (localSequenceTimer != null)
    {
      ArrayList localArrayList = localSequenceTimer.getTimes();
      this.progressView.setSegments(localArrayList);
      // Fills every segment before the current index. For example, times [30, 45, 60] at index 2
      // give setProgress(1, 45), so the second segment is shown full. Index 0 shows nothing
      // filled.
      int i = this.step.getIndex();
      if (i > 0) {
        this.progressView.setProgress(i - 1, ((Integer)localArrayList.get(i - 1)).intValue());
      } else {
        this.progressView.setProgress(0, 0);
      }
      // The counter is one-based over the segment count, so index 2 of three segments reads 3/3.
      // It follows a string resource and is formatted in the locale from NotificationHelper.
      this.titleView.setText(String.format(NotificationHelper.getLocaleFor(paramContext), "%s %d/%d", new Object[] { paramContext.getString(2131886851), Integer.valueOf(i + 1), Integer.valueOf(localArrayList.size()) }));
      this.countDownView.setText(NotificationHelper.formatDuration((int)this.step.getProgress(), false));
      Chapter localChapter = this.step.getCurrentItem();
      if (localChapter != null) {
        this.warmupIcon.setWarmUpAction(localChapter);
      }
      // The preview time uses getChapterBase, while the countdown above uses getProgress.
      this.timeView.setText(NotificationHelper.formatDuration(this.step.getChapterBase(), false));
      this.descView.setText(this.step.getCurrentTitle());
      this.descView.post(new Runnable()
      {
        @Override
        public void run()
        {
          StretchRestFragment.this.timeView.setTextSize(0, StretchRestFragment.this.descView.getTextSize());
        }
      });
    }
  }
  
  private void prepareContext(Context paramContext) {}
  
  @Override
  public boolean allowsBack()
  {
    BaseTimer localBaseTimer = this.step;
    // Back is consumed only when a step exists and its timer is stopped. While the timer runs,
    // false is returned and nothing is sent.
    if ((localBaseTimer != null) && (!localBaseTimer.isRunning()))
    {
      finishRest();
      return true;
    }
    return false;
  }
  
  @Override
  public int getWorkoutType()
  {
    return R.drawable.plan_stretch_bg;
  }
  
  @Override
  public String getSubtitle()
  {
    return "锻炼休息页";
  }
  
  @Override
  public void handleMessage(Message paramMessage)
  {
    // A null context means the fragment is detached. Returning here without rescheduling ends the
    // tick loop.
    if (getContext() == null) {
      return;
    }
    if (paramMessage.what == 1001) {
      updateCountdown();
    }
  }
  
  @Override
  public boolean isFragmentReady()
  {
    return false;
  }
  
  @Override
  public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle)
  {
    Context localContext = paramLayoutInflater.getContext();
    // Created before initViews and before the first tick, so sendEmptyMessage below has a handler
    // to post to.
    this.timerHandler = new WeakHandler<>(this);
    View localView = paramLayoutInflater.inflate(R.layout.frag_stretch_rest, paramViewGroup, false);
    sendEvent259(R.drawable.plan_stretch_bg);
    bindViews(localView);
    prepareContext(localContext);
    initViews(localContext);
    if (this.startPending) {
      this.timerHandler.sendEmptyMessage(1001);
    }
    this.receiver = new ReceiverHolder<>(this);
    IntentFilter localIntentFilter = new IntentFilter("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_UPDATE_WORKOUT_INFO");
    // Registered here and unregistered in onDestroyView, so the receiver is active only while the
    // view exists.
    LocalBroadcastManager.getInstance(localContext).registerReceiver(this.receiver, localIntentFilter);
    return localView;
  }
  
  @Override
  public void onDestroyView()
  {
    super.onDestroyView();
    LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(this.receiver);
  }
  
  @Override
  public void onClick(View paramView)
  {
    paramView.getContext();
    int i = paramView.getId();
    if (i != R.id.iv_close)
    {
      if (i == R.id.tv_skip) {
        sendEventWithData(4103, Boolean.valueOf(true));
      }
    }
    else
    {
      finishRest();
    }
  }
  
  @Override
  public void onReceive(Context paramContext, String paramString, Intent paramIntent)
  {
    if ("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_UPDATE_WORKOUT_INFO".equals(paramString)) {
      resumeCountdown(paramContext);
    }
  }
  
  public void resumeCountdown(Context paramContext)
  {
    // countingDown is cleared before pending ticks are removed, so the updateCountdown call below
    // refreshes the text once without scheduling again. If the countdown was not running, this is
    // only a refresh.
    if (this.countingDown)
    {
      this.countingDown = false;
      this.timerHandler.removeMessages(1001);
    }
    updateCountdown();
  }
  
  public void setPlan(ExerciseList paramExerciseList, boolean paramBoolean)
  {
    PlanItem localPlanItem = paramExerciseList.getFirstStrategy(0L);
    // Only a SequenceTimer first item is accepted. Any other item leaves step and both flags
    // unchanged.
    if ((localPlanItem instanceof SequenceTimer)) {
      setStep((SequenceTimer)localPlanItem, paramBoolean);
    }
  }
  
  public void setStep(SequenceTimer paramSequenceTimer, boolean paramBoolean)
  {
    this.step = paramSequenceTimer;
    this.startPending = paramBoolean;
    this.countingDown = paramBoolean;
  }
  
  public void updateCountdown()
  {
    PlanItem localPlanItem = this.step;
    if (localPlanItem != null)
    {
      this.countDownView.setText(NotificationHelper.formatDuration((int)localPlanItem.getProgress(), false));
      if (this.countingDown) {
        // The next tick is delayed by the step's getLineIndex value, which Handler treats as
        // milliseconds.
        this.timerHandler.sendEmptyMessageDelayed(1001, this.step.getLineIndex());
      }
    }
  }
  
  TextView descView;
  View bottomView;
  WarmupActionImageView warmupIcon;
  ImageView closeButton;
  TextView restTextView;
  TextView countDownView;
  TextView skipView;
  ProgressSegmentView progressView;
  TextView timeView;
  TextView titleView;
  SequenceTimer step;
  WeakHandler<StretchRestFragment> timerHandler;
  private ReceiverHolder<StretchRestFragment> receiver;
}
