/*
 * Stores viewed-news entries in the history table through SQLHelper, each with a news id, a title
 * and a millisecond timestamp. Each method opens its own database from the shared helper and
 * closes it in finally. All exceptions are swallowed, so failures show up only as a false from
 * hasData or as a change that never happened.
 */
package com.gallador.mobile.topnews.db.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gallador.mobile.topnews.db.SQLHelper;

/**
 * 历史记录本地存储
 * 
 */

public class NewsHistoryDao {

  private SQLHelper helper = null;

  public NewsHistoryDao(Context context) {
    helper = new SQLHelper(context);
  }

  /**
   * 判断是否有数据
   * 
   * @return true or false
   */
  public boolean hasData(int id) {
    SQLiteDatabase db = null;
    try {
      db = helper.getWritableDatabase();
      String sql = "select * from history where news_id=?";
      // Returns true as soon as any row matches; any exception yields false.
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
   * 添加历史数据
   */
  public void add(int newsID, String title) {

    SQLiteDatabase db = null;
    try {
      db = helper.getWritableDatabase();
      // 将历史记录加入数据库
      String sql =
          "replace into history(news_id,news_content,timestamp) values(?,?,?)";
      // replace into overwrites a row whose key clashes with the new one instead of failing; the
      // timestamp is written as the string form of System.currentTimeMillis().
      db.execSQL(sql, new Object[] { newsID, title,
          String.valueOf(System.currentTimeMillis()) });
    } catch (Exception e) {
    } finally {
      if (db != null)
        db.close();
    }
  }

  /**
   * 清除10天前的数据
   */
  public void clearNewsHistoryByTime() {

    SQLiteDatabase db = null;
    try {
      db = helper.getWritableDatabase();
      long currentTime = System.currentTimeMillis();
      // Ten days is 24*60*60*1000*10 = 864,000,000 ms, still inside int range before it is
      // subtracted from the long; a row stamped 11 days ago is deleted, one stamped 9 days ago is
      // kept.
      String sql =
          "delete from history where timestamp < " + (currentTime - 24 * 60 * 60 * 1000 * 10);
      db.execSQL(sql);
    } catch (Exception e) {
    } finally {
      if (db != null)
        db.close();
    }
  }

  /**
   * 清除历史数据
   */
  public void clearNewsHistory() {

    SQLiteDatabase db = null;
    try {
      db = helper.getWritableDatabase();
      // Deletes every history row, with no condition.
      String sql = "delete from history";
      db.execSQL(sql);
    } catch (Exception e) {
    } finally {
      if (db != null)
        db.close();
    }
  }

}
