/*
 * Holds one comment whose commentType decides which fields matter: content for TEXT, and audioUrl,
 * audioPath and duration for VOICE. The setters do not check this pairing, so readers should
 * switch on commentType first.
 */
package fm.taolue.letu.comment;

/**
 * 一条评论, either text (content) or voice (audioUrl from the server, audioPath for a local
 * recording).
 */
public class Comment {
	/** 评论类型 */
	public enum CommentType {
		/**
		 * A switch over CommentType has only these two cases, plus null when the type was never
		 * set.
		 */
		TEXT, VOICE
	}

	/** 评论ID */
	private int id;
	/** 评论类型 */
	private CommentType commentType;
	/** 文字内容 */
	private String content;
	/** 语音地址 */
	private String audioUrl;
	/** 本地语音文件路径 */
	private String audioPath;
	/** 语音时长 (秒) */
	private int duration;
	/** 发表时间 */
	private String time;
	/** 发表者ID */
	private String userId;
	/** 发表者昵称 */
	private String userName;
	/** 发表者头像地址 */
	private String userPhotoUrl;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * Returns null until setCommentType is called, since no default is assigned.
	 */
	public CommentType getCommentType() {
		return commentType;
	}

	public void setCommentType(CommentType commentType) {
		this.commentType = commentType;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getAudioUrl() {
		return audioUrl;
	}

	public void setAudioUrl(String audioUrl) {
		this.audioUrl = audioUrl;
	}

	public String getAudioPath() {
		return audioPath;
	}

	public void setAudioPath(String audioPath) {
		this.audioPath = audioPath;
	}

	public int getDuration() {
		return duration;
	}

	/**
	 * An int count of seconds, 0 when unset; for example, a 12-second recording stores 12.
	 */
	public void setDuration(int duration) {
		this.duration = duration;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserPhotoUrl() {
		return userPhotoUrl;
	}

	public void setUserPhotoUrl(String userPhotoUrl) {
		this.userPhotoUrl = userPhotoUrl;
	}
}
