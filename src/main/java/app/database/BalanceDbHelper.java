/*
 * Defines the balance.db SQLite file at schema version 5, with one balance table of text columns
 * beside an integer primary key. SQLiteOpenHelper calls onCreate when the file is new and
 * onUpgrade when the stored version is lower than 5. The upgrade drops the table and builds it
 * again, so every stored row is lost on a version change.
 */
package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class BalanceDbHelper extends SQLiteOpenHelper {

    public BalanceDbHelper(Context context) {
        super(context, "balance.db", null, 5);
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.i("DB_BALANCE", "--- onCreate database balance ---");
        // _id is declared autoincrement, but BalanceDao writes it explicitly as the payment
        // timestamp.
        String CREATE_TABLE = "create table balance (_id integer primary key autoincrement,"
                + "order_id text,"
                + "car_id text,"
                + "_plus text,"
                + "_minus text,"
                + "_before text,"
                + "_after text,"
                + "_datetime text,"
                + "comment text);";
        db.execSQL(CREATE_TABLE);
    }



    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(BalanceDbHelper.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
        db.execSQL("DROP TABLE IF EXISTS balance");
        onCreate(db);
    }

}
