/*
 * Shows a paused stretch sequence and lets the user resume it or end it. onCreateView binds the
 * layout's views, wires the two buttons and fills the bottom panel from the SequenceTimer given to
 * setStep, so setStep must run before the view is created for that panel to show anything.
 * Resuming, by button or by back press, sets the shared pause status to 0 and sends event 4097
 * with false. Ending sends event 4104. Each button click is also logged with this page's subtitle
 * as its label.
 */
package app.ui3;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.EventLogger;

import app.timing.SequenceTimer;
import app.timing.Chapter;

import app.web.NotificationHelper;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

import steptracker.stepcounter.pedometer.widgets.WarmupActionImageView;

public class StretchPauseFragment
  extends BaseTrackingFragment
  implements View.OnClickListener
{
  private void bindViews(View paramView)
  {
    this.resumeButton = (ImageView)paramView.findViewById(R.id.iv_resume);
    this.endButton = (ImageView)paramView.findViewById(R.id.iv_end);
    this.bottomView = paramView.findViewById(R.id.v_bottom);
    // Icon, title, time and description are looked up inside the bottom panel rather than in the
    // whole layout.
    this.warmupIcon = this.bottomView.findViewById(R.id.iv_icon);
    this.titleView = ((TextView)this.bottomView.findViewById(R.id.tv_title));
    this.timeView = ((TextView)this.bottomView.findViewById(R.id.tv_time));
    this.descView = ((TextView)this.bottomView.findViewById(R.id.tv_desc));
  }
  
  private void initViews(Context paramContext)
  {
    this.resumeButton.setOnClickListener(this);
    this.endButton.setOnClickListener(this);
    this.titleView.setText(2131886241);
    updateViews();
  }
  
  private void prepareContext(Context paramContext) {}
  
  @Override
  public boolean allowsBack()
  {
    // With a step set, back does the same as the resume button, without the click log, and returns
    // true to consume the press. Without a step it returns false.
    if (this.step != null)
    {
      viewModel.getPauseStatus().setValue(0);
      sendEventWithData(4097, Boolean.valueOf(false));
      return true;
    }
    return false;
  }
  
  @Override
  public String getSubtitle()
  {
    return "锻炼暂停页";
  }
  
  @Override
  public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle)
  {
    Context localContext = paramLayoutInflater.getContext();
    View localView = paramLayoutInflater.inflate(R.layout.frag_stretch_pause, paramViewGroup, false);
    bindViews(localView);
    prepareContext(localContext);
    initViews(localContext);
    return localView;
  }
  
  @Override
  public void onClick(View paramView)
  {
    Context localContext = paramView.getContext();
    int i = paramView.getId();
    String str;
    String action;
    // Any view other than the two buttons returns before logging, so the shared log call below
    // runs only for end or resume.
    if (i != R.id.iv_end)
    {
      if (i != R.id.iv_resume) {
        return;
      }
      viewModel.getPauseStatus().setValue(0);
      sendEventWithData(4097, Boolean.valueOf(false));
      str = getSubtitle();
      action = "继续";
    }
    else
    {
      sendEventWithData(4104, null);
      str = getSubtitle();
      action = "End";
    }
    EventLogger.logEventWithTimestamp(localContext, "点击", str, action, null);
  }
  
  public void setStep(SequenceTimer paramSequenceTimer)
  {
    this.step = paramSequenceTimer;
  }
  
  public void updateViews()
  {
    // Does nothing when no step is set. A null current chapter only skips the icon; the remaining
    // time and the title are still shown.
    SequenceTimer localSequenceTimer = this.step;
    if (localSequenceTimer != null)
    {
      Chapter localChapter = localSequenceTimer.getCurrentItem();
      if (localChapter != null) {
        this.warmupIcon.setWarmUpAction(localChapter);
      }
      this.timeView.setText(NotificationHelper.formatDuration(this.step.getRemainder(), false));
      this.descView.setText(this.step.getCurrentTitle());
      // Posted so it runs after the description is laid out. Unit 0 is pixels, so the time text
      // takes the description's exact pixel size.
      this.descView.post(new Runnable()
      {
        @Override
        public void run()
        {
          StretchPauseFragment.this.timeView.setTextSize(0, StretchPauseFragment.this.descView.getTextSize());
        }
      });
    }
  }
  
  ImageView endButton;
  TextView titleView;
  TextView descView;
  View bottomView;
  WarmupActionImageView warmupIcon;
  /**
   * Set only through setStep, and read by updateViews and allowsBack.
   */
  SequenceTimer step;
  ImageView resumeButton;
  TextView timeView;
}
