/*
 * Wraps the first page of a post list in a CacheData subclass so the list can be written to and
 * read back from a cache file. Every PostObject inside must stay serializable for that to work.
 */
package fm.taolue.letu.carcircle;

import fm.taolue.letu.object.CacheData;

import java.io.Serializable;
import java.util.List;

/**
 * 动态列表第一页的缓存（我的关注、我的动态、个人主页），路径由各页面按用户ID生成
 */
public class PostObjectCatch extends CacheData implements Serializable {

	/**
	 * Changing this makes cached post lists unreadable.
	 */
	private static final long serialVersionUID = -4518203746291735082L;
	/** 第一页动态列表 */
	private List<PostObject> postObjects;

	public List<PostObject> getPostObjects() {
		return postObjects;
	}

	public void setPostObjects(List<PostObject> postObjects) {
		this.postObjects = postObjects;
	}
}
