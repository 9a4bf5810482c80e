// Stand-in for the Umeng social SDK's service config (com.umeng.socialize.bean.SocializeConfig): not
// served by any registry. It keeps the single-sign-on handler the app sets.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.SinaSsoHandler;

public class SocializeConfig {

    private SinaSsoHandler mSsoHandler;

    public void setSsoHandler(SinaSsoHandler handler) {
        mSsoHandler = handler;
    }
}
