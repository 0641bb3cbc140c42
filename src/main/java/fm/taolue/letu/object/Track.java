/*
 * Holds one audio track as the server describes it and adapts it to PlayObject: getPlayObjectName
 * and getPlayUrl hand out name and audioUrl, and getPlayType returns a fixed "track". Identity
 * rests on id alone, through equals and hashCode, so lists and hash sets treat two copies with the
 * same id as one track whatever their other fields hold. The praise count is changed in place by
 * addPraise and cancelPraise, and collected is a flag that callers set.
 */
package fm.taolue.letu.object;

import java.io.Serializable;

/**
 * 音频节目: one audio track of a category. Serializable because categories cache their track
 * lists and the play status keeps the play list.
 */
public class Track extends PlayObject implements Serializable {
	/**
	 * Cached track lists are read back against this value; if it changed, readObjectFromFile in
	 * FileUtilsImpl would catch the mismatch and return null for them.
	 */
	private static final long serialVersionUID = -5885332605496411506L;
	private int id;
	private String name;
	private String description;
	private String audioUrl;
	private String coverUrl;
	private String siteUrl;
	private String hoster;
	/** Publication date, e.g. "2016-04-22". */
	private String showTime;
	/** Publication time stamp in seconds, as text. */
	private String updateTime;
	/** Length in seconds. */
	private int duration;
	/**
	 * The count shown to the user; addPraise and cancelPraise adjust it locally, with no reload.
	 */
	private int praiseCount;
	private int categoryId;
	private String categoryName;
	private boolean collected;

	@Override
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getAudioUrl() {
		return audioUrl;
	}

	public void setAudioUrl(String audioUrl) {
		this.audioUrl = audioUrl;
	}

	@Override
	public String getCoverUrl() {
		return coverUrl;
	}

	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}

	public String getSiteUrl() {
		return siteUrl;
	}

	public void setSiteUrl(String siteUrl) {
		this.siteUrl = siteUrl;
	}

	@Override
	public String getHoster() {
		return hoster;
	}

	public void setHoster(String hoster) {
		this.hoster = hoster;
	}

	public String getShowTime() {
		return showTime;
	}

	public void setShowTime(String showTime) {
		this.showTime = showTime;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	@Override
	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public int getPraiseCount() {
		return praiseCount;
	}

	public void setPraiseCount(int praiseCount) {
		this.praiseCount = praiseCount;
	}

	/**
	 * One more praise, after the user praised this track.
	 */
	public void addPraise() {
		praiseCount++;
	}

	/**
	 * One praise less, after the user took a praise back; never below 0.
	 */
	public void cancelPraise() {
		if (praiseCount > 0) {
			praiseCount--;
		}
	}

	public int getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	@Override
	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public boolean isCollected() {
		return collected;
	}

	public void setCollected(boolean collected) {
		this.collected = collected;
	}

	@Override
	public String getPlayObjectName() {
		// Name and play URL come straight from name and audioUrl, so a null audioUrl is handed on
		// as it is.
		return name;
	}

	@Override
	public String getPlayUrl() {
		return audioUrl;
	}

	/**
	 * Anything but "radio", so that plays of tracks are counted.
	 */
	@Override
	public String getPlayType() {
		return "track";
	}

	/**
	 * Tracks are equal when their ids are, so a track read back from a cache is found in a fresh
	 * list (indexOf, contains).
	 */
	@Override
	public boolean equals(Object o) {
		// instanceof is false for null, so equals(null) is false; an instance of a subclass with
		// the same id also counts as equal.
		return o instanceof Track && ((Track) o).id == id;
	}

	@Override
	public int hashCode() {
		// The id itself is the hash, so tracks that are equal by id always hash alike, as HashMap
		// and HashSet require.
		return id;
	}
}
