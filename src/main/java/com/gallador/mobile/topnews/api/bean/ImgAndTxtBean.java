package com.gallador.mobile.topnews.api.bean;

import com.gallador.mobile.topnews.utils.JSONUtils;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One image of an article body; its index is the image's slot in the body.
 */
public class ImgAndTxtBean implements Serializable {

    private static final long serialVersionUID = 5018379342853904751L;

    private String mImg;

    public String getImg() {
        return mImg;
    }

    public static ImgAndTxtBean parse(JSONObject obj) {
        ImgAndTxtBean bean = new ImgAndTxtBean();
        bean.mImg = JSONUtils.getString(obj, "Img", "");
        return bean;
    }
}
