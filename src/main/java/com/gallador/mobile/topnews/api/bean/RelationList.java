package com.gallador.mobile.topnews.api.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The pages of "more relations" loaded so far, and the last page number asked for.
 */
public class RelationList implements Serializable {

    private static final long serialVersionUID = 6032465924190237755L;

    private int mCurrPage;
    private ArrayList<RelevantBean> dataList = new ArrayList<RelevantBean>();

    public int getCurrentPage() {
        return mCurrPage;
    }

    public void setCurrPage(int mCurrPage) {
        this.mCurrPage = mCurrPage;
    }

    public ArrayList<RelevantBean> getDataList() {
        return dataList;
    }

    public void setDataList(ArrayList<RelevantBean> dataList) {
        this.dataList = dataList;
    }

    /** Adds another page after the ones held. */
    public void append(RelationList other) {
        dataList.addAll(other.getDataList());
    }

    /** Replaces the items held by those of other (a first page). */
    public void clone(RelationList other) {
        dataList = new ArrayList<RelevantBean>(other.getDataList());
    }
}
