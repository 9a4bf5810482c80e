// Stand-in for the Umeng push SDK's agent (com.umeng.message.PushAgent): not served by any registry,
// and there is no push server here. It keeps the app's message handler; deliverMessage hands a
// message to it, as the push channel would.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class PushAgent {

    private static PushAgent sInstance;

    private Context mContext;
    private UmengMessageHandler mMessageHandler;

    public static synchronized PushAgent getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PushAgent();
        }
        sInstance.mContext = context.getApplicationContext();
        return sInstance;
    }

    /** Registration with the push server: there is none to register with. */
    public void enable() {
    }

    /** Start-up statistics for the push server: there is none. */
    public void onAppStart() {
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        mMessageHandler = handler;
    }

    /** Hands a received message to the handler the app set. */
    public void deliverMessage(UMessage msg) {
        if (mMessageHandler != null) {
            mMessageHandler.handleMessage(mContext, msg);
        }
    }
}
