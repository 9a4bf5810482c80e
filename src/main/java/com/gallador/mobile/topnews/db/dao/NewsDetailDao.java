/*
 * Caches article details for offline reading in the newsdetail table. add writes a bean's fields
 * plus the caller's readed and offline flags, hasData tells whether an id is stored, and getData
 * reads the row back as a map. Each call opens the database and closes it in finally. Failures are
 * swallowed, so they look like missing data.
 */
package com.gallador.mobile.topnews.db.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gallador.mobile.topnews.api.bean.NewsDetailBean;
import com.gallador.mobile.topnews.db.SQLHelper;

import java.util.HashMap;

/**
 * 离线下载的新闻详情存储到本地
 */
public class NewsDetailDao {

  private SQLHelper helper = null;

  public NewsDetailDao(Context context) {
    helper = new SQLHelper(context);
  }

  /**
   * 判断是否有数据
   */
  public boolean hasData(Integer id) {
    SQLiteDatabase db = null;
    Cursor cursor = null;
    try {
      db = helper.getWritableDatabase();
      cursor = db.rawQuery("select news_id from newsdetail where news_id=?",
          new String[] { String.valueOf(id) });
      // The boolean is taken before finally closes the cursor and database. Any failure reports
      // false, as if the article were not cached.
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
   * 添加详情数据
   */
  public void add(NewsDetailBean detail, int readed, int offline) {
    SQLiteDatabase db = null;
    try {
      db = helper.getWritableDatabase();
      // The placeholders follow this column list: the bean's publish time fills showtime, its ding
      // and step counts fill dingcount and caicount, and its source URL fills originalurl.
      String sql = "replace into newsdetail(news_id,title,fromname,showtime,originalcontent,"
          + "dingcount,caicount,commentcount,originalurl,readed,offline,timestamp)"
          + " values(?,?,?,?,?,?,?,?,?,?,?,?)";
      // readed and offline come from the caller rather than the bean, and the current time is
      // stamped last.
      db.execSQL(sql, new Object[] { detail.getNewsId(), detail.getTitle(), detail.getFromName(),
          detail.getPublishTime(), detail.getOriginalContent(), detail.getDingNum(),
          detail.getStepNum(), detail.getCommentNum(), detail.getSource_url(), readed, offline,
          System.currentTimeMillis() });
    } catch (Exception e) {
    } finally {
      if (db != null)
        db.close();
    }
  }

  /**
   * The stored detail under the keys id (Integer), title, fromname, showtime (Long),
   * originalcontent, dingcount, caicount, commentcount (Integer) and originalurl; empty when the
   * news is not stored.
   */
  public HashMap<String, Object> getData(Integer id) {
    HashMap<String, Object> map = new HashMap<String, Object>();
    SQLiteDatabase db = null;
    Cursor cursor = null;
    try {
      db = helper.getWritableDatabase();
      // select * returns the table's own column order, so each value below is found by column name
      // rather than by position.
      cursor = db.rawQuery("select * from newsdetail where news_id=?",
          new String[] { String.valueOf(id) });
      if (cursor.moveToFirst()) {
        // news_id is stored under the key id; every other key equals its column name.
        map.put("id", cursor.getInt(cursor.getColumnIndex("news_id")));
        map.put("title", cursor.getString(cursor.getColumnIndex("title")));
        map.put("fromname", cursor.getString(cursor.getColumnIndex("fromname")));
        map.put("showtime", cursor.getLong(cursor.getColumnIndex("showtime")));
        map.put("originalcontent", cursor.getString(cursor.getColumnIndex("originalcontent")));
        map.put("dingcount", cursor.getInt(cursor.getColumnIndex("dingcount")));
        map.put("caicount", cursor.getInt(cursor.getColumnIndex("caicount")));
        map.put("commentcount", cursor.getInt(cursor.getColumnIndex("commentcount")));
        map.put("originalurl", cursor.getString(cursor.getColumnIndex("originalurl")));
      }
    } catch (Exception e) {
    } finally {
      if (cursor != null)
        cursor.close();
      if (db != null)
        db.close();
    }
    // The map may be partly filled if a read failed after some keys were put.
    return map;
  }

}
