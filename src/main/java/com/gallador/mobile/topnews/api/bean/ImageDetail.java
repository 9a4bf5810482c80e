/*
 * Holds a gallery picture's URL and caption, both set only by parse with empty text as the default
 * for a missing key; GallaryAdapter loads each page from getUrl.
 */
package com.gallador.mobile.topnews.api.bean;

import com.gallador.mobile.topnews.utils.JSONUtils;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One picture of an article's gallery: its url and its text.
 */
public class ImageDetail implements Serializable {

    private static final long serialVersionUID = -6244760377429306611L;

    private String mUrl;
    private String mText;

    public String getUrl() {
        return mUrl;
    }

    public String getText() {
        return mText;
    }

    public static ImageDetail parse(JSONObject obj) {
        ImageDetail image = new ImageDetail();
        image.mUrl = JSONUtils.getString(obj, "Url", "");
        image.mText = JSONUtils.getString(obj, "Text", "");
        return image;
    }
}
