// Stand-in for the GDT ads SDK's native ad (com.qq.e.ads.nativ.NativeADDataRef): not served by any
// registry. The stand-in loader never hands one out; only the members the app calls.
package com.qq.e.ads.nativ;

import android.view.View;

public interface NativeADDataRef {
    String getTitle();

    String getDesc();

    String getImgUrl();

    boolean isAPP();

    void onExposured(View view);

    void onClicked(View view);
}
