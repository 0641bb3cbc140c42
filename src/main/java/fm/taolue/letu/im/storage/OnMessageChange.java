package fm.taolue.letu.im.storage;

/**
 * Observer of the IM message store, registered through IMessageSqlManager.registerMsgObserver and
 * told when the messages of a session change.
 */
public interface OnMessageChange {

	/**
	 * The messages of the given session have changed.
	 */
	void onChanged(String sessionId);
}
