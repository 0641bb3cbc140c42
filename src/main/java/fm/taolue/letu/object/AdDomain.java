/*
 * Serializable value object for an ad. It holds display text and images, what a tap opens (type
 * with a target URL, track or category id), whether sign-in is needed, and the period the ad is
 * shown. It has no logic; it is filled by setters and read through getters.
 */
package fm.taolue.letu.object;

import java.io.Serializable;

/**
 * 广告: one ad or poster. Ids are kept as the text the server sends, and the shown period is in
 * milliseconds. Cached inside AdData, HomePosterData and other cache objects.
 */
public class AdDomain implements Serializable {
	/**
	 * Changing this makes earlier cached copies fail to deserialize.
	 */
	private static final long serialVersionUID = -3769621649389375490L;
	private String id;
	private String location;
	private String title;
	private String description;
	private String imgUrl;
	/** Image shown when the ad is shared. */
	private String shareThumb;
	/** What a tap opens, e.g. "radio" for a track. */
	private String type;
	/**
	 * Which of the target fields is used depends on type; this class does not check them against
	 * each other.
	 */
	private String targetUrl;
	private String trackId;
	private String categoryId;
	/**
	 * Only records the flag; nothing in this class enforces it.
	 */
	private boolean needLogin;
	/**
	 * Nothing here checks that startTime comes before endTime.
	 */
	private long startTime;
	private long endTime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getShareThumb() {
		return shareThumb;
	}

	public void setShareThumb(String shareThumb) {
		this.shareThumb = shareThumb;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTargetUrl() {
		return targetUrl;
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}

	public String getTrackId() {
		return trackId;
	}

	public void setTrackId(String trackId) {
		this.trackId = trackId;
	}

	public String getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public boolean isNeedLogin() {
		return needLogin;
	}

	public void setNeedLogin(boolean needLogin) {
		this.needLogin = needLogin;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}
}
