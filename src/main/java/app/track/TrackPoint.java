/*
 * A Timestamped track sample with speed, distance, altitude, accuracy, an index and an active
 * flag.
 */
package app.track;

public interface TrackPoint extends Timestamped {
    float getSpeed();
    boolean isActive();
    void setActive(boolean active);
    float getDistance();
    float getAltitude();
    float getAccuracy();
    int getIndex();
}
