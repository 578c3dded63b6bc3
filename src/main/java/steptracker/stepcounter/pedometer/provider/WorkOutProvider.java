/*
 * Exposes the workout_records table of a local SQLite database to other components through a
 * ContentProvider. onCreate opens one writable database that every other method reuses, so it must
 * run before any query, insert, update, delete or bulk insert. Each operation accepts only the
 * bare collection URI (match code 3); a URI ending in a numeric id matches code 4, which no method
 * handles, so it is treated like an unknown URI.
 */
package steptracker.stepcounter.pedometer.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import app.workout.WorkoutDbHelper;

public class WorkOutProvider extends ContentProvider {

    public static final Uri CONTENT_URI = Uri.parse("content://pedometer.steptracker.calorieburner.stepcounter.workout.PROVIDER2/workout_records");
    private static final UriMatcher URI_MATCHER;

    private SQLiteDatabase database;

    static {
        // -1 is what match() returns for a URI that fits no registered pattern, so the comparisons
        // against 3 reject it.
        URI_MATCHER = new UriMatcher(-1);
        URI_MATCHER.addURI("pedometer.steptracker.calorieburner.stepcounter.workout.PROVIDER2", "workout_records", 3);
        URI_MATCHER.addURI("pedometer.steptracker.calorieburner.stepcounter.workout.PROVIDER2", "workout_records/#", 4);
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] contentValuesArr) {
        // One transaction wraps every row, so the batch is committed once. A row whose insert
        // returns a negative id is skipped without aborting the rest: with 5 rows where one fails,
        // 4 is returned and those 4 are committed.
        if (URI_MATCHER.match(uri) != 3) {
            return 0;
        }
        int i = 0;
        this.database.beginTransaction();
        try {
            int length = contentValuesArr.length;
            int inserted = i;
            while (i < length) {
                if (this.database.insert("workout_records", null, contentValuesArr[i]) >= 0) {
                    inserted++;
                }
                i++;
            }
            this.database.setTransactionSuccessful();
            return inserted;
        } finally {
            // Commits when setTransactionSuccessful was reached; if an exception is thrown
            // mid-batch, every row is rolled back.
            this.database.endTransaction();
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (URI_MATCHER.match(uri) == 3) {
            return this.database.delete("workout_records", selection, selectionArgs);
        }
        throw new IllegalArgumentException("This is an Unknown URI " + uri);
    }

    @Override
    public String getType(Uri uri) {
        if (URI_MATCHER.match(uri) != 3) {
            return "";
        }
        return "vnd.android.cursor.item.workout.records";
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        long id;
        // Unmatched URIs reuse the negative-id path, so they also end in the SQLException below.
        if (URI_MATCHER.match(uri) != 3) {
            id = -1L;
        } else {
            id = this.database.insert("workout_records", null, contentValues);
        }
        if (id < 0) {
            throw new SQLException("Insertion Failed for URI :" + uri);
        }
        // An id of 12 on the collection URI yields .../workout_records/12.
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public boolean onCreate() {
        Context context = getContext();
        if (context == null) {
            return false;
        }
        // From API 24 the database file is moved into device-protected storage and opened there,
        // so it can be reached before the user unlocks the device. A failed move is only logged,
        // and the database is still opened from that storage.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Context deviceProtectedStorageContext = context.createDeviceProtectedStorageContext();
            if (!deviceProtectedStorageContext.moveDatabaseFrom(context, "walk_plan.db")) {
                Log.w("WorkOutProvider", "Failed to migrate shared preferences.");
            }
            context = deviceProtectedStorageContext;
        }
        this.database = new WorkoutDbHelper(context, "walk_plan.db", null, 2).getWritableDatabase();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (URI_MATCHER.match(uri) == 3) {
            return this.database.query("workout_records", projection, selection, selectionArgs, null, null, sortOrder);
        }
        throw new IllegalArgumentException("This is an Unknown URI " + uri);
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        if (URI_MATCHER.match(uri) == 3) {
            return this.database.update("workout_records", contentValues, selection, selectionArgs);
        }
        throw new IllegalArgumentException("This is an Unknown URI " + uri);
    }
}
