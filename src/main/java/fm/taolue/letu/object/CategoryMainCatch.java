/*
 * Caches the first page of tracks of one category with its fetch time. The file path is chosen by
 * the caller, not stored here, and the list is kept as an ArrayList, which is Serializable.
 */
package fm.taolue.letu.object;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 分类主页第一页节目缓存，路径由 CategoryMain 按分类ID生成
 * 
 */
public class CategoryMainCatch extends CacheData implements Serializable {
	/**
	 * Changing this makes cached category pages unreadable.
	 */
	private static final long serialVersionUID = 1928374650192837465L;
	/** 第一页节目列表 */
	private ArrayList<Track> trackList;

	public ArrayList<Track> getTrackList() {
		return trackList;
	}

	public void setTrackList(ArrayList<Track> trackList) {
		this.trackList = trackList;
	}
}
