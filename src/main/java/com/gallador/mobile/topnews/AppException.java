/*
 * Replaces the process's default uncaught-exception handler when constructed. Each uncaught
 * throwable is logged with its thread's name, then passed to the replaced handler, if there was
 * one.
 */
package com.gallador.mobile.topnews;

import android.util.Log;

/**
 * 应用的未捕获异常处理：记录日志后交给原来的默认处理器
 */
public class AppException implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "AppException";

    private Thread.UncaughtExceptionHandler mDefaultHandler;

    public AppException() {
        // Read before the replacement below, or it would hold this object and recurse.
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e(TAG, "uncaught exception in " + thread.getName(), ex);
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }
}
