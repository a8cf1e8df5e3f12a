package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Opens zones.db at version 1. The schema is parks plus an add_summ column.
 */
public class ZonesDbHelper extends SQLiteOpenHelper {


    public ZonesDbHelper(Context context) {
            super(context, "zones.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("DB_ZONES", "--- onCreate database zones ---");
            String CREATE_TABLE = "create table zones (_id integer primary key autoincrement, "
                    + "park_id integer, owner_id text, name text, counter integer, stock text, flag integer, position integer, gpscheck integer, area_sektor text, city_id integer, add_summ text, color text);";
            db.execSQL(CREATE_TABLE);
        }



        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w(ZonesDbHelper.class.getName(),
                    "Upgrading database from version " + oldVersion + " to "
                            + newVersion + ", which will destroy all old data");
            db.execSQL("DROP TABLE IF EXISTS zones");
            onCreate(db);
        }
    }
