package com.example.vod.vod;

import java.io.IOException;

/**
 * A call that failed for want of a connection; a network error like any IOException.
 */
public class NoInternetException extends IOException {
    public NoInternetException() {
        // Being an IOException, it is retried by RxHelper's retry transformers.
        super("No internet connection");
    }
}
