/*
 * Pairs a category with an optional recommended track whose details are kept as text fields; a
 * plain category leaves the three track fields null, so a null trackId marks it.
 */
package fm.taolue.letu.object;

import java.io.Serializable;

/**
 * A recommended category, optionally with the track it is recommended for; the track fields stay
 * null for a plain category. Cached in Track2CategorysData and FmData.
 */
public class Track2Category implements Serializable {
	/**
	 * Changing this makes recommendations cached earlier unreadable.
	 */
	private static final long serialVersionUID = -2373956094060232669L;
	/**
	 * This is text, unlike Track's int id, so matching it against a Track needs a conversion.
	 */
	private String trackId;
	private String trackTitle;
	private String trackThumb;
	private Category category;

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

	public String getTrackThumb() {
		return trackThumb;
	}

	public void setTrackThumb(String trackThumb) {
		this.trackThumb = trackThumb;
	}

	public Category getCategory() {
		return category;
	}

	public void setCategory(Category category) {
		this.category = category;
	}
}
