/*
 * Carries one conversation row's data from the query that builds it to the list that shows it. It
 * has no logic, only fields with getters and setters.
 */
package fm.taolue.letu.im.ui.chatting.model;

/**
 * 会话：与一个人的聊天在会话列表中的一行，由 IMessageSqlManager.queryConversations 从消息库得出。
 */
public class Conversation {

	/** The other person's id, the session of the messages. */
	private String sessionId;
	/** The other person's name as known to the contacts, or null. */
	private String username;
	private String avatar;
	/** What the last message says (its text, or a word for its kind). */
	private String content;
	/** The ordinal of ECMessage.MessageStatus of the last message. */
	private int sendStatus;
	/** When the last message was sent or received, in milliseconds. */
	private long dateTime;
	/**
	 * How many messages in this session have not been read.
	 */
	private int unreadCount;

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * To get the status back, index ECMessage.MessageStatus.values() with this number. The setter
	 * does not check its range.
	 */
	public int getSendStatus() {
		return sendStatus;
	}

	public void setSendStatus(int sendStatus) {
		this.sendStatus = sendStatus;
	}

	public long getDateTime() {
		return dateTime;
	}

	public void setDateTime(long dateTime) {
		this.dateTime = dateTime;
	}

	public int getUnreadCount() {
		return unreadCount;
	}

	public void setUnreadCount(int unreadCount) {
		this.unreadCount = unreadCount;
	}
}
