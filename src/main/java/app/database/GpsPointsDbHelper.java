/*
 * Defines the gpspoints.db file at schema version 11, holding the tracker table of GPS points that
 * TrackerDao writes and queries. A new file gets the table from onCreate. When the version is
 * raised, onUpgrade drops the table and recreates it empty, which discards all recorded points.
 */
package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class GpsPointsDbHelper extends SQLiteOpenHelper {


    public GpsPointsDbHelper(Context context) {
        super(context, "gpspoints.db", null, 11);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.i("DB_GPS_POINTS", "--- onCreate database tracker ---");
        // la and lo are declared text, while TrackerDao stores and reads them as doubles; track_id
        // and system_track_id are the two keys TrackerDao filters points by.
        String CREATE_TABLE = "create table tracker (_id integer primary key autoincrement, "
                + "track_id integer, "
                + "la text, "
                + "lo text, "
                + "alt integer, "
                + "speed integer, "
                + "sat integer, "
                + "angle integer, "
                + "system_track_id integer, "
                + "datetime text, "
                + " integer);";
        db.execSQL(CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(GpsPointsDbHelper.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
        db.execSQL("DROP TABLE IF EXISTS tracker");
        onCreate(db);
    }
}
