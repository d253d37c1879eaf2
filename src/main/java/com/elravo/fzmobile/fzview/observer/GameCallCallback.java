package com.elravo.fzmobile.fzview.observer;

public interface GameCallCallback {
    /**
     * Hands the result to the page; toString of the result is inserted as script, null as null.
     */
    void callbackResult(Object result);
}
