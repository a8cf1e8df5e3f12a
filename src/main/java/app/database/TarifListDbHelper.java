/*
 * Defines tarif_list.db at schema version 13, with the tarif_list table. Its fields freekm,
 * kmcost, posadkacost and waittimecost are declared real, name is text, and the remaining columns
 * are integers. SQLiteOpenHelper runs onCreate for a new file and onUpgrade when the stored
 * version is below 13. The upgrade drops the table and recreates it, so every stored row is lost.
 */
package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class TarifListDbHelper extends SQLiteOpenHelper {

    public TarifListDbHelper(Context context) {
        super(context, "tarif_list.db", null, 13);
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.i("DB_TARIF_LIST", "--- onCreate database tarif_list ---");
        // Only _id is a key; tid, gid, city_id and position carry no constraints, so duplicates
        // and gaps among them are possible.
        String CREATE_TABLE = "create table tarif_list (_id integer primary key autoincrement,"
                + "name text,"
                + "freekm real,"
                + "freewaittime integer,"
                + "kmcost real,"
                + "minSpeed integer,"
                + "posadkacost real,"
                + "waittimecost real,"
                + "tid integer,"
                + "gid integer,"
                + "zagorod integer,"
                + "def integer,"
                + "city_id integer,"
                + "type_id integer,"
                + "position integer);";
        db.execSQL(CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(TarifListDbHelper.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
        db.execSQL("DROP TABLE IF EXISTS tarif_list");
        onCreate(db);
    }

}
