/*
 * Describes one station with its live address and day schedule; as a CacheData, it can be cached
 * and checked for staleness. equals and hashCode use only the id, so two objects for the same
 * station match however their other fields differ, which lets cached and fresh lists be compared.
 * getPhotoUrl is another name for the cover.
 */
package fm.taolue.letu.object;

import java.util.List;

/**
 * 电台: a broadcast station with its live stream and program schedule. Name and cover come from
 * CacheData. Radios are cached in lists and kept in the "my FM" and play lists.
 */
public class Radio extends CacheData {
	/**
	 * Changing this makes cached radio lists and "my FM" lists unreadable.
	 */
	private static final long serialVersionUID = -461893194427842176L;
	private int id;
	private String region;
	private String type;
	/** Channel, e.g. "FM103.9". */
	private String channel;
	private String liveUrl;
	/** Programs of the day in start time order, null when the schedule is unknown. */
	private List<RadioProgram> radioProgramList;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public String getLiveUrl() {
		return liveUrl;
	}

	public void setLiveUrl(String liveUrl) {
		this.liveUrl = liveUrl;
	}

	public List<RadioProgram> getRadioProgramList() {
		return radioProgramList;
	}

	public void setRadioProgramList(List<RadioProgram> radioProgramList) {
		// The list is stored by reference. RadioProgram is Serializable, so the schedule is
		// written to the cache with the radio.
		this.radioProgramList = radioProgramList;
	}

	/**
	 * The station logo, which is its cover.
	 */
	public String getPhotoUrl() {
		// This delegates to the inherited cover, so setCoverUrl also changes what this returns.
		return getCoverUrl();
	}

	/**
	 * Radios are equal when their ids are, so one read back from a cache is found in a fresh
	 * list (contains, remove).
	 */
	@Override
	public boolean equals(Object o) {
		return o instanceof Radio && ((Radio) o).id == id;
	}

	@Override
	public int hashCode() {
		// Returning the id keeps hashCode consistent with equals. Two radios whose id was never
		// set both have id 0 and count as equal.
		return id;
	}
}
