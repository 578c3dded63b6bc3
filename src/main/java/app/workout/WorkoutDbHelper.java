/*
 * Opens the workout database and creates its single workout_records table, which holds level,
 * week, day, date, a text record and three spare text columns.
 */
package app.workout;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class WorkoutDbHelper extends SQLiteOpenHelper {

    private final Context context;
    private final String createSql =
            "CREATE TABLE workout_records " +
                "(" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                    "workout_level INTEGER," +
                    "workout_week INTEGER," +
                    "workout_day INTEGER," +
                    "date INTEGER," +
                    "record TEXT," +
                    "temp1 TEXT," +
                    "temp2 TEXT," +
                    "temp3 TEXT" +
                ")";

    public WorkoutDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(createSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int j) {
        int oldVersion = i;
        if (1 == oldVersion) {
            sqLiteDatabase.execSQL(createSql);
        }
    }
}
