/*
 * A plain holder attached to the clickable views of a row, so that one shared click listener can
 * tell which message was touched and what to do.
 */
package fm.taolue.letu.im.ui.chatting.model;

import com.yuntongxun.ecsdk.ECMessage;

/**
 * The tag of a clickable part of a chat row, read by ChattingListClickListener: the message of the
 * row, its position in the list and what a click does.
 */
public class ViewHolderTag {

	/** Opens the file (or video) of the message. */
	public static final int TYPE_FILE = 1;
	/** Plays or stops the voice message. */
	public static final int TYPE_VOICE = 2;
	/** Shows the picture among all pictures of the chat. */
	public static final int TYPE_IMAGE = 3;
	/** Offers to send a failed message again. */
	public static final int TYPE_RESEND = 4;

	public ECMessage detail;
	/**
	 * The index of the row in the chat list.
	 */
	public int position;
	/**
	 * One of the TYPE_ constants. The fields are public and unchecked, so any int can be stored.
	 */
	public int type;

	public ViewHolderTag(ECMessage detail, int position, int type) {
		this.detail = detail;
		this.position = position;
		this.type = type;
	}
}
