/*
 * Serializable bean for one vote option of a news article, with five fields. parse fills every
 * field from a JSON object using the keys Id, TTArticleID, Content, SupportNum and Sort. Through
 * JSONUtils it passes 0 for the numbers and an empty string for the content as the fallback
 * values. The getters and setters read and write the fields without any checks.
 */
package com.gallador.mobile.topnews.api.bean;

import com.gallador.mobile.topnews.utils.JSONUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsVote implements Serializable{
	/**
	 * A fixed serialVersionUID keeps serialized instances readable as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = -2304070796889364874L;
    private int mId;
    private int mTTArticleID;
    private String mContent;
    private int mSupportNum;
    private int mSort;
    public int getId() {
        return mId;
    }

    public void setId(int mId) {
        this.mId = mId;
    }

    public int getTTArticleID() {
        return mTTArticleID;
    }

    public void setTTArticleID(int mTTArticleID) {
        this.mTTArticleID = mTTArticleID;
    }

    public String getContent() {
        return mContent;
    }

    public void setContent(String mContent) {
        this.mContent = mContent;
    }

    public int getSupportNum() {
        return mSupportNum;
    }

    public void setSupportNum(int mSupportNum) {
        this.mSupportNum = mSupportNum;
    }
    
    public int getSort() {
        return mSort;
    }

    public void setSort(int mSort) {
        this.mSort = mSort;
    }

    
    /**
     * Builds a new NewsVote for each call and sets every field through its setter. Missing keys
     * fall back to the values passed to JSONUtils.
     */
    public static NewsVote parse(JSONObject obj) throws JSONException {
        NewsVote vote = new NewsVote();
        vote.setId(JSONUtils.getInt(obj, "Id", 0));
        vote.setTTArticleID(JSONUtils.getInt(obj, "TTArticleID", 0));
        vote.setContent(JSONUtils.getString(obj, "Content", ""));
        vote.setSupportNum(JSONUtils.getInt(obj, "SupportNum", 0));
        vote.setSort(JSONUtils.getInt(obj, "Sort", 0));
        return vote;
    }
    
}
