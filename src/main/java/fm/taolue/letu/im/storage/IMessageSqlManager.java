package fm.taolue.letu.im.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.ECMessageBody;
import com.yuntongxun.ecsdk.im.ECFileMessageBody;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;
import com.yuntongxun.ecsdk.im.ECVideoMessageBody;
import com.yuntongxun.ecsdk.im.ECVoiceMessageBody;

import fm.taolue.letu.im.ui.chatting.model.Conversation;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 消息库：本机收发的聊天消息，按会话（对方的 id）保存在登录用户的 IM 数据库中，并通知观察者
 * （OnMessageChange，在主线程）哪个会话的消息变了。
 *
 * A row's columns: msgid, sessionId (the other person), sender, msgType (the ordinal of
 * ECMessage.Type), direction (the ordinal of ECMessage.Direction), sendStatus (the ordinal of
 * ECMessage.MessageStatus), isRead (0 for a received message not yet seen in its chat), isFire
 * (阅后即焚), serverTime (milliseconds), text, fileName, url (the remote address of a file),
 * localPath and duration (of a voice message, in seconds; 0 when unknown). Without a signed-in
 * user nothing is kept and nothing is found.
 */
public class IMessageSqlManager {

	/** The messages kept or rebuilt in this process, by id, at most this many. */
	private static final int MAX_CACHED = 200;

	private static final List<OnMessageChange> sObservers = new ArrayList<OnMessageChange>();

	private static final Map<String, ECMessage> sMessages = new LinkedHashMap<String, ECMessage>(16, 0.75f, true) {
		private static final long serialVersionUID = 1L;

		@Override
		protected boolean removeEldestEntry(Map.Entry<String, ECMessage> eldest) {
			return size() > MAX_CACHED;
		}
	};

	private IMessageSqlManager() {
	}

	public static void registerMsgObserver(OnMessageChange observer) {
		synchronized (sObservers) {
			if (observer != null && !sObservers.contains(observer)) {
				sObservers.add(observer);
			}
		}
	}

	public static void unregisterMsgObserver(OnMessageChange observer) {
		synchronized (sObservers) {
			sObservers.remove(observer);
		}
	}

