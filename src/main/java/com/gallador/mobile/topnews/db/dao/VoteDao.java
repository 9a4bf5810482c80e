/*
 * Records vote choices in the vote table through SQLHelper, as rows holding a news id, a vote type
 * and a millisecond timestamp. The comment and news paths write and read the same table and
 * columns with the same statements, so a comment vote and a news vote under the same id are not
 * kept apart. Both getters return 0 when no row matches or an error is caught.
 */
package com.gallador.mobile.topnews.db.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gallador.mobile.topnews.db.SQLHelper;

/**
 * 评论/new投票缓存到本地
 * 
 * 
 */

public class VoteDao {

  private SQLHelper helper = null;

  public VoteDao(Context context) {
    helper = new SQLHelper(context);
  }

  /**
   * 记录评论投票
   */
  public void addCommentVote(int newsId, long voteType) {

    SQLiteDatabase db = null;
    try {
      db = helper.getWritableDatabase();
      // The numbers are joined straight into the SQL text; voteType is a long here, while
      // addThreadVote takes an int.
      String sql =
          "replace into vote"
              + "(news_id,votetype,timestamp) values(" + newsId + "," + voteType
              + "," + System.currentTimeMillis() + ")";
      db.execSQL(sql);
    } catch (Exception e) {
    } finally {
      if (db != null)
        db.close();
    }
  }

  /**
   * 取评论投票结果
   */
  public int getCommentVote(int newsId) {
    Cursor cursor = null;
    int vote = 0;
    try {
      SQLiteDatabase db = helper.getWritableDatabase();
      cursor =
          db.rawQuery("select * from vote where news_id=?",
              new String[] { newsId + "" });
      // Takes votetype from the first matching row only; with no match the 0 set above is
      // returned.
      if (cursor.moveToFirst()) {
        vote = cursor.getInt(cursor.getColumnIndex("votetype"));
      }
    } catch (Exception e) {
    } finally {
      cursor.close();
    }
    return vote;
  }

  /**
   * 记录新闻投票
   */
  public void addThreadVote(int newsId, int voteType) {

    SQLiteDatabase db = null;
    try {
      db = helper.getWritableDatabase();
      // Same statement as addCommentVote, so what is written here is also what getCommentVote
      // reads.
      String sql =
          "replace into vote"
              + "(news_id,votetype,timestamp) values(" + newsId + "," + voteType
              + "," + System.currentTimeMillis() + ")";
      db.execSQL(sql);
    } catch (Exception e) {
    } finally {
      if (db != null)
        db.close();
    }
  }

  /**
   * 取新闻投票结果
   */
  public int getNewsVote(int newsId) {
    Cursor cursor = null;
    int vote = 0;
    try {
      SQLiteDatabase db = helper.getWritableDatabase();
      // Same query as getCommentVote, so both getters return the same value for a given id.
      cursor =
          db.rawQuery("select * from vote where news_id=?",
              new String[] { newsId + "" });
      if (cursor.moveToFirst()) {
        vote = cursor.getInt(cursor.getColumnIndex("votetype"));
      }
    } catch (Exception e) {
    } finally {
      if (cursor != null)
        cursor.close();
    }
    return vote;
  }

}
