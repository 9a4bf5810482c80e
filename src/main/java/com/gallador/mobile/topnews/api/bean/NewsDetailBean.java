/*
 * Builds the detail-page model of an article from one detail response. parse_2 takes the "Data"
 * object, calls the inherited fill on it, then sets the body, picture and vote counts and appends
 * to five child lists, each element parsed by its own bean's parse in array order. The lists start
 * empty and are only appended to, so a missing array leaves an empty list rather than null. The
 * getters hand out these same list objects, so a change made through one is seen by every later
 * reader.
 */
package com.gallador.mobile.topnews.api.bean;

import com.gallador.mobile.topnews.utils.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An article as its detail page shows it: the list-item fields plus the body HTML, its images,
 * tags and related articles, hot comments, up/down counts and, for a vote article, its poll.
 */
public class NewsDetailBean extends NewsBean {

    private static final long serialVersionUID = -2661960359440208129L;

    private String mOriginalContent;
    private String mSourcePicUrl;
    /**
     * Up votes from "DingNum" and down votes from "StepNum"; unlike the lists, both can be changed
     * after parsing through their setters.
     */
    private int mDingNum;
    private int mStepNum;
    private List<ImgAndTxtBean> mContentList = new ArrayList<ImgAndTxtBean>();
    private List<ImageDetail> mImageDetailList = new ArrayList<ImageDetail>();
    private List<RelevantList> mRelatedstemList = new ArrayList<RelevantList>();
    private List<ReplyBean> mRepliesItemList = new ArrayList<ReplyBean>();
    private List<NewsVote> mVoteList = new ArrayList<NewsVote>();

    public String getOriginalContent() {
        return mOriginalContent;
    }

    public void setOriginalContent(String mOriginalContent) {
        this.mOriginalContent = mOriginalContent;
    }

    public String getSourcePicUrl() {
        return mSourcePicUrl;
    }

    public int getDingNum() {
        return mDingNum;
    }

    public void setDingNum(int mDingNum) {
        this.mDingNum = mDingNum;
    }

    public int getStepNum() {
        return mStepNum;
    }

    public void setStepNum(int mStepNum) {
        this.mStepNum = mStepNum;
    }

    /** The body's images; index i is the i-th image slot of OriginalContent. */
    public List<ImgAndTxtBean> getContentList() {
        return mContentList;
    }

    public List<ImageDetail> getImageDetailList() {
        return mImageDetailList;
    }

    public List<RelevantList> getRelatedstemList() {
        return mRelatedstemList;
    }

    /** The hot comments. */
    public List<ReplyBean> getRepliesItemList() {
        return mRepliesItemList;
    }

    public List<NewsVote> getVoteList() {
        return mVoteList;
    }

    /** Reads a whole detail response (Detailed, EssenceDetailed, VoteDetailed, NoticeDetailed): its "Data" object. */
    public static NewsDetailBean parse_2(JSONObject response) throws JSONException {
        // getJSONObject throws JSONException when "Data" is missing or not an object, so such a
        // response fails here instead of yielding an empty detail.
        JSONObject obj = response.getJSONObject("Data");
        NewsDetailBean detail = new NewsDetailBean();
        // fill reads from the same "Data" object as the lines below, so list-item and detail-only
        // fields come from one level of the response.
        detail.fill(obj);
        // String fields fall back to "" and counts to 0 when the key is absent, these being the
        // defaults passed to JSONUtils.
        detail.mOriginalContent = JSONUtils.getString(obj, "OriginalContent", "");
        detail.mSourcePicUrl = JSONUtils.getString(obj, "SourcePicUrl", "");
        detail.mDingNum = JSONUtils.getInt(obj, "DingNum", 0);
        detail.mStepNum = JSONUtils.getInt(obj, "StepNum", 0);
        // Each of the five arrays is optional: optJSONArray returns null for a missing key, the
        // loop guard then skips it, and the matching list stays empty. For example, a response
        // without "VoteList" still parses, and getVoteList() has size 0. An element that is not an
        // object throws instead.
        JSONArray js = obj.optJSONArray("ContentList");
        for (int i = 0; js != null && i < js.length(); i++) {
            detail.mContentList.add(ImgAndTxtBean.parse(js.getJSONObject(i)));
        }
        js = obj.optJSONArray("ImageList");
        for (int i = 0; js != null && i < js.length(); i++) {
            detail.mImageDetailList.add(ImageDetail.parse(js.getJSONObject(i)));
        }
        js = obj.optJSONArray("RelatedList");
        for (int i = 0; js != null && i < js.length(); i++) {
            detail.mRelatedstemList.add(RelevantList.parse(js.getJSONObject(i)));
        }
        js = obj.optJSONArray("HotReplies");
        for (int i = 0; js != null && i < js.length(); i++) {
            detail.mRepliesItemList.add(ReplyBean.parse(js.getJSONObject(i)));
        }
        js = obj.optJSONArray("VoteList");
        for (int i = 0; js != null && i < js.length(); i++) {
            detail.mVoteList.add(NewsVote.parse(js.getJSONObject(i)));
        }
        return detail;
    }
}
