/*
 * Keeps weak references to config observers and passes each change on to the ones still alive.
 * Because the references are weak, an observer kept only by this subject can be garbage collected,
 * and it then stops receiving updates. Registration and removal lock on this object. Notification
 * copies the list under that lock and calls observers without holding it, so a callback can add or
 * remove observers safely. Cleared entries are pruned after each notification.
 */
package com.dorromex.config.internal;

import com.dorromex.config.ConfigManager;
import com.dorromex.config.ConfigObservable;
import com.dorromex.config.ConfigObserver;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class ConfigSubject implements ConfigObservable, ConfigObserver {

    private List<WeakReference<ConfigObserver>> observers = new ArrayList<>();

    @Override
    public synchronized void addObserver(ConfigObserver observer) {
        // Duplicates are not checked, so an observer added twice is notified twice per change.
        WeakReference<ConfigObserver> o = new WeakReference<>(observer);
        observers.add(o);
    }

    /**
     * Matches by identity and removes every matching entry. Passing null also removes entries
     * whose referents were already collected, since get() then returns null.
     */
    @Override
    public synchronized void deleteObserver(ConfigObserver observer) {
        Iterator<WeakReference<ConfigObserver>> iter = observers.iterator();
        while (iter.hasNext()) {
            ConfigObserver current = iter.next().get();
            if (current == observer) {
                iter.remove();
            }
        }
    }

    @Override
    public void update(ConfigManager manager) {
        List<WeakReference<ConfigObserver>> observers;
        synchronized (this) {
            // A copy taken under the lock lets callbacks change the list without a
            // ConcurrentModificationException and without holding the lock.
            observers = new ArrayList<>(this.observers);
        }
        for (WeakReference<ConfigObserver> observer : observers) {
            ConfigObserver ref = observer.get();
            // A referent may be collected between get() and this check, so null is skipped rather
            // than called.
            if (ref != null) {
                ref.update(manager);
            }
        }
        // Cleanup runs after the callbacks, so entries cleared during this pass are dropped now.
        removeLostReferences();
    }

    private synchronized void removeLostReferences() {
        Iterator<WeakReference<ConfigObserver>> iter = observers.iterator();
        while (iter.hasNext()) {
            ConfigObserver current = iter.next().get();
            if (current == null) {
                iter.remove();
            }
        }
    }
}
