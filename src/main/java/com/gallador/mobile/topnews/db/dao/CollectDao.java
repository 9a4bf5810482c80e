/*
 * Stores favourited news as JSON text in the collect table, keyed by news id and stamped with the
 * time each was saved; the list screens page through it newest first. Each method opens the
 * helper's database, runs one statement and closes it in finally. Any exception is swallowed and
 * leaves the method's default result: false, an empty or partial list, or nothing written.
 */
package com.gallador.mobile.topnews.db.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gallador.mobile.topnews.db.SQLHelper;

import java.util.ArrayList;

/**
 * 收藏的新闻（新闻JSON）存储到本地
 */
public class CollectDao {

  private SQLHelper helper = null;

  public CollectDao(Context context) {
    helper = new SQLHelper(context);
  }

  /**
   * 是否已收藏
   */
  public boolean isNewsCollected(Integer id) {
    SQLiteDatabase db = null;
    Cursor cursor = null;
    try {
      db = helper.getWritableDatabase();
      cursor = db.rawQuery("select news_id from collect where news_id=?",
          new String[] { String.valueOf(id) });
      // finally still runs after this return, so the answer is read before the cursor and database
      // close. A null id is bound as the text "null" rather than throwing.
      return cursor.moveToFirst();
    } catch (Exception e) {
      return false;
    } finally {
      if (cursor != null)
        cursor.close();
      if (db != null)
        db.close();
    }
  }

  /**
   * 添加收藏；再次收藏同一条新闻时替换旧记录并排到最前
   */
  public void add(Integer id, String json) {
    SQLiteDatabase db = null;
    try {
      db = helper.getWritableDatabase();
      // SQLite's REPLACE deletes a row the new one conflicts with and inserts afresh. The new
      // timestamp is what puts the item first in getDataList's ordering.
      db.execSQL("replace into collect(news_id,news_content,timestamp) values(?,?,?)",
          new Object[] { id, json, System.currentTimeMillis() });
    } catch (Exception e) {
    } finally {
      if (db != null)
        db.close();
    }
  }

  /**
   * 删除一条收藏
   */
  public void deleteNews(Integer id) {
    SQLiteDatabase db = null;
    try {
      db = helper.getWritableDatabase();
      db.execSQL("delete from collect where news_id=?", new Object[] { id });
    } catch (Exception e) {
    } finally {
      if (db != null)
        db.close();
    }
  }

  /**
   * 清空收藏
   */
  public void clearNews() {
    SQLiteDatabase db = null;
    try {
      db = helper.getWritableDatabase();
      db.execSQL("delete from collect");
    } catch (Exception e) {
    } finally {
      if (db != null)
        db.close();
    }
  }

  /**
   * The stored JSON of the favourites from..to (1-based, inclusive), newest first. For example,
   * from=1,to=20 gives the first 20.
   */
  public ArrayList<String> getDataList(int from, int to) {
    ArrayList<String> dataList = new ArrayList<String>();
    SQLiteDatabase db = null;
    Cursor cursor = null;
    try {
      db = helper.getWritableDatabase();
      // _id breaks ties between equal timestamps so pages stay in a stable order. For example,
      // from=21,to=40 binds offset 20 and count 20.
      cursor = db.rawQuery("select news_content from collect"
          + " order by timestamp desc, _id desc limit ?,?",
          new String[] { String.valueOf(from - 1), String.valueOf(to - from + 1) });
      while (cursor.moveToNext()) {
        dataList.add(cursor.getString(0));
      }
    } catch (Exception e) {
    } finally {
      if (cursor != null)
        cursor.close();
      if (db != null)
        db.close();
    }
    return dataList;
  }

}
