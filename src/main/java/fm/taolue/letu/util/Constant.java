package fm.taolue.letu.util;

import android.os.Environment;

/**
 * 应用常量: the app's folders on the external storage
 */
public class Constant {
	public static final String ROOT_PATH = Environment.getExternalStorageDirectory() + "/LetuFM/";
	// 数据缓存目录
	public static final String DATA_CACHE_PATH = ROOT_PATH + "cache/data/";
}
