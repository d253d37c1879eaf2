/*
 * result is false when no id was obtained, and id is then "".
 */
package com.elravo.giservices.utils;

public interface GIAdvertisingIDProviderListener {
    void OnInfoReceived(boolean result, boolean limitAdTracking, String id);
}
