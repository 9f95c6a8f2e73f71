package com.example.vod.controller;

import android.text.TextUtils;

/** The account's sign-in state, read from the stored auth. */
public class AccountController {
    /**
     * One slot: only account 0 exists, and any other num throws ArrayIndexOutOfBoundsException.
     */
    private static final AccountController[] Instance = new AccountController[1];
    private final int currentAccount;

    private AccountController(int num) {
        currentAccount = num;
    }

    public static synchronized AccountController getInstance(int num) {
        if (Instance[num] == null) Instance[num] = new AccountController(num);
        return Instance[num];
    }

    public boolean isLogin() {
        // An empty auth counts as logged out, the same as a missing one.
        return !TextUtils.isEmpty(AppPreferences.getInstance(currentAccount).getAuth());
    }

    /** Forgets the auth, the user and the keys, so nothing can read the old session back. */
    public void localLogout() {
        AppPreferences preferences = AppPreferences.getInstance(currentAccount);
        preferences.setAuth(null);
        preferences.setUserObject(null);
        preferences.setPublicKey(null);
        preferences.setPrivateKey(null);
    }
}
