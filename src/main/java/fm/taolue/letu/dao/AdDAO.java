/*
 * Declares storage for per-day ad display counts: increment, read all, delete a batch.
 */
package fm.taolue.letu.dao;

import fm.taolue.letu.object.AdStatData;

import java.util.List;

public interface AdDAO {
	public void saveDisplayCount(int adId, String displayDate);
	public List<AdStatData> getList();
	public void doDelete(List<AdStatData> list);
}
