/*
 * Shows a seconds countdown over the workout screen, driven by a WeakHandler that posts message 1
 * once per tick. Each tick decrements count, shows it, restarts the fade-slide animation and
 * reports it as event 16; at 0 the container hides. Counting starts at 4 when the key_auto_start
 * argument is set, otherwise from the remaining time of the HoldTimer given to setSession, and is
 * resynchronised by workout-info broadcasts and pause-status changes. stopCountdown sets count to
 * -1 and drops pending ticks, so back presses stop the countdown only while it runs.
 */
package app.ui3;

import android.animation.AnimatorSet;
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

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;

import app.handler.ReceiverHolder;
import app.handler.WeakHandler;

import app.logging.Logger;

import app.timing.HoldTimer;

import app.util.AnimatorFactory;

import app.workout2.ThemeUtils;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

public class CountDownFragment extends WorkoutMainFragment implements WeakHandler.HandlerCallback,
		ReceiverHolder.ReceiverCallback2
{
	FrameLayout container = null;

	TextView countText = null;

	AnimatorSet animator = null;

	/**
	 * Holds one more than the number the next tick will show, since each tick decrements before
	 * displaying; positive means counting, -1 means stopped.
	 */
	int count = 0;
	WeakHandler<CountDownFragment> handler = null;

	ReceiverHolder<CountDownFragment> receiver = null;
	boolean autoStart = false;

	HoldTimer session = null;

	private void bindViews(View root) {
		container = (FrameLayout) root.findViewById(R.id.fl_count_down);
		countText = (TextView) root.findViewById(R.id.tv_count_down);
	}

	private void beginCountdown(final Context context) {
		if (autoStart) {
			// The first tick is sent with no delay and turns 4 into 3.
			count = 4;
			handler.sendEmptyMessage(1);
			// Auto-start is used once; the field and the argument are cleared so a recreated view
			// calls startCountdown instead.
			setAutoStart(false);
			autoStart = false;
		} else {
			startCountdown();
		}
	}

	private void setupAnimator(Context context) {
		// Half the screen height, such as 960 on a 1920-pixel display, is passed to the animator.
		int max =
				context.getResources().getDisplayMetrics().heightPixels / 2;
		animator = AnimatorFactory.createFadeSlideAnimator(countText,
				countText.getTextSize(), max);
	}

	private void sendCount(int i) {
		sendEventWithData(16, i);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any nonzero key_auto_start argument enables auto-start.
		autoStart = getArgInt("key_auto_start", 0) != 0;

		handler = new WeakHandler<>(this);
	}

	@Override
	public boolean isFragmentReady() {
		return false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Context context = inflater.getContext();
		// Without a context nothing can be inflated, so the home event is sent and no view is
		// returned.
		if (context == null) {
			sendHomeEvent();
			return null;
		}

		final View root = inflater.inflate(R.layout.fragment_counting_down_cover, container, false);

		bindViews(root);

		setupAnimator(context);

		beginCountdown(context);

		receiver = new ReceiverHolder<>(this);
		IntentFilter receiverFilter = new IntentFilter("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_UPDATE_WORKOUT_INFO");

		androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).registerReceiver(receiver, receiverFilter);
		return root;
	}

	@Override
	public int getWorkoutType() {
		Context context = getContext();
		if (context == null) {
			// Theme attributes need a context, so a fixed drawable is returned while detached.
			return R.drawable.shape_plan_common_rect;
		}
		return ThemeUtils.Companion.resolveThemeAttr(context, R.attr.drawablePlanFinishConfirmBg);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pending ticks are removed so none arrive after destruction; handler is null from here
		// on.
		handler.removeCallbacksAndMessages(null);
		handler = null;
	}

	public void startCountdown() {
		// Nothing is scheduled unless a session was set and has started.
		if (session == null || !session.isStarted()) {
			return;
		}
		session.alignToSecond();

		session.update(SystemClock.elapsedRealtime());

		long left = session.getRemainingMillis();

		Logger.log("CountDown", count + ", session " + session);

		int s = (int) (left / 1000);

		// Clearing queued ticks first keeps a resync from running two tick chains at once.
		handler.removeMessages(1);

		// Wait for the rest of the current second before the next tick
		handler.sendEmptyMessageDelayed(1, left - (long) s * 1000L);
		// With 3400 ms left, s = 3, the first tick fires after 400 ms, and count = 4, which that
		// tick turns into 3.
		count = s + 1;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);

		stopCountdown();
	}

	public boolean isCounting() {
		return count > 0;
	}

	public void setSession(HoldTimer session) {
		this.session = session;
		// onCreate sets autoStart again from the argument, so the order of this call and onCreate
		// decides which path beginCountdown takes.
		autoStart = false;
	}

	public void setAutoStart(boolean b) {
		putArgInt("key_auto_start", b ? 1 : 0);
	}

	public void stopCountdown() {
		// -1 makes isCounting false, as 0 would.
		count = -1;
		if (animator != null) {
			animator.cancel();
			animator.removeAllListeners();
			animator = null;
		}
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void handleMessage(Message msg) {
		FragmentActivity activity = getActivity();
		if (activity == null) {
			return;
		}
		if (msg.what != 1) {
			return;
		}

		--count;
		Logger.log("CountDown", count + ", session " + session.getRemainingMillis());
		// The running animation is finished so each new number animates from its start.
		if (animator != null && animator.isStarted()) {
			animator.end();
		}
		// At 0 the container hides and no further tick is posted; once the session is running
		// ticks also stop, leaving the last number shown.
		if (count == 0) {
			container.setVisibility(View.GONE);
		} else if (count > 0 && !session.isRunning()) {
			container.setVisibility(View.VISIBLE);
			handler.sendEmptyMessageDelayed(1, 1000L);

			if (animator != null) {
				animator.start();
			}
		}
		// Text and event 16 are updated on every tick, 0 included.
		String text = String.valueOf(count);
		countText.setText(text);

		sendCount(count);
	}


	@Override
	public boolean allowsBack() {
		// Back during a countdown cancels it and consumes the press.
		if (isCounting()) {
			stopCountdown();
			return true;
		}
		return super.allowsBack();
	}

	@Override
	public void onReceive(Context context, String action, Intent intent) {
		// Resynchronises only when the session has started but is not running, has more than a
		// second left, and no tick is queued.
		if ("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_UPDATE_WORKOUT_INFO".equals(action)
				&& !session.isRunning() && session.isStarted()
				&& session.getRemainingMillis() > 1000L && !handler.hasMessages(1)) {
			startCountdown();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		viewModel.getPauseStatus().observe(getViewLifecycleOwner(), new Observer<Integer>() {
			@Override
			public void onChanged(Integer integer) {
				if (integer == null) {
					return;
				}
				// Status 0 resumes counting from the session, 1 stops it, and other values are
				// ignored.
				switch (integer) {
					case 0:
						startCountdown();
						break;
					case 1:
						stopCountdown();
						break;
				}
			}
		});
	}
}