	/**
	 * Tells every observer, on the main thread, that the messages of the session have changed.
	 */
	private static void notifyMsgChanged(final String sessionId) {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					notifyMsgChanged(sessionId);
				}
			});
			return;
		}
		List<OnMessageChange> observers;
		synchronized (sObservers) {
			observers = new ArrayList<OnMessageChange>(sObservers);
		}
		for (OnMessageChange observer : observers) {
			observer.onChanged(sessionId);
		}
	}

	/**
	 * 保存一条消息：发出的记在收信人的会话里（已读），收到的记在发信人的会话里（未读）。A message already
	 * kept (same id) is left as it is.
	 *
	 * @param duration 语音的秒数，不知道时为 0
	 * @return the row id, or -1 when it was not kept
	 */
	public static long insertIMessage(ECMessage msg, int duration) {
		SQLiteDatabase db = IMDatabase.get();
		if (db == null || msg == null || msg.getMsgId() == null) {
			return -1;
		}
		boolean received = msg.getDirection() == ECMessage.Direction.RECEIVE;
		String sessionId = received ? msg.getForm() : msg.getTo();
		if (TextUtils.isEmpty(sessionId)) {
			return -1;
		}
		ContentValues values = new ContentValues();
		values.put("msgid", msg.getMsgId());
		values.put("sessionId", sessionId);
		values.put("sender", msg.getForm());
		values.put("msgType", msg.getType().ordinal());
		values.put("direction", msg.getDirection().ordinal());
		values.put("sendStatus", msg.getMsgStatus().ordinal());
		values.put("isRead", received ? 0 : 1);
		values.put("serverTime", System.currentTimeMillis());
		values.put("duration", duration);
		ECMessageBody body = msg.getBody();
		if (body instanceof ECTextMessageBody) {
			values.put("text", ((ECTextMessageBody) body).getMessage());
		} else if (body instanceof ECFileMessageBody) {
			ECFileMessageBody file = (ECFileMessageBody) body;
			values.put("fileName", file.getFileName());
			values.put("url", file.getRemoteUrl());
			values.put("localPath", file.getLocalUrl());
		}
		long rowId = db.insertWithOnConflict(IMDatabase.TABLE_MESSAGE, null, values,
				SQLiteDatabase.CONFLICT_IGNORE);
		if (rowId != -1) {
			synchronized (sMessages) {
				sMessages.put(msg.getMsgId(), msg);
			}
			notifyMsgChanged(sessionId);
		}
		return rowId;
	}

	/**
	 * Records the send status of the message (an ordinal of ECMessage.MessageStatus).
	 */
	public static void updateIMessageSendStatus(String msgId, int sendStatus) {
		ContentValues values = new ContentValues();
		values.put("sendStatus", sendStatus);
		update(msgId, values);
	}

	/**
	 * Records where the file of the message is kept on this device.
	 */
	public static void updateLocalPath(String msgId, String localPath) {
		ContentValues values = new ContentValues();
		values.put("localPath", localPath);
		update(msgId, values);
	}

	private static void update(String msgId, ContentValues values) {
		SQLiteDatabase db = IMDatabase.get();
		if (db == null || msgId == null) {
			return;
		}
		if (db.update(IMDatabase.TABLE_MESSAGE, values, "msgid = ?", new String[] { msgId }) > 0) {
			notifyMsgChanged(getSessionId(db, msgId));
		}
	}

	public static void deleteIMessage(String msgId) {
		SQLiteDatabase db = IMDatabase.get();
		if (db == null || msgId == null) {
			return;
		}
		String sessionId = getSessionId(db, msgId);
		if (db.delete(IMDatabase.TABLE_MESSAGE, "msgid = ?", new String[] { msgId }) > 0) {
			synchronized (sMessages) {
				sMessages.remove(msgId);
			}
			notifyMsgChanged(sessionId);
		}
	}

	private static String getSessionId(SQLiteDatabase db, String msgId) {
		Cursor cursor = db.query(IMDatabase.TABLE_MESSAGE, new String[] { "sessionId" }, "msgid = ?",
				new String[] { msgId }, null, null, null);
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	/**
	 * 会话的全部消息，按时间先后。The caller closes the cursor. Null without a signed-in user.
	 */
	public static Cursor queryIMessageCursor(String sessionId) {
		SQLiteDatabase db = IMDatabase.get();
		if (db == null || sessionId == null) {
			return null;
		}
		return db.query(IMDatabase.TABLE_MESSAGE, null, "sessionId = ?", new String[] { sessionId },
				null, null, "serverTime, _id");
	}

	/**
	 * Marks every received message of the session read.
	 */
	public static void setIMessageRead(String sessionId) {
		SQLiteDatabase db = IMDatabase.get();
		if (db == null || sessionId == null) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put("isRead", 1);
		if (db.update(IMDatabase.TABLE_MESSAGE, values, "sessionId = ? AND isRead = 0",
				new String[] { sessionId }) > 0) {
			notifyMsgChanged(sessionId);
		}
	}

	/**
	 * 所有会话中未读消息的条数。
	 */
	public static int qureyAllSessionUnreadCount() {
		SQLiteDatabase db = IMDatabase.get();
		if (db == null) {
			return 0;
		}
		Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM " + IMDatabase.TABLE_MESSAGE + " WHERE isRead = 0", null);
		try {
			return cursor.moveToFirst() ? cursor.getInt(0) : 0;
		} finally {
			cursor.close();
		}
	}

	/**
	 * 是否为阅后即焚的消息。
	 */
	public static boolean isFireMsg(String msgId) {
		SQLiteDatabase db = IMDatabase.get();
		if (db == null || msgId == null) {
			return false;
		}
		Cursor cursor = db.query(IMDatabase.TABLE_MESSAGE, new String[] { "isFire" }, "msgid = ?",
				new String[] { msgId }, null, null, null);
		try {
			return cursor.moveToFirst() && cursor.getInt(0) == 1;
		} finally {
			cursor.close();
		}
	}

	/**
	 * 会话列表：每个会话的最后一条消息和未读数，最近的在前，附带联系人的昵称和头像。
	 */
	public static List<Conversation> queryConversations() {
		List<Conversation> conversations = new ArrayList<Conversation>();
		SQLiteDatabase db = IMDatabase.get();
		if (db == null) {
			return conversations;
		}
		String sql = "SELECT m.sessionId, m.msgType, m.sendStatus, m.serverTime, m.text, c.nickname, c.avatar,"
				+ " (SELECT COUNT(*) FROM " + IMDatabase.TABLE_MESSAGE
				+ " u WHERE u.sessionId = m.sessionId AND u.isRead = 0)"
				+ " FROM " + IMDatabase.TABLE_MESSAGE + " m LEFT JOIN " + IMDatabase.TABLE_CONTACT
				+ " c ON c.contactid = m.sessionId"
				+ " WHERE m._id = (SELECT l._id FROM " + IMDatabase.TABLE_MESSAGE
				+ " l WHERE l.sessionId = m.sessionId ORDER BY l.serverTime DESC, l._id DESC LIMIT 1)"
				+ " ORDER BY m.serverTime DESC, m._id DESC";
		Cursor cursor = db.rawQuery(sql, null);
		try {
			while (cursor.moveToNext()) {
				Conversation conversation = new Conversation();
				conversation.setSessionId(cursor.getString(0));
				conversation.setSendStatus(cursor.getInt(2));
				conversation.setDateTime(cursor.getLong(3));
				conversation.setContent(getSummary(cursor.getInt(1), cursor.getString(4)));
				conversation.setUsername(cursor.getString(5));
				conversation.setAvatar(cursor.getString(6));
				conversation.setUnreadCount(cursor.getInt(7));
				conversations.add(conversation);
			}
		} finally {
			cursor.close();
		}
		return conversations;
	}

	/**
	 * What a message of that kind says in one line: its text, or a word for its kind.
	 */
	private static String getSummary(int msgType, String text) {
		if (msgType == ECMessage.Type.TXT.ordinal()) {
			return text;
		} else if (msgType == ECMessage.Type.VOICE.ordinal()) {
			return "[语音]";
		} else if (msgType == ECMessage.Type.IMAGE.ordinal()) {
			return "[图片]";
		} else if (msgType == ECMessage.Type.VIDEO.ordinal()) {
			return "[视频]";
		} else if (msgType == ECMessage.Type.LOCATION.ordinal()) {
			return "[位置]";
		}
		return "[文件]";
	}

	/**
	 * 当前行（queryIMessageCursor 的结果）的消息。A message kept in this process is returned as it
	 * was sent or received; an older one is rebuilt from the row with its type, recipient and body
	 * (the SDK gives no way to set its id, sender, direction or status: read those from the row).
	 */
	public static ECMessage getMessage(Cursor cursor) {
		String msgId = cursor.getString(cursor.getColumnIndexOrThrow("msgid"));
		synchronized (sMessages) {
			ECMessage cached = sMessages.get(msgId);
			if (cached != null) {
				return cached;
			}
		}
		ECMessage.Type type = ECMessage.Type.values()[cursor.getInt(cursor.getColumnIndexOrThrow("msgType"))];
		ECMessage msg = ECMessage.createECMessage(type);
		boolean received = cursor.getInt(cursor.getColumnIndexOrThrow("direction")) == ECMessage.Direction.RECEIVE.ordinal();
		msg.setTo(received ? IMDatabase.currentUserId(null) : cursor.getString(cursor.getColumnIndexOrThrow("sessionId")));
		if (type == ECMessage.Type.TXT || type == ECMessage.Type.LOCATION || type == ECMessage.Type.CALL) {
			msg.setBody(new ECTextMessageBody(cursor.getString(cursor.getColumnIndexOrThrow("text"))));
		} else {
			String localPath = cursor.getString(cursor.getColumnIndexOrThrow("localPath"));
			String fileName = cursor.getString(cursor.getColumnIndexOrThrow("fileName"));
			File file = !TextUtils.isEmpty(localPath) ? new File(localPath) : new File(fileName == null ? "" : fileName);
			ECFileMessageBody body;
			if (type == ECMessage.Type.VOICE) {
				body = new ECVoiceMessageBody(file);
			} else if (type == ECMessage.Type.VIDEO) {
				body = new ECVideoMessageBody(file);
			} else {
				body = new ECFileMessageBody(file);
			}
			body.setLocalUrl(localPath);
			body.setRemoteUrl(cursor.getString(cursor.getColumnIndexOrThrow("url")));
			msg.setBody(body);
		}
		return msg;
	}
}
