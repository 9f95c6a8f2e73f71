package com.example.vod.vod;

import android.os.Handler;
import android.os.HandlerThread;

/** A serial queue: runnables run one at a time, in order, on its own thread. */
public class DispatchQueue {
    private final Handler handler;

    public DispatchQueue(String name) {
        // The thread is never quit, so each queue keeps one thread for the life of the process.
        HandlerThread thread = new HandlerThread(name);
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public void postRunnable(Runnable runnable) {
        handler.post(runnable);
    }

    public void postRunnable(Runnable runnable, long delayMs) {
        handler.postDelayed(runnable, delayMs);
    }

    /**
     * Removes only pending posts of this same instance; one already running is not stopped.
     */
    public void cancelRunnable(Runnable runnable) {
        handler.removeCallbacks(runnable);
    }
}
