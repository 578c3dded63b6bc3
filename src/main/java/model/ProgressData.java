package model;

/**
 * The figures of the running plan workout that WorkoutActivity publishes through
 * WorkoutViewModel.sessionData: time in seconds, the stage and its name, steps, distance, calories,
 * pace and the seconds left; total is the goal time in seconds and totalSegments the stage count.
 */
public class ProgressData {
    private float time;
    private int stage;
    private String stageName = "";
    private int steps;
    private float distance;
    private float calories;
    private float pace;
    private int remaining;
    private float total;
    private int totalSegments;
    private int colorMode;

    public float getTime() { return time; }
    public void setTime(float time) { this.time = time; }
    public int getStage() { return stage; }
    public void setStage(int stage) { this.stage = stage; }
    public String getStageName() { return stageName; }
    public void setStageName(String stageName) { this.stageName = stageName; }
    public int getSteps() { return steps; }
    public void setSteps(int steps) { this.steps = steps; }
    public float getDistance() { return distance; }
    public void setDistance(float distance) { this.distance = distance; }
    public float getCalories() { return calories; }
    public void setCalories(float calories) { this.calories = calories; }
    public float getPace() { return pace; }
    public void setPace(float pace) { this.pace = pace; }
    public int getRemaining() { return remaining; }
    public void setRemaining(int remaining) { this.remaining = remaining; }
    public float getTotal() { return total; }
    public void setTotal(float total) { this.total = total; }
    public int getTotalSegments() { return totalSegments; }
    public void setTotalSegments(int totalSegments) { this.totalSegments = totalSegments; }
    public int getColorMode() { return colorMode; }
    public void setColorMode(int colorMode) { this.colorMode = colorMode; }
}
