/*
 * Defines objects.db at schema version 2, with the objects table. Each row holds an autoincrement
 * _id, an integer object_id, and the text fields _list, _json and changedate. Creation is logged
 * through VarApplication.logDebug and an upgrade through Log.w. The upgrade drops the table and
 * recreates it, so stored objects do not survive a version bump.
 */
package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import elletra.taxidriver.main.VarApplication;

public class ObjectsDbHelper extends SQLiteOpenHelper {

    public ObjectsDbHelper(Context context) {
        super(context, "objects.db", null, 2);
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        VarApplication.logDebug("--- onCreate database objects ---");
        String CREATE_TABLE = "create table objects (_id integer primary key autoincrement, " +
                        "object_id integer, "+
                        "_list text, "+
                        "_json text, "+
                        "changedate text);";
        db.execSQL(CREATE_TABLE);
    }



    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(ObjectsDbHelper.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
        db.execSQL("DROP TABLE IF EXISTS objects");
        onCreate(db);
    }

}
