/*
 * A plain stand-in for the crash-reporting client, which can't be used here: the served client
 * calls its vendor's servers at every start and ends the JVM on stray exceptions. The app only
 * sets custom keys (the page in front); this keeps them in memory and sends nothing.
 */
package com.google.firebase.crashlytics;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();
    private final Map<String, String> keys = new ConcurrentHashMap<>();

    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    public void setCustomKey(String key, String value) {
        // Only kept here; Firebase's own client attaches custom keys to crash reports.
        keys.put(key, value);
    }
}
