/*
 * Describes one message about the user's posts: who sent it, what it says, when it was sent,
 * whether it has been read and which post it concerns. The whole PostObject is stored inside the
 * message, so a cached message list also carries each post with its images and comments.
 */
package fm.taolue.letu.social;

import java.io.Serializable;

/**
 * 社交圈消息: a comment on one of the user's posts. Lists of these are cached to a file, so it must
 * be serializable.
 */
public class SocialMsgObject implements Serializable {
	/**
	 * Must stay as it is for the cached message file to be read back; a mismatch makes
	 * readObjectFromFile return null.
	 */
	private static final long serialVersionUID = 2553504793112751471L;
	/** 消息ID */
	private String msgId;
	/** 发送者ID */
	private String senderId;
	/** 发送者昵称 */
	private String senderName;
	/** 发送者头像地址 */
	private String senderAvatar;
	/** 发送者性别 */
	private String senderGender;
	/** 发送者的登录平台 */
	private String senderPlatform;
	/** 内容 */
	private String content;
	/** 发送时间 */
	private String sendTime;
	/** 是否已读 */
	private boolean reviewed;
	/** 消息所针对的动态 */
	private PostObject postObject;

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public String getSenderId() {
		return senderId;
	}

	public void setSenderId(String senderId) {
		this.senderId = senderId;
	}

	public String getSenderName() {
		return senderName;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	public String getSenderAvatar() {
		return senderAvatar;
	}

	public void setSenderAvatar(String senderAvatar) {
		this.senderAvatar = senderAvatar;
	}

	public String getSenderGender() {
		return senderGender;
	}

	public void setSenderGender(String senderGender) {
		this.senderGender = senderGender;
	}

	public String getSenderPlatform() {
		return senderPlatform;
	}

	public void setSenderPlatform(String senderPlatform) {
		this.senderPlatform = senderPlatform;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getSendTime() {
		return sendTime;
	}

	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}

	/**
	 * Reads false, the default, until setReviewed(true) marks the message as read.
	 */
	public boolean isReviewed() {
		return reviewed;
	}

	public void setReviewed(boolean reviewed) {
		this.reviewed = reviewed;
	}

	public PostObject getPostObject() {
		return postObject;
	}

	/**
	 * The post is kept by reference, not copied, so edits to it show through this message.
	 */
	public void setPostObject(PostObject postObject) {
		this.postObject = postObject;
	}
}
