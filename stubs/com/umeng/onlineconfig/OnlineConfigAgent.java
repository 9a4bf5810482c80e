// Stand-in for the Umeng online-config SDK (com.umeng.onlineconfig.OnlineConfigAgent): not served by
// any registry. There is no config server, so it holds no remote values: every parameter reads as
// empty and OnLineConfigs keeps its own defaults.
package com.umeng.onlineconfig;

import android.content.Context;

public class OnlineConfigAgent {

    private static final OnlineConfigAgent sInstance = new OnlineConfigAgent();

    public static OnlineConfigAgent getInstance() {
        return sInstance;
    }

    public void updateOnlineConfig(Context context) {
    }

    public String getConfigParams(Context context, String key) {
        return "";
    }
}
