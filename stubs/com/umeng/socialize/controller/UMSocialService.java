// Stand-in for the Umeng social SDK's share and sign-in service
// (com.umeng.socialize.controller.UMSocialService): not served by any registry, and share/sign-in
// services are not rebuilt. No platform app or account is reachable, so postShare always reports
// "not shared" (ST_CODE_NOT_SHARED) to the listener, after the call returns, on the main thread.
package com.umeng.socialize.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;

public class UMSocialService {

    public static final int ST_CODE_SUCCESSED = 200;
    public static final int ST_CODE_NOT_SHARED = 40000;

    public interface SnsPostListener {
        void onComplete(SHARE_MEDIA platform, int eCode);
    }

    private final SocializeConfig mConfig = new SocializeConfig();
    private String mShareContent;

    public SocializeConfig getConfig() {
        return mConfig;
    }

    public void setShareContent(String content) {
        mShareContent = content;
    }

    public void postShare(Context context, final SHARE_MEDIA platform, final SnsPostListener listener) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(platform, ST_CODE_NOT_SHARED);
            }
        });
    }
}
