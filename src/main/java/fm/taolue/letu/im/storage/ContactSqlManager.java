/*
 * Static access to the im_contact table of IMDatabase. All writes go through save, which updates
 * or inserts by contactid, so each setter changes only its own columns: saving a nickname leaves
 * beBlack as it was. Reads turn a row into ECContacts through read, which relies on the order of
 * COLUMNS.
 */
package fm.taolue.letu.im.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import fm.taolue.letu.im.ui.contact.ECContacts;

/**
 * 联系人库：聊天对象的昵称、头像，以及拉黑情况（对方是否拉黑了我 beBlack，我是否拉黑了对方 blackTo，
 * 1 为是，0 为否）。Kept in the signed-in user's IM database; without a signed-in user nothing is
 * kept and nothing is found.
 */
public class ContactSqlManager {

	/**
	 * read takes the values by index 0 to 4, so this order must match it.
	 */
	private static final String[] COLUMNS = { "contactid", "nickname", "avatar", "beBlack", "blackTo" };

	private ContactSqlManager() {
	}

	/**
	 * 记录对方是否把自己拉黑。
	 * @param contactId 对方的 id
	 * @param isBlack 1 为已拉黑，0 为没有
	 */
	public static void beBlack(String contactId, int isBlack) {
		ContentValues values = new ContentValues();
		// The value is stored as given; isBeBlack counts only 1 as blocked, so any other number
		// reads as not blocked.
		values.put("beBlack", isBlack);
		save(contactId, values);
	}

	/**
	 * 记录自己是否把对方拉黑。
	 * @param contactId 对方的 id
	 * @param isBlack 1 为已拉黑，0 为没有
	 */
	public static void blackTo(String contactId, int isBlack) {
		ContentValues values = new ContentValues();
		values.put("blackTo", isBlack);
		save(contactId, values);
	}

	/**
	 * Whether this person has put the signed-in user on the black list.
	 */
	public static boolean isBeBlack(String contactId) {
		ECContacts contact = getContact(contactId);
		// No row, no database or no signed-in user gives false, so sending is then not blocked.
		return contact != null && contact.getBeBlack() == 1;
	}

	/**
	 * 保存用户的昵称和头像（聊天前调用，会话列表和聊天页面用来显示对方）。
	 */
	public static void setUserBaseInfo(String userId, String nickname, String avatar) {
		ContentValues values = new ContentValues();
		values.put("nickname", nickname);
		// Both columns are overwritten, and a null value stores NULL over an earlier value.
		values.put("avatar", avatar);
		save(userId, values);
	}

	/**
	 * Keeps the contact with that name, unless a name is known for it already.
	 */
	public static void addContact(String contactId, String nickname) {
		ECContacts contact = getContact(contactId);
		// A missing row or a stored null or empty nickname takes the new name; a stored "Tom"
		// stays when this is called with another name.
		if (contact == null || TextUtils.isEmpty(contact.getNickname())) {
			ContentValues values = new ContentValues();
			values.put("nickname", nickname);
			save(contactId, values);
		}
	}

	/**
	 * The contact with that id, or null.
	 */
	public static ECContacts getContact(String contactId) {
		SQLiteDatabase db = IMDatabase.get();
		// A null id returns null without querying.
		if (db == null || contactId == null) {
			return null;
		}
		Cursor cursor = db.query(IMDatabase.TABLE_CONTACT, COLUMNS, "contactid = ?",
				new String[] { contactId }, null, null, null);
		try {
			// contactid is UNIQUE, so at most one row matches; moveToFirst is false when none
			// does.
			return cursor.moveToFirst() ? read(cursor) : null;
		} finally {
			cursor.close();
		}
	}

	/**
	 * 按用户名查找联系人：id 相同的优先，其次是 id 或昵称中含有它的第一个。Null when none matches.
	 */
	public static ECContacts getContactLikeUsername(String username) {
		SQLiteDatabase db = IMDatabase.get();
		if (db == null || TextUtils.isEmpty(username)) {
			return null;
		}
		// An exact id match wins over any partial match.
		ECContacts contact = getContact(username);
		if (contact != null) {
			return contact;
		}
		// Backslash is escaped first so the escapes added for % and _ aren't doubled; "a_b"
		// becomes "%a\_b%", which matches a literal underscore instead of any character.
		String like = "%" + username.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "%";
		Cursor cursor = db.query(IMDatabase.TABLE_CONTACT, COLUMNS,
				"contactid LIKE ? ESCAPE '\\' OR nickname LIKE ? ESCAPE '\\'",
				new String[] { like, like }, null, null, "_id", "1");
		try {
			return cursor.moveToFirst() ? read(cursor) : null;
		} finally {
			cursor.close();
		}
	}

	private static ECContacts read(Cursor cursor) {
		ECContacts contact = new ECContacts();
		contact.setContactid(cursor.getString(0));
		contact.setNickname(cursor.getString(1));
		contact.setAvatar(cursor.getString(2));
		contact.setBeBlack(cursor.getInt(3));
		contact.setBlackTo(cursor.getInt(4));
		return contact;
	}

	/**
	 * Updates the contact's row with the values, adding the row first when there is none.
	 */
	private static void save(String contactId, ContentValues values) {
		SQLiteDatabase db = IMDatabase.get();
		// Without a database or with an empty id the write is dropped silently.
		if (db == null || TextUtils.isEmpty(contactId)) {
			return;
		}
		// update returns the number of rows changed; 0 means the contact has no row yet. contactid
		// is added only for the insert, and this also changes the caller's ContentValues. Columns
		// not given in the insert take their defaults (0 for the black flags, NULL otherwise).
		if (db.update(IMDatabase.TABLE_CONTACT, values, "contactid = ?", new String[] { contactId }) == 0) {
			values.put("contactid", contactId);
			db.insert(IMDatabase.TABLE_CONTACT, null, values);
		}
	}
}
