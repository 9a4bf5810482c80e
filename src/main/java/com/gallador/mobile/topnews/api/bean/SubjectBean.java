/*
 * Serializable bean for a news subject: an id, a name, an image string and a list of NewsBean
 * items. parse expects the subject's fields inside a "Data" object of the given JSON. It reads Id,
 * SubjectName and SubjectImage from there, then parses each element of the "list" array with
 * NewsBean.parse and appends it in order. The list starts empty, so parse can add to it directly.
 */
package com.gallador.mobile.topnews.api.bean;

import com.gallador.mobile.topnews.utils.JSONUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubjectBean implements Serializable{

	private static final long serialVersionUID = 6901757275071368252L;
	
	//专题名称、图标、ID
    private String mSubjectName;
    private String mSubjectImage;
    private int mId;
    
    /**
     * Starts as an empty list so that parse can append without a null check. setDataSource
     * replaces this list with whatever reference it is given.
     */
    private ArrayList<NewsBean> dataSource=new ArrayList<NewsBean>();
   
    public int getId() {
        return mId;
    }

    public void setId(int mId) {
        this.mId = mId;
    }
    public String getSubjectName() {
        return mSubjectName;
    }

    public void setSubjectName(String mSubjectName) {
        this.mSubjectName = mSubjectName;
    }

    public String getSubjectImage() {
        return mSubjectImage;
    }

    public void setSubjectImage(String mSubjectImage) {
        this.mSubjectImage = mSubjectImage;
    }

    public ArrayList<NewsBean> getDataSource() {
        return dataSource;
    }

    public void setDataSource(ArrayList<NewsBean> dataSource) {
        this.dataSource = dataSource;
    }

    public static SubjectBean parse(JSONObject obj) throws JSONException {
        SubjectBean subject = new SubjectBean();
        // org.json throws JSONException if "Data" is missing or is not an object, and the same
        // applies to "list" below.
        JSONObject info=obj.getJSONObject("Data");
        subject.setId(JSONUtils.getInt(info, "Id", 0));
        subject.setSubjectName(JSONUtils.getString(info, "SubjectName", ""));
        subject.setSubjectImage(JSONUtils.getString(info, "SubjectImage", ""));
        JSONArray js=info.getJSONArray("list");
        for (int i = 0; i < js.length(); i++) {
            // The cast throws ClassCastException if an array element is not a JSON object.
            JSONObject j=(JSONObject) js.get(i);
            subject.getDataSource().add(NewsBean.parse(j));
        }
        return subject;
    }
}
