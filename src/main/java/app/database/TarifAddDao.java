/*
 * Stores and reads rows of the tarif_add table, each mapped to and from a RouteInfo, through a
 * SQLite database obtained from TarifAddDbHelper. open() must run before any other method, because
 * insert, deleteAll and getAll all use the database field it sets. Rows go in through insert,
 * which reads the stored row back to return it, and come out through getAll. cursorToItem is the
 * mapping that both of these share. The add, clear and getList methods only forward to the others.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.model.RouteInfo;
import elletra.taxidriver.main.VarApplication;

import java.util.ArrayList;

public class TarifAddDao {

    private SQLiteDatabase database;
    private TarifAddDbHelper dbHelper;
    /**
     * The order matters because cursorToItem reads columns by index, so index 0 is _id and index 6
     * is percent.
     */
    private String[] columns = { 
            "_id", 
            "_name", 
            "tarif_id",
            "start_time",
            "end_time",
            "cost",
            "percent"
    };
    
    public TarifAddDao(Context context) {
        dbHelper = new TarifAddDbHelper(context);
    }
    
    public void open() {
        database = dbHelper.getWritableDatabase();
    }
    
    public RouteInfo insert(RouteInfo item) {
        ContentValues values = new ContentValues();
        // The explicit _id comes from getId(); inserting a value that already exists makes
        // insert return -1, and the lookup below then finds no row, so null is returned.
        values.put("_id", item.getId());
        values.put("_name", item.getTitle());
        values.put("tarif_id", item.getTariffId());
        values.put("start_time", item.getStartTime());
        values.put("end_time", item.getEndTime());
        values.put("cost", item.getPrice());
        values.put("percent", item.getPercent());

        long insertId = database.insert("tarif_add", null, values);
        
        // The row is looked up again by the returned row id, so the caller gets the values as
        // SQLite stored them.
        Cursor cursor = database.query("tarif_add", columns, 
                "_id = " + insertId, null, null, null, null);
        RouteInfo newItem  = cursor.moveToFirst() ? cursorToItem(cursor) : null;
        cursor.close();
        
        return newItem;
    }
    
    public void deleteAll() {
        VarApplication.logDebug("DELETE ALL TARIFFS");
        // Any exception is caught and printed, so the caller gets no sign that the delete did not
        // run.
        try {
            database.execSQL("DELETE FROM tarif_add");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public ArrayList getAll() {
    	ArrayList items = new ArrayList();
    	
        Cursor cursor = database.query("tarif_add", columns, null, null, null, null, null);
        // On an empty table moveToFirst leaves the cursor after the last row, so the loop is
        // skipped and an empty list is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
        	RouteInfo item = cursorToItem(cursor);
        	items.add(item);
            cursor.moveToNext();
        }
        cursor.close();
        
        return items;
    }

    private RouteInfo cursorToItem(Cursor cursor) {
    	RouteInfo item = new RouteInfo();
        item.setId(cursor.getInt(0));
        item.setTitle(cursor.getString(1));
        item.setTariffId(cursor.getInt(2));
        item.setStartTime(cursor.getString(3));
        item.setEndTime(cursor.getString(4));
        item.setPrice(cursor.getDouble(5));
        item.setPercent(cursor.getInt(6));
        return item;
    }

    /** Same as deleteAll; DccApi calls it under this name. */
    public void clear() {
        deleteAll();
    }

    /** Same as insert; DccApi calls it under this name. */
    public RouteInfo add(RouteInfo item) {
        return insert(item);
    }

    /** Same as getAll; DccApi calls it under this name. */
    public ArrayList getList() {
        return getAll();
    }
}
