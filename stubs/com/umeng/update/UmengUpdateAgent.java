// Stand-in for the Umeng update SDK (com.umeng.update.UmengUpdateAgent): not served by any registry,
// and there is no update server. update() answers "no update" (NO_UPDATE, with no response) to the
// listener after the call returns, on the main thread, so a listener set just after update() hears it.
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {

    private static final int NO_UPDATE = 1;

    private static UmengUpdateListener sListener;

    public static void setUpdateOnlyWifi(boolean onlyWifi) {
    }

    public static void setUpdateAutoPopup(boolean autoPopup) {
    }

    public static void setUpdateListener(UmengUpdateListener listener) {
        sListener = listener;
    }

    public static void update(Context context) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (sListener != null) {
                    sListener.onUpdateReturned(NO_UPDATE, null);
                }
            }
        });
    }

    /** Only called with an update in hand, which never comes. */
    public static void showUpdateDialog(Context context, UpdateResponse response) {
    }
}
