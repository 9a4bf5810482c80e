/*
 * Reads the adContent_list array of an ad response into GalladorADBean objects in array order;
 * getDataList returns the held list itself.
 */
package com.gallador.mobile.topnews.api.adbean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The house ads of an ad response ("adContent_list" array).
 */
public class GalladorADList implements Serializable {

    private static final long serialVersionUID = -7712914658151005186L;

    private ArrayList<GalladorADBean> dataList = new ArrayList<GalladorADBean>();

    public List<GalladorADBean> getDataList() {
        return dataList;
    }

    public static GalladorADList parse(JSONObject obj) throws JSONException {
        GalladorADList list = new GalladorADList();
        // getJSONArray throws when the key is missing or is not an array, so a response without it
        // fails instead of giving an empty list.
        JSONArray js = obj.getJSONArray("adContent_list");
        for (int i = 0; i < js.length(); i++) {
            list.dataList.add(GalladorADBean.parse(js.getJSONObject(i)));
        }
        return list;
    }
}
