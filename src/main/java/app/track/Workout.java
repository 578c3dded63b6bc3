/*
 * Holds one workout, identified either by level, week and day or by target, type and goal. It
 * carries a list of typed items and an optional Workout2 with the recorded results. Levels above
 * 10 are built as SelectionItem instances, and the others as plain Workout. toJson and fromJson
 * convert it to and from JSON. The TrackPoint getters read the Workout2 fields and return 0 when
 * none is set.
 */
package app.track;

import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.timing.SelectionItem;
import app.util.ObjectHelper;
import app.workout2.WorkoutUtils;

public class Workout implements Comparable<Workout>, Cloneable, TrackPoint
{
	protected int level, week, day;
	
	private Workout2 info;
	private int type;

	private int target;
	private float goal;
	private int goalScaled;

	private boolean cleared;

	private int totalSteps;
	private int phase0Steps;
	private int phase1Steps;
	private int phase2Steps;
	private int phase3Steps;
	
	private int overrideIndex;
	private boolean selected;

	private long stamp;

	private long date;

	protected ArrayList<WorkoutItem> items;
	
	public static class WorkoutItem {
		public final int type;
		public final int tip;
		public final int time;
		
		public WorkoutItem(int aType, int aTip, int aTime) {
			type = aType;
			tip = aTip;
			time = aTime;
		}
		
		/**
		 * Phases 2 and 5 give 7.5. Phase 0 gives 0 when WorkoutUtils.isEnabled(null, false) is
		 * true, and all other cases give 6.5.
		 */
		public static float getStrideLength(int phase) {
			switch (phase) {
			case 2:
			case 5:
				return 7.5f;
			case 0:
				return WorkoutUtils.isEnabled(null, false) ? 0 : 6.5f;
			default:
				return 6.5f;
			}
		}
	}

	public ArrayList<WorkoutItem> getItems() {
		return items;
	}

	/**
	 * Returns one shared SelectionItem held weakly, overwriting its level, week and day and
	 * clearing its items on every call. An earlier result is therefore changed by the next call
	 * while it stays reachable.
	 */
	public static SelectionItem obtainCached(int level, int week, int day) {
		SelectionItem item = null;
		if (cache != null) {
			item = cache.get();
		}
		if (item == null) {
			item = SelectionItem.create(level, week, day);
			cache = new WeakReference<SelectionItem>(item);
		}
		item.level = level;
		item.week = week;
		item.day = day;
		item.items.clear();
		return item;
	}

	public static boolean isExtendedLevel(int level) {
		return level > 10;
	}

	private static WeakReference<SelectionItem> cache = null;
	
	/**
	 * Compares by date difference in whole seconds, truncated, so dates less than 1000 ms apart
	 * compare as equal.
	 */
	public static final Comparator<? super Workout> BY_DATE = new Comparator<Workout>() {
		@Override
		public int compare(Workout a, Workout b) {
			return (int)((a.date - b.date) / 1000);
		}
	};
	
	private static final String TAG = Workout.class.getSimpleName();
	public static int sharedCount = 0;

	public boolean flagged;

	/**
	 * Level, week and day are left at 0. The single default item's phase is 5 for type 1, 6 for
	 * type 2 and 4 otherwise.
	 */
	private Workout(int aTarget, int aType, float aGoal, int aGoalScaled) {
		target = aTarget;
		type = aType;
		
		goal = aGoal;
		goalScaled = aGoalScaled;
		
		items = new ArrayList<Workout.WorkoutItem>();
		
		// default: a single item whose phase depends on the type
		int phase;
		switch (aType) {
		case 1:
			phase = 5;
			break;
		case 2:
			phase = 6;
			break;
		default:
			phase = 4;
			break;
		}
		addItem(phase, 0, 1314000000);
	}
	
	protected Workout(int aLevel, int aWeek, int aDay) {
		level = aLevel;
		week = aWeek;
		day = aDay;
		
		items = new ArrayList<Workout.WorkoutItem>();
	}

