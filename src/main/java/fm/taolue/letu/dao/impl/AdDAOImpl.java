/*
 * Keeps per-ad, per-date display counts in the adstat table of a caller-supplied SQLiteDatabase.
 * saveDisplayCount keeps one row per adId and displayDate, getList reads every row, and doDelete
 * removes rows matching listed pairs, so a caller can read counts, act on them, then clear just
 * the rows it read.
 */
package fm.taolue.letu.dao.impl;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import fm.taolue.letu.dao.AdDAO;
import fm.taolue.letu.object.AdStatData;

import java.util.ArrayList;
import java.util.List;

public class AdDAOImpl implements AdDAO {

	private SQLiteDatabase db;

	public AdDAOImpl(SQLiteDatabase db){
		this.db = db;
	}

	/**
	 * Counts matching rows first: with none it inserts a row with displayCount 1, otherwise it
	 * adds one to the stored count; e.g. three calls for ad 5 on one date leave one row with count
	 * 3.
	 */
	public void saveDisplayCount(int adId, String displayDate){
		String sql = "select count(*) from adstat where adId="+adId+" and displayDate='"+displayDate+"'";
		Cursor c = db.rawQuery(sql, null);
		int count = 0;
		if(c.moveToNext()){
			count = c.getInt(0);
		}
		c.close();
		if(count == 0){
			sql = "insert into adstat(adId, displayDate, displayCount) values ("+adId+", '"+displayDate+"', 1)";
		}else{
			sql = "update adstat set displayCount=displayCount+1 where adId="+adId+" and displayDate='"+displayDate+"'";
		}
		db.execSQL(sql);
	}

	public List<AdStatData> getList(){
		List<AdStatData> list = new ArrayList<AdStatData>();
		String sql = "select * from adstat";
		Cursor c = db.rawQuery(sql, null);
		while(c.moveToNext()){
			AdStatData adStatData = new AdStatData();
			adStatData.setAdId(c.getInt(c.getColumnIndex("adId")));
			adStatData.setDisplayCount(c.getInt(c.getColumnIndex("displayCount")));
			adStatData.setDisplayDate(c.getString(c.getColumnIndex("displayDate")));
			list.add(adStatData);
		}
		c.close();
		return list;
	}

	/**
	 * A null list does nothing; each entry deletes rows by its adId and displayDate, and its count
	 * plays no part.
	 */
	public void doDelete(List<AdStatData> list){
		if(list != null){
			int size = list.size();
			for(int i=0;i<size;i++){
				String sql = "delete from adstat where adId="+list.get(i).getAdId()+" and displayDate='"+list.get(i).getDisplayDate()+"'";
				db.execSQL(sql);
			}
		}
	}
}
