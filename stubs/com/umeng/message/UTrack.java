// Stand-in for the Umeng push SDK's click tracking (com.umeng.message.UTrack): not served by any
// registry. There is no push server to report clicks and dismissals to, so the calls record nothing.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UTrack {

    private static final UTrack sInstance = new UTrack();

    public static UTrack getInstance(Context context) {
        return sInstance;
    }

    public void trackMsgClick(UMessage msg) {
    }

    public void trackMsgDismissed(UMessage msg) {
    }
}
