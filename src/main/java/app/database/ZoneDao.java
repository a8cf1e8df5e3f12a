/*
 * Saves zone rows in the zones table and maps them to and from OrderRecord objects. insert writes
 * through the getters, and cursorToItem reads back through the matching setters. open() must be
 * called before the other methods, which all use the database field it sets. getAll lists only
 * rows whose owner_id is 0. clear, add and getList forward to deleteAll, insert and getAll.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import app.model.OrderRecord;

import java.util.ArrayList;

public class ZoneDao {

    private SQLiteDatabase database;
    private ZonesDbHelper dbHelper;
    /**
     * The array order fixes the indexes cursorToItem reads, from 0 for _id to 12 for color.
     */
    private String[] columns = { 
            "_id", 
            "park_id", 
            "owner_id",
            "name",
            "counter",
            "stock",
            "flag",
            "position",
            "gpscheck",
            "area_sektor",
            "city_id",
            "add_summ",
            "color"
    };
    
    public ZoneDao(Context context) {
        dbHelper = new ZonesDbHelper(context);
    }
    
    public void open() {
        database = dbHelper.getWritableDatabase();
    }
    
    public OrderRecord insert(OrderRecord item) {
        ContentValues values = new ContentValues();
        // _id is left out of the values, and the row is found again below by the row id that
        // insert returns.
        values.put("park_id", item.getPriority());
        values.put("owner_id", item.getBonus());
        values.put("name", item.getName());
        values.put("counter", item.getStops());
        values.put("stock", item.getNote());
        values.put("flag", item.getWaitMinutes());
        values.put("position", item.getPaymentType());
        values.put("gpscheck", item.getQuantity());
        values.put("area_sektor", item.getAddress());
        values.put("city_id", item.getState());
        values.put("add_summ", item.getPrice());
        values.put("color", item.getDestination());

        long insertId = database.insert("zones", null, values);
        
        Cursor cursor = database.query("zones", columns, 
                "_id = " + insertId, null, null, null, null);
        cursor.moveToFirst();
        
        OrderRecord newItem = cursorToItem(cursor);
        cursor.close();
        
        return newItem;
    }
    
    public void deleteAll() {

        Log.i("DB_ZONES","Parks deleted");

        // A null where clause deletes every row. Unlike the tariff DAOs, this method does not
        // catch exceptions.
        database.delete("zones", null,null);
    }

    public ArrayList getAll() {
        ArrayList items = new ArrayList();

        // Only top-level zones, ordered by position
        Cursor cursor = database.query("zones", columns, "owner_id=0", null, null, null, "position");
        // An empty result leaves the cursor after the last row, so an empty list is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            OrderRecord item = cursorToItem(cursor);
            items.add(item);
            cursor.moveToNext();
        }
        cursor.close();
        return items;
    }

    private OrderRecord cursorToItem(Cursor cursor) {
        OrderRecord item = new OrderRecord();
        // _id is read as a long into setTimestamp, and add_summ comes back as a string through
        // getString.
        item.setTimestamp(cursor.getLong(0));
        item.setPriority(cursor.getInt(1));
        item.setBonus(cursor.getInt(2));
        item.setName(cursor.getString(3));
        item.setStops(cursor.getInt(4));
        item.setNote(cursor.getString(5));
        item.setWaitMinutes(cursor.getInt(6));
        item.setPaymentType(cursor.getInt(7));
        item.setQuantity(cursor.getInt(8));
        item.setAddress(cursor.getString(9));
        item.setState(cursor.getInt(10));
        item.setPrice(cursor.getString(11));
        item.setDestination(cursor.getString(12));
        return item;
    }

    /** Same as deleteAll; DccApi calls it under this name. */
    public void clear() {
        deleteAll();
    }

    /** Same as insert; DccApi calls it under this name. */
    public OrderRecord add(OrderRecord item) {
        return insert(item);
    }

    /** Same as getAll; DccApi calls it under this name. */
    public ArrayList getList() {
        return getAll();
    }
}
