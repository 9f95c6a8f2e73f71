package com.example.vod.vod;

/** App-wide background queues. */
public class Utilities {
    /** A serial background queue for the app's own work (sign-in polling, link look-ups). */
    public static final DispatchQueue coreQueue = new DispatchQueue("coreQueue");
}
