/*
 * Defines list.db at schema version 1, with a single list table of text messages keyed by an
 * autoincrement id. onCreate builds the table on first open. onUpgrade runs only when the version
 * passed here is raised; it drops the table and builds it again empty.
 */
package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class ListDbHelper extends SQLiteOpenHelper {

    public ListDbHelper(Context context) {
        super(context, "list.db", null, 1);
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.i("DB_LIST", "--- onCreate database list ---");
        String CREATE_TABLE = "create table list (_id integer primary key autoincrement, "
                + "msg text);";
        db.execSQL(CREATE_TABLE);
    }



    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(ListDbHelper.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
        db.execSQL("DROP TABLE IF EXISTS list");
        onCreate(db);
    }

}
