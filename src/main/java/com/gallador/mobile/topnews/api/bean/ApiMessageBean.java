/*
 * Holds one reply message. parse fills every field from a JSON object, passing 0 or empty text as
 * the default for each missing key. The ids, sender name and target text also have setters, while
 * icon, content and time are set only by parse.
 */
package com.gallador.mobile.topnews.api.bean;

import com.gallador.mobile.topnews.utils.JSONUtils;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A message to the user: someone (UserName) replied (ID, Content) to the user's comment
 * (TargetContent) in the thread of comment TopCommentId. CreateTime is in seconds.
 */
public class ApiMessageBean implements Serializable {

    private static final long serialVersionUID = -3052826421593311894L;

    private int mID;
    private int mTopCommentId;
    private String mTargetContent;
    private String mUserName;
    private String mUserIcon;
    private String mContent;
    private long mCreateTime;

    public int getID() {
        return mID;
    }

    public void setID(int mID) {
        this.mID = mID;
    }

    public int getTopCommentId() {
        return mTopCommentId;
    }

    public void setTopCommentId(int mTopCommentId) {
        this.mTopCommentId = mTopCommentId;
    }

    public String getTargetContent() {
        return mTargetContent;
    }

    public void setTargetContent(String mTargetContent) {
        this.mTargetContent = mTargetContent;
    }

    public String getUserName() {
        return mUserName;
    }

    public void setUserName(String mUserName) {
        this.mUserName = mUserName;
    }

    public String getUserIcon() {
        return mUserIcon;
    }

    public String getContent() {
        return mContent;
    }

    /**
     * Returns the long field boxed to Long; NoticeListAdapter multiplies it by 1000 to get
     * milliseconds.
     */
    public Long getCreateTime() {
        return mCreateTime;
    }

    public static ApiMessageBean parse(JSONObject obj) {
        ApiMessageBean msg = new ApiMessageBean();
        // Both ids default to 0, so messages lacking them share the same id values.
        msg.mID = JSONUtils.getInt(obj, "ID", 0);
        msg.mTopCommentId = JSONUtils.getInt(obj, "TopCommentId", 0);
        msg.mTargetContent = JSONUtils.getString(obj, "TargetContent", "");
        msg.mUserName = JSONUtils.getString(obj, "UserName", "");
        msg.mUserIcon = JSONUtils.getString(obj, "UserIcon", "");
        msg.mContent = JSONUtils.getString(obj, "Content", "");
        // optLong gives 0 when CreateTime is absent or cannot be read as a number; a numeric
        // string is accepted.
        msg.mCreateTime = obj.optLong("CreateTime", 0);
        return msg;
    }
}
