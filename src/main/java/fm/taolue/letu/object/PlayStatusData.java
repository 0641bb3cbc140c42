/*
 * Serializable snapshot of player state to keep in the cache: the play type, the index and
 * progress of the current item, the play queue of PlayObjects, and a user play list of CacheData
 * items.
 */
package fm.taolue.letu.object;

import fm.taolue.letu.util.Constant;

import java.io.Serializable;
import java.util.List;

public class PlayStatusData implements Serializable {

	private static final long serialVersionUID = 3059060054549110922L;
	public final static String CACHE_PATH = Constant.DATA_CACHE_PATH + "playStatusData".hashCode();

	/**
	 * The two values that playType is meant to take: radio playback or category playback.
	 */
	public final static String PLAY_RADIO = "play_radio";
	public final static String PLAY_CATEGORY = "play_category";

	// radio,category,
	private String playType;
	// playing's position
	private int playingPosition;

	/**
	 * Stored as a plain int; this class does not fix its unit.
	 */
	private int progress;

	private List<PlayObject> playList;

	/**
	 * Typed as CacheData rather than PlayObject, so it holds different entries from playList.
	 */
	private List<CacheData> myPlayList;

	public String getPlayType() {
		return playType;
	}

	public void setPlayType(String playType) {
		this.playType = playType;
	}

	public int getPlayingPosition() {
		return playingPosition;
	}

	public void setPlayingPosition(int playingPosition) {
		this.playingPosition = playingPosition;
	}

	public List<PlayObject> getPlayList() {
		return playList;
	}

	public void setPlayList(List<PlayObject> playList) {
		this.playList = playList;
	}

	public List<CacheData> getMyPlayList() {
		return myPlayList;
	}

	public void setMyPlayList(List<CacheData> myPlayList) {
		this.myPlayList = myPlayList;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}
}
