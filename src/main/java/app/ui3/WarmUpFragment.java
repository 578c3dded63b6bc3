/*
 * Drives a timed exercise screen from a SequenceTimer: message 1 on a WeakHandler calls updateUi,
 * which advances the timer while running, redraws progress, time, title and preview, and re-posts
 * itself after a delay taken from the timer. The timer's bucket modulo 3 picks the phase: 0 shows
 * the ready label and a 1-to-3 countdown, 1 the prev, next and pause controls with the remaining
 * time. A snapshot in lastPlan keeps the previous tick so the countdown animates only on change.
 * Clicks and pauses become events for the host, and pause and dialog status decide whether a
 * StretchPauseFragment cover is attached.
 */
package app.ui3;

import android.animation.AnimatorSet;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;

import app.fragment.BaseFragment;

import app.handler.ReceiverHolder;
import app.handler.WeakHandler;

import app.strings.ObfuscatedStrings;

import app.timing.Chapter;
import app.timing.ExerciseList;
import app.timing.PlanItem;
import app.timing.SequenceTimer;

import app.util.AnimatorFactory;

import app.web.BitmapCache;
import app.web.NotificationHelper;

import app.workout2.ThemeUtils;

import java.util.ArrayList;
import java.util.List;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;
import pedometer.stepcounter.calorieburner.pedometerforwalking.external.plans.activity.TitleLessContainerActivity;

import steptracker.stepcounter.pedometer.view.ProgressSegmentView;

