/*
 * Defines the SQLite schema of taolue.db: four tables for track praise, radio praise, collected
 * tracks and ad statistics. SQLiteOpenHelper calls onCreate for a new database and onUpgrade when
 * the stored version is below DATABASE_VERSION.
 */
package fm.taolue.letu.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

	public final static String TABLE_COLLECTION = "collection";
	public final static String TABLE_PRAISE = "praise";
	public static final String TABLE_RADIO_PRAISE = "radio_praise";
	public final static String TABLE_AD_STAT = "adstat";
	private final static String DATABASE_NAME = "taolue.db";
	/**
	 * Raising this makes SQLiteOpenHelper run onUpgrade on existing databases, so a matching case
	 * must be added there.
	 */
	private final static int DATABASE_VERSION = 2;

	private final static String CREATE_PRAISE = "create table praise ("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, " + "trackID INTEGER, "
			+ "categoryID INTEGER, " + "userID INTEGER)";
	
	private final static String CREATE_RADIO_PRAISE = "create table radio_praise ("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, " + "radioID INTEGER, "
			+ "userID INTEGER)";

	private final static String CREATE_COLLECTION = "create table collection("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "trackName VARCHAR, " + "trackID INTEGER, "
			+ "categoryID INTEGER, " + "categoryName VARCHAR, "
			+ "showTime VARCHAR, " + "audioUrl VARCHAR, "
			+ "coverUrl VARCHAR, " + "duration INTEGER, "
			+ "siteUrl VARCHAR, " + "userID INTEGER)";
	
	private final static String CREATE_AD_STAT = "create table adstat("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, " + "adId INTEGER, "
			+ "displayDate VARCHAR, " + "displayCount INTEGER)";

	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_PRAISE);
		db.execSQL(CREATE_RADIO_PRAISE);
		db.execSQL(CREATE_COLLECTION);
		db.execSQL(CREATE_AD_STAT);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Applies each version's step in turn, from the one after oldVersion up to newVersion; for
		// example, going from 1 to 2 runs only case 2, which adds the adstat table. A new install
		// never reaches here, so onCreate must also hold every table a case adds.
		for (int version = oldVersion + 1; version <= newVersion; version++) {
			switch (version) {
			case 2:
				db.execSQL(CREATE_AD_STAT);
				break;
			}
		}
	}
}
