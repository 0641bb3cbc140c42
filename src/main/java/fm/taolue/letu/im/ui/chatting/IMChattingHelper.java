/*
 * Receives chat messages from the SDK, hands each one on as an in-app broadcast, stores it, and
 * downloads voice files so they can be played from local storage. onReceivedMessage broadcasts
 * first, then for a voice message picks a local file and starts a download with this helper as
 * listener, then stores the message. onDownloadMessageComplete later updates the stored local path
 * and broadcasts again, or queues the message for checkDownFailMsg. Black-list notices are
 * ordinary text messages that parseBlackFlag recognises, both when broadcasting and when storing.
 * Every access to the failure list is synchronized on the list itself.
 */
package fm.taolue.letu.im.ui.chatting;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.yuntongxun.ecsdk.ECChatManager;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.ECMessageBody;
import com.yuntongxun.ecsdk.im.ECFileMessageBody;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;

import fm.taolue.letu.im.common.CCPAppManager;
import fm.taolue.letu.im.storage.ContactSqlManager;
import fm.taolue.letu.im.storage.IMessageSqlManager;
import fm.taolue.letu.user.User;
import fm.taolue.letu.util.Constant;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 接收本机的聊天消息（由 SDKCoreHelper 设为 ECDevice 的消息监听），并发送拉黑通知。
 *
 * Every message received is handed on as an ACTION_RECEIVE_MESSAGE broadcast within the app. A
 * voice message is first given a local file under Constant.MSG_FILE_PATH and downloaded there;
 * once a download (this one, or one started from the chat screen with this helper as listener)
 * has finished, the message is broadcast again with its new local path. Failed downloads are kept
 * until checkDownFailMsg retries them.
 *
 * A received message is also kept in IMessageSqlManager (unread), and a black-list notice is
 * recorded with ContactSqlManager.beBlack instead. The copy of this user's own message to someone
 * else, which the SDK hands back to this device, is not kept a second time.
 */
public class IMChattingHelper implements ECDevice.OnChatReceiveListener, ECChatManager.OnDownloadMessageListener {

	private static final String TAG = "IMChattingHelper";

	/**
	 * The SDK error code counted as success. Any other code is a failure, and so is a null error
	 * in a download completion.
	 */
	private static final int SUCCESS = 200;

	/**
	 * Broadcast for a received message. Its extras are named like the columns of the message
	 * store: EXTRA_SESSION_ID (the sender), EXTRA_MSG_ID, EXTRA_MSG_TYPE (the ordinal of
	 * ECMessage.Type), and EXTRA_TEXT for a text message or EXTRA_URL and EXTRA_LOCAL_PATH for a
	 * file. A black-list notice carries instead the int extra ChattingActivity.CHAT_BLACK: 1 when
	 * the sender has put this user on the black list, 0 when taken off.
	 */
	public static final String ACTION_RECEIVE_MESSAGE = "com.yuntongxun.im.receive_message";
	public static final String EXTRA_SESSION_ID = "sessionId";
	public static final String EXTRA_MSG_ID = "msgid";
	public static final String EXTRA_MSG_TYPE = "msgType";
	public static final String EXTRA_TEXT = "text";
	public static final String EXTRA_URL = "url";
	public static final String EXTRA_LOCAL_PATH = "localPath";

	/**
	 * The text of a black-list notice is this prefix followed by the flag, for example
	 * "chat_black:1".
	 */
	private static final String BLACK_PREFIX = ChattingActivity.CHAT_BLACK + ":";

	/**
	 * Built lazily under the class lock in getInstance. The constructor is private, so this is the
	 * only instance.
	 */
	private static IMChattingHelper sInstance;

	/**
	 * The version of the user's profile on the server, as answered by ECDevice.setPersonInfo.
	 */
	public int mServicePersonVersion = 0;

	/** Messages whose file download failed, waiting for checkDownFailMsg. */
	private final List<ECMessage> mDownFailMsgs = new ArrayList<ECMessage>();

	private IMChattingHelper() {
	}

