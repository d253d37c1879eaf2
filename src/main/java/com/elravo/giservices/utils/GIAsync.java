package com.elravo.giservices.utils;

/**
 * Runs the given work at once on a new background thread.
 */
public class GIAsync {
    public GIAsync(Runnable task) {
        new Thread(task).start();
    }
}
