/*
 * Keeps OrderItem records in the SQLite table parks. Each item field is copied into a fixed
 * column, and readPark restores it from that column by index. open must run first, because it sets
 * the db that every other method uses. insertPark writes a row and returns it rebuilt from the
 * table, findByParkId and getAll read rows back, and deleteAll empties the table.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import app.model.OrderItem;

import java.util.ArrayList;

public class ParkDataSource {

	private SQLiteDatabase db;
	private ParksDbHelper dbHelper;
	/**
	 * readPark reads by position in this array, so index 0 is _id and index 11 is color; adding or
	 * moving a column means changing readPark to match.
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
			"color" };

	public ParkDataSource(Context context) {
		dbHelper = new ParksDbHelper(context);
	}

	public void open() {
		db = dbHelper.getWritableDatabase();
	}

	public OrderItem insertPark(OrderItem parkModel) {
		ContentValues values = new ContentValues();

		// Each column receives the item field that readPark later restores from the same column,
		// so these puts and readPark's setters must stay paired.
		values.put("park_id", parkModel.getPriority());
		values.put("owner_id", parkModel.getBonus());
		values.put("name", parkModel.getName());
		values.put("counter", parkModel.getStops());
		values.put("stock", parkModel.getNote());
		values.put("flag", parkModel.getWaitMinutes());
		values.put("position", parkModel.getPaymentType());
		values.put("gpscheck", parkModel.getQuantity());
		values.put("area_sektor", parkModel.getAddress());
		values.put("city_id", parkModel.getState());
		values.put("color", parkModel.getDestination());

		// The returned item is reread from the stored row, so its timestamp field holds the new
		// _id.
		long insertId = db.insert("parks", null, values);
		Cursor cursor = db.query("parks", columns, "_id = " + insertId, null,
				null, null, null);
		cursor.moveToFirst();
		OrderItem newParkModel = readPark(cursor);
		cursor.close();
		return newParkModel;
	}

	private OrderItem readPark(Cursor cursor) {
		OrderItem result = new OrderItem();
		// Index 0 is the row's _id, carried in the timestamp field.
		result.setTimestamp(cursor.getLong(0));
		result.setPriority(cursor.getInt(1));
		result.setBonus(cursor.getInt(2));
		result.setName(cursor.getString(3));
		result.setStops(cursor.getInt(4));
		result.setNote(cursor.getString(5));
		result.setWaitMinutes(cursor.getInt(6));
		result.setPaymentType(cursor.getInt(7));
		result.setQuantity(cursor.getInt(8));
		result.setAddress(cursor.getString(9));
		result.setState(cursor.getInt(10));
		result.setDestination(cursor.getString(11));
		return result;
	}

	/**
	 * Keeps only the last matching row: with two rows for park_id "7", the second one read is
	 * returned; with none, the result is null.
	 */
	public OrderItem findByParkId(String parkId) {
		Cursor cursor = db.query("parks", columns, "park_id=?",
				new String[] { parkId }, null, null, null);

		cursor.moveToFirst();
		OrderItem parkModel = null;
		while (!cursor.isAfterLast()) {
			parkModel = readPark(cursor);
			cursor.moveToNext();
		}

		cursor.close();

		return parkModel;
	}

	public void deleteAll() {
		Log.i("DB_PARKS", "Parks deleted");
		db.delete("parks", null, null);
	}

	public ArrayList getAll() {
		ArrayList parks = new ArrayList();

		// Only rows whose owner_id is 0, meaning items stored with getBonus() of 0. They are
		// sorted by the position column, which is filled from getPaymentType().
		Cursor cursor = db.query("parks", columns, "owner_id=0", null, null, null,
				"position");

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			parks.add(readPark(cursor));
			cursor.moveToNext();
		}

		cursor.close();
		return parks;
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

	/** Same as insertPark; DccApi calls it under this name. */
	public OrderItem add(OrderItem item) {
		return insertPark(item);
	}

	/** Same as getAll; DccApi calls it under this name. */
	public ArrayList getList() {
		return getAll();
	}

	/** Same as findByParkId; the order card calls it under this name. */
	public OrderItem getPark(String parkId) {
		return findByParkId(parkId);
	}
}
