/*
 * Builds every folder and cache file path from ROOT_PATH, which is read from the external storage
 * directory once, when the class is first loaded, so later storage changes are not seen.
 */
package fm.taolue.letu.util;

import android.os.Environment;

/**
 * 应用常量: the app's folders on the external storage
 */
public class Constant {
	/**
	 * Ends with a slash, as do all the folder constants, so names are appended directly; file
	 * constants such as MYFM_CACHE_PATH and User.CACHE_FILE_PATH rely on the slash at the end of
	 * DATA_CACHE_PATH.
	 */
	public static final String ROOT_PATH = Environment.getExternalStorageDirectory() + "/LetuFM/";
	// 数据缓存目录
	public static final String DATA_CACHE_PATH = ROOT_PATH + "cache/data/";
	// 图片缓存目录: the image loader's disk cache and downloaded ad and icon images; its size is
	// what the settings screens show and clear
	public static final String IMAGE_CACHE_PATH = ROOT_PATH + "cache/images/";
	// 头像缓存目录: blurred avatar backgrounds
	public static final String HEAD_CACHE_PATH = ROOT_PATH + "cache/head/";
	// 电台列表缓存目录, one file per radio type
	public static final String RADIO_CACHE_PATH = ROOT_PATH + "cache/radio/";
	// 文章缓存目录, one file per article list or article
	public static final String ARTILE_CACHE_PATH = ROOT_PATH + "cache/article/";
	// 我的电台 (本地收藏) 缓存文件
	public static final String MYFM_CACHE_PATH = DATA_CACHE_PATH + "myfm";
	// 车友圈消息缓存文件
	public static final String SOCIAL_MSG_CACHE_PATH = DATA_CACHE_PATH + "socialmsg";
	// 车管家缓存文件
	public static final String CARKEEPER_CACHE_PATH = DATA_CACHE_PATH + "carkeeper";
	// 拍照及选取的图片目录
	public static final String IMAGE_PATH = ROOT_PATH + "images/";
	// 事故现场照片目录
	public static final String ACCIDENET_IMAGE_PATH = ROOT_PATH + "accident/";
	// 语音评论目录
	public static final String VOICE_PATH = ROOT_PATH + "voice/";
	// 聊天消息文件目录
	public static final String MSG_FILE_PATH = ROOT_PATH + "msgfile/";

	// 支付: creates a Ping++ charge
	public static final String PAY_CHARGE = "http://api.radio.example/orderapi/charge";
}
