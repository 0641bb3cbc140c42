/*
 * SQLiteOpenHelper singleton keyed by user id. get() works out the current user on every call;
 * when that user differs from the one the helper was opened for, it closes the old helper and
 * opens the new user's file. Callers therefore always reach the present user's database without
 * following sign-ins themselves. onCreate builds the message table, its index and the contact
 * table. The version is 1, and onUpgrade does nothing. All access to the instance is serialized by
 * the synchronized get.
 */
package fm.taolue.letu.im.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import fm.taolue.letu.factory.UserUtilsFactory;
import fm.taolue.letu.im.common.CCPAppManager;
import fm.taolue.letu.user.User;
import fm.taolue.letu.user.UserUtils;

/**
 * The SQLite store of the IM messages and contacts, one database per signed-in user
 * ("im_<member id>.db"), so that someone else signing in on the device sees none of them. The
 * user is the one signed in to the SDK (CCPAppManager.getClientUser), else the app's signed-in
 * user.
 */
class IMDatabase extends SQLiteOpenHelper {

	static final String TABLE_MESSAGE = "im_message";
	static final String TABLE_CONTACT = "im_contact";

	private static final int DATABASE_VERSION = 1;

	private static final String CREATE_MESSAGE = "CREATE TABLE " + TABLE_MESSAGE + " ("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "msgid TEXT UNIQUE, "
			+ "sessionId TEXT, "
			+ "sender TEXT, "
			+ "msgType INTEGER, "
			+ "direction INTEGER, "
			+ "sendStatus INTEGER, "
			+ "isRead INTEGER DEFAULT 0, "
			+ "isFire INTEGER DEFAULT 0, "
			+ "serverTime INTEGER, "
			+ "text TEXT, "
			+ "fileName TEXT, "
			+ "url TEXT, "
			+ "localPath TEXT, "
			+ "duration INTEGER DEFAULT 0)";

	/**
	 * The index matches lookups of one session ordered by time.
	 */
	private static final String CREATE_MESSAGE_INDEX = "CREATE INDEX im_message_session ON "
			+ TABLE_MESSAGE + " (sessionId, serverTime)";

	private static final String CREATE_CONTACT = "CREATE TABLE " + TABLE_CONTACT + " ("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "contactid TEXT UNIQUE, "
			+ "nickname TEXT, "
			+ "avatar TEXT, "
			+ "beBlack INTEGER DEFAULT 0, "
			+ "blackTo INTEGER DEFAULT 0)";

	private static IMDatabase sInstance;
	/**
	 * The user id sInstance was opened for, compared on every get.
	 */
	private static String sUserId;

	private IMDatabase(Context context, String userId) {
		// Characters outside letters, digits, _ and - become "_", so "a.b@c" gives the file
		// "im_a_b_c.db".
		super(context, "im_" + userId.replaceAll("[^A-Za-z0-9_-]", "_") + ".db", null,
				DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_MESSAGE);
		db.execSQL(CREATE_MESSAGE_INDEX);
		db.execSQL(CREATE_CONTACT);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * The database of the signed-in user, or null when nobody is signed in or the app has not
	 * started.
	 */
	static synchronized SQLiteDatabase get() {
		Context context = CCPAppManager.getContext();
		String userId = currentUserId(context);
		// Both are required; with a null context currentUserId consults only the SDK user.
		if (context == null || userId == null) {
			return null;
		}
		// A different user closes the previous helper before a new one is made for the new file.
		if (sInstance == null || !userId.equals(sUserId)) {
			if (sInstance != null) {
				sInstance.close();
			}
			sInstance = new IMDatabase(context, userId);
			sUserId = userId;
		}
		// The first getWritableDatabase on a new file creates it and runs onCreate.
		return sInstance.getWritableDatabase();
	}

	/**
	 * The member id of the signed-in user, or null.
	 */
	static String currentUserId(Context context) {
		User user = CCPAppManager.getClientUser();
		// Falls back to the app's own login only when the SDK user is missing or has no member id,
		// and only when a context is available to reach UserUtils.
		if ((user == null || user.getMemberId() == null) && context != null) {
			UserUtils userUtils = UserUtilsFactory.getUserUtilsInstance(context);
			user = userUtils.isLogin() ? userUtils.getUser() : null;
		}
		// An empty member id counts as nobody signed in.
		if (user == null || user.getMemberId() == null || user.getMemberId().length() == 0) {
			return null;
		}
		return user.getMemberId();
	}
}
