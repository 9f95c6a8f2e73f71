package com.example.vod.common.utils;

import com.example.vod.ApplicationLoader;

/** Strings of the app's resources. */
public class LocaleController {
    public static String getString(int resId) {
        return ApplicationLoader.applicationContext.getString(resId);
    }

    /** The key names the string; the resource id finds it. */
    public static String getString(String key, int resId) {
        // The key is ignored; only resId chooses the string.
        return getString(resId);
    }
}
