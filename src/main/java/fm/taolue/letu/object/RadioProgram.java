/*
 * Adapts one program of a station to PlayObject, so the player plays the station's live stream for
 * it. The constructor takes the radio's id, name, live address and cover. Until setName is called,
 * getPlayObjectName and getCategoryName return the same radio name. getPlayType answers "radio",
 * getDuration answers 0, and getHoster returns the host.
 */
package fm.taolue.letu.object;

import java.io.Serializable;

/**
 * 电台节目: one program of a radio, played from the radio's live stream. It keeps the radio's id,
 * name and cover; a program made straight from a radio also carries the radio's name as its own.
 */
public class RadioProgram extends PlayObject implements Serializable {
	private static final long serialVersionUID = 4583378882882749028L;
	/** Id of the radio. */
	private int id;
	private String radioName;
	private String liveUrl;
	private String coverUrl;
	/** Name of the program. */
	private String name;
	private String host;
	/** Start and end time, e.g. "08:00". */
	private String startTime;
	private String endTime;

	public RadioProgram(int id, String name, String liveUrl, String coverUrl) {
		super();
		this.id = id;
		this.radioName = name;
		// Seeding name with the radio name gives the program a display name before any schedule
		// entry is known. setName later replaces only this field, never radioName.
		this.name = name;
		this.liveUrl = liveUrl;
		this.coverUrl = coverUrl;
	}

	@Override
	public int getId() {
		// This returns the radio's id, not a program id, so every program of one station reports
		// the same id.
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	@Override
	public String getHoster() {
		return host;
	}

	/**
	 * The radio's name.
	 */
	@Override
	public String getCategoryName() {
		return radioName;
	}

	@Override
	public String getPlayObjectName() {
		return name;
	}

	@Override
	public String getCoverUrl() {
		return coverUrl;
	}

	@Override
	public String getPlayUrl() {
		return liveUrl;
	}

	/**
	 * A live stream has no length.
	 */
	@Override
	public int getDuration() {
		return 0;
	}

	@Override
	public String getPlayType() {
		// The fixed value "radio" sets these apart from other PlayObject kinds.
		return "radio";
	}
}
