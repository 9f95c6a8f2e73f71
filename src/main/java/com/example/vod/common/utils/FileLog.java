/*
 * Hands a throwable to MyLog, which logs it only while isDebugAble is set.
 */
package com.example.vod.common.utils;

import com.example.vod.logger.MyLog;

/** Logs an exception. */
public class FileLog {
    public static void e(Throwable e) {
        MyLog.handleException(e);
    }
}
