package com.elravo.fzmobile.http;

/**
 * Result of an asynchronous request: onResponse for any answer, onFailure when none came.
 */
public interface HttpCallback {
    void onResponse(HttpResponse response);

    void onFailure(HttpResponse response);
}
