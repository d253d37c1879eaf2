/*
 * Result callback for an ad request: failure with a reason, or completion.
 */
package com.elravo.giads;

public interface RequestCallback {
    void OnRequestFailed(String reason);
    void onRequestCompleted();
}
