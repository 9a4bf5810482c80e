/*
 * Keeps the user's vote on each article in the newsvote table, so the up/down state can be shown
 * again. addNewsVote writes a vote and getNewsVote reads it back. Each call opens and closes the
 * database and ignores failures.
 */
package com.gallador.mobile.topnews.db.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gallador.mobile.topnews.db.SQLHelper;

/**
 * 文章顶/踩记录存储到本地（0 未投，1 上头条，2 不喜欢）
 */
public class NewsVoteDao {

  private SQLHelper helper = null;

  public NewsVoteDao(Context context) {
    helper = new SQLHelper(context);
  }

  /**
   * 记录文章投票
   */
  public void addNewsVote(int newsId, int voteType) {
    SQLiteDatabase db = null;
    try {
      db = helper.getWritableDatabase();
      // REPLACE lets a changed vote overwrite a row it conflicts with, and the timestamp records
      // the latest write.
      db.execSQL("replace into newsvote(news_id,votetype,timestamp) values(?,?,?)",
          new Object[] { newsId, voteType, System.currentTimeMillis() });
    } catch (Exception e) {
    } finally {
      if (db != null)
        db.close();
    }
  }

  /**
   * 取文章投票结果，没有记录时为0
   */
  public int getNewsVote(int newsId) {
    int vote = 0;
    SQLiteDatabase db = null;
    Cursor cursor = null;
    try {
      db = helper.getWritableDatabase();
      cursor = db.rawQuery("select votetype from newsvote where news_id=?",
          new String[] { String.valueOf(newsId) });
      if (cursor.moveToFirst()) {
        // A failed query also returns 0, the not-voted value.
        vote = cursor.getInt(0);
      }
    } catch (Exception e) {
    } finally {
      if (cursor != null)
        cursor.close();
      if (db != null)
        db.close();
    }
    return vote;
  }

}
