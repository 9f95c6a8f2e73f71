package com.example.vod.controller;

import com.example.vod.vod.ApiRequestMessangerRx;
import com.example.vod.vod.UserConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * The messenger API addresses of an account, loaded from the server (getDCs). getApiUrl gives the
 * current one, or null before any are loaded; increaseApiCounter moves on to the next after a
 * failure, wrapping round the list.
 */
public class DataCenterManager {
    /**
     * One slot: only account 0 exists, and any other num throws ArrayIndexOutOfBoundsException.
     */
    private static final DataCenterManager[] Instance = new DataCenterManager[1];

    private final int currentAccount;
    private List<String> apiUrls = new ArrayList<>();
    private int apiCounter;

    private DataCenterManager(int num) {
        currentAccount = num;
    }

    public static DataCenterManager getInstance() {
        return getInstance(UserConfig.selectedAccount);
    }

    public static synchronized DataCenterManager getInstance(int num) {
        if (Instance[num] == null) {
            Instance[num] = new DataCenterManager(num);
        }
        return Instance[num];
    }

    public void reloadDcs() {
        // The callbacks may run off the calling thread, which is why the list and counter are only
        // touched under this object's lock.
        ApiRequestMessangerRx.getInstance(currentAccount).getDcs().subscribe(output -> {
            // A missing or empty list, or a failed request, leaves the current addresses and
            // counter as they were.
            if (output.data != null && output.data.getDefault_api_urls() != null && !output.data.getDefault_api_urls().isEmpty()) {
                synchronized (this) {
                    // A copy, so later changes to the response's list do not reach it. The counter
                    // resets so the first address is tried first.
                    apiUrls = new ArrayList<>(output.data.getDefault_api_urls());
                    apiCounter = 0;
                }
            }
        }, e -> {
        });
    }

    public synchronized String getApiUrl() {
        // The modulo wraps round the list; for example, with 3 addresses a counter of 4 picks
        // index 1.
        return apiUrls.isEmpty() ? null : apiUrls.get(apiCounter % apiUrls.size());
    }

    public synchronized void increaseApiCounter() {
        apiCounter++;
    }
}
