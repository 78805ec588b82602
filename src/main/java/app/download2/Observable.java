/*
 * Keeps a list of Observer objects and calls their update methods, gated by a changed flag. A
 * caller calls setChanged and then a notify method. dispatchObservers clears the flag and copies
 * the list under the object's lock, then calls each observer outside the lock. notifyObserversWith
 * passes doNotify true, so off the main thread each update is handed to ToastUtil.runOnUiThread,
 * while on the main thread it runs inline. Every add method rejects null and skips duplicates.
 */
package app.download2;

import com.dralaro.utils.Util;

import java.util.LinkedList;

import app.permission.ToastUtil;

/**
 * 被观察者
 */
public class Observable {
    /**
     * The head of the list is notified first.
     */
    public LinkedList<Observer> observers = new LinkedList<>();
    public boolean changed = false;

    /**
     * Same as addObserverFirst: the observer goes to the head, so the most recently added one is
     * notified first.
     */
    public void addObserver(Observer observer) {
        if (observer == null) {
            throw new NullPointerException("observer == null");
        }
        synchronized (this) {
            if (!observers.contains(observer)) {
                observers.addFirst(observer);
            }
        }
    }

    public void addObserverFirst(Observer observer) {
        if (observer == null) {
            throw new NullPointerException("observer == null");
        }
        synchronized (this) {
            if (!observers.contains(observer)) {
                observers.addFirst(observer);
            }
        }
    }

    /**
     * Puts the observer at the tail, after all existing ones.
     */
    public void addObserverLast(Observer observer) {
        if (observer == null) {
            throw new NullPointerException("observer == null");
        }
        synchronized (this) {
            if (!observers.contains(observer)) {
                observers.addLast(observer);
            }
        }
    }

    public void clearChanged() {
        changed = false;
    }

    public int countObservers() {
        return observers.size();
    }

    public synchronized void removeObserver(Observer observer) {
        observers.remove(observer);
    }

    public synchronized void removeAllObservers() {
        observers.clear();
    }

    public boolean hasChanged() {
        return changed;
    }

    /**
     * Does nothing unless setChanged has been called since the last dispatch.
     */
    public void notifyObserversWith(boolean reload, Object data) {
        dispatchObservers(reload, data, true);
    }

    public void notifyObservers() {
        notifyObserversWith(false, null);
    }

    public void notifyObserversAsync() {
        // Sends reload true with no data, and each observer receives that flag in update.
        notifyObserversWith(true, null);
    }

    public void setChanged() {
        changed = true;
    }

    public void dispatchObservers(final boolean reload, final Object data, boolean doNotify) {
        Observer[] observerArray = null;
        // The copy is taken under the lock, so an observer may add or remove observers during
        // update without disturbing the loop.
        synchronized (this) {
            if (hasChanged()) {
                clearChanged();
                int size = observers.size();
                // With no observers the flag is still cleared, so an observer added later does not
                // receive this change.
                if (size == 0) {
                    return;
                }
                observerArray = new Observer[size];
                observers.toArray(observerArray);
            }
        }

        if (observerArray != null) {
            for (final Observer observer : observerArray) {
                // Off the main thread each observer gets its own Runnable through
                // ToastUtil.runOnUiThread.
                if (doNotify && !Util.isInMainThread()) {
                    ToastUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (observer != null) {
                                observer.update(Observable.this, reload, data);
                            }
                        }
                    });
                } else if (observer != null) {
                    observer.update(this, reload, data);
                }
            }
        }
    }

}
