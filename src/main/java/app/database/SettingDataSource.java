/*
 * Persists string-valued settings in the SQLite table mainsettings and mirrors them in the shared
 * VarApplication.cachedObjects map. Each typed put writes text to the table first and then to the
 * cache. Each typed get parses the value from the cache; when the key is absent, it stores the
 * caller's default in both places and returns it. loadAll rebuilds the cache from the table. open
 * must come first, since every database call needs the db it sets.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.model.KeyValue;

import elletra.taxidriver.main.VarApplication;

/**
 * Key/value settings in table mainsettings, mirrored in VarApplication.cachedObjects; reads use
 * only the cache, so loadAll must run before the first get.
 */
public class SettingDataSource {

	private SQLiteDatabase db;
	private MainSettingsDbHelper dbHelper;

	
	public SettingDataSource(Context context) {
		dbHelper = new MainSettingsDbHelper(context);
	}

	public void open() {
		db = dbHelper.getWritableDatabase();
	}

	public void putDouble(String key, double value) {
		ContentValues values = new ContentValues();
		values.put("value", Double.toString(value));

		// Upsert: the existing key is updated first, and only when no row changed is _key added
		// and a row inserted. The value is stored as text, for example 2.5 as "2.5".
		int result = db.update("mainsettings", values, "_key=?", new String[] { key });
		if (result == 0) {
			values.put("_key", key);
			db.insert("mainsettings", null, values);
		}
		updateCache(key, Double.toString(value));
	}

	public void putInt(String key, int value) {
		ContentValues values = new ContentValues();
		values.put("value", Integer.toString(value));

		int result = db.update("mainsettings", values, "_key=?", new String[] { key });
		if (result == 0) {
			values.put("_key", key);
			db.insert("mainsettings", null, values);
		}
		updateCache(key, Integer.toString(value));
	}

	/**
	 * A null value throws on unboxing before the database is touched.
	 */
	public void putBoolean(String key, Boolean value) {
		ContentValues values = new ContentValues();
		values.put("value", Boolean.toString(value));

		int result = db.update("mainsettings", values, "_key=?", new String[] { key });
		if (result == 0) {
			values.put("_key", key);
			db.insert("mainsettings", null, values);
		}
		updateCache(key, Boolean.toString(value));
	}

	public void putString(String key, String value) {
		ContentValues values = new ContentValues();
		values.put("value", value);

		int result = db.update("mainsettings", values, "_key=?", new String[] { key });
		if (result == 0) {
			values.put("_key", key);
			db.insert("mainsettings", null, values);
		}
		updateCache(key, value);
	}
	
	/**
	 * Always stores the value and returns true, whether or not the key was already cached.
	 */
	public boolean  updateCache(String key, String value){
		if(VarApplication.cachedObjects.containsKey(key)){
			VarApplication.cachedObjects.put(key, value);
			return true;
		}else{
			VarApplication.cachedObjects.put(key, value);
			return true;
		}
	}

	public double getDouble(String key, double default_value) {
		
		// A cached key whose text fails to parse falls through to the debug message and the
		// default, without rewriting the stored value. A missing key gets the default written to
		// both table and cache, so the next call finds it.
		if(VarApplication.cachedObjects.containsKey(key)){
			try{
				return Double.parseDouble(VarApplication.cachedObjects.get(key));
			}catch(Exception e){
				e.printStackTrace();
			}
		}else{
			putDouble(key, default_value);
		}
		VarApplication.postDebugMessage("Not found key in config: " + key);
		return default_value;
	}
	
	public float getFloat(String key, float default_value) {
		if(VarApplication.cachedObjects.containsKey(key)){
			try{
				return Float.parseFloat(VarApplication.cachedObjects.get(key));
			}catch(Exception e){
				e.printStackTrace();
			}
		}else{
			// The default is stored through putDouble, so 0.1f is widened and saved as
			// "0.10000000149011612"; Float.parseFloat turns that back into 0.1f on the next read.
			putDouble(key, default_value);
		}
		VarApplication.postDebugMessage("Not found key in config: " + key);
		return default_value;
	}

	public int getInt(String key, int default_value) {
		
		if(VarApplication.cachedObjects.containsKey(key)){
			try{
				return Integer.parseInt(VarApplication.cachedObjects.get(key));
			}catch(Exception e){
				e.printStackTrace();
			}
		}else{
			putInt(key, default_value);
		}
		VarApplication.postDebugMessage("Not found key in config: " + key);
		return default_value;
	}

	public String getString(String key, String default_value) {
		
		if(VarApplication.cachedObjects.containsKey(key)){
		
				return VarApplication.cachedObjects.get(key);
			
		}else{
			putString(key, default_value);
		}
		VarApplication.postDebugMessage("Not found key in config: " + key);
		return default_value;
	}

	public boolean getBoolean(String key, boolean default_value) {
		
		if(VarApplication.cachedObjects.containsKey(key)){
			try{
				// True for "1" or for "true" in any letter case, which is the form putBoolean
				// writes; "0", "false" and any other text give false.
				return "1".equals(VarApplication.cachedObjects.get(key)) || Boolean.parseBoolean(VarApplication.cachedObjects.get(key));
			}catch(Exception e){
				e.printStackTrace();
			}
		}else{
			putBoolean(key, default_value);
		}
		VarApplication.postDebugMessage("Not found key in config: " + key);
		return default_value;

	}

	public void clearSettings() {
		VarApplication.postDebugMessage("--- DELETE ALL SETS");
		try {
			// Clears only the table; cached values stay readable until loadAll runs again.
			db.execSQL("DELETE FROM mainsettings");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private KeyValue readSetting(Cursor cursor) {
		KeyValue element = new KeyValue("", "");

		// Indexes 1 and 2 assume select * returns _id, key and value in that order.
		element.setKey(cursor.getString(1));
		element.setValue(cursor.getString(2));

		return element;
	}


	public String loadAll(){
		VarApplication.postDebugMessage("DataSourceMainSettings: loadAll()");
		// The cache is cleared first so keys deleted from the table do not linger in it.
		VarApplication.cachedObjects.clear();
		
		Cursor cursor = db.rawQuery("select * from mainsettings", null);

		cursor.moveToFirst();
		String result = "";
		while (!cursor.isAfterLast()) {
			KeyValue pair = readSetting(cursor);
			VarApplication.cachedObjects.put(pair.getKey(), pair.getValue());
			// Builds one line per row, for example "1. speed = 40\r\n", and returns them joined.
			result = result + cursor.getString(0) + ". " + cursor.getString(1)
					+ " = " + cursor.getString(2) + "\r\n";

			cursor.moveToNext();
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

	/** Same as getString; DccApi and the screens call it under this name. */
	public String getStringOrDefault(String key, String default_value) {
		return getString(key, default_value);
	}

	/** Same as getString. */
	public String get(String key, String default_value) {
		return getString(key, default_value);
	}

	/** Same as getInt. */
	public int getIntOrDefault(String key, int default_value) {
		return getInt(key, default_value);
	}

	/** Same as putString; DccApi and the screens call it under this name. */
	public void setString(String key, String value) {
		putString(key, value);
	}

	/** Same as putString. */
	public void put(String key, String value) {
		putString(key, value);
	}

	/** Same as putInt. */
	public void setInt(String key, int value) {
		putInt(key, value);
	}
}
