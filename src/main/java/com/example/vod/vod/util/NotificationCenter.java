/*
 * Keeps, per account slot, a map from notification id to its observer list, guarded by the
 * instance lock. Observers register and unregister by id. A post is queued on the main looper,
 * which delivers it later to a copy of the list and skips observers removed meanwhile, so
 * callbacks may add or remove observers without breaking the loop.
 */
package com.example.vod.vod.util;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import java.util.ArrayList;

/** Per-account event bus: observers of an id get its notifications on the UI thread. */
public class NotificationCenter {
    public static final int login = 1;
    public static final int logout = 2;
    public static final int tokenLinkChanged = 3;
    public static final int accountInfoDidLoad = 4;

    public interface NotificationCenterDelegate {
        void didReceivedNotification(int id, int account, Object... args);
    }

    /**
     * The array has one slot, so getInstance accepts only 0; other numbers throw
     * ArrayIndexOutOfBoundsException.
     */
    private static final NotificationCenter[] Instance = new NotificationCenter[1];
    private final int currentAccount;
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private final SparseArray<ArrayList<NotificationCenterDelegate>> observers = new SparseArray<>();

    private NotificationCenter(int account) {
        currentAccount = account;
    }

    public static synchronized NotificationCenter getInstance(int num) {
        if (Instance[num] == null) Instance[num] = new NotificationCenter(num);
        return Instance[num];
    }

    public synchronized void addObserver(NotificationCenterDelegate observer, int id) {
        ArrayList<NotificationCenterDelegate> list = observers.get(id);
        if (list == null) observers.put(id, list = new ArrayList<>());
        // Adding the same observer twice for an id keeps one entry, so it gets each notification
        // once.
        if (!list.contains(observer)) list.add(observer);
    }

    public synchronized void removeObserver(NotificationCenterDelegate observer, int id) {
        ArrayList<NotificationCenterDelegate> list = observers.get(id);
        // The emptied list stays in the map, so the lookup in the posting loop never finds null
        // for an id it has seen.
        if (list != null) list.remove(observer);
    }

    /** Delivers on the UI thread to the observers registered when it runs. */
    public void postNotificationNameOnUIThread(int id, Object... args) {
        uiHandler.post(() -> {
            ArrayList<NotificationCenterDelegate> list;
            synchronized (this) {
                list = observers.get(id) == null ? null : new ArrayList<>(observers.get(id));
            }
            if (list == null) return;
            for (NotificationCenterDelegate observer : list) {
                synchronized (this) {
                    if (!observers.get(id).contains(observer)) continue;
                }
                observer.didReceivedNotification(id, currentAccount, args);
            }
        });
    }
}
