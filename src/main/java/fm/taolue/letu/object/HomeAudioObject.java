/*
 * Serializable value holder for one recommended home-screen audio entry: a track's id, title,
 * subtitle, play time, thumbnail and tag, plus the Category the entry points to.
 */
package fm.taolue.letu.object;

import java.io.Serializable;

/**
 * 首页乐途推荐分类实体
 */
public class HomeAudioObject implements Serializable {

	/**
	 * The fixed serial version keeps cached instances readable across builds, as long as the field
	 * layout stays compatible.
	 */
	private static final long serialVersionUID = -5230403416783009546L;
	private String trackId;
	private String trackTitle;
	private String subtitle;
	/**
	 * Held as a plain int; the unit is not set by this class, so it must match whatever writes it.
	 */
	private int playtime;
	private String trackThumb;
	private String tag;
	/**
	 * Default Java serialization writes this reference too, so the Category it holds has to be
	 * serializable for the whole entry to serialize.
	 */
	private Category category;

	public Category getCategory() {
		return category;
	}

	public void setCategory(Category category) {
		this.category = category;
	}

	public String getTrackId() {
		return trackId;
	}

	public void setTrackId(String trackId) {
		this.trackId = trackId;
	}

	public String getTrackTitle() {
		return trackTitle;
	}

	public void setTrackTitle(String trackTitle) {
		this.trackTitle = trackTitle;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public String getTrackThumb() {
		return trackThumb;
	}

	public void setTrackThumb(String trackThumb) {
		this.trackThumb = trackThumb;
	}

	public int getPlaytime() {
		return playtime;
	}

	public void setPlaytime(int playtime) {
		this.playtime = playtime;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

}
