/*
 * Records which tracks a user praised in the praise table of a caller-supplied SQLiteDatabase, one
 * row per category, track and user. add checks for an existing row before inserting, delete
 * removes by those keys, and the list methods return praised track ids for one category or across
 * all categories.
 */
package fm.taolue.letu.dao.impl;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import fm.taolue.letu.dao.PraiseDAO;

import java.util.ArrayList;
import java.util.List;

public class PraiseDAOImpl implements PraiseDAO {

	private SQLiteDatabase db;

	public PraiseDAOImpl(SQLiteDatabase db){
		this.db = db;
	}

	/**
	 * Skips the insert when a matching row exists, so praising the same track twice keeps one row.
	 */
	public void add(int channelId, int programId, int userId) {
		String sql = "select count(*) from praise where categoryID="+channelId+" and trackID="+programId+" and userID="+userId;
		Cursor c = db.rawQuery(sql, null);
		int count = 0;
		if(c.moveToNext()){
			count = c.getInt(0);
		}
		c.close();
		if(count == 0){
			sql = "insert into praise(categoryID, trackID, userID) values ("+channelId+", "+programId+", "+userId+")";
			db.execSQL(sql);
		}
	}

	public void delete(int channelId, int programId, int userId) {
		String sql = "delete from praise where categoryID="+channelId+" and userID="+userId+" and trackID="+programId;
		db.execSQL(sql);
	}

	public List<Integer> list(int channelId, int userId) {
		List<Integer> list = new ArrayList<Integer>();
		String where = "";
		// A channelId of -1 lifts the category filter, giving the same ids as list(userId).
		if(channelId != -1){
			where = " where categoryID="+channelId+" and userID="+userId;
		}else{
			where = " where userID="+userId;
		}
		String sql = "select trackID from praise"+where;
		Cursor c = db.rawQuery(sql, null);
		while(c.moveToNext()){
			list.add(c.getInt(0));
		}
		c.close();
		return list;
	}

	@Override
	public List<Integer> list(int userId) {
		List<Integer> list = new ArrayList<Integer>();
		String sql = "select trackID from praise where userID="+userId;
		Cursor c = db.rawQuery(sql, null);
		while(c.moveToNext()){
			list.add(c.getInt(0));
		}
		c.close();
		return list;
	}

}
