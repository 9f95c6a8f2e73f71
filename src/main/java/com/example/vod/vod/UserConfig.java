package com.example.vod.vod;

/** The signed-in account slot; the app has one account, slot 0. */
public class UserConfig {
    /**
     * Static: one value shared by every reader in the process.
     */
    public static int selectedAccount = 0;
}
