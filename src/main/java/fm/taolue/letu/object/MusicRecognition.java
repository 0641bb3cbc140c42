/*
 * Adds the keyword and song name of a music request to VoiceRecognition. Either may be null, since
 * neither is checked.
 */
package fm.taolue.letu.object;

/**
 * 音乐识别
 * 
 */
public class MusicRecognition extends VoiceRecognition {
	/** 关键词 */
	private String keyword;
	/** 歌曲名 */
	private String song;

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public String getSong() {
		return song;
	}

	public void setSong(String song) {
		this.song = song;
	}
}
