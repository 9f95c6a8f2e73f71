package com.example.vod.logger;

import android.util.Log;

/** Logging that speaks only in debug builds. */
public class MyLog {
    /** False in the shipped app. */
    public static boolean isDebugAble = false;

    public static void e(String tag, String msg) {
        // Both methods drop everything while isDebugAble is false. It is a plain static, so
        // setting it turns logging on for the whole app.
        if (isDebugAble) Log.e(tag, msg);
    }

    public static void handleException(Throwable e) {
        if (isDebugAble) Log.e("MyLog", "exception", e);
    }
}
