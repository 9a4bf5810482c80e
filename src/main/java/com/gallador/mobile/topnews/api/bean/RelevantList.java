/*
 * Reads one relation group: its "Type" number, defaulting to 0, and the beans of its "List" array,
 * each parsed in order by RelevantBean.parse. NewsDetailBean builds one such group for each
 * element of "RelatedList".
 */
package com.gallador.mobile.topnews.api.bean;

import com.gallador.mobile.topnews.utils.JSONUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A group of an article's relations: type 1 its tags, type 2 related articles.
 */
public class RelevantList implements Serializable {

    private static final long serialVersionUID = -4598313573005528467L;

    private int mType;
    private List<RelevantBean> mDataList = new ArrayList<RelevantBean>();

    public int getType() {
        return mType;
    }

    public List<RelevantBean> getDataList() {
        return mDataList;
    }

    public static RelevantList parse(JSONObject obj) {
        RelevantList list = new RelevantList();
        list.mType = JSONUtils.getInt(obj, "Type", 0);
        JSONArray js = obj.optJSONArray("List");
        for (int i = 0; js != null && i < js.length(); i++) {
            // optJSONObject gives null instead of throwing when an element is not an object, and
            // that null is what RelevantBean.parse receives; a missing "List" leaves the group
            // empty.
            list.mDataList.add(RelevantBean.parse(js.optJSONObject(i)));
        }
        return list;
    }
}
