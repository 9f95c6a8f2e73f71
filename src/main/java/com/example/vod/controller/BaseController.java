/*
 * Subclasses reach their account's preferences and API messenger through currentAccount, which is
 * looked up again on each call through those classes' getInstance.
 */
package com.example.vod.controller;

import com.example.vod.vod.ApiRequestMessangerRx;

/** Base of the per-account controllers. */
public class BaseController {
    protected int currentAccount;

    public BaseController(int num) {
        currentAccount = num;
    }

    public AppPreferences getAppPreferences() {
        return AppPreferences.getInstance(currentAccount);
    }

    public ApiRequestMessangerRx getApiRequestMessangerRx() {
        return ApiRequestMessangerRx.getInstance(currentAccount);
    }
}
