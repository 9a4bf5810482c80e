package com.gallador.mobile.topnews.api.adbean;

import com.gallador.mobile.topnews.utils.JSONUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One house ad. EventType 1 opens EventData as a page, 2 downloads it; ShowType 1 shows the
 * first image large; Weight is its share when one ad is drawn from several.
 */
public class GalladorADBean implements Serializable {

    private static final long serialVersionUID = 8409147532170416342L;

    public String Title;
    public String Des;
    public String EventData;
    public int EventType;
    public int ShowType;
    public int Weight;
    public List<String> Images = new ArrayList<String>();

    public static GalladorADBean parse(JSONObject obj) {
        GalladorADBean ad = new GalladorADBean();
        ad.Title = JSONUtils.getString(obj, "Title", "");
        ad.Des = JSONUtils.getString(obj, "Des", "");
        ad.EventData = JSONUtils.getString(obj, "EventData", "");
        ad.EventType = JSONUtils.getInt(obj, "EventType", 1);
        ad.ShowType = JSONUtils.getInt(obj, "ShowType", 0);
        ad.Weight = JSONUtils.getInt(obj, "Weight", 1);
        JSONArray images = obj.optJSONArray("Images");
        for (int i = 0; images != null && i < images.length(); i++) {
            ad.Images.add(images.optString(i));
        }
        return ad;
    }
}
