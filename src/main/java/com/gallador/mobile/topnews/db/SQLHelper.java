/*
 * Creates the app's SQLite database with every table and the default channel rows. onCreate runs
 * only when the database file does not yet exist, so later changes to it reach existing installs
 * only through a VERSION bump handled in onUpgrade.
 */
package com.gallador.mobile.topnews.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地数据库：历史、订阅、投票、频道、收藏、离线详情、推送记录
 */
public class SQLHelper extends SQLiteOpenHelper {

  public static final String DB_NAME = "topnews.db";
  /**
   * SQLiteOpenHelper compares this with the version stored in the file and calls onUpgrade on an
   * existing database when it is higher.
   */
  public static final int VERSION = 1;

  public SQLHelper(Context context) {
    super(context, DB_NAME, null, VERSION);
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    // history, subnews and vote are written with "replace into", so news_id is the key.
    db.execSQL("create table if not exists history(news_id integer primary key,"
        + " news_content text, timestamp integer)");
    // subnews keeps news_id as text, as pushnews does, while history and vote use integers.
    db.execSQL("create table if not exists subnews(news_id text primary key,"
        + " news_content text, timestamp integer)");
    db.execSQL("create table if not exists vote(news_id integer primary key,"
        + " votetype integer, timestamp integer)");
    // The user's channels, listed in id order.
    db.execSQL("create table if not exists channel(id integer primary key, name text)");
    // Seeds six default channels with ids 1 to 6 in this order.
    String[] names = { "头条", "军事", "国际", "历史", "科技", "视频" };
    for (int i = 0; i < names.length; i++) {
      // Bound arguments keep the names out of the SQL text; i + 1 makes the ids start at 1.
      db.execSQL("insert into channel(id,name) values(?,?)", new Object[] { i + 1, names[i] });
    }
    // _id keeps the order of adding, for favourites added within the same millisecond.
    db.execSQL("create table if not exists collect(_id integer primary key autoincrement,"
        + " news_id integer unique, news_content text, timestamp integer)");
    // Holds offline copies of article details keyed by news_id, with flags for whether each was
    // read and whether it is kept offline.
    db.execSQL("create table if not exists newsdetail(news_id integer primary key, title text,"
        + " fromname text, showtime integer, originalcontent text, dingcount integer,"
        + " caicount integer, commentcount integer, originalurl text, readed integer,"
        + " offline integer, timestamp integer)");
    db.execSQL("create table if not exists newsvote(news_id integer primary key,"
        + " votetype integer, timestamp integer)");
    db.execSQL("create table if not exists commentvote(comment_id integer primary key,"
        + " votetype integer, timestamp integer)");
    db.execSQL("create table if not exists pushnews(news_id text primary key, timestamp integer)");
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
  }
}
