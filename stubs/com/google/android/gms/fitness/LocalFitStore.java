/*
 * Unlike Fit, whose recording continues after the app's process ends, steps are recorded here only
 * while this process holds the sensor listener. Only subscribe starts that listener, so a new
 * process records nothing until subscribe is called again, even for accounts already in the
 * subscriptions table.
 */
package com.google.android.gms.fitness;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.request.DataReadRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Part of the Google Fit stand-in: the Fit history kept on this machine, in a SQLite database in
 * the app's own folder, per signed-in account. Subscribed accounts get the phone's step counter
 * recorded as step deltas, the way Fit's recording API does.
 */
final class LocalFitStore extends SQLiteOpenHelper implements SensorEventListener {
    private static LocalFitStore instance;

    private final Context context;
    private boolean recording;
    private long lastCounter = -1;
    private long lastEventMillis;

    private LocalFitStore(Context context) {
        super(context, "google_fit_standin.db", null, 1);
        this.context = context;
    }

    static synchronized LocalFitStore get(Context context) {
        if (instance == null) {
            instance = new LocalFitStore(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // History lives only in this app's own database file, so it is not kept on the account or
        // shared with other devices as Fit's is, and it is lost when the app's data is cleared.
        db.execSQL("CREATE TABLE points (account TEXT NOT NULL, type TEXT NOT NULL, start_ms INTEGER NOT NULL, end_ms INTEGER NOT NULL, value REAL NOT NULL)");
        db.execSQL("CREATE TABLE subscriptions (account TEXT NOT NULL, type TEXT NOT NULL, PRIMARY KEY (account, type))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    synchronized void insert(String account, DataType type, long startMillis, long endMillis, double value) {
        ContentValues row = new ContentValues();
        row.put("account", account);
        row.put("type", type.getRawType().getName());
        row.put("start_ms", startMillis);
        row.put("end_ms", endMillis);
        row.put("value", value);
        getWritableDatabase().insertOrThrow("points", null, row);
    }

    /** One bucket per bucket length over the range; each holds the sum of every type asked for. */
    synchronized List<Bucket> read(String account, DataReadRequest request) {
        long start = request.getStartTime(TimeUnit.MILLISECONDS);
        long end = request.getEndTime(TimeUnit.MILLISECONDS);
        long step = request.getBucketDuration(TimeUnit.MILLISECONDS);
        List<Bucket> buckets = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        for (long from = start; from < end; from += step) {
            long to = Math.min(from + step, end);
            List<DataSet> sets = new ArrayList<>();
            for (DataType type : request.getAggregatedDataTypes()) {
                DataSet set = new DataSet(type);
                try (Cursor c = db.rawQuery("SELECT COUNT(*), TOTAL(value) FROM points WHERE account = ? AND type = ? AND start_ms >= ? AND start_ms < ?",
                        new String[]{account, type.getRawType().getName(), String.valueOf(from), String.valueOf(to)})) {
                    if (c.moveToFirst() && c.getInt(0) > 0) {
                        set.add(from, to, c.getDouble(1));
                    }
                }
                sets.add(set);
            }
            buckets.add(new Bucket(from, to, sets));
        }
        return buckets;
    }

    synchronized void subscribe(String account, DataType type) {
        ContentValues row = new ContentValues();
        row.put("account", account);
        row.put("type", type.getRawType().getName());
        getWritableDatabase().insertWithOnConflict("subscriptions", null, row, SQLiteDatabase.CONFLICT_IGNORE);
        startRecording();
    }

    /** Ends the account's subscriptions and removes its history, as disabling Fit does. */
    synchronized void disable(String account) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete("subscriptions", "account = ?", new String[]{account});
        db.delete("points", "account = ?", new String[]{account});
    }

    private void startRecording() {
        if (recording) {
            return;
        }
        SensorManager manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor counter = manager == null ? null : manager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        if (counter != null) {
            recording = manager.registerListener(this, counter, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    @Override
    public synchronized void onSensorChanged(SensorEvent event) {
        long now = System.currentTimeMillis();
        long total = (long) event.values[0];
        if (lastCounter >= 0 && total > lastCounter) {
            try (Cursor c = getReadableDatabase().rawQuery("SELECT account FROM subscriptions WHERE type = ?",
                    new String[]{DataType.TYPE_STEP_COUNT_DELTA.getName()})) {
                while (c.moveToNext()) {
                    insert(c.getString(0), DataType.TYPE_STEP_COUNT_DELTA, lastEventMillis, now, total - lastCounter);
                }
            }
        }
        lastCounter = total;
        lastEventMillis = now;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
