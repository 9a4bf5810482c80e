/*
 * Serializable bean for a news topic holding a name and an ordered list of NewsBean items. Unlike
 * SubjectBean, parse reads "title" and "content_list" directly from the given object. It never
 * sets the id or the image, so those stay 0 and null. Each parsed item gets a position tag from
 * its index, so a single-item topic is tagged differently from the first, middle and last items of
 * a longer one.
 */
package com.gallador.mobile.topnews.api.bean;

import com.gallador.mobile.topnews.utils.JSONUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicBean implements Serializable{
	private static final long serialVersionUID = -5822208967317452341L;
    private String mTopicName;
    private String mTopicImage;
    private int mId;
    
    /**
     * Starts as an empty list so that parse can append to it directly.
     */
    private ArrayList<NewsBean> dataSource=new ArrayList<NewsBean>();
    
    public int getId() {
        return mId;
    }

    public void setId(int mId) {
        this.mId = mId;
    }
    public String getTopicName() {
        return mTopicName;
    }

    public void setTopicName(String mTopicName) {
        this.mTopicName = mTopicName;
    }

    public String getTopicImage() {
        return mTopicImage;
    }

    public void setTopicImage(String mTopicImage) {
        this.mTopicImage = mTopicImage;
    }

    public ArrayList<NewsBean> getDataSource() {
        return dataSource;
    }

    public void setDataSource(ArrayList<NewsBean> dataSource) {
        this.dataSource = dataSource;
    }
    
    public static TopicBean parse(JSONObject obj) throws JSONException {
        TopicBean topic = new TopicBean();
        topic.setTopicName(JSONUtils.getString(obj, "title", ""));
        // getJSONArray throws JSONException if "content_list" is missing or is not an array.
        JSONArray js=obj.getJSONArray("content_list");
        for (int i = 0; i < js.length(); i++) {
            JSONObject j=(JSONObject) js.get(i);
            NewsBean news=NewsBean.parse(j);
            // mark each item's place in the topic: first, last, middle, or the only one
            if(i==0){
                news.setPostion("index");
            }else if (i>0&&i==js.length()-1) {
                news.setPostion("end");
            }else{
                news.setPostion("topic");
            }
            // This check runs after the branches above and overrides them. For a length of 1, i =
            // 0 is first tagged "index" and then "one". For a length of 3, the tags are index,
            // topic and end. For a length of 2, they are index and end.
            if(js.length()==1){
                news.setPostion("one");
            }
            topic.getDataSource().add(news);
        }
        return topic;
    }
}
