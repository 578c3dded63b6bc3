/*
 * Loads the native library "core2" once when the class loads, and records in Enabled whether that
 * worked. The native sensor calls for init, destroy, re-register and sensitivity go through the
 * protected wrappers. init stores the listener that addStep and writeLog later report step events
 * and log lines to.
 */
package com.zaldadex.pedometer.stepcounter.counter.type2;

import app.steps.StepFilter;
import java.lang.ref.WeakReference;

public class Type2 {

	private static final String LIB_NAME = "core2";

	private final Object mLock = new Object();

	/**
	 * Set to true only after System.loadLibrary returns without throwing; any Throwable leaves it
	 * false.
	 */
	private static boolean Enabled = false;

	static {

		try {

			System.loadLibrary(LIB_NAME);

			Enabled = true;

		} catch (Throwable t) {

			// Native library unavailable; the counter stays disabled.

		}

	}

	public static boolean enabled() {

		return Enabled;

	}

	public void addStep(long nanos, long milliseconds) {

		// Before init has run there is no reference, so steps are dropped silently.
		if (mListenerRef == null) {

			return;

		}

		final StepListener listener = mListenerRef.get();

		// The listener is held weakly, so once it is garbage-collected every later step and log
		// line is dropped.
		if (listener == null) {

			return;

		}

		// A negative value skips the step event but still falls through to the log line below.
		if (nanos >= 0 && milliseconds >= 0) {

			StepFilter.StepEvent e = new StepFilter.StepEvent();

			// Both longs are narrowed to int, so values above Integer.MAX_VALUE wrap.
			e.steps = (int) nanos;

			e.intervalMs = (int) milliseconds;

			listener.onStep(e);

		}

		listener.onLog("Soft Step:" + nanos + ", cost: " + milliseconds);

	}

	protected void deInit() {

		nativeDestroySensor();

	}

	protected void init(StepListener listener, int configLevel) {

		mListenerRef = new WeakReference<>(listener);

		nativeInitSensor(configLevel);

	}

	protected void reRegister() {

		nativeReRegisterSensor();

	}

	protected void updateSettings(int configLevel) {

		nativeChangeSensitivity(configLevel);

	}

	private WeakReference<StepListener> mListenerRef = null;

	public void writeLog(String msg) {

		final StepListener listener = mListenerRef.get();

		if (listener == null) return;

		listener.onLog(msg);

	}

	public interface StepListener {

		void onStep(StepFilter.StepEvent event);

		void onLog(String msg);

	}

	private native int nativeInitSensor(int configLevel);

	private native int nativeDestroySensor();

	private native void nativeChangeSensitivity(int configLevel);

	private native int nativeReRegisterSensor();

}
