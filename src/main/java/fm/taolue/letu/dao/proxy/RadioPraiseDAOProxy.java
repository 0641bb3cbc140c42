/*
 * Records a user's praise of radios through a RadioPraiseDAOImpl bound to the writable database
 * opened in the constructor. Each method forwards to it and then closes the connection, keeping
 * any result in a local until after the close.
 */
package fm.taolue.letu.dao.proxy;

import android.content.Context;

import fm.taolue.letu.dao.RadioPraiseDAO;
import fm.taolue.letu.dao.impl.RadioPraiseDAOImpl;
import fm.taolue.letu.database.DBConnection;
import fm.taolue.letu.object.Radio;

import java.util.List;

public class RadioPraiseDAOProxy implements RadioPraiseDAO {
	
	private DBConnection conn;
	private RadioPraiseDAO dao;
	
	public RadioPraiseDAOProxy(Context context) {
		conn = new DBConnection(context);
		dao = new RadioPraiseDAOImpl(conn.getDatabase());
	}

	@Override
	public void add(int radioId, int userId) {
		dao.add(radioId, userId);
		conn.closeDB();
	}

	@Override
	public void delete(int radioId, int userId) {
		dao.delete(radioId, userId);
		conn.closeDB();
	}

	@Override
	public List<Integer> list(List<Radio> list, int userId) {
		List<Integer> result = dao.list(list, userId);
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
