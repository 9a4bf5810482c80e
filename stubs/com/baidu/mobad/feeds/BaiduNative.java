// Stand-in for the Baidu ads SDK's feed ad loader (com.baidu.mobad.feeds.BaiduNative): not served by
// any registry; ad services are not rebuilt. There are no ads: makeRequest answers onNativeFail
// after it returns, on the main thread, so the app's lists go on without them.
package com.baidu.mobad.feeds;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class BaiduNative {

    public interface BaiduNativeNetworkListener {
        void onNativeFail(NativeErrorCode errorCode);

        void onNativeLoad(List<NativeResponse> list);
    }

    private final BaiduNativeNetworkListener mListener;

    public BaiduNative(Activity activity, String adPlaceId, BaiduNativeNetworkListener listener) {
        mListener = listener;
    }

    public void makeRequest(RequestParameters parameters) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mListener.onNativeFail(NativeErrorCode.LOAD_AD_FAILED);
            }
        });
    }
}
