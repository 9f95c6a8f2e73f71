package com.example.vod.vod;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * Logs each call of an account's client through the given logger at the given level, by way of
 * OkHttp's own (final) logging interceptor.
 */
public class HttpLoggingMessanger implements Interceptor {
    private final HttpLoggingInterceptor delegate;

    public HttpLoggingMessanger(int account, HttpLoggingInterceptor.Logger logger) {
        // The level starts at OkHttp's default, NONE, so nothing is logged until setLevel is
        // called.
        delegate = new HttpLoggingInterceptor(logger);
    }

    /**
     * The level is read as each call starts; calls already under way keep theirs.
     */
    public void setLevel(HttpLoggingInterceptor.Level level) {
        delegate.setLevel(level);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        return delegate.intercept(chain);
    }
}
