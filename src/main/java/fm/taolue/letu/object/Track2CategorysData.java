/*
 * Serializable container for a list of Track2Category entries with a type name and a "more" link.
 * One type serves two caches, and each cache has its own path.
 */
package fm.taolue.letu.object;

import fm.taolue.letu.util.Constant;

import java.io.Serializable;
import java.util.List;

public class Track2CategorysData implements Serializable {
	/**
	 * Each path appends a fixed string's hashCode to the cache directory, so categories and
	 * recommendations are stored in separate files.
	 */
	public final static String CACHE_PATH = Constant.DATA_CACHE_PATH + "categorys".hashCode();
	public final static String RECOMMEND_CACHE_PATH = Constant.DATA_CACHE_PATH + "recommend".hashCode();

	private static final long serialVersionUID = -5120549216330072326L;

	private List<Track2Category> list;
	private String typeName;
	private String moreUrl;

	/**
	 * Keeps the given list reference; the no-argument form leaves list, typeName and moreUrl null
	 * until their setters run.
	 */
	public Track2CategorysData(List<Track2Category> list) {
		super();
		this.list = list;
	}

	public Track2CategorysData() {
		super();
	}

	public List<Track2Category> getList() {
		return list;
	}

	public void setList(List<Track2Category> list) {
		this.list = list;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getMoreUrl() {
		return moreUrl;
	}

	public void setMoreUrl(String moreUrl) {
		this.moreUrl = moreUrl;
	}
}
