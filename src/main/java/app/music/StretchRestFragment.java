/*
 * Shows the rest screen between stretch exercises: a segmented progress bar, the upcoming
 * exercise's number, image, duration and description, and a count of the workout's seconds.
 * setWorkout or onPlanUpdated must supply the SequenceTimer before the view is created, since
 * setupViews reads it only then. While timerRunning is set, message 1001 on a WeakHandler redraws
 * the count and queues itself again; the registered local broadcast stops that loop. Close, skip
 * and back report to the host through events 4104 and 4103.
 */
package app.music;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.fragment.BaseFragment;
import app.handler.ReceiverHolder;
import app.handler.WeakHandler;
import app.lifecycle.TextDecoder;
import app.timing.Chapter;
import app.timing.ExerciseList;
import app.timing.PlanItem;
import app.timing.SequenceTimer;
import app.web.NotificationHelper;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

import steptracker.stepcounter.pedometer.view.ProgressSegmentView;
import steptracker.stepcounter.pedometer.widgets.WarmupActionImageView;

public class StretchRestFragment extends BaseFragment implements View.OnClickListener,
	WeakHandler.HandlerCallback, ReceiverHolder.ReceiverCallback2 {

	public static final String FLAG_KEY = TextDecoder.decode("B2kAbGU=", "testflag");

	ImageView closeButton;
	TextView restText;
	TextView countText;
	TextView titleText;
	TextView descText;
	TextView skipText;
	WarmupActionImageView actionImage;
	TextView timeText;
	ProgressSegmentView progressView;
	SequenceTimer workout;
	WeakHandler<StretchRestFragment> handler;
	View bottomView;

	private ReceiverHolder<StretchRestFragment> receiver;

	/**
	 * Both flags are set together by setWorkout. autoStartTimer decides whether creating the view
	 * starts the refresh loop. timerRunning keeps the loop rescheduling and is cleared by
	 * resumeCountdown.
	 */
	private boolean autoStartTimer;
	private boolean timerRunning;

	private void bindViews(View view) {
		closeButton = (ImageView) view.findViewById(R.id.iv_close);
		progressView = view.findViewById(R.id.psv_progress);
		restText = (TextView) view.findViewById(R.id.tv_rest);
		countText = (TextView) view.findViewById(R.id.tv_count_down);
		skipText = (TextView) view.findViewById(R.id.tv_skip);
		bottomView = view.findViewById(R.id.v_bottom);
		actionImage = bottomView.findViewById(R.id.iv_icon);
		titleText = bottomView.findViewById(R.id.tv_title);
		timeText = bottomView.findViewById(R.id.tv_time);
		descText = bottomView.findViewById(R.id.tv_desc);
	}

	private void setupLayout(Context context) {
	}

	private void setupViews(Context context) {
		closeButton.setOnClickListener(this);
		skipText.setOnClickListener(this);
		restText.setText(R.string.text_next_phase);
		progressView.setHeightRate(1);
		progressView.setColors(ContextCompat.getColor(context, R.color.wp_green), ContextCompat.getColor(context, R.color.white_10));
		if (workout != null) {
			ArrayList<Integer> times = workout.getTimes();
			progressView.setSegments(times);
			int idx = workout.getIndex();
			// Before the first exercise the bar is empty. Otherwise the segment before the current
			// index is shown full: index 2 fills segment 1 with its own length, times.get(1).
			if (idx > 0) {
				progressView.setProgress(idx - 1, times.get(idx - 1));
			} else {
				progressView.setProgress(0, 0);
			}
			// The number shown is one-based: index 0 of five segments gives 1 and 5.
			titleText.setText(String.format(NotificationHelper.getLocaleFor(context),
				TextDecoder.decode("VnNUJRYvTGQ=", "testflag"),
				context.getString(R.string.title_exercise_no),
				idx + 1, times.size()));
			int elapsedSeconds = (int) workout.getSeconds();
			countText.setText(NotificationHelper.formatDuration(elapsedSeconds, false));
			Chapter warmUp = workout.getCurrentItem();
			if (warmUp != null) {
				actionImage.setWarmUpAction(warmUp);
			}
			timeText.setText(NotificationHelper.formatDuration(workout.getChapterBase(), false));
			descText.setText(workout.getCurrentLine());
			// Posted so it runs after the pending layout, copying the description's pixel text
			// size to the duration text.
			descText.post(new Runnable() {
				@Override
				public void run() {
					timeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, descText.getTextSize());
				}
			});
		}
	}

	public void setWorkout(SequenceTimer workout, boolean start) {
		this.workout = workout;
		this.autoStartTimer = start;
		this.timerRunning = start;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		Context context = inflater.getContext();
		handler = new WeakHandler<>(this);
		View root = inflater.inflate(R.layout.frag_stretch_rest, container, false);

		sendEvent259(R.drawable.plan_stretch_bg);

		bindViews(root);
		setupLayout(context);
		setupViews(context);
		if (autoStartTimer) {
			// An immediate tick starts the refresh loop only when setWorkout asked for it.
			handler.sendEmptyMessage(1001);
		}
		receiver = new ReceiverHolder<>(this);
		IntentFilter intentFilter = new IntentFilter(TextDecoder.decode(
			"A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rTDxDNUwtQjtPL0QkQTVUMFU3RHBUd18ITyZLKlUnXz1ONU8=",
			"testflag"));
		LocalBroadcastManager.getInstance(context).registerReceiver(receiver, intentFilter);
		return root;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
	}

	public void onPlanUpdated(ExerciseList plan, boolean start) {
		// Only a SequenceTimer found at time 0 replaces the workout; any other item leaves the
		// current one in place.
		PlanItem phase = plan.getFirstStrategy(0L);
		if (phase instanceof SequenceTimer) {
			setWorkout((SequenceTimer) phase, start);
		}
	}

	public void resumeCountdown(Context context) {
		// Stops the refresh loop rather than resuming it: it clears timerRunning and drops the
		// pending tick, then redraws the count once without rescheduling. When the loop is already
		// stopped, it only redraws.
		if (timerRunning) {
			// pause timer
			timerRunning = false;
			handler.removeMessages(1001);
		}
		updateCountdown();
	}

	/**
	 * Redraws the counter and, while timerRunning is set, queues the next 1001 after
	 * workout.getLineIndex() milliseconds. This makes the refresh loop.
	 */
	public void updateCountdown() {
		if (workout != null) {
			int elapsedSec = (int) workout.getSeconds();
			countText.setText(NotificationHelper.formatDuration(elapsedSec, false));
			if (timerRunning) {
				handler.sendEmptyMessageDelayed(1001, workout.getLineIndex());
			}
		}
	}

	@Override
	public void handleMessage(Message msg) {
		Context context = getContext();
		// Once detached, ticks are dropped, which ends the loop.
		if (context == null) {
			return;
		}
		if (msg.what == 1001) {
			updateCountdown();
		}
	}

	@Override
	public String getSubtitle() {
		return TextDecoder.decode("mpTP5_C8jbz_5uavj6G1", "testflag");
	}

	@Override
	public void onClick(View v) {
		v.getContext();
		int i = v.getId();
		if (i == R.id.iv_close) {
			sendEventWithData(4104, null);

		} else if (i == R.id.tv_skip) {
			sendEventWithData(4103, Boolean.TRUE);

		}
	}

	@Override
	public boolean allowsBack() {
		// Back is consumed only when the workout is not running, and then reports the same 4104
		// event as the close button. Otherwise false is returned without consulting the base
		// class.
		if (workout != null && !workout.isRunning()) {
			sendSkipAction();
			return true;
		}
		return false;
	}

	private void sendSkipAction() {
		sendEventWithData(4104, null);
	}

	@Override
	public void onReceive(Context context, String action, Intent intent) {
		if (TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rTDxDNUwtQjtPL0QkQTVUMFU3RHBUd18ITyZLKlUnXz1ONU8=",
			"testflag").equals(action)) {
			resumeCountdown(context);
		}
	}
}
