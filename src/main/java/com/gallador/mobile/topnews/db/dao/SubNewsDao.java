/*
 * Caches subscription entries in the subnews table through SQLHelper, storing a string news id, a
 * name and a millisecond timestamp. getDataList pages through the ids newest first, while
 * clearNewsByTime trims rows older than two days. Like the other methods, each opens and closes
 * its own database and swallows exceptions.
 */
package com.gallador.mobile.topnews.db.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gallador.mobile.topnews.db.SQLHelper;

import java.util.ArrayList;

/**
 * 订阅列表缓存到本地
 * 
 * 
 */

public class SubNewsDao {

	private SQLHelper helper = null;

	public SubNewsDao(Context context) {
		helper = new SQLHelper(context);
	}

	/**
	 * 判断是否有数据
	 * 
	 * @return true or false
	 */
	public boolean hasData(String id) {
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			String sql = "select * from subnews where news_id=?";
			// id + "" turns a null id into the text "null", which is then matched literally.
			Cursor cursor = db.rawQuery(sql, new String[] { id + "" });
			if (cursor.moveToFirst()) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			return false;
		} finally {
			if (db != null)
				db.close();
		}
	}

	/**
	 * 添加订阅记录
	 */
	public void add(String newsID, String Name) {

		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			// 将记录加入数据库
			String sql = "replace into subnews"
					+ "(news_id,news_content,timestamp) values(?,?,?)";
			// replace into swaps out a row whose key clashes instead of failing; the timestamp is
			// stored as the string form of the current millisecond time.
			db.execSQL(sql, new Object[] { newsID, Name,
					String.valueOf(System.currentTimeMillis()) });
		} catch (Exception e) {
		} finally {
			if (db != null)
				db.close();
		}
	}

	/**
	 * 清除全部订阅记录
	 */
	public void clearNews() {
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			String sql = "delete from subnews";
			db.execSQL(sql);
		} catch (Exception e) {
		} finally {
			if (db != null)
				db.close();
		}

	}

	/**
	 * from and to are 1-based and inclusive: the query skips from-1 rows and takes to-from+1, e.g.
	 * from=1,to=20 gives limit 0,20 and from=21,to=40 gives limit 20,20. Returns the news_id
	 * values of those rows, newest timestamp first, or whatever was read before an error.
	 */
	public ArrayList<String> getDataList(int from, int to) {
		SQLiteDatabase db = null;
		ArrayList<String> dataList = new ArrayList<String>();
		try {
			db = helper.getWritableDatabase();
			db.beginTransaction();
			String sqlString = "select * from subnews"
					+ " order by timestamp desc limit "
					+ (from - 1) + "," + (to - from + 1);
			Cursor cursor = null;
			try {
				cursor = db.rawQuery(sqlString, null);
				while (cursor.moveToNext()) {
					dataList.add(cursor.getString(cursor
							.getColumnIndex("news_id")));
				}
			} catch (Exception e) {
			} finally {
				// The transaction is ended without being marked successful; the query only reads,
				// so there is nothing to roll back.
				db.endTransaction();
				cursor.close();
			}
			return dataList;
		} catch (Exception e) {
			e.getMessage();
			return dataList;
		} finally {
			if (db != null)
				db.close();
		}
	}

	/**
	 * 清除2天前的数据
	 */
	public void clearNewsByTime() {

		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			long currentTime = System.currentTimeMillis();
			// Two days is 172,800,000 ms; rows stamped earlier than now minus that are removed.
			String sql = "delete from subnews where timestamp < "
					+ (currentTime - 24 * 60 * 60 * 1000 * 2);
			db.execSQL(sql);
		} catch (Exception e) {
		} finally {
			if (db != null)
				db.close();
		}
	}

}
