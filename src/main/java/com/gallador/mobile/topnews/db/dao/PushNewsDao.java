/*
 * Records the push news ids already shown, so each push is notified once: check hasData before
 * notifying and call add afterwards. Each call opens and closes the database and swallows
 * failures.
 */
package com.gallador.mobile.topnews.db.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gallador.mobile.topnews.db.SQLHelper;

/**
 * 已通知的推送新闻id，避免重复通知
 */
public class PushNewsDao {

  private SQLHelper helper = null;

  public PushNewsDao(Context context) {
    helper = new SQLHelper(context);
  }

  /**
   * 判断是否有数据
   */
  public boolean hasData(String newsId) {
    SQLiteDatabase db = null;
    Cursor cursor = null;
    try {
      db = helper.getWritableDatabase();
      cursor = db.rawQuery("select news_id from pushnews where news_id=?",
          new String[] { newsId });
      // Any failure reports false, which a caller reads as not yet notified.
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
   * 添加推送记录
   */
  public void add(String newsId) {
    SQLiteDatabase db = null;
    try {
      db = helper.getWritableDatabase();
      // The id is stored as given, as text, together with the time it was recorded.
      db.execSQL("replace into pushnews(news_id,timestamp) values(?,?)",
          new Object[] { newsId, System.currentTimeMillis() });
    } catch (Exception e) {
    } finally {
      if (db != null)
        db.close();
    }
  }

}
