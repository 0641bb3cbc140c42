/*
 * Runs on its own thread and reports back only through the handler it was given, so the screen
 * does its UI work as the messages arrive. The cacheSize passed in decides whether anything is
 * deleted at all.
 */
package fm.taolue.letu.thread;

import android.os.Handler;
import android.os.Message;

import fm.taolue.letu.factory.FileUtilsFactory;
import fm.taolue.letu.util.Constant;
import fm.taolue.letu.util.PublicFunction;

/**
 * 清除缓存: deletes the image cache folder's files off the UI thread and tells the screen through
 * its handler: what 1 with the cache's new size as text in obj, then what 2 when done; or only
 * what 3 when the cache was already empty (cacheSize not above 0).
 */
public class ClearCacheThread extends Thread {
	public static final int MSG_CACHE_SIZE = 1;
	public static final int MSG_CLEARED = 2;
	public static final int MSG_NO_CACHE = 3;

	private Handler handler;
	private long cacheSize;

	/**
	 * @param cacheSize
	 *            the cache's size in bytes as the screen last measured it
	 */
	public ClearCacheThread(Handler handler, long cacheSize) {
		this.handler = handler;
		this.cacheSize = cacheSize;
	}

	@Override
	public void run() {
		if (cacheSize <= 0) {
			handler.sendEmptyMessage(MSG_NO_CACHE);
			return;
		}
		FileUtilsFactory.getFileUtilsInstance().deleteFilesReturnSize(Constant.IMAGE_CACHE_PATH);
		// The image loader and the downloads keep writing here, so the folder is made again.
		FileUtilsFactory.getFileUtilsInstance().mkdirs(Constant.IMAGE_CACHE_PATH, true);
		// Measured after the folder is made again, so the reported size covers what is left, such
		// as the hidden .nomedia file, not the old contents.
		long size = FileUtilsFactory.getFileUtilsInstance().getFileSize(Constant.IMAGE_CACHE_PATH);
		Message msg = handler.obtainMessage(MSG_CACHE_SIZE, PublicFunction.formatFileSize(size));
		handler.sendMessage(msg);
		// Sent after the size message through the same handler, so the screen gets the new size
		// before the done signal.
		handler.sendEmptyMessage(MSG_CLEARED);
	}
}
