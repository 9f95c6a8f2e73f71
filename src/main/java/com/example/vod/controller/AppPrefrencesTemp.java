/*
 * Stores a single instance for the whole app, not one per account, in its own appPreferencesTemp
 * file. Each popup id has a separate counter entry named startPopup_ followed by the id.
 */
package com.example.vod.controller;

import android.content.Context;
import android.content.SharedPreferences;

import com.example.vod.ApplicationLoader;

/** App-wide counters kept across starts: how many times each start popup has been shown. */
public class AppPrefrencesTemp {
    private static AppPrefrencesTemp instance;
    private final SharedPreferences preferences;

    private AppPrefrencesTemp() {
        preferences = ApplicationLoader.applicationContext.getSharedPreferences("appPreferencesTemp", Context.MODE_PRIVATE);
    }

    public static synchronized AppPrefrencesTemp getInstance() {
        if (instance == null) instance = new AppPrefrencesTemp();
        return instance;
    }

    public int getStartPopupShowedTime(String popupId) {
        // A popup that has never been shown reads 0.
        return preferences.getInt("startPopup_" + popupId, 0);
    }

    public void increaseStartPopupShowedTime(String popupId) {
        // Reads the current count and writes it back plus one; a missing entry starts from 0, so
        // the first call stores 1 and a count of 2 becomes 3.
        preferences.edit().putInt("startPopup_" + popupId, getStartPopupShowedTime(popupId) + 1).apply();
    }
}
