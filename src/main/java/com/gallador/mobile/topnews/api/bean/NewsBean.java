/*
 * Carries one news-list item between list JSON, the list adapters and stored JSON. parse makes an
 * instance and hands the object to fill, which a subclass can call to set the same base fields;
 * toJson writes them back. Identity in sets, maps and duplicate checks rests on the news id alone,
 * compared as text. Most fields change only through fill. Setters cover the title, a few counts
 * and ids, the source URL, picture list, publish time and topic position.
 */
package com.gallador.mobile.topnews.api.bean;

import com.gallador.mobile.topnews.utils.JSONUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One row of a news list (article, video, subject, ad). PublishTime is in seconds. toJson writes
 * the same keys that parse reads, so a stored favourite reads back whole.
 */
public class NewsBean implements Serializable {

    private static final long serialVersionUID = 3641209774103386052L;

    /**
     * Boxed and starting at 0; equals and hashCode go through String.valueOf, so a null set by
     * setNewsId compares and hashes as the text "null" rather than throwing.
     */
    private Integer mNewsId = 0;
    private String mTitle;
    private int mContentType;
    private int mViewType;
    private int mCommentNum;
    private int mShareCount;
    private int mFromId;
    private String mFromName;
    private int mPublisherId;
    private String mPublisherName;
    private int mPlatformId;
    private String mPlatformName;
    private String mSource;
    private int mSourceType;
    private String mSource_url;
    private int mIsLarge;
    private int mMark;
    private String mNewsAbstract;
    private long mPublishTime;
    private boolean mReadStatus;
    private int mSubjectId;
    private String mSubjectName;
    /**
     * Both start empty, and fill replaces them with fresh lists, so after parse neither is null
     * unless setPicList is given null.
     */
    private List<String> mPicList = new ArrayList<String>();
    private List<String> mVideoUrls = new ArrayList<String>();
    /** Place in a topic list: "index", "topic", "end" or "one". */
    private String mPostion;

    public Integer getNewsId() {
        return mNewsId;
    }

