/*
 * Describes a track category that can be cached with its tracks and kept in the "my FM" list.
 * equals compares id and name, and hashCode uses the id alone, so a category read back from the
 * cache is found in a newly built list. getCachePath derives the file name from those same two
 * values. clone returns a copy whose fields can be changed without touching the original, while
 * the track list stays shared between the two.
 */
package fm.taolue.letu.object;

import android.text.TextUtils;

import fm.taolue.letu.util.Constant;

import java.util.List;

/**
 * 分类 (专辑): a category of tracks. Name and cover come from CacheData. A category is cached on
 * its own with its track list, and is kept in the "my FM" list, where one named "添加" stands
 * for the add tile.
 */
public class Category extends CacheData implements Cloneable {
	/**
	 * Changing this makes cached categories and "my FM" lists unreadable.
	 */
	private static final long serialVersionUID = 5258861371306058204L;
	private int id;
	/** Address of the track list, to which the page number is appended. */
	private String apiUrl;
	private String description;
	/** Preset categories fill a new "my FM" list. */
	private boolean preset;
	private int trackNum;
	private List<Track> trackList;

	public Category() {
		super();
	}

	public Category(String name, String apiUrl, String coverUrl) {
		super();
		// Name and cover go through the CacheData setters because those fields are private there.
		// The id stays 0 and preset stays false until they are set.
		setName(name);
		this.apiUrl = apiUrl;
		setCoverUrl(coverUrl);
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getApiUrl() {
		return apiUrl;
	}

	public void setApiUrl(String apiUrl) {
		this.apiUrl = apiUrl;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isPreset() {
		return preset;
	}

	public void setPreset(boolean preset) {
		this.preset = preset;
	}

	public int getTrackNum() {
		return trackNum;
	}

	public void setTrackNum(int trackNum) {
		this.trackNum = trackNum;
	}

	public List<Track> getTrackList() {
		return trackList;
	}

	public void setTrackList(List<Track> trackList) {
		this.trackList = trackList;
	}

	/**
	 * The file this category is cached in, from its id and name, so a category without an id
	 * (e.g. "smart") still gets its own file.
	 */
	public String getCachePath() {
		// For id 0 and name "smart", the hashed key is "category0smart". Two categories with the
		// same id but different names get different files, and renaming a category moves its cache
		// to a new file.
		return Constant.DATA_CACHE_PATH + ("category" + id + getName()).hashCode();
	}

	/**
	 * A shallow copy: the track list is shared.
	 */
	@Override
	public Object clone() {
		try {
			// Object.clone copies every field, including the inherited lastUpdateTime, name and
			// coverUrl, but copies the trackList reference, not the list.
			return super.clone();
		} catch (CloneNotSupportedException e) {
			// Cannot happen, this class is Cloneable.
			throw new AssertionError(e);
		}
	}

	/**
	 * Categories are equal when their ids and names are, so one read back from a cache is found
	 * in a fresh list (contains, indexOf, remove). The name keeps categories without an id, such
	 * as the "添加" tile, apart.
	 */
	@Override
	public boolean equals(Object o) {
		// A null name equals only another null name, because TextUtils.equals treats two nulls as
		// equal.
		return o instanceof Category && ((Category) o).id == id
				&& TextUtils.equals(((Category) o).getName(), getName());
	}

	@Override
	public int hashCode() {
		// Returning only the id keeps hashCode consistent with equals, since equal categories
		// share an id. The "添加" tile and other categories without an id all land in bucket 0 and
		// are told apart by name.
		return id;
	}
}
