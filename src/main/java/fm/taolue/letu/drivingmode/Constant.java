/*
 * Holds the two server base addresses and the endpoint addresses built on them.
 */
package fm.taolue.letu.drivingmode;

public class Constant {
	/** 基础地址 */
	public static final String BASE_URL = "http://api.app.example/";

	public static final String BASE_H5_URL = "http://h5.app.example/";

	/** 摇摇看历史 */
	public static final String SHAKE_HISTORY_URL = BASE_H5_URL + "h5radio/myshake";

	/** 获取驾驶模式音频列表 */
	public static final String GET_DRIVING_MUSIC_LIST = BASE_URL + "radio/getAudioList";

	/** 获取驾驶模式电台列表 */
	public static final String GET_DRIVING_MUSIC_TYPE = BASE_URL + "radio/getPlayList";

}