    public void setNewsId(Integer mNewsId) {
        this.mNewsId = mNewsId;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public int getContentType() {
        return mContentType;
    }

    public int getViewType() {
        return mViewType;
    }

    public int getCommentNum() {
        return mCommentNum;
    }

    public void setCommentNum(int mCommentNum) {
        this.mCommentNum = mCommentNum;
    }

    public int getShareCount() {
        return mShareCount;
    }

    public int getFromId() {
        return mFromId;
    }

    public String getFromName() {
        return mFromName;
    }

    public void setFromName(String mFromName) {
        this.mFromName = mFromName;
    }

    public int getPublisherId() {
        return mPublisherId;
    }

    public String getPublisherName() {
        return mPublisherName;
    }

    public int getPlatformId() {
        return mPlatformId;
    }

    public String getPlatformName() {
        return mPlatformName;
    }

    public String getSource() {
        return mSource;
    }

    public int getSourceType() {
        return mSourceType;
    }

    public String getSource_url() {
        return mSource_url;
    }

    public void setSource_url(String mSource_url) {
        this.mSource_url = mSource_url;
    }

    public int getIsLarge() {
        return mIsLarge;
    }

    public void setIsLarge(int mIsLarge) {
        this.mIsLarge = mIsLarge;
    }

    public int getMark() {
        return mMark;
    }

    public String getNewsAbstract() {
        return mNewsAbstract;
    }

    /**
     * Boxes the long on each call; callers unbox it for arithmetic.
     */
    public Long getPublishTime() {
        return mPublishTime;
    }

    public void setPublishTime(long mPublishTime) {
        this.mPublishTime = mPublishTime;
    }

    public boolean getReadStatus() {
        return mReadStatus;
    }

    public int getSubjectId() {
        return mSubjectId;
    }

    public void setSubjectId(int mSubjectId) {
        this.mSubjectId = mSubjectId;
    }

    public String getSubjectName() {
        return mSubjectName;
    }

    public List<String> getPicList() {
        return mPicList;
    }

    public void setPicList(List<String> mPicList) {
        this.mPicList = mPicList;
    }

    public List<String> getVideoUrls() {
        return mVideoUrls;
    }

    /**
     * fill does not read this field and toJson does not write it, so the position does not survive
     * a toJson and parse round trip.
     */
    public void setPostion(String mPostion) {
        this.mPostion = mPostion;
    }

    /** Same news id, same news: lists drop repeats by it. */
    @Override
    public boolean equals(Object o) {
        // Example: ids 42 and 42 are equal whatever the titles; 42 and 43 are not. Comparing text
        // makes two null ids equal without a null check.
        return o instanceof NewsBean && String.valueOf(mNewsId).equals(String.valueOf(((NewsBean) o).mNewsId));
    }

    @Override
    public int hashCode() {
        // Hashes the same text that equals compares, so equal beans share a hash, as HashSet and
        // HashMap need.
        return String.valueOf(mNewsId).hashCode();
    }

    /**
     * Reads one list item. A JSON null in Source or FromName reads as the text "null", which is how
     * the detail screens tell an essence item apart.
     */
    public static NewsBean parse(JSONObject obj) throws JSONException {
        NewsBean news = new NewsBean();
        // fill throws no checked exception; a missing key takes the default passed to its reader
        // rather than failing.
        news.fill(obj);
        return news;
    }

    /** Sets the list-item fields from obj; NewsDetailBean reads its base fields through it. */
    protected void fill(JSONObject obj) {
        // Each read passes its own default; items lacking NewsId all get 0 and so count as equal
        // to one another.
        mNewsId = JSONUtils.getInt(obj, "NewsId", 0);
        mTitle = JSONUtils.getString(obj, "Title", "");
        mContentType = JSONUtils.getInt(obj, "ContentType", 0);
        mViewType = JSONUtils.getInt(obj, "ViewType", 0);
        mCommentNum = JSONUtils.getInt(obj, "CommentNum", 0);
        mShareCount = JSONUtils.getInt(obj, "ShareCount", 0);
        mFromId = JSONUtils.getInt(obj, "FromId", 0);
        // Uses optString instead of JSONUtils.getString, here and for Source, which gives the
        // JSON-null behaviour parse describes.
        mFromName = obj.optString("FromName", "");
        mPublisherId = JSONUtils.getInt(obj, "PublisherId", 0);
        mPublisherName = JSONUtils.getString(obj, "PublisherName", "");
        mPlatformId = JSONUtils.getInt(obj, "PlatformId", 0);
        mPlatformName = JSONUtils.getString(obj, "PlatformName", "");
        mSource = obj.optString("Source", "");
        mSourceType = JSONUtils.getInt(obj, "SourceType", 0);
        mSource_url = JSONUtils.getString(obj, "Source_url", "");
        mIsLarge = JSONUtils.getInt(obj, "IsLarge", 0);
        mMark = JSONUtils.getInt(obj, "Mark", 0);
        mNewsAbstract = JSONUtils.getString(obj, "NewsAbstract", "");
        // Gives 0 when PublishTime is absent or not a number; a numeric string is accepted.
        mPublishTime = obj.optLong("PublishTime", 0);
        // optBoolean also accepts the strings "true" and "false"; anything else gives false.
        mReadStatus = obj.optBoolean("ReadStatus", false);
        mSubjectId = JSONUtils.getInt(obj, "SubjectId", 0);
        mSubjectName = JSONUtils.getString(obj, "SubjectName", "");
        // A missing or non-array key gives an empty list through strings.
        mPicList = strings(obj.optJSONArray("PicList"));
        mVideoUrls = strings(obj.optJSONArray("VideoUrls"));
    }

    /**
     * Always returns a new list, empty for a null array; each element goes through optString, so a
     * number such as 7 becomes "7".
     */
    static ArrayList<String> strings(JSONArray array) {
        ArrayList<String> list = new ArrayList<String>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }

    /** The list-item JSON of this news, in the keys parse reads. */
    public JSONObject toJson() {
        JSONObject obj = new JSONObject();
        try {
            // JSONObject.put with a null value removes the key, so a field left null is simply
            // absent, and parse gives it its default on reading back.
            obj.put("NewsId", mNewsId);
            obj.put("Title", mTitle);
            obj.put("ContentType", mContentType);
            obj.put("ViewType", mViewType);
            obj.put("CommentNum", mCommentNum);
            obj.put("ShareCount", mShareCount);
            obj.put("FromId", mFromId);
            obj.put("FromName", mFromName);
            obj.put("PublisherId", mPublisherId);
            obj.put("PublisherName", mPublisherName);
            obj.put("PlatformId", mPlatformId);
            obj.put("PlatformName", mPlatformName);
            obj.put("Source", mSource);
            obj.put("SourceType", mSourceType);
            obj.put("Source_url", mSource_url);
            obj.put("IsLarge", mIsLarge);
            obj.put("Mark", mMark);
            obj.put("NewsAbstract", mNewsAbstract);
            // Written as a plain number, the seconds value that fill reads with optLong.
            obj.put("PublishTime", mPublishTime);
            obj.put("ReadStatus", mReadStatus);
            obj.put("SubjectId", mSubjectId);
            obj.put("SubjectName", mSubjectName);
            // The lists are written as JSON arrays of strings, the shape that strings reads back.
            obj.put("PicList", new JSONArray(mPicList));
            obj.put("VideoUrls", new JSONArray(mVideoUrls));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }
}
