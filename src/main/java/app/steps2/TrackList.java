/*
 * Keeps an in-memory list of DailySteps and turns it to and from a flat text form of alternating
 * day numbers and encoded days. update adds steps to the day that matches a timestamp, and creates
 * a day when none takes them. pickCurrent then stores each listed day through StepRecordDao,
 * merging it into the stored or current copy, and returns the record for today.
 */
package app.steps2;

import android.content.Context;
import android.text.TextUtils;

import app.lifecycle.TextDecoder;
import app.featureflag.DateUtils;
import app.featureflag.StepRecordDao;

import java.util.ArrayList;

public class TrackList {
    ArrayList<DailySteps> items = null;

    /**
     * Starts empty; the context is not used here.
     */
    public TrackList(Context context) {
        items = new ArrayList<DailySteps>(2);
    }

    public TrackList(Context context, long stepTime) {
        items = new ArrayList<DailySteps>(2);
        DailySteps ds = new DailySteps(context, stepTime);
        items.add(ds);
    }

    /**
     * Reads tokens in pairs: a day number, then an encoded day. An odd token at the end is
     * ignored, so five tokens give two days. Parsing stops at the first pair that fails or decodes
     * to null and keeps the days read before it; empty or null text gives an empty list.
     */
    public static TrackList parseList(Context context, String text) {
        TrackList list = new TrackList(context);
        if (!TextUtils.isEmpty(text)) {
            String [] sds = text.split(TextDecoder.decode("LA==", "testflag"));
            int count = sds.length / 2;
            for (int i =0 ; i < count; i ++) {
                DailySteps ds;
                try {
                    long dayStart = Long.parseLong(sds[i * 2]);
                    ds = DailySteps.decodeFromString(context, sds[i * 2 + 1], dayStart);
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
                if (ds != null) {
                    list.items.add(ds);
                } else {
                    break;
                }
            }
        }
        return list;
    }

    /**
     * 更新steps的值, 如果list中有对应的则更新, 否则添加到list内
     */
    public void update(Context context, long time, int steps, long cost) {
        long dayStart = DateUtils.toDateNumberFromMillis(time);

        boolean added = false;
        // Every day with the matching date number gets the steps, and added ends as the result of
        // the last one. When no day matches, or addStepsForDay returns false, a new day is created
        // and appended, so the list may then hold two entries for one date.
        for (DailySteps d : items) {
            if (dayStart == d.dayStart) {
                added = d.addStepsForDay(context, time, steps, cost);
            }
        }
        if (!added) {
            DailySteps ds = new DailySteps(context, time);
            ds.addStepsForDay(context, time, steps, cost);
            ds.clearFrom(time);
            items.add(ds);
        }
    }

    public DailySteps pickCurrent(Context context, DailySteps current) {
        long now = System.currentTimeMillis();
        long today = DateUtils.toDateNumberFromMillis(now);

        DailySteps ds = null;
        for (DailySteps s: items) {
            DailySteps stored;
            // A day equal to current is merged into current itself, so current is changed in
            // place. Other days are merged into their stored record when one exists.
            if (s.dayStart != current.dayStart) {
                stored = StepRecordDao.getStepRecord(context, s.dayStart);
            } else {
                stored = current;
            }
            if (stored != null) {
                stored.mergeFrom(context, s);
                // Only the loop variable is replaced; the list still holds the unmerged entry.
                s = stored;
            }
            StepRecordDao.saveStepRecord(context, s);
            if (today == s.dayStart) {
                ds = s;
            }
        }
        // Falls back to today's stored record, or a new one, when no listed day is today.
        if (ds == null) {
            ds = StepRecordDao.getStepRecord(context, today);
            if (ds == null) {
                ds = new DailySteps(context, now);
            }
        }
        return ds;
    }

    /**
     * Sums getTotalSteps over all days; an empty list gives 0.
     */
    public int totalDuration() {
        int total = 0;
        for (DailySteps ds : items) {
            total += ds.getTotalSteps();
        }
        return total;
    }

    public String toKeyString() {
        StringBuilder sb = new StringBuilder(1024);
        for (DailySteps ds: items) {
            sb.append(ds.dayStart).append(',')
                    .append(ds.encodeToString())
                    .append(',');
        }
        if (sb.length() > 0) {
            // Drops the trailing comma after the last pair; an empty list stays an empty string.
            sb.setLength(sb.length() - 1);
        }
        return sb.toString();
    }

}
