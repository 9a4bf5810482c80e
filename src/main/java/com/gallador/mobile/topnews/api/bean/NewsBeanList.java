/*
 * Collects the NewsBean items of one list response into a serializable holder, parsed in the order
 * they appear in its "content_list" array, and the caller reads them through getDataList.
 */
package com.gallador.mobile.topnews.api.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The news of a list response: its "content_list" array.
 */
public class NewsBeanList implements Serializable {

    private static final long serialVersionUID = -1416958707245581763L;

    private ArrayList<NewsBean> dataList = new ArrayList<NewsBean>();

    public List<NewsBean> getDataList() {
        return dataList;
    }

    /** A response without "content_list" gives an empty list. */
    public static NewsBeanList parse(JSONObject obj) throws JSONException {
        NewsBeanList list = new NewsBeanList();
        JSONArray js = obj.optJSONArray("content_list");
        // optJSONArray gives null when the key is missing or not an array, so the null test ends
        // the loop at once; an element that is not an object makes getJSONObject throw, which
        // abandons the whole parse.
        for (int i = 0; js != null && i < js.length(); i++) {
            list.dataList.add(NewsBean.parse(js.getJSONObject(i)));
        }
        return list;
    }
}
