/*
 * Keeps an in-memory, newest-first list of per-day step records, loads it from the pedometer
 * content provider on a background thread, and merges today's live counts into it. recordToday and
 * saveRecord go through upsertRecord, which places the record in the list and then calls
 * updateSummary. updateSummary walks the list from oldest to newest to add up totals, mark goal
 * streaks in each record's speed field and record unlock levels. It writes results into StepUtils,
 * GoalTables and AppFlags statics, then hands a SummaryTask to the main thread, which saves unlock
 * progress to SharedPreferences and sends broadcasts. While the static loading flag is set,
 * recordToday and a second load both return false.
 */
package app.featureflag;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.util.StepUtils;
import flags.FeatureFlags;
import app.util.SpeedCalculator;
import app.steps2.DailySteps;
import app.unlock.UnlockTrack;
import app.thresholds.AppFlags;
import app.thresholds.GoalTables;
import app.strings.ObfuscatedStrings;
import app.logging.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;

import pedometer.stepcounter.calorieburner.pedometerforwalking.provider.PedometerProvider;

public class StepRepository {

	/**
	 * Newest-first list of days; upsertRecord and the loader replace it with a new list instead of
	 * changing a published one in place, except for today's reused entry.
	 */
	private static ArrayList<DailySteps> cachedRecords;
	private static StepRepository instance;
	/**
	 * True from the start of loadRecordsAsync until its thread finishes; while set, recordToday
	 * drops its values and another load is refused.
	 */
	private static boolean loading;
	/**
	 * Count of past-day rows with no steps that the last load skipped; set only when the cursor
	 * had at least one row and no exception occurred.
	 */
	private static int idleCount;
	/**
	 * Smallest dayStart seen so far, with 0 meaning none yet; the loader counts only rows with
	 * segment steps, while upsertRecord counts any record it stores.
	 */
	private static volatile long earliestStepTime;
	/**
	 * Reused for every recordToday call on the same day and recreated when the day number changes;
	 * upsertRecord compares against it by identity.
	 */
	private DailySteps todayRecord;
	/**
	 * elapsedRealtime at the start of the last load; until a load has run it is 0, so
	 * getLoadElapsed returns the time since boot.
	 */
	private static long loadStartTime;
	/**
	 * One runnable reused for every summary; it is prepared again each time and removed before
	 * posting, so only the latest pending one runs on that handler.
	 */
	private SummaryTask summaryTask;

	public static long getEarliestStepTime() {
		return earliestStepTime;
	}

	public static long getLoadElapsed() {
		return SystemClock.elapsedRealtime() - loadStartTime;
	}

	/**
	 * The context is not used, and loading and loadStartTime are reset only when the instance is
	 * first created.
	 */
	public static StepRepository getInstance(Context context) {
		if (instance == null) {
			instance = new StepRepository();

			loading = false;
			loadStartTime = 0;
		}
		return instance;
	}

	public static int getIdleCount() {
		return idleCount;
	}

	/**
	 * Once this has created an empty list, upsertRecord no longer sees a null cache, so it does
	 * not start a load itself.
	 */
	public synchronized static ArrayList<DailySteps> getCachedRecords() {
		if (cachedRecords == null) {
			cachedRecords = new ArrayList<DailySteps>();
		}
		return cachedRecords;
	}

	/**
	 * Pairs each track with the value at the same index and advances that track's level index up
	 * to the level the value reaches, adding one packed (track, level) id to keyOrder for each
	 * step. Starting from -1, a target of 2 adds levels 0, 1 and 2 to this day. Because
	 * itemIndices carries over between days, each level is added only on the first day that
	 * reaches it.
	 */
	private static void appendTrackedValues(Context context, int[] itemIndices, int unitType, DailySteps record, int totalSteps, int activeDays, float totalDistance) {
		UnlockTrack[] tracks = UnlockTrack.getAllTracks(context);
		// The int cast on speed drops the .5 continuation marker, and the last value is converted
		// to miles when unitType is nonzero.
		float[] values = new float[]{ totalSteps, record.getTotalSteps(), (int) record.speed, activeDays, unitType != 0 ? SpeedCalculator.kilometersToMiles(totalDistance) : totalDistance };
		for (int t = 0; t < tracks.length; t++) {
			int target = tracks[t].levelForValue(values[t]);
			while (itemIndices[t] < target) {
				if (itemIndices[t] < 0) {
					itemIndices[t] = 0;
				} else {
					itemIndices[t] += 1;
				}
				record.keyOrder.add((Integer) UnlockTrack.packIds(t, itemIndices[t]));
			}
		}
	}

