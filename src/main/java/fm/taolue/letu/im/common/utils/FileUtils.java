/*
 * Stateless string helper that gives the extension after the last dot of a path's final segment.
 */
package fm.taolue.letu.im.common.utils;

public class FileUtils {

	/**
	 * The file name's extension with its dot, e.g. ".jpg", or "" when it has none.
	 */
	public static String getExtension(String filename) {
		if (filename == null) {
			return "";
		}
		int dot = filename.lastIndexOf('.');
		// A dot before the last slash belongs to a directory: "/a.b/c" gives "", while "x.tar.gz"
		// gives ".gz".
		if (dot < 0 || dot < filename.lastIndexOf('/')) {
			return "";
		}
		return filename.substring(dot);
	}
}
