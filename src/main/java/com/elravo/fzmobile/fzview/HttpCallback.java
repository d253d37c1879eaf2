/*
 * Relays the outcome of an HTTP request to native code, keyed by the callback id given at
 * construction. Only an OK response passes its body; every other outcome sends an empty string.
 */
package com.elravo.fzmobile.fzview;

import com.elravo.fzmobile.http.HttpResponse;
import com.elravo.fzmobile.http.HttpStatus;

class HttpCallback implements com.elravo.fzmobile.http.HttpCallback {
    private final int callbackId;

    @Override
    public void onFailure(HttpResponse resp) {
        int resultCode = resp.code;
        if (HttpStatus.NETWORK_ERROR.equals(resp.status)) {
            // Transport failures get codes outside the HTTP status range: 1001 for network errors
            // and 1002 for unexpected errors. Any other failure keeps resp.code.
            resultCode = 1001;
        } else if (HttpStatus.UNEXPECTED_ERROR.equals(resp.status)) {
            resultCode = 1002;
        }
        NativeHelper.nativeHttpRequestCallback(callbackId, resultCode, "");
    }

    @Override
    public void onResponse(HttpResponse resp) {
        if (HttpStatus.OK.equals(resp.status))
            NativeHelper.nativeHttpRequestCallback(callbackId, resp.code, resp.body);
        else
            NativeHelper.nativeHttpRequestCallback(callbackId, resp.code, "");
    }

    HttpCallback(int callbackId) {
        this.callbackId = callbackId;
    }
}