	public static synchronized IMChattingHelper getInstance() {
		if (sInstance == null) {
			sInstance = new IMChattingHelper();
		}
		return sInstance;
	}

	/**
	 * Whether offline messages are being synchronized now. The SDK hands every message to the
	 * receive listener as soon as it is sent and keeps none offline, so there is never such a
	 * sync: always false.
	 */
	public static boolean isSyncOffline() {
		return false;
	}

	/**
	 * 重新下载之前下载失败的消息文件。A download that fails again is kept for the next call.
	 */
	public static void checkDownFailMsg() {
		IMChattingHelper helper = getInstance();
		List<ECMessage> msgs;
		// Copy and clear under the lock, then start the downloads outside it. A completion that
		// arrives while the retries are being started can then add to the emptied list without
		// changing the list this loop walks.
		synchronized (helper.mDownFailMsgs) {
			msgs = new ArrayList<ECMessage>(helper.mDownFailMsgs);
			helper.mDownFailMsgs.clear();
		}
		for (ECMessage msg : msgs) {
			ECDevice.getECChatManager().downloadMediaMessage(msg, helper);
		}
	}

	/**
	 * 发送拉黑通知
	 * @param to 对方的 id
	 * @param msgType 1 为拉黑，0 为移出黑名单
	 */
	public static void sendBlackMsg(String to, int msgType) {
		ECMessage msg = ECMessage.createECMessage(ECMessage.Type.TXT);
		msg.setTo(to);
		// When it arrives, parseBlackFlag reads any text made of this prefix followed by an
		// integer as a notice, and the text is never stored as a chat message.
		msg.setBody(new ECTextMessageBody(BLACK_PREFIX + msgType));
		ECDevice.getECChatManager().sendMessage(msg, new ECChatManager.OnSendMessageListener() {
			@Override
			public void onSendMessageComplete(ECError error, ECMessage message) {
				// A failed send is only logged; it is not retried and the caller is not told.
				if (error.errorCode != SUCCESS) {
					Log.w(TAG, "black-list notice to " + message.getTo() + " not sent: " + error);
				}
			}
		});
	}

	@Override
	public void onReceivedMessage(ECMessage msg) {
		if (msg == null) {
			return;
		}
		// Broadcast before the download starts, so the chat screen can show the row at once with
		// its remote url. A finished download sends a second broadcast that carries the local
		// path.
		sendReceiveBroadcast(msg);
		if (msg.getType() == ECMessage.Type.VOICE && msg.getBody() instanceof ECFileMessageBody) {
			// A voice message is played from its local file, so it is downloaded at once.
			ECFileMessageBody body = (ECFileMessageBody) msg.getBody();
			// resolveMessageFile gives null for a missing name or one that leads out of the
			// message folder. Then no local path is set and no download starts, but the message is
			// still broadcast and stored.
			File file = resolveMessageFile(body.getFileName());
			if (file != null) {
				// Set on the body before the download starts and before storeReceivedMessage runs
				// below. onDownloadMessageComplete reads this same value back to update the store.
				body.setLocalUrl(file.getAbsolutePath());
				ECDevice.getECChatManager().downloadMediaMessage(msg, this);
			}
		}
		storeReceivedMessage(msg);
	}

	/**
	 * Keeps the received message, or records the black-list notice it is.
	 */
	private static void storeReceivedMessage(ECMessage msg) {
		// With nobody signed in, myId is null, the echo check below is skipped and every message
		// is kept.
		User me = CCPAppManager.getClientUser();
		String myId = me == null ? null : me.getMemberId();
		// Skips this user's own outgoing message sent back by the SDK. With myId "a", a message
		// from "a" to "b" is skipped, while one from "a" to "a" is kept.
		if (myId != null && myId.equals(msg.getForm()) && !myId.equals(msg.getTo())) {
			return;
		}
		Integer black = null;
		if (msg.getBody() instanceof ECTextMessageBody) {
			black = parseBlackFlag(((ECTextMessageBody) msg.getBody()).getMessage());
		}
		// A notice updates only the contact table, so it never appears in the conversation as a
		// message.
		if (black != null) {
			ContactSqlManager.beBlack(msg.getForm(), black.intValue());
		} else {
			IMessageSqlManager.insertIMessage(msg, 0);
		}
	}

