/*
 * Tracks which radios a user praised in the radio_praise table of a caller-supplied
 * SQLiteDatabase, one row per radio and user. add inserts only when no row exists, and delete
 * removes that pair.
 */
package fm.taolue.letu.dao.impl;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import fm.taolue.letu.dao.RadioPraiseDAO;
import fm.taolue.letu.object.Radio;

import java.util.ArrayList;
import java.util.List;

public class RadioPraiseDAOImpl implements RadioPraiseDAO {

	private SQLiteDatabase db;

	public RadioPraiseDAOImpl(SQLiteDatabase db){
		this.db = db;
	}

	/**
	 * The count check keeps repeated praise of one radio to a single row.
	 */
	public void add(int radioId, int userId) {
		String sql = "select count(*) from radio_praise where radioID="+radioId+" and userID="+userId;
		Cursor c = db.rawQuery(sql, null);
		int count = 0;
		if(c.moveToNext()){
			count = c.getInt(0);
		}
		c.close();
		if(count == 0){
			sql = "insert into radio_praise(radioID, userID) values ("+radioId+", "+userId+")";
			db.execSQL(sql);
		}
	}

	public void delete(int radioId, int userId) {
		String sql = "delete from radio_praise where radioID="+radioId+" and userID="+userId;
		db.execSQL(sql);
	}

	@Override
	public List<Integer> list(int userId) {
		return null;
	}

	/**
	 * Runs one query per given radio and keeps the ids of those the user praised, in the input's
	 * order; e.g. radios 3, 7 and 9 with only 7 praised give [7]. An empty input returns an empty
	 * list.
	 */
	@Override
	public List<Integer> list(List<Radio> radioList, int userId) {
		List<Integer> list = new ArrayList<Integer>();
		for(Radio radio:radioList){
			String where = " where radioID="+radio.getId()+" and userID="+userId;
			String sql = "select radioID from radio_praise"+where;
			Cursor c = db.rawQuery(sql, null);
			if(c.moveToFirst()){
				list.add(c.getInt(0));
			}
			c.close();
		}
		return list;
	}
}
