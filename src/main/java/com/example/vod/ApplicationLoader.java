package com.example.vod;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;

import com.example.vod.pages.main.MainActivity;
import com.example.vod.utils.AndroidUtilities;
import com.google.gson.Gson;

import io.github.inflationx.viewpump.ViewPump;

/** The application singleton: the app context, the running MainActivity and the shared Gson. */
public class ApplicationLoader extends Application {

    @SuppressLint("StaticFieldLeak")
    public static volatile Context applicationContext;
    /** The MainActivity in front; MainActivity sets it in onCreate. Null before that. */
    @SuppressLint("StaticFieldLeak")
    public static volatile MainActivity applicationActivity;
    public static final Gson gson = new Gson();

    public static Gson getGson() {
        return gson;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first: LocaleController, AppPreferences and AppPrefrencesTemp read this field and
        // fail on a null context if used before it is set.
        applicationContext = getApplicationContext();
        // Read by static initialisers (MainActivity.NAV_BAR_WIDTH, CustomRowHeader.HEIGHT).
        AndroidUtilities.density = getResources().getDisplayMetrics().density;
        // Built with no interceptors, so the ViewPump pipeline changes nothing until one is added
        // here.
        ViewPump.init(ViewPump.builder().build());
    }
}
