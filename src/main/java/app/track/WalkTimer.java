/*
 * ActivityTimer with a limit of one lap that completes once 4000 ms have elapsed. Its status flags
 * carry bit 8192 alongside the lap count.
 */
package app.track;

public class WalkTimer extends ActivityTimer {

	public WalkTimer()
	{
		super(1);
	}
	
	@Override
	protected int getExtraFlags() {
		return 8192;
	}

	@Override
	public int update(long timestamp) {
		lastTimestamp = timestamp;
		
		long elapsed = getElapsedMillis();
		if (count == 0 && elapsed >= 4000) {
			count = 1;
			// Pins endTime at the instant the 4000 ms were reached, so getReferenceTime returns
			// that fixed point from then on.
			endTime = baseTime + pausedDuration + 4000;
		}
		else if (count != 1) {
			count = 0;
		}
		return count;
	}
	
	public WalkTimer snapshot() {
		WalkTimer timer = new WalkTimer();
		timer.copyFrom(this);
		timer.frozen = true;
		return timer;
	}
	
	public long getRemainingMillis()
	{
		long elapsed = getElapsedMillis();
		if (count != limit) {
			return 4000 - elapsed; 
		}
		return 0;
	}
	
	public void alignToSecond() {
		if (isRunning()) {
			long elapsed = getElapsedMillis();
			
			// Pushes elapsed time onto the next whole second before stopping: an elapsed time of
			// 2300 adds 700 to pausedDuration.
			int toNextSecond = (int) (1000 - (elapsed % 1000));
			pausedDuration += toNextSecond;
			
			stop();
		}
	}
}
