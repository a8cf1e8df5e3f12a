/*
 * Persists tariff list entries in the tarif_list table as TariffInfo objects. insert and
 * cursorToItem are the two halves of one column-to-getter mapping, and they must stay in step.
 * open() sets the database field that every other method uses, so it has to be called first.
 * getAll returns all entries sorted by the position column, and getByTid picks one entry by its
 * tid column. getTariff, findTariff and getById forward to getByTid, while clear and add forward
 * to deleteAll and insert.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import app.model.TariffInfo;

import java.util.ArrayList;

public class TarifListDao {

    private SQLiteDatabase database;
    private TarifListDbHelper dbHelper;
    /**
     * cursorToItem reads these by index, so reordering them would shift every value into the wrong
     * setter.
     */
    private String[] columns = { 
    		"_id", 
            "name",
            "freekm",
            "freewaittime",
            "kmcost",
            "minSpeed",
            "posadkacost",
            "waittimecost",
            "tid",
            "gid",
            "zagorod",
            "def",
            "city_id",
            "type_id",
            "position"
    };
    
    public TarifListDao(Context context) {
        dbHelper = new TarifListDbHelper(context);
    }
    
    public void open() {
        database = dbHelper.getWritableDatabase();
    }
    
    public TariffInfo insert(TariffInfo item) {
        ContentValues values = new ContentValues();
        // getUpdatedAt() is used as the explicit _id, so it must be unique per row or the insert
        // returns -1, the following query yields an empty cursor and null is returned.
        values.put("_id", item.getUpdatedAt());
        values.put("name", item.getDescription());
        // Each column takes its value from the getter on the same line, and cursorToItem reads it
        // back into the matching setter. For example, tid holds getNightSurcharge() and is the
        // column getByTid filters on.
        values.put("freekm", item.getLongDistanceKm());
        values.put("freewaittime", item.getCancelFee());
        values.put("kmcost", item.getPerKmPrice());
        values.put("minSpeed", item.getRoundUp());
        values.put("posadkacost", item.getMinPrice());
        values.put("waittimecost", item.getPerMinutePrice());
        values.put("tid", item.getNightSurcharge());
        values.put("gid", item.getVehicleClass());
        values.put("zagorod", item.getDiscount());
        values.put("def", item.getFreeWaitMinutes());
        values.put("city_id", item.getStartFare());
        values.put("type_id", item.getKmIncluded());
        values.put("position", item.getTariffType());

        long insertId = database.insert("tarif_list", null, values);
        
        // When the insert succeeded, this reads back the row just written, so the returned object
        // reflects the values as SQLite stored them.
        Cursor cursor = database.query("tarif_list", columns, 
                "_id = " + insertId, null, null, null, null);
        TariffInfo newItem  = cursor.moveToFirst() ? cursorToItem(cursor) : null;
        cursor.close();

        return newItem;
    }
    
    public void deleteAll() {
        Log.i("DB_TARIF_LIST", "DELETE ALL TARIFFS");
        try {
            // An exception here is printed and not rethrown.
            database.execSQL("DELETE FROM tarif_list");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public ArrayList getAll() {
    	ArrayList items = new ArrayList();
    	
        // Sorting by position orders the list by the values written from getTariffType(). An empty
        // table gives an empty list.
        Cursor cursor = database.query("tarif_list", columns, null, null, null, null, 
        		"position");
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
        	TariffInfo item = cursorToItem(cursor);
        	items.add(item);
            cursor.moveToNext();
        }
        cursor.close();
        
        return items;
    }

    public TariffInfo getByTid(int tid) {
    	TariffInfo item = null;
    	
        // tid is passed as a bound string argument. When several rows share it the loop keeps the
        // last one, and when none do it returns null.
        Cursor cursor = database.query("tarif_list", columns, 
        		"tid=?", 
        		new String[]{String.valueOf(tid)}, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            item  = cursorToItem(cursor);
            cursor.moveToNext();
        }
        cursor.close();
        
        return item;
    }

    private TariffInfo cursorToItem(Cursor cursor) {
    	TariffInfo item = new TariffInfo();
        // _id is read back with getLong into setUpdatedAt, the same value that insert took from
        // getUpdatedAt().
        item.setUpdatedAt(cursor.getLong(0));
        item.setDescription(cursor.getString(1));
        item.setLongDistanceKm(cursor.getFloat(2));
        item.setCancelFee(cursor.getInt(3));
        item.setPerKmPrice(cursor.getFloat(4));
        item.setRoundUp(cursor.getInt(5));
        item.setMinPrice(cursor.getFloat(6));
        item.setPerMinutePrice(cursor.getFloat(7));
        item.setNightSurcharge(cursor.getInt(8));
        item.setVehicleClass(cursor.getInt(9));
        item.setDiscount(cursor.getInt(10));
        item.setFreeWaitMinutes(cursor.getInt(11));
        item.setStartFare(cursor.getInt(12));
        item.setKmIncluded(cursor.getInt(13));
        item.setTariffType(cursor.getInt(14));
        return item;
    }

    /** Same as deleteAll; DccApi and DebugPanel call it under this name. */
    public void clear() {
        deleteAll();
    }

    /** Same as insert; DccApi calls it under this name. */
    public TariffInfo add(TariffInfo item) {
        return insert(item);
    }

    /** Same as getByTid; the order screens call it under this name. */
    public TariffInfo getTariff(int tid) {
        return getByTid(tid);
    }

    /** Same as getByTid; the service calls it under this name. */
    public TariffInfo findTariff(int tid) {
        return getByTid(tid);
    }

    /** Same as getByTid; the order buttons call it under this name. */
    public TariffInfo getById(int tid) {
        return getByTid(tid);
    }
}
