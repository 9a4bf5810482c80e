// Stand-in for the Baidu ads SDK's feed ad (com.baidu.mobad.feeds.NativeResponse): not served by any
// registry. The stand-in loader never hands one out; only the members the app calls.
package com.baidu.mobad.feeds;

import android.view.View;

public interface NativeResponse {
    String getTitle();

    String getDesc();

    String getImageUrl();

    boolean isDownloadApp();

    void recordImpression(View view);

    void handleClick(View view);
}
