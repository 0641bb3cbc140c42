/*
 * Plain holder for the latest-version reply with no checks. The version code is an int, so it can
 * be compared numerically with an installed version code.
 */
package fm.taolue.letu.object;

/**
 * 最新版本信息
 * 
 */
public class AppVersion {
	/** 版本说明，"|" 分隔各行 */
	private String description;
	/** 下载地址 */
	private String downloadUrl;
	/** 版本号 */
	private int versionCode;

	public String getDescription() {
		return description;
	}

	/**
	 * The text is stored as received; splitting it on "|" into lines is left to the reader.
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}
}
