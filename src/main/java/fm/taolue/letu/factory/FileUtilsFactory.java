/*
 * Returns a fresh FileUtilsProxy as FileUtils on each call; needs no context.
 */
package fm.taolue.letu.factory;

import fm.taolue.letu.proxy.FileUtilsProxy;
import fm.taolue.letu.util.FileUtils;

public class FileUtilsFactory {

	public static FileUtils getFileUtilsInstance() {
		return new FileUtilsProxy();
	}
}
