/*
 * Defines tarif.db at schema version 13, with the tarif table of numeric fields such as freekm,
 * kmcost, waittimecost, park_id and def. The class is package-private, so only app.database code
 * can open it. Both creation and upgrade are logged through VarApplication.logRelease. The upgrade
 * drops the table and rebuilds it empty.
 */
package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import elletra.taxidriver.main.VarApplication;

class TarifDbHelper extends SQLiteOpenHelper {

    public TarifDbHelper(Context context) {
        super(context, "tarif.db", null, 13);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        VarApplication.logRelease("--- onCreate database tarif ---");
        // tariff_id is an ordinary column, so several rows may carry the same tariff_id; only _id
        // is unique.
        String CREATE_TABLE = "create table tarif (_id integer primary key autoincrement,"
                + "tariff_id integer,"
                + "freekm double,"
                + "freewaittime integer,"
                + "kmcost double,"
                + "minSpeed integer,"
                + "posadkacost double,"
                + "waittimecost double,"
                + "park_id integer,"
                + "waittimeout integer," +
                "def integer);";
        db.execSQL(CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        VarApplication.logRelease("Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
        db.execSQL("DROP TABLE IF EXISTS tarif");
        onCreate(db);
    }
}
