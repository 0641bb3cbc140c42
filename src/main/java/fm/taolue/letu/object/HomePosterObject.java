/*
 * Holds one home carousel poster: its display text and image, a type, and the targets it can lead
 * to (a link, a radio id or a program id). It is not Serializable, so it is not written to the
 * data cache as it stands.
 */
package fm.taolue.letu.object;

/**
 * 首页轮播图: one home poster. Ids are kept as the text the server sends, and the shown period is
 * in milliseconds.
 */
public class HomePosterObject {
	private String id;
	private String title;
	private String description;
	private String adThumb;
	private String type;
	private String url;
	private String radioId;
	private String proId;
	private long startTime;
	private long endTime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

	public String getAdThumb() {
		return adThumb;
	}

	public void setAdThumb(String adThumb) {
		this.adThumb = adThumb;
	}

	public String getType() {
		return type;
	}

	/**
	 * The type is a plain string; nothing here ties it to which of url, radioId or proId is
	 * filled.
	 */
	public void setType(String type) {
		this.type = type;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getRadioId() {
		return radioId;
	}

	/**
	 * radioId and proId are strings, so they must be parsed before being matched against the int
	 * ids of Radio and RadioProgram.
	 */
	public void setRadioId(String radioId) {
		this.radioId = radioId;
	}

	public String getProId() {
		return proId;
	}

	public void setProId(String proId) {
		this.proId = proId;
	}

	public long getStartTime() {
		return startTime;
	}

	/**
	 * startTime and endTime bound the period the poster is shown. Both are in milliseconds, so
	 * they compare directly with System.currentTimeMillis() without conversion.
	 */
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
