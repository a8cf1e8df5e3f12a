package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

/**
 * Wrapper around the messages database; only clearing is offered.
 */
public class MessageDataSource {

	
	private SQLiteDatabase db;
	private ListDbHelper dbHelper;
	private String[] columns = { 
			"_id",
			"msg" 
	};
	
	public MessageDataSource(Context context){
		dbHelper = new ListDbHelper(context);
	}
	
	public void open(){
		db = dbHelper.getWritableDatabase();
	}
	
	
	/**
	 * Any SQL error is printed and swallowed, so callers cannot tell if the delete ran.
	 */
	public void clearMessages(){
		Log.i("DB_TARIF", "DELETE ALL MESSAGES");
		try{
			db.execSQL("DELETE FROM list");
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Reopens the database, e.g. when a screen comes back.
	 */
	public void reload() {
		open();
	}

	/** Same as clearMessages; DebugPanel calls it under this name. */
	public void clear() {
		clearMessages();
	}
}
