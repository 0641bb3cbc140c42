/*
 * Records a user's praise of tracks through a PraiseDAOImpl over the writable database opened in
 * the constructor; each method delegates with the same arguments and closes the connection
 * afterwards, reading any result before the close.
 */
package fm.taolue.letu.dao.proxy;

import android.content.Context;

import fm.taolue.letu.dao.PraiseDAO;
import fm.taolue.letu.dao.impl.PraiseDAOImpl;
import fm.taolue.letu.database.DBConnection;

import java.util.List;

public class PraiseDAOProxy implements PraiseDAO {
	
	private DBConnection conn;
	private PraiseDAO dao;
	
	public PraiseDAOProxy(Context context) {
		conn = new DBConnection(context);
		dao = new PraiseDAOImpl(conn.getDatabase());
	}

	@Override
	public void add(int categoryId, int trackId, int userId) {
		dao.add(categoryId, trackId, userId);
		conn.closeDB();
	}

	@Override
	public void delete(int categoryId, int trackId, int userId) {
		dao.delete(categoryId, trackId, userId);
		conn.closeDB();
	}

	@Override
	public List<Integer> list(int categoryId, int userId) {
		List<Integer> result = dao.list(categoryId, userId);
		conn.closeDB();
		return result;
	}

	@Override
	public List<Integer> list(int userId) {
		List<Integer> result = dao.list(userId);
		conn.closeDB();
		return result;
	}

}
