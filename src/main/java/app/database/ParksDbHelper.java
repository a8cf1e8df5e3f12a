/*
 * Defines parks.db at schema version 7, with one parks table of integer and text columns keyed by
 * an autoincrement _id. A new file gets the table from onCreate. When the version number here is
 * raised, onUpgrade drops the table and recreates it empty.
 */
package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class ParksDbHelper extends SQLiteOpenHelper {

    public ParksDbHelper(Context context) {
        super(context, "parks.db", null, 7);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.i("DB_PARKS", "--- onCreate database parks ---");
        // park_id is a plain column beside _id, so nothing here stops two rows from sharing one
        // park_id.
        String CREATE_TABLE = "create table parks (_id integer primary key autoincrement, "
                + "park_id integer, owner_id text, name text, counter integer, stock text, flag integer, position integer, gpscheck integer, area_sektor text, city_id integer, color text);";
        db.execSQL(CREATE_TABLE);
    }



    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(ParksDbHelper.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
        db.execSQL("DROP TABLE IF EXISTS parks");
        onCreate(db);
    }
}
