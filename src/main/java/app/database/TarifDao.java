/*
 * Keeps per-tariff cost rows in the tarif table and returns them as FareInfo objects built by the
 * shared cursorToItem mapping. open(), or reload(), which calls it, has to run first, since every
 * query and write uses the database field it sets. insert writes a row and reads it back,
 * deleteAll empties the table, and getTarif fetches one row by _id. getAllByTariff returns every
 * row of one tariff after adding the paid RouteInfo additions in VarApplication.tariffNodes to its
 * prices. RouteInfo is the same type that TarifAddDao reads from tarif_add.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.model.FareInfo;
import app.model.RouteInfo;
import elletra.taxidriver.main.VarApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Access to the tariff cost table.
 */
public class TarifDao {

    private SQLiteDatabase database;
    private TarifDbHelper dbHelper;
    /**
     * cursorToItem relies on this index order: the park_id value at index 2 goes to setZoneType,
     * and def at index 10 goes to setDefaultFlag.
     */
    private String[] columns = { 
            "_id", 
            "tariff_id",
            "park_id",
            "freekm",
            "freewaittime",
            "kmcost",
            "minSpeed",
            "posadkacost",
            "waittimecost",
            "waittimeout",
            "def"
    };
    
    public TarifDao(Context context) {
        dbHelper = new TarifDbHelper(context);
    }
    
    public void open() {
        database = dbHelper.getWritableDatabase();
    }
    
    public FareInfo insert(FareInfo tariff) {
        ContentValues values = new ContentValues();
        // The row id is taken from getId(); a duplicate id fails the insert and the re-query
        // below then has no row to read, so null is returned.
        values.put("_id", tariff.getId());
        values.put("tariff_id", tariff.getTariffId());
        values.put("park_id", tariff.getZoneCode());
        values.put("freekm", tariff.getDistanceKm());
        values.put("freewaittime", tariff.getDurationMinutes());
        values.put("kmcost", tariff.getCostPerKm());
        values.put("minSpeed", tariff.getMinSpeed());
        values.put("posadkacost", tariff.getBoardingPrice());
        values.put("waittimecost", tariff.getCostPerMinute());
        values.put("waittimeout", tariff.getWaitTimeout());
        values.put("def", tariff.getDefaultFlag());

        long insertId = database.insert("tarif", null, values);
        
        // Querying by the id that insert returned gives back the row as stored rather than the
        // object that was passed in.
        Cursor cursor = database.query("tarif", columns, 
                "_id = " + insertId, null, null, null, null);
        FareInfo newItem = cursor.moveToFirst() ? cursorToItem(cursor) : null;
        cursor.close();

        return newItem;
    }
    
    public void deleteAll() {
        VarApplication.logRelease("DS --> DELETE ALL TARIFFS");
        try {
            // Errors are caught and only printed, so callers cannot tell that a delete failed.
            database.execSQL("DELETE FROM tarif");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Rows for one tariff, ordered by park_id descending, with the paid additions held in
     * VarApplication.tariffNodes applied on top of the stored prices.
     */
    public List getAllByTariff(int tid) {
    	List items = new ArrayList();
        VarApplication.logRelease("DS --> getAllCostByTarif(" + tid + ")");
        // tid is concatenated into the selection, and rows come back with the highest park_id
        // first.
        Cursor cursor = database.query("tarif", columns, "tariff_id=" + tid + " ORDER BY park_id DESC", null, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
        	FareInfo item = cursorToItem(cursor);

            // Apply the surcharges of additions bound to this tariff
            if (VarApplication.tariffNodes != null) {
                if (VarApplication.tariffNodes.size() > 0) {
                    // Every matching addition is applied in list order, so a later addition works
                    // on prices already raised by earlier ones.
                    for (int i = 0; i < VarApplication.tariffNodes.size(); i++) {
                        // An addition applies when its getTariffId() equals this row's
                        // tariff id (stored in tarif_add.tarif_id) and it is marked paid.
                        if (((RouteInfo) VarApplication.tariffNodes.get(i)).getTariffId() == item.getTariffId() && ((RouteInfo) VarApplication.tariffNodes.get(i)).isPaid()) {
                            // Only a positive fixed price is added, and it goes to the boarding
                            // price alone, before any percent. For example, boarding 100 with
                            // price 20 and percent 10 becomes 120 and then 132.
                            if (((RouteInfo) VarApplication.tariffNodes.get(i)).getPrice() > 0) {
                                item.setBoardingPrice(item.getBoardingPrice() + ((RouteInfo) VarApplication.tariffNodes.get(i)).getPrice());
                            }
                            // The percent raises the boarding price, cost per km and cost per
                            // minute, each by that share of its current value. For example, a cost
                            // per km of 10 with percent 10 becomes 11.
                            if (((RouteInfo) VarApplication.tariffNodes.get(i)).getPercent() > 0) {
                                double val = item.getBoardingPrice();
                                item.setBoardingPrice(item.getBoardingPrice() + ((val / 100) * ((RouteInfo) VarApplication.tariffNodes.get(i)).getPercent()));

                                val = item.getCostPerKm();
                                item.setCostPerKm(item.getCostPerKm() + ((val / 100) * ((RouteInfo) VarApplication.tariffNodes.get(i)).getPercent()));

                                val = item.getCostPerMinute();
                                item.setCostPerMinute(item.getCostPerMinute() + ((val / 100) * ((RouteInfo) VarApplication.tariffNodes.get(i)).getPercent()));
                            }
                        }
                    }
                }
            }

            // A row with no matching paid addition is added with its stored prices unchanged.
            items.add(item);
            cursor.moveToNext();
        }
        cursor.close();
        return items;
    }

    public FareInfo getTarif(String id) {
    	FareInfo item = null;
		
    	// An id of "0" returns null without querying. id must not be null, since equals is called
    	// on it.
    	if (id.equals("0")) {
    		return item;
    	}
    	
    	VarApplication.logRelease("getTarif: "+id);
        // The id is bound as a query argument. If several rows matched, only the last one read
        // would be returned, and if none match the result is null.
        Cursor cursor = database.query("tarif", columns, "_id=?", new String[]{id}, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            item = cursorToItem(cursor);
            cursor.moveToNext();
        }
        cursor.close();
        
        return item;
    }
    
    /**
     * Each value is read by its position in columns, so this method must change together with
     * insert and the columns array.
     */
    private FareInfo cursorToItem(Cursor cursor) {
    	FareInfo item = new FareInfo();
        item.setId(cursor.getInt(0));
        item.setTariffId(cursor.getInt(1));
        item.setZoneType(cursor.getInt(2));
        item.setDistanceKm(cursor.getDouble(3));
        item.setDurationMinutes(cursor.getInt(4));
        item.setCostPerKm(cursor.getDouble(5));
        item.setMinSpeed(cursor.getInt(6));
        item.setBoardingPrice(cursor.getDouble(7));
        item.setCostPerMinute(cursor.getDouble(8));
        item.setWaitTimeout(cursor.getInt(9));
        item.setDefaultFlag(cursor.getInt(10));
        return item;
    }

    /**
     * Reopens the database, e.g. when a screen comes back.
     */
    public void reload() {
        open();
    }

    /** Same as deleteAll; DccApi and DebugPanel call it under this name. */
    public void clear() {
        deleteAll();
    }

    /** Same as insert; DccApi calls it under this name. */
    public FareInfo add(FareInfo item) {
        return insert(item);
    }
}
