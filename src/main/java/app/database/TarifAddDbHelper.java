/*
 * Defines tarif_add.db at schema version 13, with the tarif_add table: named entries tied to a
 * tarif_id, each with start and end times, a cost and a percent. The class is package-private, so
 * only code in app.database can create it. An upgrade drops the table and recreates it, discarding
 * stored rows.
 */
package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import elletra.taxidriver.main.VarApplication;

class TarifAddDbHelper extends SQLiteOpenHelper {

    public TarifAddDbHelper(Context context) {
        super(context, "tarif_add.db", null, 13);
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        VarApplication.logDebug("--- onCreate database tarif_add ---");
        // string and double are not SQLite's own type names; SQLite accepts any type name and
        // derives the column affinity from its text.
        String CREATE_TABLE = "create table tarif_add (_id integer primary key autoincrement,"
                + "_name string,"
                + "tarif_id integer,"
                + "start_time string,"
                + "end_time string,"
                + "cost double," +
                "percent integer);";
        db.execSQL(CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(TarifAddDbHelper.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
        db.execSQL("DROP TABLE IF EXISTS tarif_add");
        onCreate(db);
    }

}
