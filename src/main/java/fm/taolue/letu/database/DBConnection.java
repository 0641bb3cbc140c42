/*
 * Opens the app's writable SQLite database through DBHelper on construction, which creates or
 * upgrades it as needed, and closes it on request.
 */
package fm.taolue.letu.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class DBConnection {
	private SQLiteDatabase db;
	
	public DBConnection(Context context) {
		DBHelper openHelper = new DBHelper(context);
		db = openHelper.getWritableDatabase();
	}
	
	public SQLiteDatabase getDatabase() {
		return db;
	}

	public void closeDB() {
		if (db != null)
			db.close();
	}
}
