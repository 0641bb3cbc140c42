/*
 * Gives every cached object a fetch time plus a display name and cover, so the cache can be
 * checked for staleness and shown in a list. After a fetch the caller calls setDataUpdated.
 * dataNeed2Update then decides whether to fetch again, and getLastUpdateTimeStr formats the age
 * through TimeHelper.
 */
package fm.taolue.letu.object;

import fm.taolue.letu.util.TimeHelper;

import java.io.Serializable;

/**
 * Base of the objects written to the data cache. It remembers when the data was last fetched, so
 * callers can show that time and tell whether the cache is stale. The "my FM" lists hold
 * categories and radios as CacheData and show them by name and cover, so those two live here.
 */
public abstract class CacheData implements Serializable {
	/**
	 * Changing this makes every cache written earlier unreadable.
	 */
	private static final long serialVersionUID = 7053840510029142313L;
	/**
	 * Cached data older than this, in milliseconds, needs updating.
	 */
	private static final long UPDATE_INTERVAL = 60 * 60 * 1000;
	/**
	 * Time of the last update in milliseconds, 0 before the first one.
	 */
	private long lastUpdateTime;
	private String name;
	private String coverUrl;

	public long getLastUpdateTime() {
		return lastUpdateTime;
	}

	/**
	 * Marks the data as fetched now.
	 */
	public void setDataUpdated() {
		// Call this after a successful fetch and before writing the object out, because the time
		// is serialized with the object and read back with it.
		lastUpdateTime = System.currentTimeMillis();
	}

	/**
	 * True when the data was never updated or was last updated more than UPDATE_INTERVAL ago.
	 */
	public boolean dataNeed2Update() {
		// While lastUpdateTime is still 0, the difference is the whole current epoch time, so the
		// result is true. Data stamped at 10:00 needs an update only after 11:00, because the test
		// is strictly greater.
		return System.currentTimeMillis() - lastUpdateTime > UPDATE_INTERVAL;
	}

	/**
	 * The last update time relative to now, e.g. "5分钟前".
	 */
	public String getLastUpdateTimeStr() {
		return TimeHelper.fromNow(lastUpdateTime);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCoverUrl() {
		return coverUrl;
	}

	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}
}
