/*
 * Keeps OrderInfo records in the SQLite table track and follows their delivery through the sended
 * and counter columns. insertTrack and updateTrack copy every model field into a fixed column, and
 * readTrack restores the fields by column index, so all three must stay paired. getUnsentBatch
 * picks rows with sended 0 and fewer than five attempts, and incrementCounter raises a row's
 * attempt count. confirmUploaded sets sended to 1, after which deleteSent or deleteAll removes the
 * row. open must run first, because every method uses the db it sets.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import app.model.OrderInfo;

import elletra.taxidriver.main.VarApplication;

import java.util.ArrayList;
import java.util.List;

public class TrackDataSource {

	private SQLiteDatabase db;
	private TrackDbHelper dbHelper;
	/**
	 * readTrack reads by position: index 0 is _id, 25 is sended, 26 is counter and 32 is
	 * zones_cost. The select * queries rely on the table listing its columns in this same order.
	 */
	private String[] columns = { 
			"_id",
			"system_track_id", 
			"track_status", 
			"order_id",
			"car_id",
			"driver_id",
			"order_status",
			"start_time", 
			"end_time", 
			"speed_avg", 
			"max_speed",
			"road_time", 
			"wait_time",
			"all_time",
			"distance", 
			"cost",
			"start_cost", 
			"add_cost",
			"add_btn_cost",
			"back_cost", 
			"wait_cost",
			"road_cost", 
			"tarif_id",
			"tarif_cost_id",
			"geometry",
			"sended",
			"counter",
			"cost_tax",
			"cost_bn",
			"cost_action",
			"distance_gorod",
			"distance_zagorod",
			"zones_cost"
	};

	public TrackDataSource(Context context) {
		dbHelper = new TrackDbHelper(context);
	}

	public void open() {
		db = dbHelper.getWritableDatabase();
	}

	public OrderInfo insertTrack(OrderInfo info) {
		ContentValues values = new ContentValues();
		// These column-to-getter pairs must match updateTrack and the indexes in readTrack; for
		// example, sended takes getPayMethod() and counter takes getShiftType().
		values.put("system_track_id", info.getTrackName());
		values.put("track_status", info.getStatus());
		values.put("order_id", info.getOrderNumber());
		values.put("car_id", info.getPaymentType());
		values.put("driver_id", info.getPickupType());
		values.put("order_status", info.getCityId());
		values.put("start_time", info.getCreatedAt());
		values.put("end_time", info.getStartedAt());
		values.put("speed_avg", info.getFinishedAt());
		values.put("max_speed", info.getAcceptedAt());
		values.put("road_time", info.getArrivedAt());
		values.put("wait_time", info.getEndedAt());
		values.put("all_time", info.getPickupAt());
		values.put("distance", info.getDistance());
		values.put("cost", info.getCost());
		values.put("start_cost", info.getBaseFare());
		values.put("add_cost", info.getSurcharge());
		values.put("add_btn_cost", info.getDiscount());
		values.put("back_cost", info.getTip());
		values.put("wait_cost", info.getWaitingFee());
		values.put("road_cost", info.getParkingFee());
		values.put("tarif_id", info.getZoneId());
		values.put("tarif_cost_id", info.getTariffCostId());
		values.put("geometry", info.getComment());
		values.put("sended", info.getPayMethod());
	
		values.put("counter", info.getShiftType());
		
		values.put("cost_tax", info.getPodachaCost());
		values.put("cost_bn", info.getFinalCost());
		values.put("cost_action", info.getActionCost());
		values.put("distance_gorod", info.getTravelDistance());
		values.put("distance_zagorod", info.getWaitDistance());
		values.put("zones_cost", info.getExtra());

		// The row is reread by its new rowid, so the returned model carries the generated _id that
		// updateTrack later matches on.
		long insertId = db.insert("track", null, values);
		Cursor cursor = db.query("track", columns, "_id = " + insertId, null,
				null, null, null);
		cursor.moveToFirst();
		OrderInfo newTrack = readTrack(cursor);
		cursor.close();
		return newTrack;
	}
	
	private OrderInfo readTrack(Cursor cursor) {
		OrderInfo result = new OrderInfo();
		// Index 0 is _id; updateTrack matches on getId(), so this setter carries the row
		// key.
		result.setId(cursor.getInt(0));
		result.setTrackName(cursor.getString(1));
		result.setStatus(cursor.getInt(2));
		result.setOrderNumber(cursor.getInt(3));
		result.setPaymentType(cursor.getInt(4));
		result.setPickupType(cursor.getInt(5));
		result.setCityId(cursor.getInt(6));
		
		result.setCreatedAt(cursor.getInt(7));
		result.setStartedAt(cursor.getInt(8));
		result.setFinishedAt(cursor.getInt(9));
		result.setAcceptedAt(cursor.getInt(10));
		result.setArrivedAt(cursor.getInt(11));
		result.setEndedAt(cursor.getInt(12));
		result.setPickupAt(cursor.getInt(13));
		
		
		// REAL columns are read back as float, so stored values beyond float precision come back
		// rounded.
		result.setDistance(cursor.getFloat(14));
		result.setCost(cursor.getFloat(15));
		result.setBaseFare(cursor.getFloat(16));
		result.setSurcharge(cursor.getFloat(17));
		result.setDiscount(cursor.getFloat(18));
		result.setTip(cursor.getFloat(19));
		result.setWaitingFee(cursor.getFloat(20));
		result.setParkingFee(cursor.getFloat(21));
		result.setZoneId(cursor.getInt(22));
		result.setTariffCostId(cursor.getInt(23));
		result.setComment(cursor.getString(24));
		result.setPayMethod(cursor.getInt(25));
		
		result.setShiftType(cursor.getInt(26));
		
		result.setPodachaCost(cursor.getFloat(27));
		result.setFinalCost(cursor.getFloat(28));
		result.setActionCost(cursor.getFloat(29));
		result.setTravelDistance(cursor.getFloat(30));
		result.setWaitDistance(cursor.getFloat(31));
		result.setExtra(cursor.getFloat(32));
		
		return result;
	}

	/**
	 * Returns the last row read with sended 3, or null when there is none; findSended2Track does
	 * the same for sended 2.
	 */
	public OrderInfo findSended3Track() {
		OrderInfo info = null;
		Cursor cursor = db.rawQuery("SELECT * FROM track WHERE sended=3", null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			info = readTrack(cursor);
			cursor.moveToNext();
		}
		cursor.close();
		return info;
	}

	public OrderInfo findSended2Track() {
		OrderInfo info = null;
		Cursor cursor = db.rawQuery("SELECT * FROM track WHERE sended=2", null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			info = readTrack(cursor);
			cursor.moveToNext();
		}
		cursor.close();
		return info;
	}

	public List getUnsentBatch() {

		List list = new ArrayList();
		// With no ORDER BY, the up to five rows returned are whichever the database yields first.
		// Rows whose counter has reached 5 are never picked again.
		Cursor cursor = db.rawQuery("SELECT * FROM track WHERE sended=0 AND counter < 5 LIMIT 5", null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			list.add(readTrack(cursor));
			cursor.moveToNext();
		}
		cursor.close();
		return list;
	}

	/**
	 * Returns every row, newest _id first, or an empty list.
	 */
	public ArrayList getAll() {
		ArrayList trackList = new ArrayList();

		Cursor cursor = db.query("track", columns, null, null, null, null, "_id DESC");

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			trackList.add(readTrack(cursor));
			cursor.moveToNext();
		}

		cursor.close();
		return trackList;
	}

	/**
	 * Adds one to the row's counter; getUnsentBatch skips rows whose counter has reached 5.
	 */
	public void incrementCounter(String key) {
		// The increment runs in SQL, so it adds to the stored value rather than to a model copy; a
		// key that matches no row posts an ERROR message.
		SQLiteStatement update = db.compileStatement("UPDATE track SET counter = counter + 1 WHERE _id = ?");
		update.bindString(1, key);
		int result = update.executeUpdateDelete();
		if (result == 0)
			VarApplication.postDebugMessage("INC COUNTER TRACK_ID = " + key + " Update ERROR");
		else
			VarApplication.postDebugMessage("INC COUNTER TRACK_ID = " + key + " Update OK");
	}

	/**
	 * Writes every field to the row whose _id equals info.getId(); returns false when no row
	 * matches.
	 */
	public boolean updateTrack(OrderInfo info) {
		// ContentValues variables pair: column name and new value
		ContentValues values = new ContentValues();

		values.put("system_track_id", info.getTrackName());
		values.put("track_status", info.getStatus());
		values.put("order_id", info.getOrderNumber());
		values.put("car_id", info.getPaymentType());
		values.put("driver_id", info.getPickupType());
		values.put("order_status", info.getCityId());
		values.put("start_time", info.getCreatedAt());
		values.put("end_time", info.getStartedAt());
		values.put("speed_avg", info.getFinishedAt());
		values.put("max_speed", info.getAcceptedAt());
		values.put("road_time", info.getArrivedAt());
		values.put("wait_time", info.getEndedAt());
		values.put("all_time", info.getPickupAt());
		values.put("distance", info.getDistance());
		values.put("cost", info.getCost());
		values.put("start_cost", info.getBaseFare());
		values.put("add_cost", info.getSurcharge());
		values.put("add_btn_cost", info.getDiscount());
		values.put("back_cost", info.getTip());
		values.put("wait_cost", info.getWaitingFee());
		values.put("road_cost", info.getParkingFee());
		values.put("tarif_id", info.getZoneId());
		values.put("tarif_cost_id", info.getTariffCostId());
		values.put("geometry", info.getComment());
		values.put("sended", info.getPayMethod());
		
		// Overwrites counter with the model's shift type field, so an attempt count raised by
		// incrementCounter is replaced unless the model was reread after the increment.
		values.put("counter", info.getShiftType());
		
		values.put("cost_tax", info.getPodachaCost());
		values.put("cost_bn", info.getFinalCost());
		values.put("cost_action", info.getActionCost());
		values.put("distance_gorod", info.getTravelDistance());
		values.put("distance_zagorod", info.getWaitDistance());
		values.put("zones_cost", info.getExtra());
		
		String strFilter = "_id=?";
		// Matches on the id that readTrack loaded from _id; a model whose id is not a row's _id
		// updates nothing, and the method returns false.
		String[] args = { String.valueOf(info.getId()) };

		int result = db.update("track", values, strFilter, args);
		if (result == 0) {
			VarApplication.postDebugMessage("TRACK_ID = " + args[0] + " Status: " + info.getStatus()
					+ " Update ERROR");
			return false;
		} else {
			VarApplication.postTaximeterDebug("\u0422\u0440\u0435\u043a \u0441\u043e\u0445\u0440\u0430\u043d\u0435\u043d");
			VarApplication.postDebugMessage("TRACK_ID = " + args[0] + " Status: " + info.getStatus()
					+ " Sended: " + info.getPayMethod() + " Update OK");
			return true;
		}
	}

	public void deleteById(long id) {
		VarApplication.postDebugMessage("Track deleted with id: " + id);
		// Removes the single row with this _id.
		db.delete("track", "_id = " + id, null);
	}

	public void deleteSent() {
		VarApplication.postDebugMessage("Sended tracks delete");
		// Removes only the rows that confirmUploaded has marked as sent.
		db.delete("track", "sended=1", null);
	}

	public void deleteAll() {
		VarApplication.postDebugMessage("Tracks and points deleted");
		// Keeps every row still at sended 0, so records not yet sent survive; rows with any other
		// sended value, including 2 and 3, are removed.
		db.delete("track", "sended!=0", null);
	}

	public int count() {
		int result = 0;

		String query = "SELECT COUNT(*) FROM track";

		Cursor cursor = db.rawQuery(query, null);

		if (cursor.moveToFirst()) {
			result = cursor.getInt(0);
		}

		cursor.close();

		return result;
	}

	/**
	 * Reopens the database, e.g. when a screen comes back.
	 */
	public void reload() {
		open();
	}

	/** Same as insertTrack; the service calls it under this name. */
	public OrderInfo insert(OrderInfo info) {
		return insertTrack(info);
	}

	/** Same as updateTrack; the service calls it under this name. */
	public boolean update(OrderInfo info) {
		return updateTrack(info);
	}

	/**
	 * Marks the track row as sent (sended=1) once the server has confirmed its upload.
	 */
	public void confirmUploaded(long id) {
		ContentValues values = new ContentValues();
		values.put("sended", 1);
		// Changes only sended, leaving counter and every other column as it is.
		db.update("track", values, "_id = ?", new String[] { String.valueOf(id) });
	}

	/** Same as deleteAll; the debug panel calls it under this name. */
	public void clearAll() {
		deleteAll();
	}

	/** Counts one more upload attempt of the track (see incrementCounter). */
	public void setUploading(String key) {
		// key is the row's _id as text.
		incrementCounter(key);
	}
}
