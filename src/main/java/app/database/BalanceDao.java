/*
 * Stores Payment records in the balance table of the database that BalanceDbHelper creates, and
 * reads them back. A caller constructs the object, calls open once to get a writable database,
 * then inserts, lists or clears rows; every method except the constructor uses the database field,
 * which stays null until open runs. insertBalance and cursorToBalance pair columns and fields the
 * same way, so a Payment written and read back keeps its values. add and clear only forward to
 * insertBalance and deleteAllBalances.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import app.model.Payment;

import java.util.ArrayList;
import java.util.List;

public class BalanceDao {

    private SQLiteDatabase database;
    private BalanceDbHelper dbHelper;
    /**
     * Query projection; cursorToBalance reads it by position, so this order must match its indexes
     * 0 to 8.
     */
    private String[] columns = {
            "_id",
            "order_id",
            "car_id",
            "_plus",
            "_minus",
            "_before",
            "_after",
            "_datetime",
            "comment"
    };

    public BalanceDao(Context context) {
        dbHelper = new BalanceDbHelper(context);
    }

    public void open() {
        // The first call through the helper creates balance.db, or runs its upgrade if the schema
        // version changed.
        database = dbHelper.getWritableDatabase();
    }

    /**
     * Mirrors insertBalance: _id goes to timestamp, order_id to id, car_id to driverId, _plus to
     * credit, _minus to debit, _before to commission, _after to balance, _datetime to description
     * and comment to comment.
     */
    private Payment cursorToBalance(Cursor cursor) {
        Payment balance = new Payment();
        balance.setTimestamp(cursor.getLong(0));
        balance.setId(cursor.getString(1));
        balance.setDriverId(cursor.getString(2));
        balance.setCredit(cursor.getString(3));
        balance.setDebit(cursor.getString(4));
        balance.setCommission(cursor.getString(5));
        balance.setBalance(cursor.getString(6));
        balance.setDescription(cursor.getString(7));
        balance.setComment(cursor.getString(8));
        return balance;
    }

    /**
     * Uses the payment timestamp as _id. An equal timestamp collides with the primary key, so
     * insert returns -1 and this returns null.
     */
    public Payment insertBalance(Payment balance) {
        ContentValues values = new ContentValues();


        values.put("_id", balance.getTimestamp());
        values.put("order_id", balance.getId());
        values.put("car_id", balance.getDriverId());
        values.put("_plus", balance.getCredit());
        values.put("_minus", balance.getDebit());
        values.put("_before", balance.getCommission());
        values.put("_after", balance.getBalance());
        values.put("_datetime", balance.getDescription());
        values.put("comment", balance.getComment());

        long insertId = database.insert("balance", null, values);

        // Reads the row back by the id that insert returned, so the caller gets what the table
        // actually holds.
        Cursor cursor = database.query(
                "balance", columns, "_id = " + insertId, null, null, null, null
        );

        // If the insert returned -1, the query finds no row and null is returned.
        Payment finalBalance = cursor.moveToFirst() ? cursorToBalance(cursor) : null;

        cursor.close();
        return finalBalance;
    }

    public void deleteAllBalances() {
        Log.i("DB_BALANCE", "DELETE ALL balanceFS");

        // Any exception from the delete is caught and only printed, so a caller cannot tell a
        // failed clear from a successful one.
        try {
            database.execSQL("DELETE FROM balance");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public List getAllBalances() {

        List balances = new ArrayList();

        // Descending _id puts the largest timestamp first, because insertBalance stores the
        // timestamp as _id.
        Cursor cursor = database.query("balance", columns, null, null, null, null, "_id DESC");

        // On an empty table moveToFirst leaves the cursor after the last row, so the loop is
        // skipped and an empty list is returned.
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {

            Payment balance = cursorToBalance(cursor);
            balances.add(balance);
            cursor.moveToNext();
        }

        cursor.close();

        return balances;
    }

    /** Same as deleteAllBalances; DccApi and DebugPanel call it under this name. */
    public void clear() {
        deleteAllBalances();
    }

    /** Same as insertBalance; DccApi calls it under this name. */
    public Payment add(Payment item) {
        return insertBalance(item);
    }
}
