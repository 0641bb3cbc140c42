/*
 * Serializable wrapper that holds the category list for the file cache at CACHE_PATH. The path is
 * the data cache directory joined with the hash code of a fixed name.
 */
package fm.taolue.letu.drivingmode;

import fm.taolue.letu.object.CacheData;
import fm.taolue.letu.util.Constant;

import java.io.Serializable;
import java.util.List;

/**
 * 打包保存分类数据列表的类
 * 
 */
public class DrivingMusicTypeData extends CacheData implements Serializable {

	/**
	 * Changing this makes cache files written earlier fail to deserialize.
	 */
	private static final long serialVersionUID = 8714123508234320950L;
	private List<DrivingMusicType> list;
	public static final String CACHE_PATH = Constant.DATA_CACHE_PATH + "driving_music_data".hashCode();
	public DrivingMusicTypeData(List<DrivingMusicType> list) {
		this.list = list;
	}

	public DrivingMusicTypeData() {

	}

	public List<DrivingMusicType> getList() {
		return list;
	}

	public void setList(List<DrivingMusicType> list) {
		this.list = list;
	}
}
