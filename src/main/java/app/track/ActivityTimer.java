/*
 * Base for timers that count laps up to limit and measure elapsed milliseconds as a reference time
 * minus baseTime minus pausedDuration. start records SystemClock.elapsedRealtime as resumeTime.
 * stop adds the span since resumeTime to pausedDuration, clears resumeTime, and passes the stop
 * instant to the subclass's update, which advances count. restore and reset reseed the base, and
 * copyFrom carries state into another timer.
 */
package app.track;

import android.os.SystemClock;

public abstract class ActivityTimer
{
	protected int count = 0;
	
	protected long startTime = 0;
	protected long baseTime = 0;
	protected long resumeTime = 0;
	protected long lastTimestamp = 0;
	protected long endTime = 0;
	
	protected long pausedDuration = 0;

	protected boolean frozen = false;
	
	public final int limit;
	
	protected ActivityTimer (int limit)
	{
		this.limit = limit;
	}
	
	protected abstract int getExtraFlags();

	public abstract int update(long timestamp);

	/**
	 * Snapshots are marked frozen and report one lap fewer than their count.
	 */
	public int getLapCount() {
		return frozen ? count - 1 : count;
	}
	
	public void copyFrom(ActivityTimer rt) {
		startTime = rt.startTime;
		count = rt.count;
		
		baseTime = rt.baseTime;
		pausedDuration = rt.pausedDuration;
		resumeTime = rt.resumeTime;
		
		endTime = rt.endTime;
		lastTimestamp = rt.lastTimestamp;
		
		frozen = false;
	}
	
	public boolean isComplete() {
		return count == limit;
	}
	
	public void restore(int restoredCount, long restoredSeconds, long restoreTimestamp)
	{
		// The count is held below limit so a restored timer never reads as complete. With
		// restoreTimestamp 50000 and 12 seconds, baseTime becomes 38000. Setting resumeTime marks
		// the timer as running.
		count = restoredCount >= limit ? limit - 1 : restoredCount;
		
		baseTime = restoreTimestamp - restoredSeconds * 1000;		
		pausedDuration = 0;
		this.resumeTime = restoreTimestamp;
	}
	
	/**
	 * Truncates, so 2999 ms reports 2 seconds.
	 */
	public int getSecondsElapsed() {
		return (int) (getElapsedMillis() * 0.001f);
	}
	
	/**
	 * A completed timer reports 0 elapsed.
	 */
	public long getElapsedMillis() {
		if (count == limit) {
			return 0;
		}
		return getReferenceTime() - baseTime - pausedDuration;
	}

	public int getStatusFlags() {
		return getLapCount() | getExtraFlags();
	}

	/**
	 * A fixed end time takes priority, then the resume instant, then the last update timestamp.
	 */
	protected long getReferenceTime()
	{
		if (endTime != 0) {
			return endTime;
		}
		else if (resumeTime != 0) {
			return resumeTime;
		}
		return lastTimestamp;
	}
	
	public boolean isRunning()
	{
		return resumeTime != 0;
	}
	
	public boolean hasEndTime()
	{
		return endTime != 0;
	}
	
	public boolean hasStarted()
	{
		return (startTime > 0 && baseTime != 0);
	}
	
	/**
	 * Calling start again while running keeps the first resume instant.
	 */
	public int start()
	{
		if (resumeTime == 0) {
			resumeTime = SystemClock.elapsedRealtime();
		}
		return count;
	}

	public int stop()
	{
		if (resumeTime > 0)
		{
			long timestamp = SystemClock.elapsedRealtime();
			pausedDuration += timestamp - resumeTime;
			resumeTime = 0;
			
			update(timestamp);
		}
		return count;
	}
	
	public void setStartTime(long startTime)
	{
		this.startTime = startTime;
	}
	
	public void reset(long base)
	{
		count = 0;
		
		baseTime = base;
		pausedDuration = 0;
		resumeTime = 0;
		endTime = 0;
	}
}
