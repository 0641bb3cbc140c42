/*
 * Records and reads ad display statistics through an AdDAOImpl bound to the writable database the
 * constructor opens; each method delegates to it and then closes that connection.
 */
package fm.taolue.letu.dao.proxy;

import android.content.Context;

import fm.taolue.letu.dao.AdDAO;
import fm.taolue.letu.dao.impl.AdDAOImpl;
import fm.taolue.letu.database.DBConnection;
import fm.taolue.letu.object.AdStatData;

import java.util.List;

/**
 * 广告统计相关的操作
 *
 */
public class AdDAOProxy implements AdDAO {
	
	private DBConnection conn;
	private AdDAO dao;
	
	public AdDAOProxy(Context context) {
		conn = new DBConnection(context);
		dao = new AdDAOImpl(conn.getDatabase());
	}
	
	@Override
	public void saveDisplayCount(int adId, String displayDate) {
		dao.saveDisplayCount(adId, displayDate);
		conn.closeDB();
	}

	@Override
	public List<AdStatData> getList() {
		// The list is held in a local so it is taken from the implementation before closeDB runs.
		List<AdStatData> result = dao.getList();
		conn.closeDB();
		return result;
	}

	@Override
	public void doDelete(List<AdStatData> items) {
		dao.doDelete(items);
		conn.closeDB();
	}
}
