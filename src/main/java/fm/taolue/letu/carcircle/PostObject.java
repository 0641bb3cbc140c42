/*
 * Holds one post as the server sends it. Counts and times are kept as strings, and image urls
 * appear both as a single first entry and as full lists. Nested comments are PostObjects of the
 * same type, and local image files are carried for a post that has not been uploaded yet. Identity
 * rests on the id alone, through equals and hashCode.
 */
package fm.taolue.letu.carcircle;

import java.io.File;
import java.io.Serializable;
import java.util.List;

/**
 * 车友圈的一条动态 (or a comment on one). Cached inside CarCircleData and passed in intents, so it
 * must be serializable; two copies of the same post are equal when their ids match, which the lists
 * rely on when a changed post comes back from another screen.
 */
public class PostObject implements Serializable {
	/**
	 * Kept fixed so cached posts still read back; changing it breaks every cached file that holds
	 * PostObjects.
	 */
	private static final long serialVersionUID = 3692705689712596671L;
	/** 动态ID */
	private String id;
	/** 发布者ID */
	private String userId;
	/** 发布者昵称 */
	private String userName;
	/** 发布者头像地址 */
	private String userAvatar;
	/** 动态类型 */
	private String dynType;
	/** 是否是自己发布的 */
	private boolean self;
	/** 内容 */
	private String content;
	/** 发布时间 */
	private String time;
	/** 点赞数 */
	private String likeNum;
	/** 评论数 */
	private String commNum;
	/** 是否已关注发布者 */
	private boolean focus;
	/** 是否已拉黑发布者 */
	private boolean black;
	/** 是否已点赞 */
	private boolean liked;
	/** 发布者是否已认证 */
	private boolean certified;
	/** 是否是广告 */
	private boolean ad;
	/** 发布者是否是电台 */
	private boolean radioOrg;
	/** 发布者是否是机器人 */
	private boolean robot;
	/** 第一张图片地址 */
	private String imageUrl;
	/** 第一张缩略图地址 */
	private String thumbnail;
	/** 图片地址 */
	private List<String> imagesUrl;
	/** 缩略图地址 */
	private List<String> thumbnails;
	/** 唯一一张缩略图的宽度 */
	private String thumbWidth;
	/** 唯一一张缩略图的高度 */
	private String thumbHeight;
	/** 待上传的图片文件 */
	private List<File> images;
	/** 评论 */
	private List<PostObject> comments;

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

	public String getDynType() {
		return dynType;
	}

	public void setDynType(String dynType) {
		this.dynType = dynType;
	}

	public boolean isSelf() {
		return self;
	}

	public void setSelf(boolean self) {
		this.self = self;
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

	/**
	 * Kept as the string received, so callers that need a number must parse it.
	 */
	public String getLikeNum() {
		return likeNum;
	}

	public void setLikeNum(String likeNum) {
		this.likeNum = likeNum;
	}

	public String getCommNum() {
		return commNum;
	}

	public void setCommNum(String commNum) {
		this.commNum = commNum;
	}

	public boolean isFocus() {
		return focus;
	}

	public void setFocus(boolean focus) {
		this.focus = focus;
	}

	public boolean isBlack() {
		return black;
	}

	public void setBlack(boolean black) {
		this.black = black;
	}

	public boolean isLiked() {
		return liked;
	}

	public void setLiked(boolean liked) {
		this.liked = liked;
	}

	public boolean isCertified() {
		return certified;
	}

	public void setCertified(boolean certified) {
		this.certified = certified;
	}

	public boolean isAd() {
		return ad;
	}

	public void setAd(boolean ad) {
		this.ad = ad;
	}

	public boolean isRadioOrg() {
		return radioOrg;
	}

	public void setRadioOrg(boolean radioOrg) {
		this.radioOrg = radioOrg;
	}

	public boolean isRobot() {
		return robot;
	}

	public void setRobot(boolean robot) {
		this.robot = robot;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public List<String> getImagesUrl() {
		return imagesUrl;
	}

	public void setImagesUrl(List<String> imagesUrl) {
		this.imagesUrl = imagesUrl;
	}

	public List<String> getThumbnails() {
		return thumbnails;
	}

	public void setThumbnails(List<String> thumbnails) {
		this.thumbnails = thumbnails;
	}

	public String getThumbWidth() {
		return thumbWidth;
	}

	public void setThumbWidth(String thumbWidth) {
		this.thumbWidth = thumbWidth;
	}

	public String getThumbHeight() {
		return thumbHeight;
	}

	public void setThumbHeight(String thumbHeight) {
		this.thumbHeight = thumbHeight;
	}

	/**
	 * java.io.File is serializable, but the list implementation must be serializable as well
	 * whenever the post is serialized.
	 */
	public List<File> getImages() {
		return images;
	}

	public void setImages(List<File> images) {
		this.images = images;
	}

	/**
	 * Comments are PostObjects themselves, so serializing a post also writes its whole comment
	 * tree.
	 */
	public List<PostObject> getComments() {
		return comments;
	}

	public void setComments(List<PostObject> comments) {
		this.comments = comments;
	}

	@Override
	public boolean equals(Object o) {
		// A post is equal to itself by reference, even when its id is null.
		if (this == o) {
			return true;
		}
		// A post without an id equals only itself, so two unsaved posts with null ids never match.
		if (!(o instanceof PostObject) || id == null) {
			return false;
		}
		// Compares ids only, so other fields may differ. For example, a post with id "42" and
		// likeNum "3" equals a copy with id "42" and likeNum "4".
		return id.equals(((PostObject) o).id);
	}

	@Override
	public int hashCode() {
		// Hashes the id alone to stay consistent with equals. Posts with a null id all hash to 0
		// but still compare as unequal.
		return id == null ? 0 : id.hashCode();
	}
}
