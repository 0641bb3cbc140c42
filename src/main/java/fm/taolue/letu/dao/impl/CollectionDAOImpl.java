/*
 * Stores each user's collected tracks in the collection table of a caller-supplied SQLiteDatabase,
 * keyed by category id, track id and user id. add copies a Track's display fields into a row once,
 * the two list methods read either bare track ids or rebuilt Track objects, and isCollected and
 * delete address rows by the same three keys.
 */
package fm.taolue.letu.dao.impl;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import fm.taolue.letu.dao.CollectionDAO;
import fm.taolue.letu.object.Track;

import java.util.ArrayList;
import java.util.List;

public class CollectionDAOImpl implements CollectionDAO {

	private SQLiteDatabase db;

	public CollectionDAOImpl(SQLiteDatabase db){
		this.db = db;
	}

	/**
	 * Inserts only when no row has this category, track and user, so repeated calls keep a single
	 * row; the insert passes its values as bound arguments.
	 */
	public void add(Track t, int userId) {
		String sql = "select count(*) from collection where categoryID="+t.getCategoryId()+" and trackID="+t.getId()+" and userID="+userId;
		Cursor c = db.rawQuery(sql, null);
		int count = 0;
		if(c.moveToNext()){
			count = c.getInt(0);
		}
		c.close();
		if(count == 0){
			sql = "insert into collection(categoryID, trackID, userID, categoryName, coverUrl, audioUrl, showTime, duration, trackName, siteUrl) values " +
					"(?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
			db.execSQL(sql, new Object[]{t.getCategoryId(), t.getId(), userId, t.getCategoryName(), t.getCoverUrl(), t.getAudioUrl(),
					t.getShowTime(), t.getDuration(), t.getName(), t.getSiteUrl()});
		}
	}

	/**
	 * Removes the row for this category, track and user; when no row matches, the table is left
	 * unchanged.
	 */
	public void delete(int channelId, int programId, int userId) {
		String sql = "delete from collection where categoryID="+channelId+" and userID="+userId+" and trackID="+programId;
		db.execSQL(sql);
	}

	public List<Integer> list(int channelId, int userId) {
		List<Integer> list = new ArrayList<Integer>();
		String where = "";
		// A channelId of -1 drops the category filter and returns every track id the user
		// collected; any other value limits the result to that category.
		if(channelId != -1){
			where = " where categoryID="+channelId+" and userID="+userId;
		}else{
			where = " where userID="+userId;
		}
		String sql = "select trackID from collection"+where;
		Cursor c = db.rawQuery(sql, null);
		while(c.moveToNext()){
			list.add(c.getInt(0));
		}
		c.close();
		return list;
	}

	/**
	 * Returns the newest rows first by _id and rebuilds each Track from columns looked up by name;
	 * the trackName column fills the Track name.
	 */
	public List<Track> list(int userId) {
		List<Track> list = new ArrayList<Track>();
		String sql = "select * from collection where userID="+userId+" order by _id desc";
		Cursor c = db.rawQuery(sql, null);
		Track item;
		while(c.moveToNext()){
			item = new Track();
			item.setAudioUrl(c.getString(c.getColumnIndex("audioUrl")));
			item.setCategoryId(c.getInt(c.getColumnIndex("categoryID")));
			item.setCategoryName(c.getString(c.getColumnIndex("categoryName")));
			item.setCoverUrl(c.getString(c.getColumnIndex("coverUrl")));
			item.setDuration(c.getInt(c.getColumnIndex("duration")));
			item.setId(c.getInt(c.getColumnIndex("trackID")));
			item.setName(c.getString(c.getColumnIndex("trackName")));
			item.setShowTime(c.getString(c.getColumnIndex("showTime")));
			item.setSiteUrl(c.getString(c.getColumnIndex("siteUrl")));
			list.add(item);
		}
		c.close();
		return list;
	}

	/**
	 * True when at least one row matches all three keys; this is the same count query that add
	 * uses to skip duplicates.
	 */
	public boolean isCollected(int channelId, int programId, int userId){
		String sql = "select count(*) from collection where categoryID="+channelId+" and trackID="+programId+" and userID="+userId;
		Cursor c = db.rawQuery(sql, null);
		int count = 0;
		if(c.moveToNext()){
			count = c.getInt(0);
		}
		c.close();
		return count > 0;
	}
}
