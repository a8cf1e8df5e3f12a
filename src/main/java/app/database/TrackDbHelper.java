/*
 * Defines track.db at schema version 17, with the track table. Its columns hold ids and statuses,
 * start and end times, speed and time figures, distance and cost parts as real numbers, a text
 * geometry and a sended integer. onCreate builds the table the first time the file is opened.
 * onUpgrade drops the table and builds it again, so every stored row is lost when the version is
 * raised.
 */
package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import elletra.taxidriver.main.VarApplication;

public class TrackDbHelper extends SQLiteOpenHelper {

    public TrackDbHelper(Context context) {
        super(context, "track.db", null, 17);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        VarApplication.logDebug("--- onCreate database track ---");
        // system_track_id is text here, while order_id, car_id and driver_id are integers. Only
        // _id is unique, so rows may share a system_track_id. The statement has no trailing
        // semicolon, which execSQL accepts for a single statement.
        String CREATE_TABLE = "create table track (_id integer primary key autoincrement, "
                + "system_track_id text, track_status integer, order_id integer, car_id integer, driver_id integer, "
                + "order_status integer, start_time integer, end_time integer, speed_avg integer, "
                + "max_speed integer, road_time integer, wait_time integer, "
                + "all_time integer, distance real, "
                + "cost real, start_cost real, add_cost real, add_btn_cost real, back_cost real, "
                + "wait_cost real, road_cost real, tarif_id integer, "
                + "tarif_cost_id integer, geometry text, sended integer,"
                + "counter integer,"
                + "cost_tax real, "
                + "cost_bn real, "
                + "cost_action real, "
                + "distance_gorod real, "
                + "distance_zagorod real, "
                + "zones_cost real "
                + ")";
        db.execSQL(CREATE_TABLE);
    }



    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(TrackDbHelper.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
        db.execSQL("DROP TABLE IF EXISTS track");
        onCreate(db);
    }

}
