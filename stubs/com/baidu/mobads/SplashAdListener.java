// Stand-in for the Baidu ads SDK's splash callback (com.baidu.mobads.SplashAdListener): not served by
// any registry.
package com.baidu.mobads;

public interface SplashAdListener {
    void onAdDismissed();

    void onAdFailed(String reason);

    void onAdPresent();

    void onAdClick();
}
