/*
 * Shows a large seconds countdown over the exercise screen, driven by message 1 on a WeakHandler:
 * each tick lowers secondsLeft, updates the text, replays the pulse animation and sends the new
 * count as event 256. The count starts either from a fixed 4 when the restoring argument is set,
 * or from the HoldTimer's remaining time. A local broadcast restarts the timer-based count when
 * the timer is started but paused. Pausing the fragment or pressing back stops the count.
 */
package app.music;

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

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.fragment.BaseFragment;
import app.handler.ReceiverHolder;
import app.handler.WeakHandler;
import app.lifecycle.TextDecoder;
import app.timing.HoldTimer;
import app.util.AnimatorFactory;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

/**
 * countdown cover for exercise
 */
public class CountdownCoverFragment extends BaseFragment implements WeakHandler.HandlerCallback, ReceiverHolder.ReceiverCallback2 {

	private static final String KEY_RESTORING = TextDecoder.decode("GGUNXxN1HW8xcxNhFHQ=", "testflag");
	TextView countdownText = null;
	FrameLayout countdownLayout = null;
	AnimatorSet pulseAnimator = null;
	/**
	 * Above zero while counting, 0 once finished with the cover hidden, and -1 after
	 * stopCountdown; isCounting tests only for above zero.
	 */
	int secondsLeft = 0;
	WeakHandler<CountdownCoverFragment> handler = null;
	ReceiverHolder<CountdownCoverFragment> receiver = null;
	boolean restoring = false;
	HoldTimer timer = null;

	private void bindViews(View view) {
		countdownLayout = (FrameLayout) view.findViewById(R.id.fl_count_down);
		countdownText = (TextView) view.findViewById(R.id.tv_count_down);
	}

	/**
	 * When restoring, a fixed count is restarted: secondsLeft 4 and an immediate tick, so 3 is
	 * shown first. The flag is then cleared in the field and the arguments. Otherwise the count
	 * follows the timer.
	 */
	private void startIfRestoring(Context context) {
		if (restoring) {
			secondsLeft = 4;
			handler.sendEmptyMessage(1);
			// Writes false into the arguments, so a later onCreate on this instance no longer
			// reads the restoring flag as set.
			setRestoring(false);
			restoring = false;
		} else {
			startTimer();
		}
	}

	private void setupPulse(Context context) {
		int height = context.getResources().getDisplayMetrics().heightPixels / 2;
		pulseAnimator = AnimatorFactory.createFadeSlideAnimator(
			countdownText, countdownText.getTextSize(), height);
	}

	private void broadcastCount(int count) {
		sendEventWithData(256, count);
	}

	public void startTimer() {
		// With no timer, nothing is scheduled. The first tick fires at the next whole-second
		// boundary. With 3400 ms left, seconds is 3, the tick comes after 400 ms and secondsLeft
		// becomes 4, so that tick shows 3. Removing pending ticks first keeps a single tick chain.
		if (timer != null) {
			timer.alignToSecond();
			timer.update(SystemClock.elapsedRealtime());
			long remainingMillis = timer.getRemainingMillis();
			int seconds = (int) (remainingMillis / 1000L);
			handler.removeMessages(1);
			handler.sendEmptyMessageDelayed(1,
				remainingMillis - seconds * 1000L);
			secondsLeft = seconds + 1;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			restoring = args.getBoolean(KEY_RESTORING, false);
		}
		handler = new WeakHandler<>(this);
	}

	/** Takes this cover off when it cannot show. */
	private void closeFragment() {
		if (isAdded()) {
			getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
		}
	}

	public boolean isCounting() {
		return secondsLeft > 0;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Context context = inflater.getContext();
		if (context == null) {
			closeFragment();
			return null;
		}
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_counting_down_cover, container, false);
		bindViews(view);
		setupPulse(context);
		// onDestroyView nulls the handler, so a view recreated without a new onCreate needs a
		// fresh one.
		if (handler == null) {
			handler = new WeakHandler<>(this);
		}
		startIfRestoring(context);
		receiver = new ReceiverHolder<>(this);
		IntentFilter intentFilter = new IntentFilter(TextDecoder.decode(
			"A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rTDxDNUwtQjtPL0QkQTVUMFU3RHBUd18ITyZLKlUnXz1ONU8=",
			"testflag"));
		LocalBroadcastManager.getInstance(context).registerReceiver(receiver, intentFilter);
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		handler.removeCallbacksAndMessages(null);
		handler = null;
	}

	public void setTimer(HoldTimer timer) {
		this.timer = timer;
		// Only the field is cleared; the arguments keep whatever setRestoring last stored.
		restoring = false;
	}

	public void setRestoring(boolean restoring) {
		Bundle args = getArguments();
		if (args == null) {
			args = new Bundle();
		}
		args.putBoolean(KEY_RESTORING, restoring);
		setArguments(args);
	}

	@Override
	public void onPause() {
		super.onPause();
		Context context = getContext();
		if (context != null) {
			if (receiver != null) {
				LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
			}
		}
		stopCountdown();
	}

	public void stopCountdown() {
		// Cancelling and nulling the animator means later ticks skip its start and end calls.
		secondsLeft = -1;
		if (pulseAnimator != null) {
			pulseAnimator.cancel();
			pulseAnimator.removeAllListeners();
			pulseAnimator = null;
		}
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void handleMessage(Message msg) {
		if (getActivity() == null) {
			return;
		}
		if (msg.what == 1) {
			secondsLeft -= 1;
			// Example: secondsLeft 4 becomes 3, the cover shows 3 and the next tick is queued for
			// 1000 ms later. At 0 the cover is hidden and no tick follows. While the timer is
			// running, no further tick is queued from here either.
			if (pulseAnimator != null && pulseAnimator.isStarted()) {
				pulseAnimator.end();
			}
			if (secondsLeft == 0) {
				countdownLayout.setVisibility(View.GONE);
			} else if (secondsLeft > 0 && !timer.isRunning()) {
				countdownLayout.setVisibility(View.VISIBLE);
				handler.sendEmptyMessageDelayed(1, 1000L);
				if (pulseAnimator != null) {
					pulseAnimator.start();
				}
			}
			String countdownStr = String.valueOf(secondsLeft);
			countdownText.setText(countdownStr);

			broadcastCount(secondsLeft);
		}
	}

	@Override
	public boolean allowsBack() {
		if (isCounting()) {
			stopCountdown();
			return true;
		}
		return super.allowsBack();
	}

	@Override
	public void onReceive(Context context, String action, Intent intent) {
		if (TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rTDxDNUwtQjtPL0QkQTVUMFU3RHBUd18ITyZLKlUnXz1ONU8=",
			"testflag").equals(action)) {
			// Restarts the timer-aligned count only when the timer has started but is paused, more
			// than a second remains, and no tick is already pending.
			if (!timer.isRunning() && timer.isStarted()
				&& timer.getRemainingMillis() > 1000L
				&& !handler.hasMessages(1)) {
				startTimer();
			}
		}
	}
}
