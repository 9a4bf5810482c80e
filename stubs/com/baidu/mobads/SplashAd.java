// Stand-in for the Baidu ads SDK's splash ad (com.baidu.mobads.SplashAd): not served by any
// registry; ad services are not rebuilt. There is no ad to show: onAdFailed is called after the
// constructor returns, on the main thread, so the app's own splash runs.
package com.baidu.mobads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

public class SplashAd {

    public SplashAd(Context context, ViewGroup adsParent, final SplashAdListener listener,
            String adPlaceId, boolean canClick) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAdFailed("no ad");
            }
        });
    }
}
