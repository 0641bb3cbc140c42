/*
 * Implements FileUtils with java.io: objects are stored by Java serialization, folders are made on
 * demand, and sizes and deletions walk folders recursively. IOExceptions are printed and turned
 * into false, null or no result, so callers learn of a failure only through return values. Writers
 * make the parent folder first, adding a .nomedia file for cache data, and for saveFile unless
 * visible is set.
 */
package fm.taolue.letu.util;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

public class FileUtilsImpl implements FileUtils {

	@Override
	public void saveObject2File(Object obj, String filePath) {
		File file = new File(filePath);
		// Makes the parent folder, with .nomedia, before writing; a failed write only prints the
		// stack trace, so the caller can't tell that it failed.
		mkdirs(file.getParent(), true);
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
			out.writeObject(obj);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public Object readObjectFromFile(String filePath) {
		File file = new File(filePath);
		if (!file.isFile()) {
			return null;
		}
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
			// Any failure, including a class whose serialVersionUID no longer matches, ends in
			// null, the same result as a missing file.
			return in.readObject();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public boolean mkdirs(String pathName, boolean nomedia) {
		File dir = new File(pathName);
		// An existing folder is accepted as it is; a plain file at the path makes mkdirs fail, so
		// false is returned.
		if (!dir.isDirectory() && !dir.mkdirs()) {
			return false;
		}
		if (nomedia) {
			try {
				// createNewFile leaves an existing .nomedia untouched.
				new File(dir, ".nomedia").createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return true;
	}

	@Override
	public boolean deleteFiles(String path) {
		File file = new File(path);
		if (!file.exists()) {
			return false;
		}
		// Removes the path recursively; success is judged by whether the path is gone afterwards,
		// not by the size returned.
		deleteFilesReturnSize(path);
		return !file.exists();
	}

	@Override
	public boolean fileIsExists(String path) {
		return path != null && new File(path).exists();
	}

	@Override
	public boolean renameFile(String path, String oldfilename, String newfilename) {
		return new File(path, oldfilename).renameTo(new File(path, newfilename));
	}

	@Override
	public long getFileSize(String path) {
		return getFileSize(new File(path));
	}

	@Override
	public long getFileSize(File f) {
		// Recurses into folders; a missing path reports 0, because File.length gives 0 for it.
		if (f.isDirectory()) {
			long size = 0;
			File[] files = f.listFiles();
			if (files != null) {
				for (File child : files) {
					size += getFileSize(child);
				}
			}
			return size;
		}
		return f.length();
	}

	@Override
	public void saveFileData2jpg(byte[] data, String savePath, String jpgName) {
		mkdirs(savePath, false);
		try (OutputStream out = new FileOutputStream(new File(savePath, jpgName))) {
			out.write(data);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean saveBitmap2jpg(Bitmap mBitmap, String savePath, String jpgName) {
		if (mBitmap == null || !mkdirs(savePath, false)) {
			return false;
		}
		try (OutputStream out = new FileOutputStream(new File(savePath, jpgName))) {
			// Writes JPEG at quality 100; the result is compress's own success flag.
			return mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	public long deleteFilesReturnSize(String path) {
		return delete(new File(path));
	}

	private long delete(File file) {
		long size = 0;
		// listFiles is null for a plain file, so its length is counted; in a folder the children
		// are deleted first, because File.delete can't remove a folder that still holds files.
		File[] files = file.listFiles();
		if (files != null) {
			for (File child : files) {
				size += delete(child);
			}
		} else {
			size = file.length();
		}
		file.delete();
		return size;
	}

	@Override
	public boolean copyFile(String oldfile, String newfile, boolean visible) {
		return saveFile(new File(oldfile), newfile, visible);
	}

	@Override
	public String readAssetFile(Context ctx, String name, String encoding) {
		try (InputStream in = ctx.getAssets().open(name)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			copy(in, out);
			// An encoding name that Java doesn't know throws UnsupportedEncodingException, which
			// is an IOException, so null is returned.
			return out.toString(encoding);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public boolean saveFile(File f, String targetFilePath, boolean visible) {
		File target = new File(targetFilePath);
		// A missing or non-file source, or a target folder that can't be made, returns false
		// before anything is opened; visible set to false adds .nomedia to the target folder.
		if (f == null || !f.isFile() || !mkdirs(target.getParent(), !visible)) {
			return false;
		}
		try (InputStream in = new FileInputStream(f); OutputStream out = new FileOutputStream(target)) {
			copy(in, out);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		// Copies in 8 KB chunks until read returns -1 at the end of the stream.
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
	}
}
