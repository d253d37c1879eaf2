package com.elravo.fzmobile.fzview.observer;

public interface EventObserver {
    /**
     * A page message: publisherKey is the class name of the controller the page called.
     */
    void onEvent(String publisherKey, String eventKey);
}
