/*
 * Maps the outcome of a cache request onto the load state of the listener's manager: completion
 * sets it to READY and failure sets it to FAILED, and both outcomes are logged.
 */
package com.elravo.giads.mediators.gi;

import com.elravo.giads.RequestCallback;
import com.elravo.giservices.utils.GILogger;

class CacheListener implements RequestCallback {
    final BidResultListener listener;

    CacheListener(BidResultListener listener) {
        this.listener = listener;
    }
    @Override
    public void OnRequestFailed(String desc) {
        GILogger.d("CACHE: RequestFailed: "+desc);
        listener.manager.state = LoadState.FAILED;
    }

    @Override
    public void onRequestCompleted() {
        GILogger.d("CACHE: OnRequestCompleted");
        listener.manager.state = LoadState.READY;
    }
}
