/*
 * Holds the two values needed to show one chat picture. They are set through plain setters with no
 * checks, so either may be null.
 */
package fm.taolue.letu.im.ui.chatting;

/**
 * One picture of a chat, as shown by CCPAppManager.startChattingImageViewAction: the local id of
 * its message and the address to load it from (the remote url, or the local path when there is
 * none).
 */
public class ViewImageInfo {

	private String msgLocalId;
	private String picurl;

	public String getMsgLocalId() {
		return msgLocalId;
	}

	public void setMsgLocalId(String msgLocalId) {
		this.msgLocalId = msgLocalId;
	}

	public String getPicurl() {
		return picurl;
	}

	public void setPicurl(String picurl) {
		this.picurl = picurl;
	}
}
