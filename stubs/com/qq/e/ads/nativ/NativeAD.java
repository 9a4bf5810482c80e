// Stand-in for the GDT ads SDK's native ad loader (com.qq.e.ads.nativ.NativeAD): not served by any
// registry; ad services are not rebuilt. There are no ads: loadAD answers onNoAD after it returns,
// on the main thread, so the app goes on without them.
package com.qq.e.ads.nativ;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class NativeAD {

    private static final int NO_AD = 501;

    public interface NativeAdListener {
        void onNoAD(int errorCode);

        void onADStatusChanged(NativeADDataRef ad);

        void onADLoaded(List<NativeADDataRef> list);
    }

    private final NativeAdListener mListener;

    public NativeAD(Activity activity, String appId, String posId, NativeAdListener listener) {
        mListener = listener;
    }

    public void loadAD(int count) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mListener.onNoAD(NO_AD);
            }
        });
    }
}
