package com.gallador.mobile.topnews.api.bean;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The comments of a page ("Data" array of a comment-list response), or of the pages loaded so far,
 * with the last page number asked for.
 */
public class ReplyList implements Serializable {

    private static final long serialVersionUID = 4432094003410951216L;

    private int mCurrPage;
    private ArrayList<ReplyBean> dataList = new ArrayList<ReplyBean>();

    public int getCurrentPage() {
        return mCurrPage;
    }

    public void setCurrPage(int mCurrPage) {
        this.mCurrPage = mCurrPage;
    }

    public ArrayList<ReplyBean> getDataList() {
        return dataList;
    }

    /** Adds another page after the ones held. */
    public void append(ReplyList other) {
        dataList.addAll(other.getDataList());
    }

    /** Replaces the comments held by those of other (a first page). */
    public void clone(ReplyList other) {
        dataList = new ArrayList<ReplyBean>(other.getDataList());
    }

    /** An article's comments (MoreArtCmtList, CommentDetail, ArtCmtReplyList). */
    public static ReplyList parse(JSONObject obj) throws JSONException {
        ReplyList list = new ReplyList();
        JSONArray js = obj.getJSONArray("Data");
        for (int i = 0; i < js.length(); i++) {
            list.dataList.add(ReplyBean.parse(js.getJSONObject(i)));
        }
        return list;
    }

    /** The user's own comments (MyCmtList); each names its article. */
    public static ReplyList userparse(JSONObject obj) throws JSONException {
        return parse(obj);
    }
}
