/*
 * Holds one entry of a relation group, read from its "Id", "Name" and "PicList" keys, with 0 and
 * "" as the defaults given for a missing id or name.
 */
package com.gallador.mobile.topnews.api.bean;

import com.gallador.mobile.topnews.utils.JSONUtils;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

/**
 * A tag (id 0) or a related article: id, name and pictures.
 */
public class RelevantBean implements Serializable {

    private static final long serialVersionUID = 2837365123520870347L;

    private int mId;
    private String mName;
    private List<String> mPicList;

    public int getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public List<String> getPicList() {
        return mPicList;
    }

    public static RelevantBean parse(JSONObject obj) {
        RelevantBean bean = new RelevantBean();
        bean.mId = JSONUtils.getInt(obj, "Id", 0);
        bean.mName = JSONUtils.getString(obj, "Name", "");
        // The picture list is whatever NewsBean.strings builds from "PicList"; optJSONArray hands
        // it null when that key is missing or not an array.
        bean.mPicList = NewsBean.strings(obj.optJSONArray("PicList"));
        return bean;
    }
}
