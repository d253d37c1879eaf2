/*
 * Outcome of a Facebook sign-in: the session's access token, or an error.
 */
package com.elravo.fzmobile.facebook;

public interface FacebookCallback {
    void onSuccess(String accessToken);

    void onError();
}
