/*
 * fetch runs on a GIAsync thread and ends in onInfo, the only method that writes the result
 * fields. ListenerAdd, onInfo and the getters share one lock. So a listener added while a fetch is
 * running gets the current value once: either as a replay, or from the later notification.
 */
package com.elravo.giservices.utils;

import com.elravo.giservices.GIServices;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.LinkedList;
import java.util.List;

/**
 * Reads the advertising id in the background: once when created, and again on a resume after a
 * pause, since the user may have reset it meanwhile. Listeners hear the first result and then only
 * changes; one added after a result gets it at once.
 */
public class GIAdvertisingIDProvider {
    private final GIServices services;
    private final List<GIAdvertisingIDProviderListener> listeners = new LinkedList<GIAdvertisingIDProviderListener>();
    /**
     * Tells "no answer yet" apart from a failed answer, which also has result false and an empty
     * id.
     */
    private boolean received = false;
    private boolean result = false;
    private boolean limitAdTracking = false;
    private String advertisingID = "";
    private boolean paused = false;

    public GIAdvertisingIDProvider(GIServices services) {
        this.services = services;
        fetch();
    }

    public synchronized void ListenerAdd(GIAdvertisingIDProviderListener listener) {
        listeners.add(listener);
        if (received) {
            listener.OnInfoReceived(result, limitAdTracking, advertisingID);
        }
    }

    public void OnPause() {
        paused = true;
    }

    public void OnResume() {
        if (paused) {
            paused = false;
            fetch();
        }
    }

    public synchronized boolean GetResult() {
        return result;
    }

    public synchronized boolean GetLAT() {
        return limitAdTracking;
    }

    public synchronized String GetAdvertisingID() {
        return advertisingID;
    }

    private void fetch() {
        new GIAsync(new Runnable() {
            @Override
            public void run() {
                try {
                    AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(services.GetContext());
                    // A null id gives result false and the id "", the same as a failed read.
                    onInfo(info.getId() != null, info.isLimitAdTrackingEnabled(), info.getId() == null ? "" : info.getId());
                } catch (Exception e) {
                    GILogger.w("GIAdvertisingIDProvider: can't get advertising id: " + e.getMessage());
                    onInfo(false, false, "");
                }
            }
        });
    }

    private synchronized void onInfo(boolean newResult, boolean newLimitAdTracking, String newID) {
        // Repeated equal answers are dropped, e.g. a failure after a failure, or the same id after
        // a resume, so listeners hear only changes.
        if (received && newResult == result && newLimitAdTracking == limitAdTracking && newID.equals(advertisingID)) {
            return;
        }
        received = true;
        result = newResult;
        limitAdTracking = newLimitAdTracking;
        advertisingID = newID;
        for (GIAdvertisingIDProviderListener listener : listeners) {
            // Listeners run on the fetch thread while the lock is held.
            listener.OnInfoReceived(result, limitAdTracking, advertisingID);
        }
    }
}
