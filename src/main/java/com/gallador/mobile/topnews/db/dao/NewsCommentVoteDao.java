/*
 * Keeps the vote the user gave each comment in the commentvote table, so the vote can be shown
 * again later. One method writes a vote and the other reads it back. Both open and close the
 * database on each call and ignore failures.
 */
package com.gallador.mobile.topnews.db.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gallador.mobile.topnews.db.SQLHelper;

/**
 * 评论点赞记录存储到本地
 */
public class NewsCommentVoteDao {

  private SQLHelper helper = null;

  public NewsCommentVoteDao(Context context) {
    helper = new SQLHelper(context);
  }

  /**
   * 记录评论点赞
   */
  public void addCommentVote(int commentId, int voteType) {
    SQLiteDatabase db = null;
    try {
      db = helper.getWritableDatabase();
      // REPLACE overwrites a row that conflicts on the table's keys, and getCommentVote reads only
      // the first matching row.
      db.execSQL("replace into commentvote(comment_id,votetype,timestamp) values(?,?,?)",
          new Object[] { commentId, voteType, System.currentTimeMillis() });
    } catch (Exception e) {
    } finally {
      if (db != null)
        db.close();
    }
  }

  /**
   * 取评论点赞结果，没有记录时为0
   */
  public int getCommentVote(int commentId) {
    int vote = 0;
    SQLiteDatabase db = null;
    Cursor cursor = null;
    try {
      db = helper.getWritableDatabase();
      cursor = db.rawQuery("select votetype from commentvote where comment_id=?",
          new String[] { String.valueOf(commentId) });
      if (cursor.moveToFirst()) {
        // A failed query also leaves the default 0, the same as no vote.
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
