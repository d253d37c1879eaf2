// Stand-in for the Amazon GameCircle callback that tells whether the service came up.
package com.amazon.ags.api;

public interface AmazonGamesCallback {
    void onServiceNotReady(AmazonGamesStatus status);

    void onServiceReady(AmazonGamesClient amazonGamesClient);
}
