/*
 * Routes to Android Log: log at debug, or at error when a throwable is given, and notice at info.
 * String.valueOf turns a null message into "null".
 */
package com.mbridge.msdk.foundation.tools;

import android.util.Log;

public final class Logger {
    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void log(String tag, String msg, Throwable e) {
        Log.e(tag, String.valueOf(msg), e);
    }

    public static void notice(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }
}
