package com.example.vod.vod;

import com.example.vod.ApplicationLoader;

import app.rbmain.tv.R;

/**
 * The server addresses. All come from the one setting shipped with the app, the string resource
 * vod_server_url (ending with "/"); the server reads the method from the body, so the paths only
 * name the API each address serves.
 */
public class AppFavorUtils {
    /**
     * Read once, when the class first loads, so ApplicationLoader.applicationContext must already
     * be set by then.
     */
    public static String SERVER_URL = ApplicationLoader.applicationContext.getString(R.string.vod_server_url);
    /** Retrofit's base URL too, so it must end with "/". */
    public static String VOD_EXTERNAL_URL = SERVER_URL;
    public static String GATEWAY_URL = SERVER_URL + "gateway";
    public static String GET_DC_MESS_URL = SERVER_URL + "getDCs";
    /** Without the trailing "/": callers append "/api/...". */
    public static String baseUrlOld = SERVER_URL.substring(0, SERVER_URL.length() - 1);

    /** The messenger API used until the data centers are loaded. */
    public static String getDefaultMessengerUrl() {
        return SERVER_URL + "messenger";
    }
}
