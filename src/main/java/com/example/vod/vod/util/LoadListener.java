package com.example.vod.vod.util;

/** The result of a load: the value, or the error. */
public interface LoadListener<T> {
    void onDidLoad(T result);

    /**
     * Gets the exception that stopped the load; it is called instead of onDidLoad.
     */
    void onError(Exception e);
}
