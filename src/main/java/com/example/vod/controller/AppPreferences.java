/*
 * Keeps one instance per account number, each on its own SharedPreferences file. Free-form
 * settings are stored under the name of a Key constant, while the auth, the user and the RSA key
 * pair use fixed entry names. Every write goes through put, where a null value removes the entry,
 * so later reads return null or the caller's default rather than an empty value. The instance
 * needs ApplicationLoader.applicationContext, so it must be created after
 * ApplicationLoader.onCreate.
 */
package com.example.vod.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.example.vod.ApplicationLoader;
import com.example.vod.vod.domain.model.UserObject;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

/** The account's stored settings, on SharedPreferences. Keys are stored Base64-encoded, the user as JSON. */
public class AppPreferences {

    /**
     * Each constant is stored under its name() text, so renaming a constant leaves its old value
     * unread.
     */
    public enum Key { lastVersion, signInLink, signInToken, baseInfoObject, customMenuData }

    /**
     * The session entries that AccountController.localLogout clears by passing null to each
     * setter.
     */
    private static final String AUTH = "auth", USER = "user", PUBLIC_KEY = "publicKey", PRIVATE_KEY = "privateKey";
    /**
     * There is one slot, so only account 0 is valid; any other number throws
     * ArrayIndexOutOfBoundsException in getInstance.
     */
    private static final AppPreferences[] Instance = new AppPreferences[1];
    private final SharedPreferences preferences;

    private AppPreferences(int num) {
        // Each account gets a private file; for example, account 0 reads appPreferences0.
        preferences = ApplicationLoader.applicationContext.getSharedPreferences("appPreferences" + num, Context.MODE_PRIVATE);
    }

    public static synchronized AppPreferences getInstance(int num) {
        if (Instance[num] == null) Instance[num] = new AppPreferences(num);
        return Instance[num];
    }

    public String getString(Key key) {
        return getString(key, null);
    }

    public String getString(Key key, String def) {
        return preferences.getString(key.name(), def);
    }

    public void setString(Key key, String value) {
        put(key.name(), value);
    }

    public String getAuth() {
        return preferences.getString(AUTH, null);
    }

    public void setAuth(String auth) {
        put(AUTH, auth);
    }

    /**
     * Same test as AccountController.isLogin: an auth that is absent or empty counts as logged
     * out.
     */
    public boolean isUserLoggedIn() {
        return !TextUtils.isEmpty(getAuth());
    }

    public void setUserObject(UserObject user) {
        // Serialized with the shared Gson; a null user removes the entry instead of storing the
        // text null.
        put(USER, user == null ? null : ApplicationLoader.gson.toJson(user));
    }

    public UserObject getUser() {
        String json = preferences.getString(USER, null);
        return json == null ? null : ApplicationLoader.gson.fromJson(json, UserObject.class);
    }

    public PublicKey getPublicKey() {
        byte[] encoded = getBytes(PUBLIC_KEY);
        try {
            // Rebuilt from the X.509 bytes that setPublicKey stored; any parse or algorithm
            // failure returns null, the same as no key.
            return encoded == null ? null : KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(encoded));
        } catch (Exception e) {
            return null;
        }
    }

    public void setPublicKey(PublicKey key) {
        putBytes(PUBLIC_KEY, key == null ? null : key.getEncoded());
    }

    public PrivateKey getPrivateKey() {
        byte[] encoded = getBytes(PRIVATE_KEY);
        try {
            // Rebuilt from the PKCS#8 bytes of setPrivateKey; failures give null, as for the
            // public key.
            return encoded == null ? null : KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(encoded));
        } catch (Exception e) {
            return null;
        }
    }

    public void setPrivateKey(PrivateKey key) {
        putBytes(PRIVATE_KEY, key == null ? null : key.getEncoded());
    }

    private byte[] getBytes(String name) {
        String value = preferences.getString(name, null);
        // NO_WRAP is used both here and in putBytes, so the stored text is a single line and
        // decodes back to the same bytes.
        return value == null ? null : Base64.decode(value, Base64.NO_WRAP);
    }

    private void putBytes(String name, byte[] value) {
        put(name, value == null ? null : Base64.encodeToString(value, Base64.NO_WRAP));
    }

    private void put(String name, String value) {
        // apply updates memory at once and writes to disk in the background, so a read made right
        // after already sees the new value.
        if (value == null) preferences.edit().remove(name).apply();
        else preferences.edit().putString(name, value).apply();
    }
}