	private static void persistAndBroadcast(Context context, List<DailySteps> records, int progress, int streak, int totalSteps, int activeDays, double totalDistance, boolean daily, boolean onlyTotal) {
		SharedPreferences prefs = StepUtils.getMainPrefs(context);
		SharedPreferences.Editor editor = prefs.edit();
		long firstStartTime = StepUtils.getFirstUsedDate(context);
		// The list is newest first, so the last entry is the oldest day; the list must not be
		// empty, and the earlier of that day and the first-used date is passed on.
		long lastStartTime = records.get(records.size() - 1).dayStart;
		boolean changed = StepUtils.updateFirstStepAndMaxRecord(records, lastStartTime < firstStartTime ? lastStartTime : firstStartTime, prefs, editor);

		if (daily) {
			UnlockTrack track = UnlockTrack.getTrack(context, 1);
			if (track != null) {
				int current = track.levelForCurrent();
				// For track 1, the current level is passed only when it is at least the best
				// index; otherwise -1 is passed. Track 2 below applies the same rule against its
				// streak target.
				changed |= track.saveSources(progress, current < progress ? -1 : current, editor);
			}
			track = UnlockTrack.getTrack(context, 2);
			if (track != null) {
				int target = track.levelForValue(streak);
				int current = track.levelForCurrent();
				changed |= track.saveSources(target, current >= target ? current : -1, editor);
			}
			track = UnlockTrack.getTrack(context, 0);
			if (track != null) {
				changed |= track.saveSources(track.levelForValue(totalSteps), track.levelForCurrent(), editor);
			}
			track = UnlockTrack.getTrack(context, 3);
			if (track != null) {
				changed |= track.saveSources(track.levelForValue(activeDays), track.levelForCurrent(), editor);
			}
			track = UnlockTrack.getTrack(context, 4);
			if (track != null) {
				float speedValue = (float) totalDistance;
				changed |= track.saveSources(track.levelForValue(StepUtils.getUnitType(context) != 0 ? SpeedCalculator.kilometersToMiles(speedValue) : speedValue), track.levelForCurrent(), editor);
			}
		}

		// Preferences are written, asynchronously through apply, only if at least one step
		// reported a change.
		if (changed) {
			editor.apply();
		}

		if (onlyTotal) {
			// While the counter service runs, the broadcast goes system-wide but is limited to one
			// package; otherwise it stays inside this process.
			if (StepUtils.isCounterServiceRunning(context)) {
				Intent intent = new Intent(app.lifecycle.TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rQiFPNUQxQTpUMVIiUTlELlRB", "testflag"));
				intent.setPackage(app.lifecycle.TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuZw==", "testflag"));
				context.sendBroadcast(intent);
			} else {
				LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(app.lifecycle.TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rTDxDNUwtQjtPL0QkQTVUMFU3RHBUd18TSSdU", "testflag")));
			}
		}
	}

	/**
	 * Finds the slot for record.dayStart and fills it with a copy, a database row or the existing
	 * entry, then copies the totals in and reruns the summary.
	 */
	private synchronized void upsertRecord(Context context, long recordId, DailySteps record, boolean shouldLoadDb, boolean onlyTotal, Handler handler) {
		ArrayList<DailySteps> data = cachedRecords;
		boolean newList = false;
		if (data == null) {
			newList = true;
			data = new ArrayList<DailySteps>();
		}

		int i;
		// In the common case the head is already this day, so index 0 is used without a search; an
		// empty list always searches, which returns -1, so the record is inserted at 0.
		if (data.size() == 0 || data.get(0).dayStart != record.dayStart) {
			// records are kept newest first
			i = Collections.binarySearch(data, record, new Comparator<DailySteps>() {
				@Override
				public int compare(DailySteps step1, DailySteps step2) {
					return (int) (step2.dayStart - step1.dayStart);
				}
			});
		} else {
			i = 0;
		}

		DailySteps r = null;
		// Reads today's stored row whatever day record is for; when one is found it replaces the
		// cached entry.
		if (shouldLoadDb) {
			r = StepRecordDao.getStepRecord(context, DateUtils.getTodayDateNumber());
		}

		// The search returns -(insertion point) - 1. For days [20, 18] and record 19 it returns
		// -2, so the record is inserted at index 1 and the order is kept.
		if (i < 0) {
			if (r == null) {
				r = record.clone();
			}

			// Copy before changing, so that a list already published in cachedRecords is never
			// altered under a reader.
			if (!newList)
				data = new ArrayList<DailySteps>(data);

			data.add(-i - 1, r);
		} else {
			if (r == null) {
				// When today's reused record is passed in, the cached entry itself is updated
				// below, without copying the list.
				if (record == todayRecord) {
					r = data.get(i);
				} else {
					r = record.clone();

					if (!newList)
						data = new ArrayList<DailySteps>(data);

					data.set(i, r);
				}
			} else {
				if (!newList)
					data = new ArrayList<DailySteps>(data);

				data.set(i, r);
			}
		}

		if (earliestStepTime == 0 || r.dayStart < earliestStepTime) {
			earliestStepTime = r.dayStart;
		}

		// The totals always come from the record passed in, so a row read from the database keeps
		// its other data but takes the live totals.
		r.setTotalSteps(record.getTotalSteps());
		r.setTotalSeconds(record.getTotalSeconds());
		r.setTotalDistance(record.getTotalDistance());
		r.setCaloriesPerHour(record.getCaloriesPerHour());
		r.setTotalCalories(record.getTotalCalories());
		// A full pass runs when recordId differs from the record's day or onlyTotal was requested;
		// recordToday passes equal values and false, so it gets the cheaper partial pass.
		updateSummary(context, data, recordId, null, record.dayStart != recordId || onlyTotal, shouldLoadDb);

		cachedRecords = data;

		// A null cache means no load has published yet, so a load is started after this record is
		// stored.
		if (newList) {
			Logger.log(app.lifecycle.TextDecoder.decode("Om4ddCF0DHAiaRR0", "testflag"), app.lifecycle.TextDecoder.decode("FXIbbVJ1GWQPdAIgEWgKbkduVHc=", "testflag"));

			loadRecordsAsync(context, handler);
		}
	}

	public static boolean isLoading() {
		return loading;
	}

	/**
	 * Returns true if a load thread was started and false if one is already running.
	 */
	public boolean loadRecordsAsync(Context context, Handler handler) {
		final Context appContext = context.getApplicationContext();

		if (StepUtils.isLogEnabled())
			Logger.log(app.lifecycle.TextDecoder.decode("Om4ddCF0DHBz", "testflag"), app.lifecycle.TextDecoder.decode("B3INIBtuAHROdw9lCCAGbg50EWlBIA==", "testflag") + loading);

		if (!loading) {
			loadStartTime = SystemClock.elapsedRealtime();
			loading = true;

			Thread t = new Thread() {
				public void run() {
					if (StepUtils.isLogEnabled())
						Logger.log(app.lifecycle.TextDecoder.decode("Om4ddCF0DHBz", "testflag"), app.lifecycle.TextDecoder.decode("AHQVcgYgAG4HdA==", "testflag"));

					Cursor cursor = null;
					ArrayList<DailySteps> tmpData = new ArrayList<DailySteps>();
					long currentDate = DateUtils.getTodayDateNumber();
					StepUtils.tryInitTodaySteps(appContext);
					Calendar earliestCal = Calendar.getInstance();
					// Loading starts from the first day of the previous month; on 15 March, for
					// example, this is 1 February.
					earliestCal.add(Calendar.MONTH, -1);
					earliestCal.set(Calendar.DAY_OF_MONTH, 1);

					long earliestDate = DateUtils.toDateNumber(earliestCal);

					// A snapshot of today's live values, taken after tryInitTodaySteps so they are
					// set up before they are read.
					int currentStepCount = StepUtils.sTodaySteps;
					int currTimeSeconds = StepUtils.sTodaySeconds;
					double currentDistance = SpeedCalculator.getInstance(appContext).ticksToDistance(currentStepCount);
					double currSpeed = StepUtils.sNowSpeed;
					double currentCalories = StepUtils.sTodayCalorie;

					// set once the row for today (or the first older row) has been reached
					boolean todayHandled = false;
					boolean needFlush = true;
					int emptyRecord = 0;
					try {
						// The loop below treats rows as arriving newest first, the same order as
						// the cached list.
						cursor = appContext.getContentResolver().query(PedometerProvider.CONTENT_URI,
								null, null, null, app.lifecycle.TextDecoder.decode("F2EAZVJkDHNj", "testflag"));
						if (cursor != null) {
							tmpData.ensureCapacity(cursor.getCount());
							if (cursor.moveToFirst()) {
								int colId = cursor.getColumnIndex(app.lifecycle.TextDecoder.decode("LGlk", "testflag"));
								int colStart = cursor.getColumnIndex(app.lifecycle.TextDecoder.decode("F2EAZQ==", "testflag"));
								int colData = cursor.getColumnIndex(app.lifecycle.TextDecoder.decode("Gm4Sbw==", "testflag"));

								while (true) {
									int recordId = cursor.getInt(colId);
									long startTime = cursor.getLong(colStart);
									String hourly = cursor.getString(colData);
									JSONArray hourlyValues = null;
									if (hourly != null) {
										// For an empty string or the excluded value, hourlyValues
										// stays null; a parse error ends the whole read in the
										// catch below.
										if (!hourly.equals("") && !hourly.equals(app.lifecycle.TextDecoder.decode("HXUYbA==", "testflag"))) {
											hourlyValues = new JSONArray(hourly);
										}
									}

									DailySteps r = new DailySteps(appContext, recordId, startTime, hourlyValues);

									// The first row at or before today is handled once. If it is
									// today, the live totals replace the stored ones. Otherwise no
									// row for today exists, so a record for today is added ahead
									// of this row, but only if there are live steps.
									if (startTime <= currentDate && !todayHandled) {
										if (startTime == currentDate) {
											r.setTotalSteps(currentStepCount);
											r.setTotalSeconds(currTimeSeconds);
											r.setTotalDistance(currentDistance);
											r.setCaloriesPerHour(currSpeed);
											r.setTotalCalories(currentCalories);
										} else if (currentStepCount > 0) {
											final DailySteps todaySteps = new DailySteps(appContext, System.currentTimeMillis());
											todaySteps.setTotalSteps(currentStepCount);
											todaySteps.setTotalSeconds(currTimeSeconds);
											todaySteps.setTotalDistance(currentDistance);
											todaySteps.setCaloriesPerHour(currSpeed);
											todaySteps.setTotalCalories(currentCalories);

											tmpData.add(todaySteps);
										}
										todayHandled = true;
									}

									// Empty past days are dropped and counted, while today's row
									// is kept even with no steps.
									if (r.getTotalSteps() == 0 && r.getTotalSegmentSteps() == 0 && r.dayStart != currentDate) {
										emptyRecord++;
									} else {
										tmpData.add(r);

										if (r.getTotalSegmentSteps() > 0 && (earliestStepTime == 0 || r.dayStart < earliestStepTime)) {
											earliestStepTime = r.dayStart;
										}
									}

									// publish the recent part early so the UI can show it while older rows load
									if (r.dayStart < earliestDate && needFlush) {
										// Flushed only once, at the first row older than
										// earliestDate; the copy keeps later additions out of the
										// published list.
										needFlush = false;
										cachedRecords = new ArrayList<DailySteps>(tmpData);
										if (handler != null)
											handler.sendEmptyMessage(1000);
									}

									if (!cursor.moveToNext()) {
										break;
									}
								}
								idleCount = emptyRecord;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (cursor != null) {
							cursor.close();
						}
					}
					// Ensures the list holds at least one day, which persistAndBroadcast needs for
					// its oldest-day lookup.
					if (tmpData.size() == 0) {
						final DailySteps todaySteps = new DailySteps(appContext, System.currentTimeMillis());
						todaySteps.setTotalSteps(currentStepCount);
						todaySteps.setTotalSeconds(currTimeSeconds);
						todaySteps.setTotalDistance(currentDistance);
						todaySteps.setCaloriesPerHour(currSpeed);
						todaySteps.setTotalCalories(currentCalories);

						tmpData.add(todaySteps);
					}
					// A full pass runs before the list is published, so streak markers and totals
					// are already set when listeners are notified.
					updateSummary(appContext, tmpData, currentDate, handler, true, false);
					if (StepUtils.isLogEnabled())
						Logger.log(app.lifecycle.TextDecoder.decode("Om4ddCF0DHBz", "testflag"), app.lifecycle.TextDecoder.decode("Gm4ddFJkBm4LIBBpEmhPcw56VCA=", "testflag") + tmpData.size());
					cachedRecords = tmpData;

					if (handler != null)
						handler.sendEmptyMessage(1000);
					else LocalBroadcastManager.getInstance(appContext).sendBroadcast(new Intent(app.lifecycle.TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rTDxDNUwtQjtPL0QkQTVUMFU3RHBUd18TSSdU", "testflag")));

					LocalBroadcastManager.getInstance(appContext).sendBroadcast(new Intent(app.lifecycle.TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rTDxDNUwtQjtPL0QkQTVUMEkpSWVfYVQaUCdfJEw_XzBPPUU=", "testflag")));

					// Cleared only after publishing, so recordToday calls made during the load are
					// dropped and not merged into the list being built.
					loading = false;
				}
			};
			t.start();
			return true;
		}
		return false;
	}

	/**
	 * Reruns the full summary over the current cache, and does nothing if no list has been
	 * published yet.
	 */
	public void refresh(Context context) {
		ArrayList<DailySteps> records = cachedRecords;
		if (records == null) {
			return;
		}
		updateSummary(context, records, DateUtils.getTodayDateNumber(), null, true, false);
	}

	/**
	 * In full mode it walks every day from oldest to newest. In partial mode it starts at the day
	 * just before startTime and re-marks streaks only from there to the newest day, using that
	 * day's stored speed as the streak so far.
	 */
	public synchronized void updateSummary(Context context, ArrayList<DailySteps> records, long startTime, Handler handler, boolean onlyTotal, boolean reload) {
		int goal = StepUtils.getGoal(context);
		int len = records.size();
		int i = len - 1;
		DailySteps futureRecord = null;

		if (!onlyTotal) {
			// If the day changed since the last full pass and there are several records, the
			// stored totals belong to another day, so a full pass is forced.
			if (startTime != StepUtils.sLastStartTime) {
				if (len > 1)
					onlyTotal = true;
			}
		}

		int steps = 0;
		int currentSeconds = 0;
		int currentDays = 0;
		int bestStreak = 0;
		double totalDistance = 0;
		double totalCalories = 0;
		int currentStreakDays = 0;

		long[] labelCounts = new long[GoalTables.labelIds.length];
		long[] timestamps = null;

		int ts = 0;

		UnlockTrack unitTrack = null;
		if (onlyTotal) {
			// One slot for each goal in GoalTables.calorieGoals; allocated only in full mode, the
			// only mode that reads it.
			timestamps = new long[GoalTables.calorieGoals.length];
			if (FeatureFlags.isAlwaysOn(context))
				unitTrack = UnlockTrack.getTrack(context, 1);
			if (unitTrack != null) {
				if (labelCounts.length != unitTrack.labels.length) {
					labelCounts = new long[unitTrack.labels.length];
				}
			}
		}

		// In the newest-first list, the first record older than startTime is the latest past day;
		// its whole speed is the streak that ends there.
		if (!onlyTotal) {
			for (int j = 0; j < len; j++) {
				DailySteps r = records.get(j);
				if (r.dayStart < startTime) {
					futureRecord = r;
					i = j - 1;
					currentStreakDays = (int) r.speed;
					break;
				}
			}
		}

		int[] itemIndices = new int[5];
		for (int k = 0; k < 5; k++)
			itemIndices[k] = -1;

		int unitType = StepUtils.getUnitType(context);

		while (i >= 0) {
			DailySteps r = records.get(i);

			// The startTime day is left out of the totals, and only days before it feed the label
			// counts and the goal days.
			if (r.dayStart != startTime && onlyTotal) {
				int totalSteps = r.getTotalSteps();
				steps += totalSteps;
				totalCalories += r.getTotalCalories();
				totalDistance += r.getTotalDistance();

				currentSeconds += r.getTotalSeconds();
				if (totalSteps > 0)
					currentDays++;
				// Goals are checked in table order from ts, and the loop stops at the first one
				// not yet reached. With goals [1000, 5000] and a running total of 6000 on day D,
				// both get D and ts becomes 2.
				if (r.dayStart < startTime) {
					if (unitTrack != null) {
						int labelIndex = unitTrack.levelForValue(totalSteps);
						if (labelIndex >= 0 && labelIndex < labelCounts.length) {
							labelCounts[labelIndex]++;
						}
					}

					// remember the day on which the running total first reached each goal
					for (int j = ts; j < timestamps.length && steps >= GoalTables.calorieGoals[j] && timestamps[j] == 0; j++) {
						timestamps[j] = r.dayStart;
						ts++;
					}
				}
			}

			// futureRecord is the day visited just before, the older neighbour; a gap other than
			// one day resets the streak.
			if (futureRecord != null && DateUtils.daysBetween(futureRecord.dayStart, r.dayStart) != 1) {
				futureRecord = null;
				currentStreakDays = 0;
			}

			// speed holds the streak length, and .5 is added to the previous day when the streak
			// carries on. With two goal days D1 and D2, D1 ends at 1.5 and D2 at 2; a miss removes
			// the .5 again.
			if (r.getTotalSteps() >= goal) {
				currentStreakDays++;
				r.speed = currentStreakDays;
				if (futureRecord != null && futureRecord.speed != 0) {
					futureRecord.speed = (int) futureRecord.speed + .5f;
				}

				// Today's streak is not counted toward the best streak.
				if (r.dayStart != startTime && bestStreak < currentStreakDays) {
					bestStreak = currentStreakDays;
				}
			} else {
				r.speed = 0;
				if (futureRecord != null && futureRecord.speed != (int) futureRecord.speed) {
					futureRecord.speed = (int) futureRecord.speed;
				}
				currentStreakDays = 0;
			}

			if (r.dayStart < startTime && onlyTotal) {
				// The running calorie total is passed in the slot appendTrackedValues uses for
				// distance.
				appendTrackedValues(context, itemIndices, unitType, r, steps, currentDays, (float) totalCalories);
			}

			futureRecord = r;

			i--;
		}

		if (onlyTotal) {
			// Makes the counts cumulative: each bucket adds to every lower one, so counts [2,0,1]
			// become [3,1,1], and bestIndex is the highest nonzero bucket, 2.
			int bestIndex = -1;
			for (int k = 0; k < labelCounts.length; k++) {
				if (labelCounts[k] != 0) {
					for (int j = 0; j < k; j++) {
						labelCounts[j] += labelCounts[k];
					}
					if (bestIndex < k) bestIndex = k;
				}
			}

			if (summaryTask == null) {
				summaryTask = new SummaryTask();
			}
			summaryTask.prepareWithStats(context, records, bestIndex, bestStreak, steps, currentDays, totalCalories, FeatureFlags.isAlwaysOn(context));

			// On the main thread the task runs at once; elsewhere it is posted only when a handler
			// is given, and without one nothing is saved.
			if (Thread.currentThread() == android.os.Looper.getMainLooper().getThread()) {
				summaryTask.run();
			} else {
				if (handler != null) {
					handler.removeCallbacks(summaryTask);
					handler.post(summaryTask);
				}
			}

			GoalTables.timestamps = labelCounts;

			StepUtils.sCounterValue = steps;
			StepUtils.sCalorieSecond = totalDistance;
			StepUtils.sMaxDistance = totalCalories;
			StepUtils.sBadgeValue = currentSeconds;
			StepUtils.sLastStartTime = startTime;
			StepUtils.sVersionCache = currentDays;

			GoalTables.cacheTimes = timestamps;

			// The streak of the latest day before startTime is published only if that day is
			// exactly one day earlier; otherwise 0 is used, and with no older day the value is
			// left as it was.
			for (i = 0; i < len; i++) {
				DailySteps r = records.get(i);
				if (r.dayStart < startTime) {
					if (DateUtils.daysBetween(r.dayStart, startTime) == 1) {
						StepUtils.sUnitLevel = (int) r.speed;
						break;
					} else {
						StepUtils.sUnitLevel = 0;
						break;
					}
				}
			}

			// When the enabled switch and the flag are both set, the AppFlags value overrides the
			// computed one; otherwise the computed value is copied into AppFlags.
			if (ObfuscatedStrings.enabled && AppFlags.flagA) {
				StepUtils.sCounterValue = AppFlags.countE;
			} else {
				AppFlags.countE = StepUtils.sCounterValue;
			}

			if (ObfuscatedStrings.enabled && AppFlags.flagB) {
				StepUtils.sUnitLevel = AppFlags.countF;
			} else {
				AppFlags.countF = StepUtils.sUnitLevel;
			}

			if (ObfuscatedStrings.enabled && AppFlags.flagC) {
				StepUtils.sVersionCache = AppFlags.countG;
			} else {
				AppFlags.countG = StepUtils.sVersionCache;
			}

			if (ObfuscatedStrings.enabled && AppFlags.flagD) {
				StepUtils.sMaxDistance = AppFlags.ratioH;
			} else {
				AppFlags.ratioH = StepUtils.sMaxDistance;
			}
		} else if (reload) {
			if (summaryTask == null) {
				summaryTask = new SummaryTask();
			}
			summaryTask.prepareWithoutStats(context, records);

			if (Thread.currentThread() == android.os.Looper.getMainLooper().getThread()) {
				summaryTask.run();
			} else {
				if (handler != null) {
					handler.removeCallbacks(summaryTask);
					handler.post(summaryTask);
				}
			}
		}

	}

	/**
	 * Stores a record for any day with a full recompute and no database read; since no handler is
	 * passed, the summary task runs only when called on the main thread.
	 */
	public synchronized void saveRecord(Context context, long today, final DailySteps details) {
		upsertRecord(context, today, details, false, true, null);
	}

	/**
	 * Returns false and drops the values while a load runs. The distance is recomputed from the
	 * step count, and calcDistance is stored as calories per hour.
	 */
	public synchronized boolean recordToday(Context context, int currentSteps, int currentSeconds, double calcDistance,
	                                        double currentCalories, boolean shouldLoadDb, Handler handler) {
		if (StepUtils.isLogEnabled())
			Logger.log(app.lifecycle.TextDecoder.decode("Om4ddCF0DHBz", "testflag"), app.lifecycle.TextDecoder.decode("B3INIAdwDWEaZUd3DmUBIA5uWHQSaSwg", "testflag") + loading);
		if (!loading) {
			long today = DateUtils.getTodayDateNumber();
			float currDistance = SpeedCalculator.getInstance(context).ticksToDistance(currentSteps);

			if (todayRecord == null || todayRecord.dayStart != today) {
				todayRecord = new DailySteps(context, -1L, today, null);
			}
			todayRecord.clearHours();
			todayRecord.setTotalSteps(currentSteps);
			todayRecord.setTotalSeconds(currentSeconds);
			todayRecord.setTotalDistance(currDistance);
			todayRecord.setCaloriesPerHour(calcDistance);
			todayRecord.setTotalCalories(currentCalories);

			upsertRecord(context, today, todayRecord, shouldLoadDb, false, handler);

			return true;
		}
		return false;
	}

	/**
	 * Carries one summary's arguments to persistAndBroadcast and holds the application context
	 * weakly; if that context is gone, run does nothing.
	 */
	static class SummaryTask implements Runnable {
		WeakReference<Context> contextRef;
		List<DailySteps> records;
		int bestIndex;
		int streakDays;
		int steps;
		int activeDays;
		double totalDistance;
		boolean onlyTotal;
		boolean isAlwaysOn;

		/**
		 * Leaves the stat fields from the last preparation in place; they go unused here because
		 * both flags are false.
		 */
		void prepareWithoutStats(Context context, List<DailySteps> records) {
			if (contextRef == null || contextRef.get() != context.getApplicationContext()) {
				contextRef = new WeakReference<Context>(context.getApplicationContext());
			}
			this.records = records;
			this.isAlwaysOn = false;
			this.onlyTotal = false;
		}

		void prepareWithStats(Context context, List<DailySteps> records, int bestIndex, int streakDays,
		                      int totalSteps, int activeDays, double totalDistance, boolean isAlwaysOn) {
			if (contextRef == null || contextRef.get() != context.getApplicationContext()) {
				contextRef = new WeakReference<Context>(context.getApplicationContext());
			}
			this.records = records;
			this.bestIndex = bestIndex;
			this.streakDays = streakDays;
			this.steps = totalSteps;
			this.activeDays = activeDays;
			this.totalDistance = totalDistance;
			this.isAlwaysOn = isAlwaysOn;
			this.onlyTotal = true;
		}

		@Override
		public void run() {
			// Any Throwable is caught and printed, so a failure here cannot end the caller's
			// handler loop.
			if (contextRef != null && contextRef.get() != null) {
				try {
					persistAndBroadcast(contextRef.get(), records, bestIndex,
							streakDays, steps, activeDays, totalDistance, isAlwaysOn, onlyTotal);
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}
		}
	}
}
