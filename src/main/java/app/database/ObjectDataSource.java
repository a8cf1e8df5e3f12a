/*
 * Stores JsonModel objects in the SQLite table objects, grouped by a list name and keyed within
 * each list by the model's "id" field. Each model's JSON text is kept as Base64 of its UTF-8
 * bytes. open must run before any other call, since every method uses the db field it sets.
 * saveObject picks between inserting and calling updateObject by first asking findObject, and
 * every read path rebuilds a model from the _json column through readObject. The count and delete
 * helpers work on the same table, either for one list or across all lists.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;

import app.model.JsonModel;
import ui.base.Formats;

import elletra.taxidriver.main.VarApplication;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class ObjectDataSource {

	private SQLiteDatabase db;
	private ObjectsDbHelper dbHelper;
	/**
	 * Order matters: readObject reads index 3, which is _json only while this array keeps it
	 * fourth.
	 */
	private String[] columns = { "_id", "object_id", "_list",
			 "_json",  "changedate"};

	public ObjectDataSource(Context context) {
		dbHelper = new ObjectsDbHelper(context);
	}

	public void open() {
		db = dbHelper.getWritableDatabase();
	}

	/**
	 * Upsert by list and id: a model with id 42 in list "orders" is looked up as ("orders", "42").
	 * With no match, a new row is inserted and rebuilt from the database. Otherwise the row is
	 * overwritten, and the same model passed in is returned rather than a reread copy. A model
	 * without "id" is looked up as "0" and stored with object_id 0.
	 */
	public JsonModel saveObject(String listName, JsonModel jsonModel) {
		
		JsonModel existingObject = this.findObject(listName, jsonModel.getStringOrDefault("id", "0"));
		if(existingObject==null){
			ContentValues values = new ContentValues();
			String jsonfull = jsonModel.getJsonText();
			// Starts empty so that, if UTF-8 encoding fails, the row is still written, just
			// without JSON content.
			byte[] sdata = new byte[0];
			try {
				sdata = jsonfull.getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			values.put("object_id", jsonModel.getInt("id", 0));
			values.put("_json", Base64.encodeToString(sdata, 0));
			values.put("_list", listName);
			values.put("changedate", Formats.now());
			// Rereads the row by its new rowid, so the returned model is what readObject decodes
			// from the stored column.
			long insertId = db.insert("objects", null, values);
			Cursor cursor = db.query("objects", columns, "_id = " + insertId,
					null, null, null, null);
			cursor.moveToFirst();
			JsonModel res = readObject(cursor);
			cursor.close();
			return res;
		}else{
			updateObject(listName, jsonModel);
			return jsonModel;
		}
	}

	/**
	 * Decodes column 3 from Base64 back to UTF-8 text and loads it into a fresh model; if that
	 * conversion fails, the model comes back empty.
	 */
	private JsonModel readObject(Cursor cursor) {
		JsonModel result = new JsonModel();
		try {
			result.addJson(new String (Base64.decode(cursor.getString(3), 0), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
			return result;
	}

	/**
	 * Returns every model in the list in whatever order the query yields, or an empty list when
	 * the list has no rows.
	 */
	public List getList(String listName) {
		List objects = new ArrayList();

		Cursor cursor = db.query("objects", columns, "_list=?",
				new String[] { listName }, null, null, null);

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			JsonModel object = this.readObject(cursor);
			objects.add(object);
			cursor.moveToNext();
		}

		// make sure to close the cursor
		cursor.close();
		return objects;
	}

	/**
	 * Returns the model of the first matching row, or null when none matches; the id is bound as a
	 * string argument against the object_id column.
	 */
	public JsonModel findObject(String listName, String objectId) {
		Cursor cursor = db.query("objects", columns, "_list=? AND object_id=?",
				new String[] { listName, objectId }, null, null, null);

		cursor.moveToFirst();
		// The body runs at most once: it closes the cursor and returns on the first row.
		while (!cursor.isAfterLast()) {
			JsonModel result = this.readObject(cursor);
			cursor.close();
			return result;
		}
		cursor.close();
		return null;
	}

	public void updateObject(String listName, JsonModel jsonModel) {
		
		ContentValues values = new ContentValues();
		String jsonfull = jsonModel.getJsonText();
		byte[] sdata = new byte[0];
		try {
			sdata = jsonfull.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	
		values.put("object_id", jsonModel.getInt("id", 0));
		values.put("_json", Base64.encodeToString(sdata, 0));
		values.put("_list", listName);
		values.put("changedate", Formats.now());

		// Matches on object_id and list together, so the same id in another list is left
		// untouched; an update that changes zero rows is posted as ERROR.
		String strFilter = "object_id=? AND _list = ?";
		String[] args = { jsonModel.getStringOrDefault("id", "0"), listName };
		int result = db.update("objects", values, strFilter, args);
		if (result == 0)
			VarApplication.postDebugMessage("DB UPDATE List =  " + listName + ". Object = " + jsonModel.getInt("id", 0)
					+ " ERROR");
		else
			VarApplication.postDebugMessage("DB UDPDATE List =  " + listName + ". Object = " + jsonModel.getInt("id", 0) + " OK");
	}

	public void deleteList(String listName) {
		VarApplication.postDebugMessage("DB DELETE All objects from: " + listName);
		db.delete("objects", "_list = ?", new String[] { listName });
	}
	
	public void deleteObject(String listName, JsonModel jsonModel) {
		VarApplication.postDebugMessage("DB DELETE objects " + jsonModel.getInt("id", 0) + " from: " + listName);
		// The id comes from getInt with default 0, the same way saveObject stores object_id.
		db.delete("objects", "_list = ? AND object_id = " + jsonModel.getInt("id", 0), new String[] { listName });
	}

	public int count() {
		int result = 0;

		String query = "SELECT COUNT(*) FROM objects";

		Cursor cursor = db.rawQuery(query, null);

		if (cursor.moveToFirst()) {
			result = cursor.getInt(0);
		}

		cursor.close();

		return result;
	}
	
	
	/**
	 * Counts rows in one list only, whereas count covers every list.
	 */
	public int countInList(String listName) {
		int result = 0;

		String query = "SELECT COUNT(*) FROM objects WHERE _list = ?";

		Cursor cursor = db.rawQuery(query, new String[] { listName });

		if (cursor.moveToFirst()) {
			result = cursor.getInt(0);
		}

		cursor.close();

		return result;
	}

	/** Same as saveObject; the order buttons call it under this name. */
	public JsonModel putModel(String listName, JsonModel jsonModel) {
		return saveObject(listName, jsonModel);
	}

	/** Same as deleteObject; the service calls it under this name. */
	public void removeItem(String listName, JsonModel jsonModel) {
		deleteObject(listName, jsonModel);
	}

	/** Same as deleteList; the debug panel calls it under this name. */
	public void clearTable(String listName) {
		deleteList(listName);
	}

	/** Same as countInList; the debug panel calls it under this name. */
	public int countRows(String listName) {
		return countInList(listName);
	}

	/** Same as getList; the service calls it under this name. */
	public List getItems(String listName) {
		return getList(listName);
	}

	/** Same as count; the debug panel calls it under this name. */
	public int countAll() {
		return count();
	}

	/** Same as getList; the debug panel calls it under this name. */
	public List getRows(String listName) {
		return getList(listName);
	}
}
