/*
 * Cacheable holder for the home shortcut list that HomeShortcutFactory fills.
 */
package fm.taolue.letu.object;

import fm.taolue.letu.util.Constant;

import java.util.List;

public class HomeShortcutData extends CacheData {

	/**
	 * String.hashCode is fixed by the language, so the file name stays the same across runs; it
	 * can be negative and then contains a minus sign.
	 */
	public static final String HOME_SHORTCUT_CACHE = Constant.DATA_CACHE_PATH + "home_shortcut_cache".hashCode();

	/**
	 * fList中的对象
	 */
	private List<HomeShortcutObject> homeShortcutObjects;

	public List<HomeShortcutObject> getHomeShortcutObjects() {
		return homeShortcutObjects;
	}

	public void setHomeShortcutObjects(List<HomeShortcutObject> homeShortcutObjects) {
		this.homeShortcutObjects = homeShortcutObjects;
	}

}
