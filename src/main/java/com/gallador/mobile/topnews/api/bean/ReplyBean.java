/*
 * Holds one comment read from a JSON object by parse, which fills every field in a single pass,
 * with 0 or "" for any missing key. The same bean serves article comment lists, a user's own
 * comments (these also carry ArticleId and ArticleTitle) and the hot replies of a detail page.
 * After parsing, only DingCount can be changed, through setDingCount.
 */
package com.gallador.mobile.topnews.api.bean;

import com.gallador.mobile.topnews.utils.JSONUtils;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A comment on an article, or a reply to one. CreateTime is in seconds. A top-level comment has
 * TargetCommentId 0; a reply names the comment it answers and the top comment of its thread.
 */
public class ReplyBean implements Serializable {

    private static final long serialVersionUID = -8187441575326787519L;

    private int mId;
    private String mContent;
    private long mCreateTime;
    /**
     * The up-vote count, which the setter can change after parsing without a new response, e.g.
     * from 12 to 13 after one more up vote.
     */
    private int mDingCount;
    private int mCommentCount;
    private String mPublisherName;
    private String mPublisherIcon;
    private int mArticleId;
    private String mArticleTitle;
    /**
     * The comment this one answers, or 0 for a top-level comment; a reply to a reply names its
     * direct target here and the head of its thread in mTopTargetCommentId.
     */
    private int mTargetCommentId;
    private int mTopTargetCommentId;
    private String mTargetUserName;

    public int getId() {
        return mId;
    }

    public String getContent() {
        return mContent;
    }

    /**
     * Returns the stored long boxed as a Long; the value is in seconds, so multiply by 1000 before
     * building a java.util.Date from it.
     */
    public Long getCreateTime() {
        return mCreateTime;
    }

    public int getDingCount() {
        return mDingCount;
    }

    public void setDingCount(int dingCount) {
        mDingCount = dingCount;
    }

    /** The number of replies to this comment. */
    public int getCommentCount() {
        return mCommentCount;
    }

    public String getPublisherName() {
        return mPublisherName;
    }

    public String getPublisherIcon() {
        return mPublisherIcon;
    }

    public int getArticleId() {
        return mArticleId;
    }

    public String getArticleTitle() {
        return mArticleTitle;
    }

    public int getTargetCommentId() {
        return mTargetCommentId;
    }

    public int getTopTargetCommentId() {
        return mTopTargetCommentId;
    }

    public String getTargetUserName() {
        return mTargetUserName;
    }

    public static ReplyBean parse(JSONObject obj) {
        ReplyBean reply = new ReplyBean();
        reply.mId = JSONUtils.getInt(obj, "Id", 0);
        reply.mContent = JSONUtils.getString(obj, "Content", "");
        // optLong gives 0 when the key is missing or not numeric, so an unparseable time reads as
        // 0 seconds rather than throwing.
        reply.mCreateTime = obj.optLong("CreateTime", 0);
        reply.mDingCount = JSONUtils.getInt(obj, "DingCount", 0);
        reply.mCommentCount = JSONUtils.getInt(obj, "CommentCount", 0);
        reply.mPublisherName = JSONUtils.getString(obj, "PublisherName", "");
        reply.mPublisherIcon = JSONUtils.getString(obj, "PublisherIcon", "");
        reply.mArticleId = JSONUtils.getInt(obj, "ArticleId", 0);
        reply.mArticleTitle = JSONUtils.getString(obj, "ArticleTitle", "");
        reply.mTargetCommentId = JSONUtils.getInt(obj, "TargetCommentId", 0);
        reply.mTopTargetCommentId = JSONUtils.getInt(obj, "TopTargetCommentId", 0);
        reply.mTargetUserName = JSONUtils.getString(obj, "TargetUserName", "");
        return reply;
    }
}
