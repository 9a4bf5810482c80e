// Stand-in for the Xiaomi push SDK's client (com.xiaomi.mipush.sdk.MiPushClient): not served by any
// registry, and there is no push server to register with, bind an account on or report clicks to.
// Messages reach the app through PushMessageReceiver.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {

    public static void registerPush(Context context, String appId, String appKey) {
    }

    public static void setUserAccount(Context context, String userAccount, String category) {
    }

    public static void reportMessageClicked(Context context, MiPushMessage message) {
    }
}
