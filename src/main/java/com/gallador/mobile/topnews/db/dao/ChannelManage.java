/*
 * Reads the user's channel list from the channel table through one process-wide instance. Each
 * read opens the database and closes it again before returning.
 */
package com.gallador.mobile.topnews.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gallador.mobile.topnews.bean.ChannelItem;
import com.gallador.mobile.topnews.db.SQLHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户频道
 */
public class ChannelManage {

  private static ChannelManage channelManage;

  private SQLHelper helper = null;

  private ChannelManage(SQLHelper helper) {
    this.helper = helper;
  }

  /**
   * The first call fixes the helper, and later calls get the same instance with their helper
   * unused. synchronized keeps two simultaneous first calls from building two instances.
   */
  public static synchronized ChannelManage getManage(SQLHelper helper) {
    if (channelManage == null) {
      channelManage = new ChannelManage(helper);
    }
    return channelManage;
  }

  /**
   * 用户频道列表，按id排列；出错时返回已读到的部分
   */
  public List<ChannelItem> getUserChannel() {
    List<ChannelItem> list = new ArrayList<ChannelItem>();
    SQLiteDatabase db = null;
    Cursor cursor = null;
    try {
      db = helper.getWritableDatabase();
      cursor = db.rawQuery("select id,name from channel order by id", null);
      while (cursor.moveToNext()) {
        list.add(new ChannelItem(cursor.getInt(0), cursor.getString(1)));
      }
    } catch (Exception e) {
    } finally {
      // The cursor is closed before its database, and also after a failure part way through the
      // loop.
      if (cursor != null)
        cursor.close();
      if (db != null)
        db.close();
    }
    return list;
  }

}
