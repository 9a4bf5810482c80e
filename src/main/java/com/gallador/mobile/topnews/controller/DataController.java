/*
 * Creates a Volley RequestQueue from the application in its constructor and hands it out through
 * getRequestQueue.
 */
package com.gallador.mobile.topnews.controller;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.gallador.mobile.topnews.NewsApplication;

public class DataController {
    private RequestQueue mQueue;
    private NewsApplication mApp;

    public DataController(NewsApplication mApp) {
        this.mApp = mApp;
        if (mQueue == null) {
            mQueue = Volley.newRequestQueue(mApp);
        }
    }

    /**
     * Returns the same queue object on every call to this controller.
     */
    public RequestQueue getRequestQueue() {
        return mQueue;
    }

}