	@Override
	public void onDownloadMessageComplete(ECError error, ECMessage message) {
		if (message == null) {
			return;
		}
		// A null error counts as a failure and queues the message for a retry.
		if (error != null && error.errorCode == SUCCESS) {
			if (message.getBody() instanceof ECFileMessageBody) {
				// The stored row is found by msgId. Only file bodies have a local path to record.
				IMessageSqlManager.updateLocalPath(message.getMsgId(),
						((ECFileMessageBody) message.getBody()).getLocalUrl());
			}
			sendReceiveBroadcast(message);
		} else {
			Log.w(TAG, "download of message " + message.getMsgId() + " failed: " + error);
			synchronized (mDownFailMsgs) {
				// contains relies on ECMessage.equals, so repeated failures of the same message
				// are kept out only as far as that method matches them.
				if (!mDownFailMsgs.contains(message)) {
					mDownFailMsgs.add(message);
				}
			}
		}
	}

	private static void sendReceiveBroadcast(ECMessage msg) {
		// Without a context, nothing is broadcast for this message, but the caller still stores
		// it.
		Context context = CCPAppManager.getContext();
		if (context == null) {
			Log.w(TAG, "no context, message " + msg.getMsgId() + " not handed on");
			return;
		}
		Intent intent = new Intent(ACTION_RECEIVE_MESSAGE);
		// Limits delivery to receivers in this app's own package.
		intent.setPackage(context.getPackageName());
		intent.putExtra(EXTRA_SESSION_ID, msg.getForm());
		intent.putExtra(EXTRA_MSG_ID, msg.getMsgId());
		// An ordinal, so a receiver needs ECMessage.Type.values() to turn it back into a type.
		intent.putExtra(EXTRA_MSG_TYPE, msg.getType().ordinal());
		ECMessageBody body = msg.getBody();
		if (body instanceof ECTextMessageBody) {
			String text = ((ECTextMessageBody) body).getMessage();
			Integer black = parseBlackFlag(text);
			if (black != null) {
				intent.putExtra(ChattingActivity.CHAT_BLACK, black.intValue());
			} else {
				intent.putExtra(EXTRA_TEXT, text);
			}
		} else if (body instanceof ECFileMessageBody) {
			ECFileMessageBody file = (ECFileMessageBody) body;
			intent.putExtra(EXTRA_URL, file.getRemoteUrl());
			intent.putExtra(EXTRA_LOCAL_PATH, file.getLocalUrl());
		}
		context.sendBroadcast(intent);
	}

	/**
	 * The flag of a black-list notice, or null when the text is not one.
	 */
	private static Integer parseBlackFlag(String text) {
		// With the prefix followed by "0" the result is 0. Followed by "abc" or " 1",
		// Integer.valueOf throws and the result is null, because it does not trim spaces.
		if (text == null || !text.startsWith(BLACK_PREFIX)) {
			return null;
		}
		try {
			return Integer.valueOf(text.substring(BLACK_PREFIX.length()));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * The file of that name under Constant.MSG_FILE_PATH, or null when the name would lead out
	 * of it.
	 */
	private static File resolveMessageFile(String fileName) {
		if (fileName == null) {
			return null;
		}
		// Canonical paths resolve ".." segments, and the separator is added so that a sibling
		// folder whose name merely begins with the base name fails. For example, if the base is
		// /d/msg, the name "../msg2/a" becomes /d/msg2/a, which does not start with "/d/msg/".
		File file = new File(Constant.MSG_FILE_PATH, fileName);
		try {
			String basePath = new File(Constant.MSG_FILE_PATH, ".").getCanonicalPath();
			if (file.getCanonicalPath().startsWith(basePath + File.separator)) {
				return file;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
}
