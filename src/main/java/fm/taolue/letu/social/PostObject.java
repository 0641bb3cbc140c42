/*
 * Describes one post in the social circle together with its author, its text, voice and images,
 * its place and its comments. Comments are PostObjects themselves, held in comments, and a comment
 * that answers someone fills the tar fields with that person's id, name and platform. Getters hand
 * out the stored lists themselves rather than copies, so a change to a returned list changes the
 * post.
 */
package fm.taolue.letu.social;

import java.io.File;
import java.io.Serializable;
import java.util.List;

/**
 * 社交圈的一条动态, a comment on one, or a nearby user's latest post. Passed in intents, so it
 * must be serializable.
 */
public class PostObject implements Serializable {
	/**
	 * Changing this breaks reading posts serialized earlier, including those nested inside cached
	 * SocialMsgObject lists.
	 */
	private static final long serialVersionUID = -3654081275040155407L;
	/** 动态ID */
	private String id;
	/** 发布者ID */
	private String userId;
	/** 发布者昵称 */
	private String userName;
	/** 发布者头像地址 */
	private String userAvatar;
	/** 发布者性别 */
	private String userGender;
	/** 发布者的登录平台 */
	private String platform;
	/** 内容 */
	private String content;
	/** 发布时间 */
	private String time;
	/** 语音地址 */
	private String audioUrl;
	/** 语音时长 (秒) */
	private int duration;
	/** 第一张图片地址 */
	private String imageUrl;
	/** 图片地址 */
	private List<String> imagesUrl;
	/** 待上传的图片文件 */
	private List<File> images;
	/** 评论 */
	private List<PostObject> comments;
	/** 被回复者ID */
	private String tarUserId;
	/** 被回复者昵称 */
	private String tarUserName;
	/** 被回复者的登录平台 */
	private String tarPlatform;
	/** 是否是回复 */
	private boolean tarStatus;
	/** 纬度 */
	private double latitude;
	/** 经度 */
	private double longitude;
	/** 发布者是否是机器人 */
	private boolean robot;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

	public String getUserAvatar() {
		return userAvatar;
	}

	public void setUserAvatar(String userAvatar) {
		this.userAvatar = userAvatar;
	}

	public String getUserGender() {
		return userGender;
	}

	public void setUserGender(String userGender) {
		this.userGender = userGender;
	}

	public String getPlatform() {
		return platform;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getAudioUrl() {
		return audioUrl;
	}

	public void setAudioUrl(String audioUrl) {
		this.audioUrl = audioUrl;
	}

	/**
	 * Stays 0, the int default, for a post with no voice.
	 */
	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	/**
	 * Holds only the first image's address; the full set is in imagesUrl, and nothing here keeps
	 * the two in step.
	 */
	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public List<String> getImagesUrl() {
		return imagesUrl;
	}

	public void setImagesUrl(List<String> imagesUrl) {
		this.imagesUrl = imagesUrl;
	}

	public List<File> getImages() {
		return images;
	}

	/**
	 * The list is kept by reference and serialized with the post, so it must be a serializable
	 * list such as ArrayList; otherwise writing the post throws NotSerializableException.
	 */
	public void setImages(List<File> images) {
		this.images = images;
	}

	public List<PostObject> getComments() {
		return comments;
	}

	/**
	 * Comments nest: each one may carry its own comments list, and serializing the post writes the
	 * whole tree.
	 */
	public void setComments(List<PostObject> comments) {
		this.comments = comments;
	}

	public String getTarUserId() {
		return tarUserId;
	}

	public void setTarUserId(String tarUserId) {
		this.tarUserId = tarUserId;
	}

	public String getTarUserName() {
		return tarUserName;
	}

	public void setTarUserName(String tarUserName) {
		this.tarUserName = tarUserName;
	}

	public String getTarPlatform() {
		return tarPlatform;
	}

	public void setTarPlatform(String tarPlatform) {
		this.tarPlatform = tarPlatform;
	}

	public boolean isTarStatus() {
		return tarStatus;
	}

	public void setTarStatus(boolean tarStatus) {
		this.tarStatus = tarStatus;
	}

	/**
	 * Coordinates that were never set read 0.0, the Java default, which is also a valid position.
	 */
	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public boolean isRobot() {
		return robot;
	}

	public void setRobot(boolean robot) {
		this.robot = robot;
	}
}