public class WarmUpFragment extends WorkoutMainFragment implements WeakHandler.HandlerCallback,
		ReceiverHolder.ReceiverCallback2, View.OnClickListener
{
	ProgressSegmentView progressView;
	ImageView closeButton;
	ImageView soundButton;
	ImageView videoButton;
	ImageView previewView;
	ImageView pauseButton;
	ImageView prevButton;
	ImageView nextButton;
	ImageView testButton, test2Button;
	TextView countDownText;
	TextView titleText;
	TextView timeText;
	TextView readyText;

	String readyLabel;

	AnimatorSet countAnimator;

	/**
	 * plan is the live timer; lastPlan is its state as of the previous updateUi, used to detect a
	 * change in the countdown number.
	 */
	SequenceTimer plan;
	SequenceTimer lastPlan;
	PorterDuffColorFilter colorFilter;
	/**
	 * Set by setPlan; makes onCreateView post the first tick at once.
	 */
	boolean pendingStart = false;

	private int stretchType;

	WeakHandler<WarmUpFragment> handler;

	private ReceiverHolder<WarmUpFragment> receiver;
	StretchPauseFragment coverFragment;
	/**
	 * Gates both advancing the timer and re-posting ticks in updateUi; restart clears it.
	 */
	boolean isRunning = false;

	private void sendClose() {
		sendEventWithData(4104, null);
	}

	private void bindViews(View root) {
		progressView = (ProgressSegmentView) root.findViewById(R.id.psv_progress);

		closeButton = (ImageView) root.findViewById(R.id.iv_close);
		soundButton = (ImageView) root.findViewById(R.id.iv_sound);
		videoButton = (ImageView) root.findViewById(R.id.iv_video);

		pauseButton = (ImageView) root.findViewById(R.id.iv_pause);
		prevButton = (ImageView) root.findViewById(R.id.iv_prev);
		nextButton = (ImageView) root.findViewById(R.id.iv_next);

		previewView = (ImageView) root.findViewById(R.id.iv_preview);

		testButton = (ImageView) root.findViewById(R.id.iv_test);
		test2Button = (ImageView) root.findViewById(R.id.iv_test2);

		countDownText = (TextView) root.findViewById(R.id.tv_count_down);
		titleText = (TextView) root.findViewById(R.id.tv_title);

		timeText = (TextView) root.findViewById(R.id.tv_time);

		readyText = (TextView) root.findViewById(R.id.tv_ready);
	}

	private void loadPlan(Context context) {
		// The stretch argument, default 0, selects the item list loaded here and the arguments
		// sent by the sound and video buttons.
		int stretchType = getArgInt("stretch", 0);
		this.stretchType = stretchType;
		// A plan given through setPlan before the view exists is kept; only otherwise is one built
		// from the loaded items.
		if (this.plan == null) {
			SequenceTimer plan = new SequenceTimer(
					NotificationHelper.loadWorkoutItems(context, stretchType, null));
			this.plan = plan;
		}

		List<Chapter> chs = plan.getChapters();
		if (chs != null) {
			// Lines of all chapters are collected, about four per chapter assumed for capacity,
			// and preloaded as bitmaps.
			ArrayList<String> strings = new ArrayList<>(chs.size() * 4);
			for (Chapter ch : chs) {
				List<String> line = ch.getLines();
				strings.addAll(line);
			}

			BitmapCache.preloadZipBitmaps(context, strings);
		}
		readyLabel = context.getString(R.string.plan_all_ready_capital);
	}

	private void setupViews(Context context) {
		closeButton.setOnClickListener(this);
		soundButton.setOnClickListener(this);
		videoButton.setOnClickListener(this);

		pauseButton.setOnClickListener(this);
		prevButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);

		// Test buttons are shown and wired only when the debug flag is set.
		if (ObfuscatedStrings.debug) {
			testButton.setVisibility(View.VISIBLE);
			testButton.setOnClickListener(this);

			test2Button.setVisibility(View.VISIBLE);
			test2Button.setOnClickListener(this);
		}

		// Starts in the ready layout: index 0 shows readyText and hides the controls.
		setButtonsVisible(true, 0);

		progressView.setHeightRate(1f);
		progressView.setColors(
				ContextCompat.getColor(context, R.color.blue_3),
				ContextCompat.getColor(context, R.color.color_E9ECF2));

		// Digits stay hidden until updateCountDown shows a value from 1 to 3.
		countDownText.setVisibility(View.INVISIBLE);

		readyText.setText(this.readyLabel);

		int max =
				context.getResources().getDisplayMetrics().heightPixels / 2;
		countAnimator = AnimatorFactory.createFadeSlideAnimator(countDownText,
				countDownText.getTextSize(), max);
		// The cover is fetched or created here but attached only by showCover.
		coverFragment = BaseFragment.getOrCreate(getChildFragmentManager(), StretchPauseFragment.class);
	}

	private void sendNext(boolean forward) {
		sendEventWithData(4103, forward);
	}

	private void showCover(boolean isShow) {
		final FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
		if (isShow) {
			// A reattached cover either refreshes its views or receives the plan, depending on
			// coverFragment.isAdded().
			coverFragment = BaseFragment.attachFragment(coverFragment, getChildFragmentManager(), transaction, R.id.cover);
			if (coverFragment.isAdded()) {
				coverFragment.updateViews();
			} else {
				coverFragment.setStep(plan);
			}
		} else {
			coverFragment = BaseFragment.detachFragment(coverFragment, getChildFragmentManager(), transaction, R.id.cover);
		}
		// commitNow applies the attach or detach synchronously rather than queuing it.
		transaction.commitNow();
	}

	/**
	 * visible = true selects the ready layout, hiding prev, next and pause and showing readyText
	 * only for index 0 (step 3 hides it too); false shows the three controls and hides readyText.
	 */
	private void setButtonsVisible(boolean visible, final int index) {
		int now = View.VISIBLE;
		int other = View.INVISIBLE;
		if (visible) {
			now = View.INVISIBLE;
			other = index == 0 ? View.VISIBLE : View.INVISIBLE;
		}
		readyText.setVisibility(other);
		nextButton.setVisibility(now);
		prevButton.setVisibility(now);

		pauseButton.setVisibility(now);
	}

	private void updateUi(Context context, SequenceTimer session) {
		long remaining = session.getRemaining();
		// A timer with nothing left ends the workout and posts no further tick, which stops the
		// chain.
		if (remaining <= 0L) {
			finishWorkout();
			return;
		}
		if (lastPlan == null) {
			// copy once
			lastPlan = session.copy();
		}
		// While paused the timer is not advanced, so the call only redraws the current state.
		if (isRunning) {
			session.update(SystemClock.elapsedRealtime());
		}
		int step = session.currentBucket();

		onTick(session.isRunning());
		progressView.setSegments(session.getTimes());
		int index = session.getIndex();
		// Phase is step % 3: steps 0, 3, 6 are the ready phase, 1, 4, 7 the active phase, and 2, 5
		// change nothing here.
		switch (step % 3) {
			case 0:
				setButtonsVisible(true, step);
				progressView.setProgress(index, 0);
				int left = session.getChapterBase();
				String leftString = NotificationHelper.formatDuration(left, false);
				timeText.setText(leftString);
				// lastPlan still holds the previous tick here, since copyFrom runs only at the end
				// of updateUi.
				updateCountDown(lastPlan, session);
				break;
			case 1:
				progressView.setProgress(index, session.getSlotRemainder());
				countDownText.setVisibility(View.INVISIBLE);
				setButtonsVisible(false, step);
				// The first item has nothing before it, so prev is disabled and greyed with a
				// lazily created SRC_ATOP filter; later items clear the filter.
				boolean shouldDisableBack = index == 0;
				prevButton.setEnabled(!shouldDisableBack);
				if (colorFilter == null) {
					colorFilter = new PorterDuffColorFilter(0xFFC1C4C6, PorterDuff.Mode.SRC_ATOP);
				}
				ColorFilter filter = shouldDisableBack ? colorFilter : null;
				prevButton.setColorFilter(filter);

				left = session.getRemainder();
				leftString = NotificationHelper.formatDuration(left, false);
				timeText.setText(leftString);
				break;
			case 2:
			default:
				break;
		}

		String title = session.getCurrentTitle();
		titleText.setText(title);

		// Load preview bitmap
		Bitmap bmp = BitmapCache.loadAssetBitmap(context, session.getImagePath());
		// A missing bitmap leaves the previous preview in place.
		if (bmp != null) {
			previewView.setImageBitmap(bmp);
		}

		// The value from getLineIndex is the delay in milliseconds until the next tick.
		int duration = session.getLineIndex();
		if (isRunning) {
			handler.sendEmptyMessageDelayed(1, duration);
		}

		// Snapshot taken last, so the next call compares against this tick.
		lastPlan.copyFrom(session);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new WeakHandler<>(this);
	}

	@Override
	public boolean isFragmentReady() {
		final Context context = getContext();
		// True unless a context is present and dark mode is on.
		boolean isDark = context != null && ThemeUtils.Companion.isDarkMode(context);
		return !isDark;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		Context context = inflater.getContext();
		View view = inflater.inflate(R.layout.frag_stretch_content, container, false);
		sendEvent259(R.color.white);

		bindViews(view);

		loadPlan(context);

		setupViews(context);

		// A plan set with shouldPlay true starts ticking as soon as the view exists.
		if (pendingStart) {
			handler.sendEmptyMessage(1);
		}

		receiver = new ReceiverHolder<>(this);
		IntentFilter receiverFilter = new IntentFilter("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_UPDATE_WORKOUT_INFO");

		androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).registerReceiver(receiver, receiverFilter);
		return view;
	}

	@Override
	public int getWorkoutType() {
		final Context context = getContext();
		// Theme attributes need a context, so a fixed color is returned while detached.
		return context != null ?
				ThemeUtils.Companion.resolveThemeAttr(context, R.attr.plan_bg_color) :
				R.color.plan_bg_color_light;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Context context = getContext();
		// Unregistering needs a context; without one the method returns before it.
		if (context == null) {
			return;
		}

		if (receiver != null) {
			androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
		}
	}

	/**
	 * Must run before onCreateView for pendingStart to post the first tick there; shouldPlay also
	 * makes updateUi advance and re-post.
	 */
	public void setPlan(SequenceTimer plan, boolean shouldPlay) {
		this.plan = plan;
		pendingStart = shouldPlay;
		isRunning = shouldPlay;
	}

	public void setPlanFromRecord(ExerciseList record, boolean shouldPlay) {
		// Only a first strategy that is a SequenceTimer is used; any other type, or null, leaves
		// the current plan as it is.
		PlanItem item = record.getFirstStrategy(0L);
		if (item instanceof SequenceTimer) {
			setPlan((SequenceTimer) item, shouldPlay);
		}
	}

	public void restart(Context context) {
		// Stops the tick chain and redraws once; with isRunning false, updateUi neither advances
		// the timer nor posts a next tick.
		if (isRunning) {
			isRunning = false;
			handler.removeMessages(1);
		}
		updateUi(context, plan);
	}

	public void finishWorkout() {
		sendEventWithData(3, null);
	}

	public void togglePause(boolean shouldPause) {
		// switched is true while the plan is paused; a request that disagrees is logged but still
		// applied.
		boolean switched = !plan.isRunning();
		if (shouldPause != switched) {
			Log.e("WarmUpFragment", "want pause " + shouldPause + " when should " + switched);
		} else {
			shouldPause = switched;
		}
		if (shouldPause) {
			// Publishing state 2 makes the observer in onActivityCreated show the cover unless tab 1 is selected.
			viewModel.getPauseStatus().setValue(2);

			sendEventWithData(4097, true);
		}
	}

	public void onTick(boolean isRunning) {

	}

	/**
	 * Compares the integer progress of the previous snapshot (session) with the live timer
	 * (session2); on change, 0 hides the digit and 1 to 3 show it and restart the animation, so
	 * going from 3 to 2 shows 2 once.
	 */
	public void updateCountDown(SequenceTimer session, SequenceTimer session2) {
		int remaining2 = (int) session2.getProgress();
		int remaining1 = (int) session.getProgress();
		if (remaining2 != remaining1) {
			if (countAnimator != null && countAnimator.isStarted()) {
				countAnimator.end();
			}
			switch (remaining2) {
				case 0:
					countDownText.setVisibility(View.INVISIBLE);
					break;
				case 1:
				case 2:
				case 3:
					countDownText.setVisibility(View.VISIBLE);
					String text = String.valueOf(remaining2);
					countDownText.setText(text);
					if (countAnimator != null) {
						countAnimator.start();
					}
					break;
			}
		}
	}

	@Override
	public void handleMessage(Message msg) {
		final Context context = getContext();
		if (context == null) {
			return;
		}

		if (msg.what != 1) {
			return;
		}

		// Clearing queued ticks before updateUi re-posts keeps a single chain alive.
		handler.removeMessages(1);
		updateUi(context, plan);
	}

	@Override
	public String getSubtitle() {
		return "\u953b\u70bc\u8fdb\u884c\u9875";
	}

	@Override
	public void onClick(View view) {
		FragmentActivity activity = getActivity();
		if (activity == null) {
			return;
		}

		switch (view.getId()) {
			// The test button acts like next; test2 moves the plan forward by 5000 ms.
			case R.id.iv_test:
			case R.id.iv_next:
				sendNext(true);
				break;
			case R.id.iv_prev:
				sendNext(false);
				break;
			case R.id.iv_pause:
				togglePause(true);
				break;
			case R.id.iv_test2:
				if (plan != null) {
					plan.advance(5000L);
				}
				break;
			case R.id.iv_sound:
				// Voice settings get 1 for stretch type 0 and 0 for any other.
				NotificationHelper.showVoiceSettingsDialog(activity, stretchType == 0 ? 1 : 0);
				break;
			case R.id.iv_video:
				int planIndex = plan.getIndex();
				// Passes the stretch type, the current plan index and 1 to the launched screen.
				TitleLessContainerActivity.launchForResult(activity, 10,
						new int[]{stretchType, planIndex, 1}, 101);
				break;
			case R.id.iv_close:
				sendClose();
				break;

		}
	}

	@Override
	public boolean allowsBack() {
		// Back closes the screen only while the plan is not running; otherwise it returns false.
		if (plan != null && !plan.isRunning()) {
			sendClose();
			return true;
		}
		return false;
	}

	@Override
	public void onReceive(Context context, String action, Intent intent) {
		if ("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_UPDATE_WORKOUT_INFO".equals(action)) {
			// Each workout-info broadcast pauses the tick chain and redraws once through restart.
			restart(context);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		viewModel.getPauseStatus().observe(getViewLifecycleOwner(), new Observer<Integer>() {
			@Override
			public void onChanged(Integer integer) {
				int state;
				// Null status becomes -1, which changes nothing unless tab 1 is selected.
				if (integer == null) {
					state = -1;
				} else {
					state = integer;
				}
				Integer tab = viewModel.getDialogStatus().getValue();
				boolean isPlanTab = tab != null && tab == 1;
				// The cover is shown only for state 2 outside tab 1; state 0, or any state while
				// tab 1 is selected, hides it; other states leave it as it is.
				if (state != 0 && !isPlanTab) {
					if (state == 2) {
						showCover(true);
					}
				} else {
					showCover(false);
				}
			}
		});
	}
}