	/**
	 * date, cleared, day, week, level and info are required, while the other keys default to 0.
	 * Any JSONException, including one from parsing info, is printed and gives null.
	 */
	public static Workout fromJson(JSONObject json)
	{
		try {
			long date = json.getLong("date");
			int cleared = json.getInt("cleared");
			int day = json.getInt("day");
			int week = json.getInt("week");
			int level = json.getInt("level");
			String infoStr = json.getString("info");
			int target = json.optInt("target", 0);
			int type = json.optInt("type",  0);
			float goal = (float) json.optDouble("goal", 0);
			long stamp = json.optLong("stamp", 0);
			Workout w = null;
			if (isExtendedLevel(level)) {
				w = SelectionItem.create(level, week, day);
			} else {
				w = new Workout(level, week, day);
			}
			w.setDate(date);
			w.setInfoFromJson(infoStr, false);
			w.setCleared(cleared == 1);
			w.setTarget(target);
			w.setType(type);
			w.setGoal(goal);
			// Runs after setInfoFromJson, so the stored stamp replaces any raise made from the
			// info, and getStamp can raise it again later.
			w.setStamp(stamp);
			return w;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns null when there is no items array. Items are filtered by addItem and totaled
	 * afterwards. A non-extended workout keeps its default item ahead of the parsed ones.
	 */
	public static Workout fromItemsJson(JSONObject json, int level, int week, int day) throws JSONException
	{
		JSONArray array = json.optJSONArray("items");
		if (array == null) {
			return null;
		}
		Workout workout = createFromValues(level, week, day);
		int length = array.length();
		for (int i = 0; i < length; i++) {
			JSONObject itemJson = array.getJSONObject(i);
			workout.addItem(itemJson.getInt("type"), itemJson.getInt("tip"), itemJson.getInt("time"));
		}
		workout.computeStepTotals();
		return workout;
	}

	/**
	 * Week 2, day 3 gives 10.
	 */
	public static int toDayIndex(int week, int day) {
		return 7 * (week - 1) + day;
	}

	/**
	 * goalScaled is goal times 1000, truncated: 1.25 gives 1250.
	 */
	public static Workout create(int target, int type, float goal)
	{
		return new Workout(target, type, goal, (int) (1000.0f * goal));
	}
	
	public static Workout createFromValues(int level, int week, int day)
	{
		Workout workout = null;
		if (Workout.isExtendedLevel(level)) {
			workout = SelectionItem.create(level, week, day);
		}
		else {
			// Level, week and day are passed as target, type and goal, with the goal being day /
			// 1000: a day of 2500 gives goal 2.5 and goalScaled 2500.
			workout = new Workout(level, week, day / 1000.0f, day);
		}
		return workout;
	}

	public float getAverageSpeed() {
 		if (info != null) {
			return info.motionSeconds;
		}
		return 0;
	}
	
	public String toKeyString() {
		return date + "|" + level + "|" + week + "|" + day + "|" + target + "|" + type + "|" + goal;
	}
	
	public int getTarget() {
		return target;
	}

	/**
	 * Raises the stamp to the info's timeStamp when that is later, so the result is never below
	 * it.
	 */
	public long getStamp() {
		if (info != null && stamp < info.timeStamp) {
			stamp = info.timeStamp;
		}
		
		return stamp;
	}

	public int getType() {
		return type;
	}
	
	public int getPhase1Steps() {
		return phase1Steps;
	}

	public int getPhase0Steps() {
		return phase0Steps;
	}

	public int getTypeValue() {
		return this.getType();
	}

	public Workout2 getInfo() {
		return info;
	}

	/**
	 * Returns "{}" when there is no info or it fails to serialize.
	 */
	public String getInfoJson() {

		if (info != null) {
			try {
				return info.toJson();
			} catch (JSONException e) {
				Log.e(TAG, "getWorkOutInfoString json error");
				e.printStackTrace();
			}
		}
		return "{}";
	}
	
	public int getTotalSteps() {
		return totalSteps;
	}

	public boolean isCleared() {
		return cleared;
	}

	/**
	 * Every identity field and date must match. The other workout is then taken if it has a higher
	 * getSpeed and no older stamp, or a strictly newer stamp. Its info object is assigned
	 * directly, not cloned.
	 */
	public boolean updateFrom(Workout workout) {

		if (getWorkoutTarget() == workout.getWorkoutTarget() 
				&& getTypeValue() == workout.getTypeValue()
				&& getTarget() == workout.getTarget()
				&& getType() == workout.getType()
				&& getGoal() == workout.getGoal()
				&& getTimestamp() == workout.getTimestamp()
				&& getGoalMillis() == workout.getGoalMillis()
				&& (getSpeed() < workout.getSpeed() 
				&& getStamp() <= workout.getStamp()
				|| getStamp() < workout.getStamp())) {
			
			setCleared(workout.isCleared());
			setStamp(workout.getStamp());
			setInfo(workout.getInfo());
			return true;
		}
		return false;
	}
	
	public void markCompleted(long stamp) {
		setCleared(true);
		setStamp(stamp);
		
		if (info != null) {
			info.reset(stamp);
		}
	}
	
	// ===================== setters below

	public void setOverrideIndex(int index) {
		overrideIndex = index;
	}
	
	public void setCleared(boolean cleared) {
		this.cleared = cleared;
	}

	public void setDate(long date) {
		this.date =  date;
	}
	
	public void setGoal(float goal) {
		this.goal = goal;
		this.goalScaled = (int) (1000.0f * goal);
	}

	/**
	 * Ensures info exists afterwards, creating one from the new stamp.
	 */
	public void setStamp(long stamp) {
		this.stamp = stamp;
		if (info == null) {
			info = new Workout2(this.stamp);
		}
	}

	public void setInfoLabel(String note) {
		if (info == null) {
			info = new Workout2(this.stamp);
		}
		info.note = note;
	}
	
	public void setTarget(int target) {
		this.target = target;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * The stamp is only ever raised here, never lowered.
	 */
	public void setInfoFromJson(String json, boolean dirty) throws JSONException {
		info = Workout2.fromJson(json, dirty);
		if (info != null && stamp < info.timeStamp) {
			stamp = info.timeStamp;
		}
	}

	public void setInfo(Workout2 info) {
		this.info = info;
		if (info != null && stamp < info.timeStamp) {
			stamp = info.timeStamp;
		}
	}
	
	@Override
	public float getSpeed() {
	
		if (info != null) {
			return info.timeSeconds;
		}
		
		return 0;
	}

	/**
	 * info is stored as a nested JSON string, read back by fromJson's getString. With no info the
	 * key is omitted, and fromJson, which requires it, then returns null.
	 */
	public JSONObject toJson() {
		JSONObject json = null;

		try {
			json = new JSONObject();
			json.put("date", date);
			json.put("cleared", cleared ? 1 : 0);
			json.put("day", day);
			json.put("week", week);
			json.put("level", level);
			
			json.put("target", target);
			json.put("type", type);
			json.put("goal", goal);
			json.put("stamp", stamp);
			
			if (info != null) {
				String infoJson = info.toJson();
				json.put("info", infoJson);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			json = null;
		}
		return json;
	}

	@Override
	public boolean isActive() {
		return selected;
	}

	/**
	 * Writes the stamp to both this object and its info, since setStamp leaves an existing info's
	 * timeStamp unchanged.
	 */
	public void setStartStamp(long now) {
		setStamp(now);
		if (info != null) {
			info.timeStamp = now;
		}
	}

	@Override
	public void setActive(boolean selected) {
		this.selected = selected;
	}
	
	/**
	 * Sums item times into seven buckets by type, but only types 0 to 3 enter the totals. Items
	 * (0, 30), (1, 60) and (5, 100) give a total of 90. The array index stays in range only
	 * because addItem rejects types of 7 or more.
	 */
	public void computeStepTotals() {
		int[] stepCount = new int[7];
		for (WorkoutItem item : items) {
			stepCount[item.type] += item.time;
		}
		totalSteps = (phase0Steps = stepCount[0])
				+ (phase1Steps = stepCount[1])
				+ (phase2Steps = stepCount[2])
				+ (phase3Steps = stepCount[3]);
	}
	
	@Override
	public float getDistance() {
		return 0;
	}

	@Override
	public int getSequence() {
		return 2;
	}

	/**
	 * Date and day fields are not compared, while stamp, cleared and info are.
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof Workout) {
			Workout w = (Workout) o;
			return getWorkoutTarget() == w.getWorkoutTarget() 
						&& getTypeValue() == w.getTypeValue()
						&& getTarget() == w.getTarget()
						&& getType() == w.getType()
						&& getGoal() == w.getGoal()
						&& getGoalMillis() == w.getGoalMillis()
						&& getStamp() == w.getStamp()
						&& isCleared() == w.isCleared()
						&& ObjectHelper.equal(getInfo(), w.getInfo());
		}
		return false;
	}

	/**
	 * The TrackPoint getters map to info fields: altitude is kcal, accuracy is distance, index is
	 * steps and speed is timeSeconds.
	 */
	@Override
	public float getAltitude() {
		if (info != null) {
			return info.kcal;
		}
		return 0;
	}

	@Override
	public float getAccuracy() {
		if (info != null) {
			return info.distance;
		}
		return 0;
	}

	@Override
	public int getIndex() {
		if (info != null) {
			return info.steps;
		}
		return 0;
	}

	@Override
	public long getTimestamp() {
		return date;
	}

	/**
	 * The lower bound is 1 when WorkoutUtils.isEnabled(null, false) is true and 0 otherwise.
	 * Out-of-range types are dropped without notice.
	 */
	public void addItem(int type, int tip, int time) {
		if (type < (WorkoutUtils.isEnabled(null, false) ? 1 : 0) || type >= 7) {
			// ignore invalid type
			return;
		}
		items.add(new WorkoutItem(type, tip, time));
	}

	/**
	 * The item list is a new list sharing the same immutable items, while info is cloned through
	 * Workout2.clone.
	 */
	@Override
	public Workout clone() {
		try {
			Workout w = (Workout) super.clone();
			w.items = new ArrayList<Workout.WorkoutItem>(items);
			if (info != null) {
				w.info = info.clone();
			}
			return w;
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public int compareTo(Workout another) {
		// Orders by level * 1000 + week * 7 + day: level 1, week 2, day 3 gives 1017.
		return level * 1000 + week * 7 + day - another.level * 1000 - another.week * 7 - another.day;
	}

	public int getDayIndex() {
		// An overrideIndex of 0 means no override, so the computed week and day index is used.
		return overrideIndex == 0 ? toDayIndex(week, day) : overrideIndex;
	}

	public int getPhase3Steps() {
		return phase3Steps;
	}

	public int getGoalMillis() {
		return goalScaled;
	}

	public int getPhase2Steps() {
		return phase2Steps;
	}

	@Override
	public String toString()
	{
		return new StringBuilder()
			.append("target ").append(target)
			.append(", type ").append(type)
			.append(", goal ").append(goal)
			.append(", dist ").append(getAccuracy())
			.append(", time ").append(getSpeed())
			.append(", kcal ").append(getAltitude())
			.append(", step ").append(getIndex())
			.toString();
	}

	public float getGoal() {
		return goal;
	}

	public int getWorkoutTarget() {
		return getTarget();
	}

	public float getElevation() {
		if (info != null) {
			return info.maxSpeed;
		}
		return 0;
	}
}
