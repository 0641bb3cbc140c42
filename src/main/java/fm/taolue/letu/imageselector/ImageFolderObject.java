/*
 * Describes one image folder for the picker. The setters store values unchecked, except
 * setFolderPath, which also fills in a missing name.
 */
package fm.taolue.letu.imageselector;

/**
 * An image folder found on the device: its path, name, the first image (used as its cover) and how
 * many images it holds. The "all images" entry has no path and is marked with allFolder.
 */
public class ImageFolderObject {
	/** 文件夹路径 */
	private String folderPath;
	/** 第一张图片路径 */
	private String firstImagePath;
	/** 文件夹名称 */
	private String folderName;
	/** 图片数量 */
	private int imageCount;
	/** 是否是“所有图片” */
	private boolean allFolder;

	public String getFolderPath() {
		return folderPath;
	}

	/**
	 * Also names the folder after the last part of its path unless a name was set before.
	 */
	public void setFolderPath(String folderPath) {
		this.folderPath = folderPath;
		// A name set earlier is kept, and one set later replaces the derived name. For
		// "/sdcard/DCIM/Camera" the derived name is "Camera". A path with no '/' gives the whole
		// path, because lastIndexOf returns -1, and a trailing '/' gives an empty name.
		if (folderName == null && folderPath != null) {
			int index = folderPath.lastIndexOf('/');
			this.folderName = folderPath.substring(index + 1);
		}
	}

	public String getFirstImagePath() {
		return firstImagePath;
	}

	public void setFirstImagePath(String firstImagePath) {
		this.firstImagePath = firstImagePath;
	}

	public String getFolderName() {
		return folderName;
	}

	public void setFolderName(String folderName) {
		this.folderName = folderName;
	}

	public int getImageCount() {
		return imageCount;
	}

	public void setImageCount(int imageCount) {
		this.imageCount = imageCount;
	}

	public boolean isAllFolder() {
		return allFolder;
	}

	public void setAllFolder(boolean allFolder) {
		this.allFolder = allFolder;
	}
}
