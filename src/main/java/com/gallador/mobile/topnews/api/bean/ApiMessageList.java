/*
 * Reads the Data array of a message-list response into ApiMessageBean objects, in array order;
 * getDataList returns the held ArrayList, the type NoticeListAdapter takes.
 */
package com.gallador.mobile.topnews.api.bean;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The messages of a MsgList page ("Data" array).
 */
public class ApiMessageList implements Serializable {

    private static final long serialVersionUID = 1870470342150473466L;

    private ArrayList<ApiMessageBean> dataList = new ArrayList<ApiMessageBean>();

    public ArrayList<ApiMessageBean> getDataList() {
        return dataList;
    }

    public static ApiMessageList parse(JSONObject obj) throws JSONException {
        ApiMessageList list = new ApiMessageList();
        // Throws JSONException when Data is missing or not an array, or when an element is not an
        // object.
        JSONArray js = obj.getJSONArray("Data");
        for (int i = 0; i < js.length(); i++) {
            list.dataList.add(ApiMessageBean.parse(js.getJSONObject(i)));
        }
        return list;
    }
}
