/*
 * The app's file work, implemented here by FileUtilsImpl; callers reach it through
 * FileUtilsFactory, as ClearCacheThread does. Paths are plain strings, and failure mostly shows as
 * a false or null result rather than as an exception.
 */
package fm.taolue.letu.util;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;

/**
 * 文件操作: cached objects, folders and files on the external storage
 */
public interface FileUtils {
	public void saveObject2File(Object obj, String filePath);

	/**
	 * Returns null when the file is missing or can't be read back.
	 */
	public Object readObjectFromFile(String filePath);

	/**
	 * True when the folder exists afterwards; with nomedia a ".nomedia" file hides it from the
	 * media scanner.
	 */
	public boolean mkdirs(String pathName, boolean nomedia);

	public boolean deleteFiles(String path);

	public boolean fileIsExists(String path);

	public boolean renameFile(String path, String oldfilename, String newfilename);

	/**
	 * For a folder, this is the sum of all the files below it.
	 */
	public long getFileSize(String path);

	public long getFileSize(File f);

	public void saveFileData2jpg(byte[] data, String savePath, String jpgName);

	public boolean saveBitmap2jpg(Bitmap mBitmap, String savePath, String jpgName);

	/**
	 * Deletes the file or folder and returns the bytes freed.
	 */
	public long deleteFilesReturnSize(String path);

	public boolean copyFile(String oldfile, String newfile, boolean visible);

	public String readAssetFile(Context ctx, String name, String encoding);

	public boolean saveFile(File f, String targetFilePath, boolean visible);
}
