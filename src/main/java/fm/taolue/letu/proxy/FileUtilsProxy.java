/*
 * Implements FileUtils by delegating each call, with its arguments and return value unchanged, to
 * one FileUtilsImpl created in the no-argument constructor. The proxy holds no other state and
 * adds no checks, so what happens on missing paths, null bitmaps or failed writes is decided by
 * the implementation. Unlike the other proxies it needs no Context at construction; readAssetFile
 * takes one per call instead.
 */
package fm.taolue.letu.proxy;

import android.content.Context;
import android.graphics.Bitmap;

import fm.taolue.letu.util.FileUtils;
import fm.taolue.letu.util.FileUtilsImpl;

import java.io.File;

public class FileUtilsProxy implements FileUtils{
	
	/**
	 * The sole delegate, set once in the constructor and never replaced.
	 */
	private FileUtils fileUtils;
	public FileUtilsProxy() {
		fileUtils=new FileUtilsImpl();
	}
	
	@Override
	public void saveObject2File(Object obj, String filePath) {
		fileUtils.saveObject2File(obj, filePath);
	}

	@Override
	public Object readObjectFromFile(String filePath) {
		return fileUtils.readObjectFromFile(filePath);
	}

	@Override
	public boolean mkdirs(String pathName, boolean nomedia) {
		return fileUtils.mkdirs(pathName, nomedia);
	}

	@Override
	public boolean deleteFiles(String path) {
		return fileUtils.deleteFiles(path);
	}

	@Override
	public boolean fileIsExists(String path) {
		return fileUtils.fileIsExists(path);
	}

	@Override
	public boolean renameFile(String path, String oldfilename, String newfilename) {
		return fileUtils.renameFile(path, oldfilename, newfilename);
	}

	/**
	 * Size can be asked for by path string or by File; each overload goes to the matching overload
	 * of the delegate.
	 */
	@Override
	public long getFileSize(String path) {
		return fileUtils.getFileSize(path);
	}

	@Override
	public long getFileSize(File f) {
		return fileUtils.getFileSize(f);
	}

	@Override
	public void saveFileData2jpg(byte[] data, String savePath, String jpgName) {
		fileUtils.saveFileData2jpg(data, savePath, jpgName);
		
	}

	@Override
	public boolean saveBitmap2jpg(Bitmap mBitmap, String savePath, String jpgName) {
		return fileUtils.saveBitmap2jpg(mBitmap, savePath, jpgName);
	}

	@Override
	public long deleteFilesReturnSize(String path) {
		return fileUtils.deleteFilesReturnSize(path);
	}
	@Override
	public boolean copyFile(String oldfile, String newfile,boolean visible) {
		return fileUtils.copyFile(oldfile, newfile, visible);
	}
	@Override
	public String readAssetFile(Context ctx, String name, String encoding) {
		return fileUtils.readAssetFile(ctx, name, encoding);
	}
	@Override
	public boolean saveFile(File f, String targetFilePath, boolean visible) {
		return fileUtils.saveFile(f, targetFilePath, visible);
	}
	

}
