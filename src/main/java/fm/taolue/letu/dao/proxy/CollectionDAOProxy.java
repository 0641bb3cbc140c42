/*
 * Stores a user's collected tracks through a CollectionDAOImpl that works on the writable database
 * opened in the constructor. Each method forwards its arguments unchanged, then closes the
 * connection before returning; the query methods capture their result first.
 */
package fm.taolue.letu.dao.proxy;

import android.content.Context;

import fm.taolue.letu.dao.CollectionDAO;
import fm.taolue.letu.dao.impl.CollectionDAOImpl;
import fm.taolue.letu.database.DBConnection;
import fm.taolue.letu.object.Track;

import java.util.List;

public class CollectionDAOProxy implements CollectionDAO {
	
	private DBConnection conn;
	private CollectionDAO dao;

	public CollectionDAOProxy(Context context) {
		conn = new DBConnection(context);
		dao = new CollectionDAOImpl(conn.getDatabase());
	}
	
	@Override
	public void add(Track track, int userId) {
		dao.add(track, userId);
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
	public List<Track> list(int userId) {
		List<Track> result = dao.list(userId);
		conn.closeDB();
		return result;
	}

	@Override
	public boolean isCollected(int categoryId, int trackId, int userId) {
		boolean result = dao.isCollected(categoryId, trackId, userId);
		conn.closeDB();
		return result;
	}
}
