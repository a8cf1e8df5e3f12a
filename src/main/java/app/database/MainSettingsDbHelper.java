/*
 * Defines mainsettings.db at schema version 1, holding key and value text pairs in the
 * mainsettings table. The first open builds the table. A raised version drops the table and
 * rebuilds it empty, losing all stored settings.
 */
package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public  class MainSettingsDbHelper extends SQLiteOpenHelper {

    public MainSettingsDbHelper (Context context) {
        super(context, "mainsettings.db", null, 1);
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.i("Acmesoft", "--- onCreate database mainsettings ---");
        // Nothing in the schema keeps _key unique, so two rows may hold the same key; any
        // uniqueness depends on the code that writes here.
        String CREATE_TABLE = "create table mainsettings (_id integer primary key autoincrement, "
                + "_key text, value text);";
        db.execSQL(CREATE_TABLE);
    }



    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(MainSettingsDbHelper.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
        db.execSQL("DROP TABLE IF EXISTS mainsettings");
        onCreate(db);
    }

}
