/*
 * Carries one push message to the screen that handles it. Whether url or track is used depends on
 * type, and the other field is not consulted.
 */
package fm.taolue.letu.object;

import java.io.Serializable;

/**
 * 推送消息: a push message. Type "link" opens url; type "audio" plays track. Serializable because
 * it is passed in a Bundle.
 */
public class LetuPushObject implements Serializable {
	/**
	 * Changing this stops messages serialized before the change from being read back.
	 */
	private static final long serialVersionUID = -344657912300759842L;
	private String type;
	private String title;
	private String description;
	private String url;
	/**
	 * The track is serialized with the message, so Track must be Serializable for the message to
	 * pass through a Bundle.
	 */
	private Track track;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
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

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public Track getTrack() {
		return track;
	}

	public void setTrack(Track track) {
		this.track = track;
	}
}
