/*
 * Wraps the search keywords that a response carries as a "Data" array of strings, built in one
 * step by parse.
 */
package com.gallador.mobile.topnews.api.bean;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Search keywords: the "Data" array of strings of a response.
 */
public class SearchKeyWord implements Serializable {

    private static final long serialVersionUID = 7339650478004718842L;

    private ArrayList<String> dataList = new ArrayList<String>();

    public ArrayList<String> getDataList() {
        return dataList;
    }

    public static SearchKeyWord parse(JSONObject obj) throws JSONException {
        SearchKeyWord keyWord = new SearchKeyWord();
        // The list made by NewsBean.strings replaces the empty one set at construction;
        // optJSONArray gives it null when "Data" is missing or not an array.
        keyWord.dataList = NewsBean.strings(obj.optJSONArray("Data"));
        return keyWord;
    }
}
