/*
 * Plain record of ad display statistics: an ad id, a display date kept as a string, and a display
 * count.
 */
package fm.taolue.letu.object;

public class AdStatData {
	private int adId;

	public int getAdId() {
		return adId;
	}

	public void setAdId(int adId) {
		this.adId = adId;
	}

	public String getDisplayDate() {
		return displayDate;
	}

	public void setDisplayDate(String displayDate) {
		this.displayDate = displayDate;
	}

	public int getDisplayCount() {
		return displayCount;
	}

	public void setDisplayCount(int displayCount) {
		this.displayCount = displayCount;
	}

	/**
	 * Kept exactly as the caller stores it; nothing here parses or checks its format.
	 */
	private String displayDate;
	private int displayCount;
}
