package com.elravo.giservices.utils;

/**
 * Result of one GIHTTPHelper request, called on the worker thread.
 */
public interface GIHTTPListener {
    void OnSuccess(String result);

    void OnError(String error);
}
