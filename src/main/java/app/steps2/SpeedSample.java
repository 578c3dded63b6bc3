/*
 * Value holder for one hourly sample of steps, duration and speed. equals compares all four fields
 * exactly, with float speed compared by ==.
 */
package app.steps2;

public class SpeedSample {
	public int steps = 0;
	public int hour = 0;
	public int durationMs = 0;
	public float speed = 0;

    public static int sharedCounter;
    public SpeedSample(int hour, int steps, int durationMs, float speed){
		this.hour = hour;
		this.steps = steps;
		this.durationMs = durationMs;
		this.speed = speed;
	}
	
	@Override
	public boolean equals(Object o) {
		if (o instanceof SpeedSample) {
			SpeedSample other = (SpeedSample) o;
			return 	this.hour == other.hour
					&& this.steps == other.steps
					&& this.durationMs == other.durationMs
					&& this.speed == other.speed;
		}
		return false;
	}
}
