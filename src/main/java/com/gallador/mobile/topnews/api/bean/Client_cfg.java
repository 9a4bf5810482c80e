package com.gallador.mobile.topnews.api.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The client settings of a CheckClientCfg response ("client_cfg" object).
 */
public class Client_cfg implements Serializable {

    private static final long serialVersionUID = -2193618845924702215L;

    private boolean mVideoOnOff = true;

    public boolean isVideoOnOff() {
        return mVideoOnOff;
    }

    /** obj is the "client_cfg" object itself; VideoOnOff may be a boolean or "true"/"false". */
    public static Client_cfg parse(JSONObject obj) throws JSONException {
        Client_cfg cfg = new Client_cfg();
        cfg.mVideoOnOff = obj.optBoolean("VideoOnOff", true);
        return cfg;
    }
}
