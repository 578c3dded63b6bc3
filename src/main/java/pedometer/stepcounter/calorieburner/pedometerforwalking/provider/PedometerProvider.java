/*
 * Exposes the single pedometer SQLite table through a content provider. onCreate opens the
 * database once, after first moving the file into device-protected storage on Android N and later,
 * and every other method works on that one SQLiteDatabase. A URI_MATCHER lookup gates each
 * operation: only the whole-table URI (code 1) is acted on. A row URI ending in a number (code 2)
 * is registered, but it is rejected or ignored like any unknown URI.
 */
package pedometer.stepcounter.calorieburner.pedometerforwalking.provider;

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

import app.featureflag.PedometerDbHelper;

/**
 * Content provider for writing/reading data
 *
 */
public class PedometerProvider extends ContentProvider {
    /**
     * This is the authority plus the table path, the one URI that matches code 1.
     */
    public static final Uri CONTENT_URI = Uri
            .parse("content://pedometer.stepcounter.calorieburner.pedometerforwalking.PROVIDER/pedometer");

    private static final String AUTHORITY = "pedometer.stepcounter.calorieburner.pedometerforwalking.PROVIDER";
    private static final String TABLE_NAME = "pedometer";

    // UriMatcher used for querying
    private static final UriMatcher URI_MATCHER = new UriMatcher(
            UriMatcher.NO_MATCH);
    static {
        URI_MATCHER.addURI(AUTHORITY, TABLE_NAME, 1); // Returns all data
        // Code 2 matches the table path followed by a numeric id, such as .../pedometer/5; every
        // method below acts only on code 1.
        URI_MATCHER.addURI(AUTHORITY, TABLE_NAME + "/#", 2);
    }

    // This is Database object
    private SQLiteDatabase database;

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        // Inserts all values inside one transaction so the batch commits together. Only rows whose
        // insert returned a non-negative id are counted, because SQLiteDatabase.insert returns -1
        // on failure instead of throwing. Any other URI returns 0 without touching the database.
        int modified = 0;
        int matchedCode = URI_MATCHER.match(uri);
        // this matchedCode will allow only Entire URI to initiate this
        // bulkinsert
        if (matchedCode == 1) {
            database.beginTransaction();
            try {
                for (ContentValues value : values) {
                    long id = database.insert(TABLE_NAME, null, value);
                    if (id >= 0) {
                        modified++;
                    }
                }
                database.setTransactionSuccessful();
            } finally {
                // Running endTransaction in finally rolls the batch back if an exception escapes
                // before setTransactionSuccessful.
                database.endTransaction();
            }
        }
        return modified;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {

        int matchedCode = URI_MATCHER.match(uri);
        // this matchedCode will allow only delete records for Entire URI
        if (matchedCode == 1) {
            return database.delete(TABLE_NAME, selection, selectionArgs);
        } else {
            throw new IllegalArgumentException("This is an Unknown URI " + uri);
        }
    }

    @Override
    public String getType(Uri uri) {
        // Returns the table name as the type for the whole-table URI and an empty string
        // otherwise, never null.
        String matchedCode = URI_MATCHER.match(uri) == 1 ? TABLE_NAME : "";
        return matchedCode;
    }

    @Override
    public Uri insert(Uri uri, ContentValues arg1) {
        int matchedCode = URI_MATCHER.match(uri);
        long newRowId = -1; // ID
        // this matchedCode will allow only insert records for Entire URI
        if (matchedCode != 1) {
            newRowId = -1;
        } else {
            newRowId = database.insert(TABLE_NAME, null, arg1);
        }
        // An unmatched URI and a failed insert both leave the id below zero, so either case ends
        // in this SQLException rather than a returned null.
        if (newRowId < 0) {
            throw new SQLException("Insertion Failed for URI :" + uri);
        }
        // On success the new row id is appended, so id 42 gives .../pedometer/42.
        Uri _uri = ContentUris.withAppendedId(uri, newRowId);
        return _uri;

    }

    @Override
    public boolean onCreate() {
        Context context = getContext();
        if (context == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Context deviceContext = context.createDeviceProtectedStorageContext();
            // moveDatabaseFrom moves pedometer.db out of credential-protected storage. If the move
            // fails, only a warning is logged, and the helper below opens or creates the database
            // in device-protected storage.
            if (!deviceContext.moveDatabaseFrom(context, "pedometer.db")) {
                Log.w("PedometerProvider", "Failed to migrate shared preferences.");
            }
            context = deviceContext;
        }
        PedometerDbHelper dbHelper = new PedometerDbHelper(context, "pedometer.db",
                null, 1);
        // A null context has already returned false above, so the database is only opened when a
        // context exists; it is kept for the provider's lifetime.
        database = dbHelper.getWritableDatabase();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {

        int matchedCode = URI_MATCHER.match(uri);
        // this matchedCode will allow Query for Entire URI
        if (matchedCode == 1) {
            return database.query(TABLE_NAME, projection, selection,
                    selectionArgs, null, null, sortOrder);
        } else {
            throw new IllegalArgumentException("This is an Unknown URI " + uri);
        }
    }

    @Override
    public int update(Uri uri, ContentValues arg1, String selection,
            String[] selectionArgs) {
        int matchedCode = URI_MATCHER.match(uri);
        // this matchedCode will allow only update records for Entire URI
        if (matchedCode == 1) {
            return database.update(TABLE_NAME, arg1, selection, selectionArgs);
        } else {
            throw new IllegalArgumentException("This is an Unknown URI " + uri);
        }
    }
}
