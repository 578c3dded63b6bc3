package app.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.ArrayList;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.featureflag.StepRecordDao;
import app.steps2.DailySteps;

/** Job 13: the year report's figures are computed from last year's stored days and kept for the report screen. */
@RunWith(RobolectricTestRunner.class)
public class AnnualReportDataTest {

    private static void storeDay(Context context, int month, int day, int steps) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.YEAR, -1);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        calendar.set(Calendar.HOUR_OF_DAY, 12);
        DailySteps record = new DailySteps(context, calendar.getTimeInMillis());
        record.addHourSteps(context, 9, steps);
        StepRecordDao.saveStepRecord(context, record);
    }

    @Test
    public void lastYearsDaysGiveTheReportTotals() {
        Context context = RuntimeEnvironment.getApplication();
        // Eleven days in a row from March 1st, enough days and steps for the full report.
        for (int day = 1; day <= 10; day++) {
            storeDay(context, 2, day, 15000);
        }
        storeDay(context, 2, 11, 20000);

        new LoadDataTask(context, new ArrayList<>()).invoke();

        AnnualReportStats stats = AnnualReportManager.INSTANCE.readStoredData(context);
        assertTrue(stats.isReady());
        assertEquals(170000, stats.getSteps());
        assertEquals(11, stats.getTotalDays());
        assertTrue(stats.isExtendedMode());
        assertEquals(20000, stats.getLevelCount());
    }
}
