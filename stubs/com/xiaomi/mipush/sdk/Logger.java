// Stand-in for the Xiaomi push SDK's log switch (com.xiaomi.mipush.sdk.Logger): not served by any
// registry. It keeps the logger the app sets; the stand-in has nothing of its own to log.
package com.xiaomi.mipush.sdk;

import android.content.Context;

import com.xiaomi.channel.commonutils.logger.LoggerInterface;

public class Logger {

    private static LoggerInterface sLogger;

    public static void setLogger(Context context, LoggerInterface logger) {
        sLogger = logger;
    }
}
