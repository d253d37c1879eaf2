package com.elravo.fzmobile.fzview.observer;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Observers in the order they were added; iterating is safe while others add or remove.
 */
public class ObserverList {
    private final Set observers = new CopyOnWriteArraySet();

    public void addObserver(Object observer) {
        observers.add(observer);
    }

    public void removeObserver(Object observer) {
        observers.remove(observer);
    }

    public Set getObservers() {
        return observers;
    }
}
